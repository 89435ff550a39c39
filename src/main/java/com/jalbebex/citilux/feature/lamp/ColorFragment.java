/*
 * Runs a lamp's color screen. The color wheel, the RGB sliders, four effect toggles, a power
 * button and four preset buttons all write into the shared static LightState, which setLightState
 * then packs and sends through MainActivity.bluzManager. Holding a preset button long enough saves
 * the current LightState in preferences under that preset's key prefix. A short press passes a
 * SettingType to LampController.selectSetting, and the settingListener installed here reads that
 * preset back into applyPreset. colorListener and onResume rebuild the wheel from reported or
 * stored state, turning warm output into a warmth index and a brightness level.
 */
package com.jalbebex.citilux.feature.lamp;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import bluz.manager.BluzManager;
import app.ui.base.BaseFragment;
import app.alarm.data.LightPattern;
import app.alarm.data.SettingType;
import app.alarm.model.ColorPalette;
import app.alarm.model.LightState;
import app.alarm.model.ScreenMode;
import app.lamp.core.prefs.AppPreferences;
import lamp.LampController;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.common.view.LongClickImageView;
import com.jalbebex.citilux.common.view.RoundWheelColorView;
import com.jalbebex.citilux.feature.MainActivity;

import java.util.Random;

/**
 * Butter Knife binds the fields below. The power and preset buttons use this class as their
 * OnClickListener, and the four effect toggles go to onModeClick instead.
 */
public class ColorFragment extends BaseFragment implements
        View.OnClickListener {

    @BindView(R.id.button_on_off)
    public ImageView powerToggleButton;
    @BindView(R.id.button_memory1_mode)
    public LongClickImageView memory1Button;
    @BindView(R.id.button_memory2_mode)
    public LongClickImageView memory2Button;
    @BindView(R.id.button_night_mode)
    public LongClickImageView nightModeButton;
    @BindView(R.id.button_max_brightness_mode)
    public LongClickImageView maxBrightnessButton;
    @BindView(R.id.button_effect_normal)
    public TextView modeNormalToggleView;
    @BindView(R.id.button_effect_rainbow)
    public TextView modeRainbowToggleView;
    @BindView(R.id.button_effect_candle)
    public TextView modeCandleToggleView;
    @BindView(R.id.button_effect_jump)
    public TextView modeJumpToggleView;
    @BindView(R.id.layout_color_sliders)
    public ViewGroup layoutColorSliders;
    @BindView(R.id.layout_color_wheel)
    public ViewGroup layoutColorWheel;
    @BindView(R.id.color_wheel)
    public RoundWheelColorView colorWheel;
    @BindView(R.id.redToolTip)
    public TextView redTooltipView;
    @BindView(R.id.greenToolTip)
    public TextView greenTooltipView;
    @BindView(R.id.blueToolTip)
    public TextView blueTooltipView;
    @BindView(R.id.button_close_color_sliders_layout)
    public ImageView closeSlidersButtonView;
    @BindView(R.id.redSeekBar)
    public SeekBar redSeekBar;
    @BindView(R.id.greenSeekBar)
    public SeekBar greenSeekBar;
    @BindView(R.id.blueSeekBar)
    public SeekBar blueSeekBar;

    /**
     * Created in onViewCreated, so it is null before then. Each preset uses one key prefix (M1_,
     * M2_, Mn_ or Mm_) and stores six keys under it: color, light, type, yellow, level and index.
     */
    public AppPreferences.Store prefs;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_color;
    }

    @Override
    public boolean shouldUnbindOnDestroy() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every preference read and write in this class goes through this store, including the
        // save listeners, settingListener and onClick.
        prefs = new AppPreferences(requireContext()).store;

        // Hold times passed to LongClickImageView: 3000 for the memory buttons and 5000 for night
        // and max brightness. The OnTimerComeListener callbacks registered below are the
        // long-press actions.
        memory1Button.setTouchTime(3000);
        memory2Button.setTouchTime(3000);
        nightModeButton.setTouchTime(5000);
        maxBrightnessButton.setTouchTime(5000);

        powerToggleButton.setOnClickListener(this);
        memory1Button.setOnClickListener(this);
        memory2Button.setOnClickListener(this);
        nightModeButton.setOnClickListener(this);
        maxBrightnessButton.setOnClickListener(this);
        modeNormalToggleView.setOnClickListener(this::onModeClick);
        modeRainbowToggleView.setOnClickListener(this::onModeClick);
        modeCandleToggleView.setOnClickListener(this::onModeClick);
        modeJumpToggleView.setOnClickListener(this::onModeClick);

        // Switches from the wheel to the sliders and fills them from the channels of
        // LightState.color, so 0xFF336699 shows 51, 102 and 153. Setting progress from code
        // reports fromUser as false, so this seeding sends nothing to the lamp.
        colorWheel.setShowSliderLayoutButtonClickListener(() -> {
            layoutColorWheel.setVisibility(View.GONE);
            layoutColorSliders.setVisibility(View.VISIBLE);
            redTooltipView.setText(getString(R.string.color_counter_red, Color.red(LightState.color)));
            greenTooltipView.setText(getString(R.string.color_counter_green, Color.green(LightState.color)));
            blueTooltipView.setText(getString(R.string.color_counter_blue, Color.blue(LightState.color)));
            redSeekBar.setProgress(Color.red(LightState.color));
            greenSeekBar.setProgress(Color.green(LightState.color));
            blueSeekBar.setProgress(Color.blue(LightState.color));
        });

        // Every wheel drag ends in onColorChanged, which both updates LightState and sends it.
        colorWheel.setColorChangeListener(this::onColorChanged);

        // Long press on memory 1 saves all six LightState fields under the M1_ prefix, but only
        // while connected. A stored nonzero type is what onClick later checks to decide whether
        // the slot holds a preset.
        memory1Button.setOnTimerComeListener(() -> {

            if (MainActivity.bluzManager != null) {
                prefs.edit().putInt("M1_color", LightState.color)
                        .putInt("M1_light", LightState.light)
                        .putInt("M1_type", LightState.type)
                        .putInt("M1_yellow", LightState.yellow)
                        .putFloat("M1_level", LightState.level)
                        .putInt("M1_index", LightState.index).apply();
                // Toast is centered on screen to confirm the save.
                Toast toast = Toast.makeText(requireContext(), R.string.jiyi, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        // Same save as memory 1, using the M2_ prefix.
        memory2Button.setOnTimerComeListener(() -> {

            if (MainActivity.bluzManager != null) {
                prefs.edit().putInt("M2_color", LightState.color)
                        .putInt("M2_light", LightState.light)
                        .putInt("M2_type", LightState.type)
                        .putInt("M2_yellow", LightState.yellow)
                        .putFloat("M2_level", LightState.level)
                        .putInt("M2_index", LightState.index).apply();
                Toast toast = Toast.makeText(requireContext(), R.string.jiyi, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        // Same save, using the Mn_ prefix that the NIGHT_MODE case below reads.
        nightModeButton.setOnTimerComeListener(() -> {

            if (MainActivity.bluzManager != null) {
                prefs.edit().putInt("Mn_color", LightState.color)
                        .putInt("Mn_light", LightState.light)
                        .putInt("Mn_type", LightState.type)
                        .putInt("Mn_yellow", LightState.yellow)
                        .putFloat("Mn_level", LightState.level)
                        .putInt("Mn_index", LightState.index).apply();
                Toast toast = Toast.makeText(requireContext(), R.string.jiyi, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        // Same save, using the Mm_ prefix that the MAX_BRIGHTNESS case below reads.
        maxBrightnessButton.setOnTimerComeListener(() -> {

            if (MainActivity.bluzManager != null) {
                prefs.edit().putInt("Mm_color", LightState.color)
                        .putInt("Mm_light", LightState.light)
                        .putInt("Mm_type", LightState.type)
                        .putInt("Mm_yellow", LightState.yellow)
                        .putFloat("Mm_level", LightState.level)
                        .putInt("Mm_index", LightState.index).apply();
                Toast toast = Toast.makeText(requireContext(), R.string.jiyi, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        // Handles a chosen SettingType. Each preset case reads its six keys, with BLACK and zeros
        // as defaults, and passes them to applyPreset. applyPreset clears every selection first,
        // so the setSelected(true) at the end leaves exactly that preset button highlighted.
        LampController.settingListener = setting -> {
            ImageView imageButton;
            SharedPreferences sp = prefs.getPreferences();
            int color, light, type, yellow, index;
            float percent;
            switch (setting) {
                case MEMORY2_MODE: {
                    // isWarm is reset before applying. applyPreset sets it back to true for M1 and
                    // M2 when the saved color is BLACK.
                    LightState.isWarm = false;
                    color = sp.getInt("M2_color", ColorPalette.BLACK);
                    light = sp.getInt("M2_light", 0);
                    type = sp.getInt("M2_type", 0);
                    yellow = sp.getInt("M2_yellow", 0);
                    percent = sp.getFloat("M2_level", 0);
                    index = sp.getInt("M2_index", 0);

                    applyPreset(ScreenMode.M2, color, light, yellow, type, percent, false,index);
                    imageButton = memory2Button;
                    break;
                }
                case MEMORY1_MODE: {
                    LightState.isWarm = false;
                    color = sp.getInt("M1_color", ColorPalette.BLACK);
                    light = sp.getInt("M1_light", 0);
                    type = sp.getInt("M1_type", 0);
                    yellow = sp.getInt("M1_yellow", 0);
                    percent = sp.getFloat("M1_level", 0);
                    index = sp.getInt("M1_index", 0);
                    applyPreset(ScreenMode.M1, color, light, yellow, type, percent, false,index);
                    imageButton = memory1Button;
                    break;
                }
                case NIGHT_MODE: {
                    LightState.isWarm = false;
                    color = sp.getInt("Mn_color", ColorPalette.BLACK);
                    light = sp.getInt("Mn_light", 0);
                    type = sp.getInt("Mn_type", 0);
                    yellow = sp.getInt("Mn_yellow", 0);
                    percent = sp.getFloat("Mn_level", 0);
                    index = sp.getInt("Mn_index", 0);
                    // Type 0 is also the default when no Mn_ keys exist. In that case night mode
                    // falls back to NIGHT_BLUE with type 0x50 and both warm channels at 0, while
                    // percent and index keep whatever was read.
                    if (type == 0) {
                        color = ColorPalette.NIGHT_BLUE;
                        light = 0;
                        type = 0x50;
                        yellow = 0;
                    }
                    applyPreset(ScreenMode.NIGHT_MODE, color, light, yellow, type, percent, false,index);
                    imageButton = nightModeButton;
                    break;
                }
                case MAX_BRIGHTNESS: {
                    color = sp.getInt("Mm_color", ColorPalette.BLACK);
                    light = sp.getInt("Mm_light", 0);
                    type = sp.getInt("Mm_type", 0);
                    yellow = sp.getInt("Mm_yellow", 0);
                    percent = sp.getFloat("Mm_level", 0);
                    index = sp.getInt("Mm_index", 0);

                    // A saved preset with a nonzero type goes through with isMax true, so
                    // applyPreset places the wheel from the saved values. Otherwise the built-in
                    // warm output is used (light 0x7f, yellow 0x80, percent 1). It goes through
                    // with isMax false, which takes the branch that puts the wheel at index 127
                    // and full brightness.
                    if (type != 0) {
                        applyPreset(ScreenMode.MAX_LIGHT, color, light, yellow, type, percent, true,index);
                    } else {
                        color = ColorPalette.BLACK;
                        light = 0x7f;
                        yellow = 0x80;
                        type = 0x50;
                        percent = 1;
                        applyPreset(ScreenMode.MAX_LIGHT, color, light, yellow, type, percent, false,index);
                        // Set after applyPreset, because applyPreset only marks M1 and M2 as warm.
                        LightState.isWarm = true;
                    }
                    imageButton = maxBrightnessButton;
                    break;
                }
                // Power and unknown settings return here, so the highlight step below only runs
                // after a preset case has assigned imageButton.
                case ON_OFF:
                    if (MainActivity.bluzManager == null) {
                        return;
                    }
                    togglePower();
                    return;
                default:
                    return;
            }
            imageButton.setSelected(true);
        };
        // Mirrors a state reported for the lamp. The mode code selects its effect toggle (0x50
        // normal, 0x5A candle, 0x53 rainbow, 0x61 jump), and any other code selects none.
        LampController.colorListener = (mode, color, light, yellow) -> {
            switch (mode) {
                case 0x50:
                    modeNormalToggleView.setSelected(true);
                    break;
                case 0x5A:
                    modeCandleToggleView.setSelected(true);
                    break;
                case 0x53:
                    modeRainbowToggleView.setSelected(true);
                    break;
                case 0x61:
                    modeJumpToggleView.setSelected(true);
                    break;
            }
            // A color other than BLACK means RGB output. The wheel shows it, and its HSV value
            // becomes the level, so 0xFF808080 gives about 0.5.
            if (color != ColorPalette.BLACK) {
                colorWheel.setColor(color);
                float[] hsv = {0, 1, 1};
                Color.colorToHSV(color, hsv);
                LightState.level = hsv[2];
                LightState.isWarm = false;
            } else {
                //暖灯开启模式

                LightState.level = (light + yellow) / 255.0f;//亮度输出
                // Level is light plus yellow over 255, so 27 + 100 gives about 0.5. When both
                // channels are on with level at most 0.1, or one is on with level at most 0.05,
                // the wheel first gets zero brightness and level is raised to 0.05 before the
                // index division. With both channels at 0, level is 0 and 0 / 0f is NaN, which
                // casts to 0.
                if (light != 0 && yellow != 0) {
                    if (LightState.level <= 0.1f) {

                        colorWheel.setWarmthAndBrightness((int) (light / LightState.level), 0);

                        LightState.level = 0.05f;
                    }
                } else if (LightState.level <= 0.05f) {
                    colorWheel.setWarmthAndBrightness((int) (light / LightState.level), 0);


                    LightState.level = 0.05f;
                }
                // The index is the reported yellow over level, so 100 / 0.5 gives 200. Values of
                // 250 or more snap to 255.
                LightState.index = (int) (yellow / LightState.level);
                if (LightState.index >= 250) {
                    LightState.index = 255;
                }
                // The wheel is placed with the snapped index at the final level, and the state is
                // then marked warm.
                colorWheel.setWarmthAndBrightness(LightState.index, LightState.level);

                LightState.isWarm = true;
            }
        };
        // Selects the toggle for a pattern's code and ignores unknown codes. onModeClick calls it
        // directly right after clearing all selections.
        LampController.patternListener = pattern -> {
            TextView textView;
            switch (pattern.getCode()) {
                case 0x50:
                    textView = modeNormalToggleView;
                    break;
                case 0x5A:
                    textView = modeCandleToggleView;
                    break;
                case 0x53:
                    textView = modeRainbowToggleView;
                    break;
                case 0x61:
                    textView = modeJumpToggleView;
                    break;
                default:
                    return;
            }
            textView.setSelected(true);
        };
        // Back to the wheel, re-synced from LightState.color so that slider edits show on it.
        closeSlidersButtonView.setOnClickListener(v -> {
            colorWheel.setColor(LightState.color);
            layoutColorWheel.setVisibility(View.VISIBLE);
            layoutColorSliders.setVisibility(View.GONE);
        });
        // Reacts only to user drags. It replaces the red channel and keeps green and blue, so
        // progress 200 on 0xFF336699 gives 0xFFC86699. Warm channels are zeroed before
        // applyWheelColor sends, because the send uses LightState.light.
        redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                LightState.color = Color.rgb(progress, Color.green(LightState.color), Color.blue(LightState.color));
                LightState.yellow = 0;
                LightState.light = 0;
                LightState.isWarm = false;
                redTooltipView.setText(getString(R.string.color_counter_red, progress));
                applyWheelColor(ColorFragment.this, LightState.color,LightState.yellow);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Do nothing
            }
        });
        // Same as the red slider, for the green channel.
        greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                LightState.color = Color.rgb(Color.red(LightState.color), progress, Color.blue(LightState.color));
                LightState.yellow = 0;
                LightState.light = 0;
                LightState.isWarm = false;
                greenTooltipView.setText(getString(R.string.color_counter_green, progress));
                applyWheelColor(ColorFragment.this, LightState.color,LightState.yellow);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Do nothing
            }
        });
        // Same as the red slider, for the blue channel.
        blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                LightState.color = Color.rgb(Color.red(LightState.color), Color.green(LightState.color), progress);
                LightState.isWarm = false;
                LightState.yellow = 0;
                LightState.light = 0;
                blueTooltipView.setText(getString(R.string.color_counter_blue, progress));
                applyWheelColor(ColorFragment.this, LightState.color,LightState.yellow);

            }


            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Do nothing
            }
        });

    }

    /**
     * Static, so the fragment is passed in explicitly. It does nothing unless connected. It stores
     * color and yellow, forces type 0x50, sends with the current LightState.light, marks the lamp
     * on, and leaves only the normal effect highlighted.
     */
    public static void applyWheelColor(ColorFragment colorFragment, int color,int yellowLight) {
            if(MainActivity.bluzManager != null) {
                LightState.color=color;
                LightState.yellow=yellowLight;
                LightState.type = 0x50;
                setLightState(MainActivity.bluzManager, LightState.color,LightState.light,LightState.yellow,LightState.type);
                LightState.isOn = true;
                colorFragment.clearModeSelection();
                colorFragment.modeNormalToggleView.setSelected(true);
            }
    }

    // Sends color, light levels and mode to the lamp; the green and blue bytes of the color are swapped.
    private static void setLightState(BluzManager manager, int color, int light, int yellow, int type) {
        // The command key comes from BluzManager.encodeCommand(4, 131), and no extra payload goes
        // in the data array.
        int key = BluzManager.encodeCommand(4, 131);
        byte[] data = new byte[0];
        // Alpha and red stay in place, blue moves to bits 8 to 15 and green to bits 0 to 7, so
        // 0xFF102030 is sent as 0xFF103020. The second value carries type in the low byte, light
        // in bits 8 to 15 and yellow from bit 16 up, so type 0x50, light 0x7f and yellow 0x80 give
        // 0x807F50.
        manager.bluzClient.sendCommand(key, (color & 0xff) << 8 | (~0xffffff & color | 0xff0000 & color | color >> 8 & 0xff),
                light << 8 | (yellow << 16 | type), data);
    }

    /**
     * Loads a preset into LightState, moves the wheel to match and sends it. BLACK with both warm
     * channels at 0 counts as an empty preset: selections are cleared and nothing else changes.
     * LightState is updated even when not connected, but the wheel and the send need a connection.
     * Callers highlight their button afterwards.
     */
    public final void applyPreset(ScreenMode screenMode, int color, int light, int yellow, int type, float percent, boolean isMax,int index) {
        clearModeSelection();
        if (color == ColorPalette.BLACK && light == 0 && yellow == 0) { // 未储存记忆
            return;
        }
        LightState.color = color;
        LightState.light = light;
        LightState.type = type;
        LightState.yellow = yellow;
        // Only M1 and M2 infer warm output from a BLACK color. Other modes keep whatever isWarm
        // the caller set.
        if ((screenMode == ScreenMode.M1 || screenMode == ScreenMode.M2) && LightState.color == ColorPalette.BLACK) { // 暖光

            LightState.isWarm = true;
        }
        if (MainActivity.bluzManager != null) {

            // The wheel's fields are written directly instead of through setColor. Hue and
            // saturation come from the color when it isn't BLACK, and brightness ends at 1.0
            // either way.
            if (screenMode == ScreenMode.MAX_LIGHT && !isMax) {
                // move the wheel pointers to index 127 and full brightness
                if (LightState.color != ColorPalette.BLACK) {
                    float[] hsv = {0, 1, 1};
                    Color.colorToHSV(LightState.color, hsv);
                    colorWheel.hsv[0] = hsv[0];
                    colorWheel.hsv[1] = hsv[1];
                    colorWheel.hsv[2] = hsv[2];
                } else {
                    colorWheel.hsv[2] = 127 / 255.0f;
                }
                colorWheel.hsv[2] = 1.0f;
                colorWheel.lastBrightness = colorWheel.hsv[2];
                float trackLength = colorWheel.trackEnd - colorWheel.trackStart;
                // The warmth thumb sits at 127/255 of the track, so a track from 0 to 510 puts it
                // at x 254.
                colorWheel.warmthThumb.x = (int) (127 / 255.0f * trackLength) + colorWheel.trackStart;
                colorWheel.brightnessThumb.x = colorWheel.trackStart + (int) (trackLength * colorWheel.hsv[2]);
                colorWheel.hueDirty = false;
                colorWheel.invalidate();
                LightState.level = 1.0f;
                LightState.index = 127;

            } else {
                // With no warm channels the preset is RGB, and setColor returns the level to
                // store. A warm preset restores its saved percent and index, and at 0.05 or below
                // the wheel is given zero brightness while the level keeps percent.
                if (LightState.light == 0 && LightState.yellow == 0) {
                    LightState.level = colorWheel.setColor(LightState.color);
                } else {
                    LightState.level = percent;
                    if (percent <= 0.05f) {
                        colorWheel.setWarmthAndBrightness(index, 0);
                    } else {
                        colorWheel.setWarmthAndBrightness(index, percent);
                    }
                    LightState.index = index;
                }
            }
            // Both branches end here, so every applied preset reaches the lamp.
            setLightState(MainActivity.bluzManager, LightState.color,LightState.light,LightState.yellow,LightState.type);
            LightState.isOn = true;
        }
    }

    /**
     * Deselects all four presets and all four effect toggles. Callers then select the one they
     * want.
     */
    public final void clearModeSelection() {
        memory1Button.setSelected(false);
        memory2Button.setSelected(false);
        nightModeButton.setSelected(false);
        maxBrightnessButton.setSelected(false);
        modeNormalToggleView.setSelected(false);
        modeRainbowToggleView.setSelected(false);
        modeCandleToggleView.setSelected(false);
        modeJumpToggleView.setSelected(false);
    }

    /**
     * Back key: closes the RGB sliders and shows the wheel again. Returns true if the sliders were
     * open, which consumes the key.
     */
    public boolean closeColorSliders() {
        // Also returns false when the fragment itself isn't visible, so the key goes on to other
        // handlers.
        if (!isVisible() || layoutColorSliders.getVisibility() != View.VISIBLE) {
            return false;
        }
        layoutColorSliders.setVisibility(View.GONE);
        layoutColorWheel.setVisibility(View.VISIBLE);
        colorWheel.setColor(LightState.color);
        return true;
    }

    /**
     * Does nothing when not connected. While the sliders are open, any of these clicks only closes
     * them and restores the wheel, without acting on the button.
     */
    @Override
    public void onClick(View v) {
        SettingType type;

        if (MainActivity.bluzManager == null) {
            return;
        }

        if ((layoutColorSliders.getVisibility() == View.VISIBLE)
                && layoutColorWheel.getVisibility() == View.GONE) {
            layoutColorSliders.setVisibility(View.GONE);
            layoutColorWheel.setVisibility(View.VISIBLE);
            colorWheel.setColor(LightState.color);

            return;
        }

        switch (v.getId()) {
            case R.id.button_memory1_mode:
                // A memory slot with a saved type of 0, including one with no key, counts as
                // empty: a not_light toast is shown and nothing is selected.
                if(prefs.getPreferences().getInt("M1_type", 0) == 0){
                    Toast toast = Toast.makeText(requireContext(), R.string.not_light, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();return;
                }
                type = SettingType.MEMORY1_MODE;
                break;
            case R.id.button_memory2_mode:
                if(prefs.getPreferences().getInt("M2_type", 0) == 0){
                    Toast toast = Toast.makeText(requireContext(), R.string.not_light, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();return;
                }
                type = SettingType.MEMORY2_MODE;
                break;
            case R.id.button_night_mode:
                type = SettingType.NIGHT_MODE;
                break;
            case R.id.button_max_brightness_mode:
                type = SettingType.MAX_BRIGHTNESS;
                break;
            case R.id.button_on_off:

                togglePower();
                 return;
            default:
                return;
        }

        // Presets are applied by settingListener rather than here.
        LampController.selectSetting(type);
    }



    /**
     * Forces type 0x50 in both directions. The off-to-on path resends the remembered state and the
     * on-to-off path calls LampController.turnOff. It does not check bluzManager itself; the
     * callers shown check it first.
     */
    public void togglePower() {

        LightState.type = 0x50;
        if (!LightState.isOn) {

            if (LightState.isWarm) { // 暖光

                // The warm channels are stored already scaled by level, so power-on sends them as
                // they were, with a floor of 6 so a nonzero channel stays lit: yellow 3 gives 6.
                if (LightState.yellow != 0) {
                    LightState.yellow = Math.max(LightState.yellow, 0x6);
                }
                if (LightState.light != 0) {
                    LightState.light = Math.max(LightState.light, 0x6);
                }
                // Warm output is sent with color 0 and only the light and yellow channels.
                setLightState(MainActivity.bluzManager, 0,LightState.light,LightState.yellow,LightState.type);
            } else { // 冷光
                // Color 0 is replaced by -1, which is 0xFFFFFFFF (opaque white), so the lamp turns
                // on lit. The normal toggle is highlighted because the type was just set to 0x50.
                int color = LightState.color == 0 ? -1 : LightState.color;
                setLightState(MainActivity.bluzManager, color, 0, 0, LightState.type);
                modeNormalToggleView.setSelected(true);

            }
            LightState.isOn = true;
        } else {
            LampController.turnOff(MainActivity.bluzManager);
            clearModeSelection();
            LightState.isOn = false;
        }
    }

    /**
     * LightPattern.fromView maps the tapped toggle to a pattern, and its code becomes the type. A
     * BLACK color is replaced by a random one, each channel 0 to 254 from a new Random. Warm
     * channels are zeroed before the pattern's own command is sent.
     */
    public void onModeClick(View v) {
        clearModeSelection();

        LightPattern pattern = LightPattern.fromView(v);
        LightState.type = pattern.getCode();
        if (LightState.color == ColorPalette.BLACK) {
            //只在第一次没有预设值的时候始化一下而已
            LightState.color = Color.rgb(new Random().nextInt(255), new Random().nextInt(255), new Random().nextInt(255));
        }
        LightState.light = 0;
        LightState.yellow = 0;
        pattern.sendCommand();
        LampController.patternListener.accept(pattern);
        // Only NORMAL and RAINBOW switch warm mode off. The other effects leave isWarm as it was.
        if (pattern == LightPattern.NORMAL || pattern == LightPattern.RAINBOW) {
            LightState.isWarm = false;
        }

        // Only the normal effect shows its color on the wheel.
        if (pattern == LightPattern.NORMAL) {
            colorWheel.setColor(LightState.color);
        }
    }

    /**
     * When warmthDrag is true, level carries a warm index that splits 255 between yellow and
     * light. Index 200 at level 0.5 gives yellow 100 and light 27.
     */
    public void onColorChanged(int color, int level, boolean warmthDrag, boolean brightnessDrag, float percent) {
        // A warmth drag splits 255 at the current level. Each nonzero channel has a floor of 6, so
        // index 250 at level 0.02 gives yellow 5, raised to 6, and light 0, which stays 0. BLACK
        // marks the state as warm.
        if (warmthDrag) {
            LightState.index = level;
            LightState.yellow = (int) (LightState.index * LightState.level);
            LightState.light = (int) ((255 - LightState.index) * LightState.level);
            if (LightState.yellow != 0) {
                LightState.yellow = Math.max(LightState.yellow, 0x6);
            }
            if (LightState.light != 0) {
                LightState.light = Math.max(LightState.light, 0x6);
            }
            LightState.isWarm = true;
            LightState.color = ColorPalette.BLACK;
        }
        // A brightness drag in warm mode clamps percent: below 0.05 becomes 0.05 and above 0.95
        // becomes 1.0. The channels are then recomputed from the index, with 250 or more snapping
        // to 255, so index 255 at percent 0.97 gives yellow 255 and light 0.
        if (LightState.isWarm && brightnessDrag) {
            LightState.level = percent;
            if (percent < 0.05f) {
                LightState.level = 0.05f;
            }
            if (LightState.level > 0.95f) {
                LightState.level = 1.0f;
            }
            LightState.yellow = (int) (LightState.index * LightState.level);
            LightState.light = (int) ((255 - LightState.index) * LightState.level);
            if (LightState.yellow >= 250) {
                LightState.yellow = 255;
            }
            if (LightState.light >= 250) {
                LightState.light = 255;
            }
            if (LightState.yellow != 0) {
                LightState.yellow = Math.max(LightState.yellow, 0x6);
            }
            if (LightState.light != 0) {
                LightState.light = Math.max(LightState.light, 0x6);
            }
            LightState.isWarm = true;
            LightState.color = ColorPalette.BLACK;
        } else {
            // An RGB drag takes color and level from the wheel with the same clamp and clears the
            // warm channels. A warmth drag that isn't also a brightness drag changes nothing
            // further here.
            if (!warmthDrag) {
                LightState.color = color;
                LightState.level = percent;
                if (percent < 0.05f) {
                    LightState.level = 0.05f;
                }
                if (LightState.level > 0.95f) {
                    LightState.level = 1.0f;
                }
                LightState.yellow = 0;
                LightState.light = 0;
                LightState.isWarm = false;
            }
        }
        // Sends with the current LightState.type, then deselects every preset and effect toggle.
        if (MainActivity.bluzManager != null) {
            setLightState(MainActivity.bluzManager, LightState.color,LightState.light,LightState.yellow,LightState.type);
            LightState.isOn = true;
            clearModeSelection();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches colorListener so reported states stop reaching views of a layout that has been
        // torn down.
        LampController.colorListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the current thread's Looper, so it runs after the current message finishes. It
        // highlights the toggle for LightState.type, un-highlights normal while LampController
        // reports an effect active, and rebuilds the wheel from the stored state.
        new Handler().post(() -> {
            if (MainActivity.bluzManager != null) {
                switch (LightState.type) {
                    case 0x50:
                        modeNormalToggleView.setSelected(true);
                        break;
                    case 0x5A:
                        modeCandleToggleView.setSelected(true);
                        break;
                    case 0x53:
                        modeRainbowToggleView.setSelected(true);
                        break;
                    case 0x61:
                        modeJumpToggleView.setSelected(true);
                        break;
                }
                if(LampController.isEffectActive()){
                    modeNormalToggleView.setSelected(false);
                }
                if (LightState.color != ColorPalette.BLACK) {
                    colorWheel.setColor(LightState.color);
                    LightState.isWarm = false;
                    float[] hsv = {0, 1, 1};
                    android.graphics.Color.colorToHSV(LightState.color, hsv);
                    LightState.level = hsv[2];
                } else {
                    //暖灯开启模式

                    LightState.level = (LightState.yellow + LightState.light) / 255.0f;//亮度输出
                    // Works like colorListener, but uses yellow over level for both the low-level
                    // call and the index. Yellow 100 with light 27 gives a level of about 0.498
                    // and an index of 200.
                    if (LightState.yellow != 0 && LightState.light != 0) {
                        if (LightState.level <= 0.1f) {

                            colorWheel.setWarmthAndBrightness((int) (LightState.yellow / LightState.level), 0);

                            LightState.level = 0.05f;
                        }
                    } else if (LightState.level <= 0.05f) {
                        colorWheel.setWarmthAndBrightness((int) (LightState.yellow / LightState.level), 0);


                        LightState.level = 0.05f;
                    }
                    // Unlike colorListener, the wheel here gets the index before it snaps, and the
                    // stored index snaps at 250 or more only afterwards.
                    colorWheel.setWarmthAndBrightness((int) (LightState.yellow / LightState.level), LightState.level);

                    LightState.index = (int) (LightState.yellow / LightState.level);
                    if (LightState.index >= 250) {
                        LightState.index = 255;
                    }
                    LightState.isWarm = true;


                }
            }


        });

    }
}
