/*
 * Lets the user pick an alarm's light, either an RGB colour or a warm/cool white mix with a
 * brightness, from a colour wheel or three RGB sliders, and previews each choice on the lamp.
 * Wheel events update the shared fields color, warmLevel, coolLevel, wheelValue, brightness and
 * colorSelected, post alarm events on the default EventBus, then call sendLightCommand, which
 * reads those same fields. The slider listeners are handed the fragment itself, and
 * postSliderColor posts the same two events from the current fields. The fields are seeded from
 * the AlarmEntry under the "alarm" argument, and onDestroyView sends the values held in LightState
 * to the lamp.
 */
package com.jalbebex.citilux.feature.alarm.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.common.view.RoundWheelColorView;
import com.jalbebex.citilux.feature.MainActivity;

import app.ui.base.BaseFragment;
import app.alarm.colorpicker.BlueChannelListener;
import app.alarm.colorpicker.GreenChannelListener;
import app.alarm.colorpicker.RedChannelListener;
import app.alarm.event.AlarmColorChangedEvent;
import app.alarm.event.AlarmCurrentEntityLightChangedEvent;
import app.alarm.model.AlarmEntry;
import app.alarm.model.ColorPalette;
import app.alarm.model.LightState;
import bluz.manager.BluzManager;
import org.greenrobot.eventbus.EventBus;

public class AlarmLightFragment extends BaseFragment {

    @BindView(R.id.button_navigation_back)
    public ImageView backNavigationView;

    @BindView(R.id.color_wheel)
    public RoundWheelColorView colorWheel;

    @BindView(R.id.layout_color_wheel)
    public ViewGroup layoutColorWheel;

    @BindView(R.id.layout_color_sliders)
    public ViewGroup layoutColorSliders;

    @BindView(R.id.redSeekBar)
    public SeekBar redSeekBar;

    @BindView(R.id.greenSeekBar)
    public SeekBar greenSeekBar;

    @BindView(R.id.blueSeekBar)
    public SeekBar blueSeekBar;

    @BindView(R.id.redToolTip)
    public TextView redTooltipView;

    @BindView(R.id.greenToolTip)
    public TextView greenTooltipView;

    @BindView(R.id.blueToolTip)
    public TextView blueTooltipView;

    @BindView(R.id.button_close_color_sliders_layout)
    public ImageView closeColorSlidersButton;

    @BindView(R.id.strange_view_that_hides_sliders_and_shows_color_wheel)
    public View slidersColorWheelSwitchingView;

    /**
     * Packed ARGB colour for RGB mode; set to ColorPalette.BLACK while white mode is active.
     */
    public int color;
    /**
     * These start at -1 until the wheel or the alarm entry sets them; the two levels are computed
     * as wheelValue*brightness and (255-wheelValue)*brightness.
     */
    public int warmLevel = -1;
    public int coolLevel = -1;
    public int wheelValue = -1;
    /**
     * Sent with every event; the wheel listener sets it to 80, and an alarm entry sets it from
     * entry.brightness.
     */
    public int fadeDuration = -1;
    /**
     * Scale factor that the wheel listener keeps between 0.05 and 1, or entry.endPosition / 255
     * when loaded from the alarm.
     */
    public float brightness = 1.f;

    // Switch state saved when the view is created
    public boolean savedSwitchState;

    public AlarmLightFragment() {
        super();

    }

    public void onBackClick(View v)
    {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_alarmlight;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken once per view creation, and onDetach writes its inverse to LightState.enabled.
        savedSwitchState = LightState.enabled;

        // Does nothing when the wheel already shows; otherwise it swaps back and pushes color onto
        // the wheel so slider edits appear there.
        slidersColorWheelSwitchingView.setOnClickListener(v -> {
            if (layoutColorSliders.getVisibility() == View.VISIBLE
                    && layoutColorWheel.getVisibility() == View.GONE) {
                layoutColorSliders.setVisibility(View.GONE);
                layoutColorWheel.setVisibility(View.VISIBLE);
                colorWheel.setColor(color);
            }
        });

        // A warmth drag starts warm/cool white mode from the touched warmth, and a brightness drag
        // in that mode rescales both levels by brightness. Any other event that is not a warmth
        // drag switches to RGB mode.
        colorWheel.setColorChangeListener((wheelColor, warmth, warmthDrag, brightnessDrag, wheelBrightness) -> {
            // Every wheel event uses a fade of 80, replacing the value read from the alarm entry.
            fadeDuration = 80;
            if (warmthDrag) {
                // This uses the brightness stored before this event, e.g. warmth 200 at brightness
                // 0.5 gives warmLevel 100 and coolLevel 27 (55*0.5 truncated).
                wheelValue = warmth;
                warmLevel = (int) (warmth * brightness);
                coolLevel = (int) ((255 - warmth) * brightness);

                // A nonzero level below 6 is raised to 6, and a channel stays at 0 only when it is
                // exactly 0.
                if (warmLevel != 0)
                    warmLevel = Math.max(warmLevel, 6);
                if (coolLevel != 0)
                    coolLevel = Math.max(coolLevel, 6);

                colorSelected = true;
                // Black marks white mode, but sendLightCommand chooses its branch from
                // colorSelected, not from color.
                color = ColorPalette.BLACK;
            }
            // This also runs in the same event as a warmth drag when both flags are set.
            if (colorSelected && brightnessDrag) {
                brightness = wheelBrightness;
                // Below 0.05 becomes 0.05, and above 0.95 snaps to full 1.0.
                if (brightness < 0.05f) brightness = 0.05f;
                if (brightness > 0.95f) brightness = 1.f;

                warmLevel = (int) (wheelValue * brightness);
                coolLevel = (int) ((255 - wheelValue) * brightness);
                // Levels of 250 or more snap to 255, e.g. wheelValue 252 at brightness 1 gives
                // warmLevel 255.
                if (warmLevel >= 250) warmLevel = 255;
                if (coolLevel >= 250) coolLevel = 255;

                if (warmLevel != 0)
                    warmLevel = Math.max(warmLevel, 6);
                if (coolLevel != 0)
                    coolLevel = Math.max(coolLevel, 6);

                colorSelected = true;
                color = ColorPalette.BLACK;
            } else if (!warmthDrag) {
                color = wheelColor;
                brightness = wheelBrightness;
                if (brightness < 0.05f) brightness = 0.05f;
                if (brightness > 0.95f) brightness = 1.f;

                warmLevel = 0;
                coolLevel = 0;
                colorSelected = false;
                // Only this branch posts AlarmColorChangedEvent, with brightness scaled to 0..255,
                // e.g. 0.5 gives 127.
                AlarmColorChangedEvent evt = new AlarmColorChangedEvent(color, 0, 0, (int) (brightness * 255), fadeDuration);
                EventBus.getDefault().post(evt);
            }
            // This is posted for every wheel event in either mode and carries both the colour and
            // the white levels.
            AlarmCurrentEntityLightChangedEvent evt = new AlarmCurrentEntityLightChangedEvent(color, coolLevel, warmLevel, fadeDuration, wheelValue, (int) (brightness * 255));
            EventBus.getDefault().post(evt);
            sendLightCommand();
        });

        backNavigationView.setOnClickListener(this::onBackClick);

        // Switching to the sliders copies each channel of color into its seek bar and tooltip,
        // e.g. 0xFF336699 shows 51, 102 and 153.
        colorWheel.setShowSliderLayoutButtonClickListener(() -> {
            layoutColorWheel.setVisibility(View.GONE);
            layoutColorSliders.setVisibility(View.VISIBLE);

            redTooltipView.setText(getString(R.string.color_counter_red, Color.red(color)));
            greenTooltipView.setText(getString(R.string.color_counter_green, Color.green(color)));
            blueTooltipView.setText(getString(R.string.color_counter_blue, Color.blue(color)));

            redSeekBar.setProgress(Color.red(color));
            greenSeekBar.setProgress(Color.green(color));
            blueSeekBar.setProgress(Color.blue(color));
        });

        closeColorSlidersButton.setOnClickListener(v -> {
            colorWheel.setColor(color);
            layoutColorWheel.setVisibility(View.VISIBLE);
            layoutColorSliders.setVisibility(View.GONE);
        });

        // Back press handler for the sliders-wheel swap navigation
        ((MainActivity) requireActivity()).backPressHandler = () -> {
            // Returns true when it swapped the sliders back to the wheel, and false when the wheel
            // already shows.
            if (layoutColorSliders.getVisibility() == View.VISIBLE
                    && layoutColorWheel.getVisibility() == View.GONE) {
                layoutColorSliders.setVisibility(View.GONE);
                layoutColorWheel.setVisibility(View.VISIBLE);
                colorWheel.setColor(color);
                return true;
            }
            return false;
        };

        // Each channel listener is handed this fragment, whose public fields and methods it can
        // reach.
        redSeekBar.setOnSeekBarChangeListener(new RedChannelListener(this));
        greenSeekBar.setOnSeekBarChangeListener(new GreenChannelListener(this));
        blueSeekBar.setOnSeekBarChangeListener(new BlueChannelListener(this));

        // requireArguments throws when no bundle was set; a missing "alarm" entry leaves the
        // defaults and sends nothing.
        AlarmEntry entry = (AlarmEntry) requireArguments().getSerializable("alarm");
        if (entry != null) {
            // The entry's fields are reused under other names: brightness holds the fade,
            // startPosition the warmth, and endPosition the brightness times 255.
            fadeDuration = entry.brightness;
            color = entry.color;
            wheelValue = entry.startPosition;
            brightness = entry.endPosition / 255.f;
            // colorSelected is not set here, so a new fragment previews the RGB colour, e.g.
            // startPosition 128 and endPosition 255 give warmLevel 128 and coolLevel 127 without
            // the minimum of 6.
            warmLevel = (int) (wheelValue * brightness);
            coolLevel = (int) ((255 - wheelValue) * brightness);

            colorWheel.setColor(color);
            colorWheel.setWarmthAndBrightness(wheelValue, brightness);
            sendLightCommand();
        }
    }

    // sending the light command
    public final void sendLightCommand()
    {
        // Does nothing while MainActivity.bluzManager is null.
        BluzManager bluzManager = MainActivity.bluzManager;
        if (bluzManager != null) {

            // White mode sends 0 as the colour and packs warmLevel into bits 16..23, coolLevel
            // into bits 8..15 and 0x50 into the low byte, e.g. warm 100 and cool 27 give 0x641B50.
            if (colorSelected) {
                int key = BluzManager.encodeCommand(4, 131);
                byte[] data = new byte[0];
                bluzManager.bluzClient.sendCommand(key, 0, coolLevel << 8 | (warmLevel << 16 | 0x50), data);
            }
            else
            {
                // Example: 0xFF336699 is sent as 0xFF339966, with 0x50 as the third argument.
                int key = BluzManager.encodeCommand(4, 131);
                byte[] data = new byte[0];
                // green and blue bytes of the color are swapped
                bluzManager.bluzClient.sendCommand(key, (color & 0xff) << 8 | (0xff0000 & color | ~0xffffff & color | color >> 8 & 0xff),
                        0x50, data);
            }
        }
    }

    /**
     * True only in warm/cool white mode, and it picks the branch in sendLightCommand; it is false
     * by default.
     */
    public boolean colorSelected;

    // A slider colour reaches the alarm through the same two events as a wheel colour.
    public final void postSliderColor() {
        // These post whatever the fields hold, so color must already carry the slider change.
        EventBus.getDefault().post(new AlarmColorChangedEvent(color, 0, 0, (int) (brightness * 255), fadeDuration));
        EventBus.getDefault().post(new AlarmCurrentEntityLightChangedEvent(color, coolLevel, warmLevel, fadeDuration, wheelValue, (int) (brightness * 255)));
    }

    @Override
    public void onDestroyView() {
        BluzManager bluzManager = MainActivity.bluzManager;

        if(bluzManager != null)
        {
            // LightState values are packed like sendLightCommand: type in the low byte, light in
            // bits 8..15 and yellow in bits 16..23, each assumed to fit one byte.
            int savedColor = LightState.color;
            int key = BluzManager.encodeCommand(4, 131);
            byte[] data = new byte[0];
            // green and blue bytes of the color are swapped
            bluzManager.bluzClient.sendCommand(key, (savedColor & 0xff) << 8 | (~0xffffff & savedColor | 0xff0000 & savedColor | savedColor >> 8 & 0xff),
                    LightState.light << 8 | (LightState.yellow << 16 | LightState.type), data);
        }

        // Drops the wheel's reference to the slider-swap listener, which captures this fragment's
        // views.
        colorWheel.setShowSliderLayoutButtonClickListener(null);

        ((MainActivity) requireActivity()).backPressHandler = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This runs on each detach, so the value written depends on the state taken in the latest
        // onViewCreated.
        LightState.enabled = !savedSwitchState;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
