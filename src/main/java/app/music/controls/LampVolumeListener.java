/*
 * Sets the lamp's speaker volume from a SeekBar: each progress change, from the user or from code,
 * sends the progress to the lamp through the shared BluzManager on MainActivity and then shows the
 * new volume in a label.
 */
package app.music.controls;

import android.widget.SeekBar;
import android.widget.TextView;

import lamp.LampController;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.feature.music.MusicFragment;

import bluz.manager.BluzManager;

public class LampVolumeListener implements SeekBar.OnSeekBarChangeListener {

    public final MusicFragment fragment;
    public final TextView lampLabel;

    public LampVolumeListener(MusicFragment fragment, TextView lampLabel) {
        this.fragment = fragment;
        this.lampLabel = lampLabel;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, int i, boolean fromUser) {

        BluzManager liteplayer = MainActivity.bluzManager;
        // Without a BluzManager the listener shows the no_link_error message and returns, so
        // nothing is sent and the label keeps its old text.
        if (liteplayer == null) {
            LampController.showMessage(fragment.requireContext(),
                    R.string.no_link_error);
            return;
        }
        int volume = seekBar.getProgress();
        // The command carries the raw progress as its value; the label is updated only after the
        // command has been issued.
        liteplayer.bluzClient.sendCommand(21248, 1, volume, null);
        lampLabel.setText(fragment.getString(R.string.lamp_volume, seekBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
