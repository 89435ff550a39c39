/*
 * Shows and edits one alarm (time, on/off state, weekly repeat days, label, ringtone, volumes and
 * lamp light) and then stores it. newInstance puts the entry in the arguments, and onViewCreated
 * reads it back or builds a default, fills the views, posts two sticky light events and gives the
 * entry a free soundId. The two sticky subscribers stay registered from onAttach to onDetach; they
 * copy light values into the shared alarmEntry field and rewrite the colour label. Clicks toggle
 * repeat days, open sub-fragments, rename the alarm or delete it, while the back button and
 * onFinished call saveAlarm, which copies the views into alarmEntry and hands it to LampController
 * and PlaybackController.
 */
package com.jalbebex.citilux.feature.alarm.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;

import app.ui.base.Refreshable;
import app.ui.base.BaseFragment;
import app.alarm.data.PlaybackController;
import app.alarm.event.AlarmCurrentEntityLightChangedEvent;
import app.alarm.event.AlarmColorChangedEvent;
import app.alarm.model.AlarmEntry;
import app.alarm.model.ColorPalette;
import app.alarm.model.MusicData;

import lamp.LampController;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;


import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Edits one AlarmEntry and writes it back through LampController and PlaybackController. It also
 * answers back presses through the Refreshable list on MainActivity.
 */
public class AlarmSetFragment extends BaseFragment implements View.OnClickListener, Refreshable {

    /**
     * Set in onViewCreated; its tracks list is indexed by alarmEntry.snoozeCount to find the
     * ringtone name.
     */
    public PlaybackController alarmRepository;

    /**
     * The single entry every handler reads and writes; null until onViewCreated reads the
     * arguments or builds a default.
     */
    public AlarmEntry alarmEntry;

    /**
     * Forced to 24-hour mode; saveAlarm reads its current hour and minute back into alarmEntry.
     */
    @BindView(R.id.setting_time_pop_alarm_timepicker)
    public TimePicker alarmTimePicker;
    @BindView(R.id.switch_toggle_alarm)
    public SwitchCompat toggleAlarmSwitch;/*时间开关闹钟*/
    @BindView(R.id.button_navigation_back)
    public ImageView backNavigationView;/*返回视图*/
    @BindView(R.id.setim_1)
    public TextView repeatMonButton;/*周一按钮*/
    @BindView(R.id.setim_2)
    public TextView repeatTueButton;/*周二按钮*/
    @BindView(R.id.setim_3)
    public TextView repeatWedButton;/*周三按钮*/
    @BindView(R.id.setim_4)
    public TextView repeatThuButton;/*周四按钮*/
    @BindView(R.id.setim_5)
    public TextView repeatFriButton;/*周五按钮*/
    @BindView(R.id.setim_6)
    public TextView repeatSatButton;/*周六按钮*/
    @BindView(R.id.setim_7)
    public TextView repeatSunButton;/*周日按钮*/
    /**
     * Shows alarmEntry.ringDuration; saveAlarm parses this text back as an integer.
     */
    @BindView(R.id.ring_volume)
    public TextView lampVolumeView;/*灯音量视图*/
    /**
     * Shows alarmEntry.volumeLevel; saveAlarm parses this text back as an integer.
     */
    @BindView(R.id.device_volume)
    public TextView phoneVolumeView;/*手机音量视图*/
    @BindView(R.id.ring_name)
    public TextView ringtoneNameView;/*铃声名字（闹钟音乐名字）视图*/
    @BindView(R.id.ring_label)
    public TextView alarmLabelView;/*闹钟标签*/
    /**
     * Written only by setCurrentLight, which picks a mode text or a formatted colour text.
     */
    @BindView(R.id.rgb_name)
    public TextView rgbModeView;/*灯颜色视图*/
    @BindView(R.id.choose_label)
    public ImageView setLabelView;/*设置标签*/
    @BindView(R.id.choose_volume)
    public ImageView setVolumeButton;/*设置音量*/
    @BindView(R.id.choose_music)
    public ImageView setRingtoneButton;/*设置闹钟铃声*/
    @BindView(R.id.choose_light)
    public ImageView setLightButton;/*设置灯*/
    @BindView(R.id.dele_bn)
    public Button alarmDeleteButton;/*闹钟删除按钮*/

    public AlarmSetFragment() {
    }

    /**
     * Exact, case-sensitive match; calling equals on the literal means a null musicName gives
     * false rather than throwing.
     */
    public static boolean isMorningSweetRingtone(MusicData track) {
        return "Morning Sweet".equals(track.musicName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach means sticky events posted in
        // onViewCreated, or before attach, reach both subscribers.
        EventBus.getDefault().register(this);
    }

    //设置灯
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void setCurrentEntityLight(AlarmCurrentEntityLightChangedEvent light) {
        // Sticky, so the latest AlarmCurrentEntityLightChangedEvent is replayed on register. cct
        // and brt are always copied; the other four values are copied only when not -1, so -1
        // means keep the stored value. Example: rgbColor -1 and whiteLevel 8 keep color unchanged
        // and set fadeInSeconds to 8.
        if (alarmEntry != null) {
            alarmEntry.startPosition = light.getCct();
            alarmEntry.endPosition = light.getBrt();
            if (light.getRgbColor() != -1) {
                alarmEntry.color = light.getRgbColor();
            }
            if (light.getWhiteLevel() != -1) {
                alarmEntry.fadeInSeconds = light.getWhiteLevel();
            }
            if (light.getYellowLevel() != -1) {
                alarmEntry.fadeOutSeconds = light.getYellowLevel();
            }
            if (light.getLightMode() != -1) {
                alarmEntry.brightness = light.getLightMode();
            }
        }
    }

    //设置灯（黄光，白光等）
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void setCurrentLight(AlarmColorChangedEvent colorEvent) {
        // Always copies yellowLevel and brightness into startPosition and endPosition before any
        // view work, so the entry updates even when rgbModeView is not bound.
        alarmEntry.startPosition = colorEvent.getYellowLevel();
        alarmEntry.endPosition = colorEvent.getBrightness();

        if (rgbModeView != null) {
            String displayTextString;

            // Each of the three mode codes sets a fixed string and returns at once, so no white or
            // colour text is built for them.
            switch (colorEvent.getLightMode()) {
                case 83:
                    rgbModeView.setText(R.string.alarm_color_info_rainbow);
                    return;
                case 90:
                    rgbModeView.setText(R.string.alarm_color_info_candle);
                    return;
                case 97:
                    rgbModeView.setText(R.string.alarm_color_info_jump);
                    return;
            }

            // A nonzero yellow or white level selects the white text. Otherwise the colour is
            // split into channels; for example, 0xFF102030 gives red 16, green 32 and blue 48.
            if (colorEvent.getYellowLevel() != 0 || colorEvent.getWhiteLevel() != 0) {
                displayTextString = getString(R.string.alarm_color_info_white, colorEvent.getYellowLevel(), colorEvent.getBrightness());
            } else {
                displayTextString = getString(R.string.alarm_color_info_color, Color.red(colorEvent.getRgbColor()),
                        Color.green(colorEvent.getRgbColor()), Color.blue(colorEvent.getRgbColor()));
            }

            rgbModeView.setText(displayTextString);
        }
    }


    public static AlarmSetFragment newInstance(AlarmEntry entry) {
        AlarmSetFragment fragment = new AlarmSetFragment();
        Bundle param = new Bundle();
        // The key must match the one read in onViewCreated; a null entry makes onViewCreated build
        // a default alarm.
        param.putSerializable("alarm_entry", entry);
        fragment.setArguments(param);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_set;
    }

    @Override
    public void onDestroyView() {
        // Hides the tool layout that onResume shows.
        super.onDestroyView();
        ((MainActivity) requireActivity()).setToolLayoutVisible(false);
    }

    @Override
    public void onDetach() {
        // Unregisters before super so no sticky event reaches the fragment after detach.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is fetched here rather than in onAttach, so it is only ready once the
        // view exists.
        alarmRepository = PlaybackController.getInstance(requireActivity());
        alarmEntry = (AlarmEntry) requireArguments().getSerializable("alarm_entry");//获得当前Alarm。

        backNavigationView.setOnClickListener(this);
        repeatMonButton.setOnClickListener(this);//weekList
        repeatTueButton.setOnClickListener(this);
        repeatWedButton.setOnClickListener(this);
        repeatThuButton.setOnClickListener(this);
        repeatFriButton.setOnClickListener(this);
        repeatSatButton.setOnClickListener(this);
        repeatSunButton.setOnClickListener(this);
        alarmDeleteButton.setOnClickListener(this);
        setVolumeButton.setOnClickListener(this);
        setRingtoneButton.setOnClickListener(this);
        setLightButton.setOnClickListener(this);
        setLabelView.setOnClickListener(this);
        alarmTimePicker.setIs24HourView(true);

        // Saving is turned off before the pickers get values, so the framework does not restore a
        // saved hour or minute over the values set from alarmEntry.
        disablePickerStateSaving(alarmTimePicker);

        alterNumberPickerTextColor(alarmTimePicker);

        // The hour and minute wheels are looked up by the platform's own "hour" and "minute" ids,
        // the same way alterNumberPickerTextColor and disablePickerStateSaving do it.
        NumberPicker hourPicker = alarmTimePicker.findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"));
        NumberPicker minutePicker = alarmTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        alterNumberPickerColor(hourPicker);
        alterNumberPickerColor(minutePicker);
        if (alarmEntry == null) {
            // No entry was passed: defaults are built from the picker's current time, with all
            // seven repeat days off and the alarm enabled.
            alarmEntry = new AlarmEntry();
            alarmEntry.label = "Alarm";
            alarmEntry.repeatDays = new boolean[]{false, false, false, false, false, false, false}; //7 days.
            alarmEntry.hour = alarmTimePicker.getCurrentHour();
            alarmEntry.minute = alarmTimePicker.getCurrentMinute();
            alarmEntry.enabled = true;
            // The default phone volume is the current level of the music stream.
            int defaultVolume = ((AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
            alarmEntry.volumeLevel = defaultVolume;
            alarmEntry.ringDuration = 31;

            phoneVolumeView.setText(String.valueOf(defaultVolume));
            lampVolumeView.setText(String.valueOf(alarmEntry.ringDuration));

            // Searches tracks for "Morning Sweet" and stores its index in snoozeCount, which is
            // then used as the ringtone index; -1 stays if no track matches.
            if (!alarmRepository.tracks.isEmpty()) {
                // 默认铃声为第一首 "Morning Sweet"，没有则为 -1
                int ringtoneIndex = -1;
                int trackIndex = 0;
                for (MusicData track : alarmRepository.tracks) {
                    if (isMorningSweetRingtone(track)) {
                        ringtoneIndex = trackIndex;
                        break;
                    }
                    trackIndex++;
                }
                alarmEntry.snoozeCount = ringtoneIndex;
                ringtoneNameView.setText(alarmRepository.tracks.get(alarmEntry.snoozeCount).musicName);
            } else {
                ringtoneNameView.setText(R.string.no_song);
            }

            // Both events are posted from the main thread to MAIN-mode subscribers already
            // registered, so setCurrentLight and setCurrentEntityLight run right here and fill the
            // default light fields and colour label.
            EventBus.getDefault().post(new AlarmColorChangedEvent(ColorPalette.BLACK, 32, 223, 64, 80));
            // Worked value: 64 / 255f is about 0.251, and 56 / 0.251 is about 223.1, which
            // truncates to 223.
            EventBus.getDefault().post(new AlarmCurrentEntityLightChangedEvent(ColorPalette.BLACK, 8, 56, 80, (int) (56 / (64 / 255f)), (int) ((64 / 255f) * 255f)));

        } else {
            // repeatDays index 0 is Sunday and indexes 1 to 6 are Monday to Saturday, matching
            // setim_7 and setim_1 to setim_6.
            alarmTimePicker.setCurrentHour(alarmEntry.hour);
            alarmTimePicker.setCurrentMinute(alarmEntry.minute);
            toggleAlarmSwitch.setChecked(alarmEntry.enabled);
            if (alarmEntry.repeatDays[0]) {
                repeatSunButton.setSelected(true);
            }
            if (alarmEntry.repeatDays[1]) {
                repeatMonButton.setSelected(true);
            }
            if (alarmEntry.repeatDays[2]) {
                repeatTueButton.setSelected(true);
            }
            if (alarmEntry.repeatDays[3]) {
                repeatWedButton.setSelected(true);
            }
            if (alarmEntry.repeatDays[4]) {
                repeatThuButton.setSelected(true);
            }
            if (alarmEntry.repeatDays[5]) {
                repeatFriButton.setSelected(true);
            }
            if (alarmEntry.repeatDays[6]) {
                repeatSatButton.setSelected(true);
            }
            alarmLabelView.setText(alarmEntry.label);
            if (!alarmRepository.tracks.isEmpty()) {
                ringtoneNameView.setText(alarmRepository.tracks.get(alarmEntry.snoozeCount).musicName);
            }


            // Rebuilds both events from the stored fields so the colour label shows the saved
            // light; as sticky events they replace any earlier ones of these types.
            EventBus.getDefault().post(new AlarmColorChangedEvent(alarmEntry.color, alarmEntry.fadeOutSeconds, alarmEntry.fadeInSeconds, alarmEntry.endPosition, alarmEntry.brightness));

            EventBus.getDefault().post(new AlarmCurrentEntityLightChangedEvent(alarmEntry.color, alarmEntry.fadeInSeconds, alarmEntry.fadeOutSeconds, alarmEntry.brightness,
                    alarmEntry.startPosition, alarmEntry.endPosition));
        }

        // A soundId of -1 marks an alarm with no id yet. It gets the smallest positive integer not
        // used by any saved alarm; for example, used ids {1, 2, 4} give 3, and no saved alarms
        // give 1.
        if (this.alarmEntry.soundId == -1) {
            List<AlarmEntry> alarmsInDevice = LampController.loadAlarms(requireContext());
            Set<Integer> usedIds = new TreeSet<>();
            for (AlarmEntry alarm : alarmsInDevice) {
                usedIds.add(alarm.soundId);
            }
            int freeId = 1;
            while (usedIds.contains(freeId)) {
                freeId++;
            }
            alarmEntry.soundId = freeId;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) requireActivity()).setToolLayoutVisible(true);
        ((MainActivity) requireActivity()).backHandlers.add(this);
        // Refills both text views from alarmEntry on each resume; saveAlarm later parses these
        // texts, so they hold the values that get saved.
        phoneVolumeView.setText(String.valueOf(alarmEntry.volumeLevel));
        lampVolumeView.setText(String.valueOf(alarmEntry.ringDuration));
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) requireActivity()).backHandlers.remove(this);
    }

    @Override
    public void onFinished() {
        // Called through the Refreshable list while the fragment is resumed; it saves the same way
        // the back button does.
        saveAlarm();
    }


    public final void saveAlarm() {
        // Views are the source of truth at save time: switch, picker, label and both number texts
        // overwrite the entry. Integer.parseInt throws NumberFormatException if either number text
        // is not an integer.
        alarmEntry.enabled = toggleAlarmSwitch.isChecked();
        alarmEntry.hour = alarmTimePicker.getCurrentHour();
        alarmEntry.minute = alarmTimePicker.getCurrentMinute();
        alarmEntry.label = alarmLabelView.getText().toString();
        alarmEntry.ringDuration = Integer.parseInt(lampVolumeView.getText().toString().trim());
        alarmEntry.volumeLevel = Integer.parseInt(phoneVolumeView.getText().toString().trim());
        // The entry is stored through LampController first and then handed to the repository.
        LampController.saveAlarm(requireContext(), alarmEntry);
        alarmRepository.updateAlarm(alarmEntry);
    }

/*---------------------------单击控件事件-------------------------------*/

    @Override
    public void onClick(View view) {
        FragmentTransaction tr;
        // Each repeat-day view toggles one repeatDays slot and mirrors it in the view's selected
        // state; the other cases save, delete, open sub-fragments or open the rename dialog.
        switch (view.getId()) {
            case R.id.button_navigation_back://返回按钮
                // Saves before popping so edits made on this screen are kept.
                saveAlarm();
                getParentFragmentManager().popBackStack();
                break;
            case R.id.setim_7://切换星期天
                if (alarmEntry != null) {
                    // setim_7 maps to index 0 (Sunday), unlike setim_1 to setim_6, which map to
                    // indexes 1 to 6.
                    alarmEntry.repeatDays[0] = !alarmEntry.repeatDays[0];
                    repeatSunButton.setSelected(alarmEntry.repeatDays[0]);
                }
                break;
            case R.id.setim_1://切换星期一
                if (alarmEntry != null) {
                    alarmEntry.repeatDays[1] = !alarmEntry.repeatDays[1];
                    repeatMonButton.setSelected(alarmEntry.repeatDays[1]);
                }
                break;
            case R.id.setim_2://切换星期二
                if (alarmEntry != null) {
                    alarmEntry.repeatDays[2] = !alarmEntry.repeatDays[2];
                    repeatTueButton.setSelected(alarmEntry.repeatDays[2]);
                }
                break;
            case R.id.setim_3:
                if (alarmEntry != null) {
                    alarmEntry.repeatDays[3] = !alarmEntry.repeatDays[3];
                    repeatWedButton.setSelected(alarmEntry.repeatDays[3]);
                }
                break;
            case R.id.setim_4://切换星期四
                if (alarmEntry != null) {
                    alarmEntry.repeatDays[4] = !alarmEntry.repeatDays[4];
                    repeatThuButton.setSelected(alarmEntry.repeatDays[4]);
                }
                break;
            case R.id.setim_5://切换星期五
                if (alarmEntry != null) {
                    alarmEntry.repeatDays[5] = !alarmEntry.repeatDays[5];
                    repeatFriButton.setSelected(alarmEntry.repeatDays[5]);
                }
                break;
            case R.id.setim_6://切换星期六
                if (alarmEntry != null) {
                    alarmEntry.repeatDays[6] = !alarmEntry.repeatDays[6];
                    repeatSatButton.setSelected(alarmEntry.repeatDays[6]);
                }
                break;
            case R.id.dele_bn://删除按钮
                if (alarmEntry == null) {
                    break;
                }
                // Deleting cancels the alarm by soundId, then removes it from the repository, and
                // leaves without calling saveAlarm.
                LampController.cancelAlarm(requireContext(), alarmEntry.soundId);
                alarmRepository.removeAlarm(alarmEntry);
                getParentFragmentManager().popBackStack();
                break;
            case R.id.choose_volume://设置音量按钮
                // The sub-fragment is added on top of this one, not swapped in, and put on the
                // back stack so back returns here; it gets this fragment and the entry.
                tr = getParentFragmentManager().beginTransaction();
                tr.add(R.id.fragment_content, new AlarmVolumeSettingFragment(this, alarmEntry));
                tr.addToBackStack(null);
                tr.commit();
                break;
            case R.id.choose_music://设置铃声按钮
                tr = getParentFragmentManager().beginTransaction();
                // Passes the current ringtone index (snoozeCount) so the ringtone screen can start
                // from it.
                tr.add(R.id.fragment_content, new AlarmRingSettingFragment(this, alarmEntry.snoozeCount));
                tr.addToBackStack(null);
                tr.commit();
                break;
            case R.id.choose_light: {//设置灯光按钮
                tr = getParentFragmentManager().beginTransaction();
                Fragment lightFragment = new AlarmLightFragment();
                Bundle lightArgs = new Bundle();
                // The light fragment gets the entry in its arguments under the key "alarm".
                lightArgs.putSerializable("alarm", this.alarmEntry);
                lightFragment.setArguments(lightArgs);
                tr.add(R.id.fragment_content, lightFragment);
                tr.addToBackStack(null);
                tr.commit();
                break;
            }
            case R.id.choose_label: {//修改闹钟标题Label
                MaterialDialog.Builder builder = new MaterialDialog.Builder(requireContext());
                builder.title(getString(R.string.rename_text));
                builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                // Limits input length to the alarm_title_length_max resource, with the error
                // colour shown past it; empty input is allowed by the dialog but ignored in the
                // callback.
                builder.inputRange(0, getResources().getInteger(R.integer.alarm_title_length_max),
                        LampController.getThemeColor(requireContext(), R.color.md_edittext_error));
                builder.linkColor(LampController.resolveColor(requireContext(), Color.BLACK));
                builder.widgetColor(Color.BLACK);
                builder.positiveText("OK");
                builder.positiveColor(LampController.resolveColor(requireContext(), Color.BLACK));
                builder.negativeText("Cancel");
                builder.negativeColor(LampController.resolveColor(requireContext(), Color.BLACK));
                builder.input("", alarmLabelView.getText().toString(), true, (materialDialog, input) -> {
                    String labelText = input.toString();
                    // Empty text leaves the old label in both the entry and the view.
                    if (!labelText.isEmpty()) {
                        alarmEntry.label = labelText;
                        alarmLabelView.setText(labelText);
                    }
                });
                MaterialDialog dialog = builder.build();
                // getInputEditText is only usable on the built dialog, so the text size is set
                // after build and before show.
                dialog.getInputEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); //修改文字字体大小，单位是SP
                dialog.show();

                break;
            }
            default:
                break;
        }
    }

/*---------------------------设置NumberPicker分割线颜色-------------------------------*/

    public final void alterNumberPickerColor(NumberPicker numberPicker) {
        // Reflection finds NumberPicker's private mSelectionDivider field and swaps in a
        // ColorDrawable of R.color.alarmline; the loop stops at the first match, and any failure
        // to set the field is printed and ignored.
        Field[] fields = NumberPicker.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    ColorDrawable dividerDrawable = new ColorDrawable();
                    dividerDrawable.setColor(getResources().getColor(R.color.alarmline));
                    field.set(numberPicker, dividerDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

/*-------------------------------时间选择器文字颜色（初始设置）-------------------------------*/

    private void alterNumberPickerTextColor(TimePicker timePicker) {
        // Uses the same platform ids as onViewCreated to reach the two wheels and recolour their
        // text.
        NumberPicker hourPicker = timePicker.findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"));
        NumberPicker minutePicker = timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        alterNumberTextColor(hourPicker);
        alterNumberTextColor(minutePicker);
    }

/*-------------------------------时间选择器（初始设置）-------------------------------*/

    public final void alterNumberTextColor(NumberPicker numberPicker) {
        // For each child: on Q and later the public setTextColor is applied, then reflection
        // recolours the private mSelectorWheelPaint that draws the wheel numbers, with a missing
        // or inaccessible field ignored. Last, the child itself is cast to EditText and
        // recoloured.
        final int childCount = numberPicker.getChildCount();
        final int textColor = getResources().getColor(R.color.actionsheet_blue);
        for (int i = 0; i < childCount; i++) {
            View view = numberPicker.getChildAt(i);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                numberPicker.setTextColor(textColor);
            }
            try {
                Field field = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                field.setAccessible(true);
                Paint paint = (Paint) field.get(numberPicker);
                paint.setColor(textColor);
                numberPicker.invalidate();
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            }
            try {
                ((EditText) view).setTextColor(textColor);
                numberPicker.invalidate();
            } catch (IllegalArgumentException e) {
            }
        }
    }

    // 关闭TimePicker及其时、分NumberPicker的状态保存
    private void disablePickerStateSaving(TimePicker timePicker) {
        // Turns off saving on the TimePicker and on both wheels, so no saved state is written for
        // them and none can override the values set from alarmEntry; wheels not found are skipped.
        if (timePicker != null) {
            timePicker.setSaveFromParentEnabled(false);
            timePicker.setSaveEnabled(false);

            int hourId = Resources.getSystem().getIdentifier("hour", "id", "android");
            int minuteId = Resources.getSystem().getIdentifier("minute", "id", "android");

            NumberPicker hourPicker = timePicker.findViewById(hourId);
            NumberPicker minutePicker = timePicker.findViewById(minuteId);

            if (hourPicker != null) {
                hourPicker.setSaveFromParentEnabled(false);
                hourPicker.setSaveEnabled(false);
            }

            if (minutePicker != null) {
                minutePicker.setSaveFromParentEnabled(false);
                minutePicker.setSaveEnabled(false);
            }
        }
    }
}
