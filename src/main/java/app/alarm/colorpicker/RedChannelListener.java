/*
 * Reacts to the red slider of the alarm light colour picker: on a user drag it swaps in the new
 * red value, keeps green and blue, updates the red tooltip, clears the warm, cool and selection
 * state, then sends the light command and repaints the slider colour.
 */
package app.alarm.colorpicker;

import android.graphics.Color;
import android.widget.SeekBar;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.alarm.setting.AlarmLightFragment;

public class RedChannelListener implements SeekBar.OnSeekBarChangeListener {

    public final AlarmLightFragment fragment;

    public RedChannelListener(AlarmLightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // A change that does not come from the user returns at once.
        if (!fromUser)
            return;

        fragment.color = Color.rgb(i, Color.green(fragment.color), Color.blue(fragment.color));
        fragment.redTooltipView.setText(fragment.getString(R.string.color_counter_red, i));
        // These fields are cleared before sendLightCommand and postSliderColor run, so both calls
        // see the new colour with zeroed warm and cool levels.
        fragment.warmLevel = 0;
        fragment.coolLevel = 0;
        fragment.colorSelected = false;
        fragment.sendLightCommand();
        fragment.postSliderColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {



    }
}
