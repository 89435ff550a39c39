/*
 * Handles the blue slider of the alarm light colour picker: a user drag replaces only the blue
 * part of the fragment's colour, updates the blue tooltip, zeroes the warm and cool levels, clears
 * colorSelected, then has the fragment send the light command and repaint the slider colour.
 */
package app.alarm.colorpicker;

import android.graphics.Color;
import android.widget.SeekBar;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.alarm.setting.AlarmLightFragment;

public class BlueChannelListener implements SeekBar.OnSeekBarChangeListener {

    public final AlarmLightFragment fragment;

    public BlueChannelListener(AlarmLightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Progress set from code stops here, so only a drag changes the colour or sends a command.
        if (!fromUser)
            return;

        fragment.color = Color.rgb(Color.red(fragment.color), Color.green(fragment.color), i);
        fragment.blueTooltipView.setText(fragment.getString(R.string.color_counter_blue, i));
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
