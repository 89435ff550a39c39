/*
 * Maps a SeekBar straight onto the device's music stream volume and mirrors the value in a label,
 * on every progress change whether from the user or from code.
 */
package app.music.controls;

import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.music.MusicFragment;

public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final AudioManager audioManager;
    public final MusicFragment fragment;
    public final TextView volumeLabel;

    public VolumeSeekListener(MusicFragment fragment, AudioManager audioManager, TextView volumeLabel) {
        this.fragment = fragment;
        this.audioManager = audioManager;
        this.volumeLabel = volumeLabel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

        // Progress is used as the STREAM_MUSIC volume index as is, and flags 0 means no system
        // volume panel is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
        volumeLabel.setText(fragment.getString(R.string.media_volume, seekBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
