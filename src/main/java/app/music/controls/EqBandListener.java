/*
 * Applies one equalizer band's slider level both to the fragment's local equalizer and, through an
 * Intent sent by startService, to the playback service. Each instance is bound to one band id and
 * a base level that the slider progress is added to.
 */
package app.music.controls;

import android.content.Intent;
import android.widget.SeekBar;

import com.jalbebex.citilux.feature.music.MusicFragment;

import app.alarm.data.PlaybackController;

public class EqBandListener implements SeekBar.OnSeekBarChangeListener {

    public final MusicFragment fragment;
    public final short bandId;
    /**
     * Base level the progress is offset from; progress 0 maps to this level.
     */
    public final short bandValue;

    public EqBandListener(MusicFragment fragment, short bandId, short bandValue) {
        this.fragment = fragment;
        this.bandId = bandId;
        this.bandValue = bandValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

        // Example: bandValue -1500 and progress 1000 set the band to -500; this runs on every
        // progress change, user or programmatic.
        fragment.equalizer.setBandLevel(bandId, (short) (bandValue + i));
        PlaybackController controller = fragment.playbackController;
        int value;
        // Progress exactly at the slider's midpoint is sent as -1 instead, e.g. max 3000 and
        // progress 1500 send -1 while 1499 is sent as 1499.
        if (i == seekBar.getMax()/2) {
            value = -1;
        } else {
            value = i;
        }
        Intent intent = controller.createServiceIntent("com.jalbebex.citilux.action.PLAYBACK_SET_EQ_BAND");
        intent.putExtra("eq_band_id", bandId);
        intent.putExtra("eq_band_value", value);
        controller.context.startService(intent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
