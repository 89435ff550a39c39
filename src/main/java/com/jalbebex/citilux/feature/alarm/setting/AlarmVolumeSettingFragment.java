package com.jalbebex.citilux.feature.alarm.setting;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.alarm.model.AlarmEntry;
import app.ui.base.BaseFragment;

import butterknife.BindView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.feature.music.MusicFragment;

/**
 * Fragment for setting alarm volume.
 */
public class AlarmVolumeSettingFragment extends BaseFragment {
    /**
     * Current lamp volume level.
     */
    public int lampVolume;

    /**
     * Current phone volume level
     */
    public int phoneVolume;

    /**
     * Reference to parent AlarmSetFragment for updating alarm settings.
     */
    public AlarmSetFragment alarmSetFragment;

    /**
     * Source of the initial levels: ringDuration feeds the lamp bar and volumeLevel feeds the
     * phone bar.
     */
    public AlarmEntry alarmSettings;

    /**
     * Updates the main alarm settings screen when this one is destroyed.
     */
    @Override
    public void onDestroyView() {
        // Runs after the base teardown and writes into the parent's views, so alarmSetFragment
        // must be non-null. When the activity itself goes, the parent's views are gone first.
        super.onDestroyView();
        // The levels are shown as plain numbers; nothing here writes them back into alarmSettings.
        if (alarmSetFragment.lampVolumeView != null) {
            alarmSetFragment.lampVolumeView.setText(String.valueOf(lampVolume));
            alarmSetFragment.phoneVolumeView.setText(String.valueOf(phoneVolume));
        }
    }

    /**
     * Back navigation button.
     */
    @BindView(R.id.button_navigation_back)
    public ImageView backNavigationView;

    /**
     * SeekBar for adjusting volume levels.
     */
    @BindView(R.id.pop_sound_seekbar)
    public SeekBar seekBar;

    /**
     * SeekBar for adjusting phone volume.
     */
    @BindView(R.id.pop_sound_seekbar1)
    public SeekBar phoneSeekBar;

    /**
     * TextView displaying lamp volume label.
     */
    @BindView(R.id.current_sound_text)
    public TextView volumeLabelView;

    /**
     * TextView displaying phone volume label.
     */
    @BindView(R.id.current_sound_text1)
    public TextView phoneVolumeLabelView;

    /**
     * TextView displaying maximum music volume.
     */
    @BindView(R.id.music_max)
    public TextView maxPhoneVolumeLabelView;

    /**
     * Click handler for back button.
     */
    public void onBackClick(View view) {
        getParentFragmentManager().popBackStack();
    }

    /**
     * The system's constructor when it recreates the fragment; onViewCreated finds the parent again.
     */
    public AlarmVolumeSettingFragment() {
    }

    /**
     * Constructs a new AlarmVolumeSettingFragment.
     */
    public AlarmVolumeSettingFragment(AlarmSetFragment alarmSetFragment, AlarmEntry alarmSettings) {
        // Both references are required: alarmSetFragment is dereferenced in onDestroyView and
        // alarmSettings in onViewCreated.
        this.alarmSetFragment = alarmSetFragment;
        this.alarmSettings = alarmSettings;
        // kept by the fragment manager, so a recreated fragment finds its parent again
        setTargetFragment(alarmSetFragment, 0);
    }

    /**
     * Initializes UI components and sets up listeners when view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (alarmSetFragment == null) {
            // recreated by the system: the parent is the target, and its alarm the settings
            alarmSetFragment = (AlarmSetFragment) getTargetFragment();
            alarmSettings = alarmSetFragment.alarmEntry;
        }

        // The result of getActivity() must be a MainActivity, or this cast throws ClassCastException.
        AudioManager audioManager = (AudioManager) ((MainActivity) getActivity()).getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxPhoneVolumeLabelView.setText(String.valueOf(maxVolume));
        // The max is set before setProgress below because SeekBar clamps progress to its current
        // max, which is 100 by default. For example, a level of 15 on a stream with max 15 is
        // kept.
        phoneSeekBar.setMax(maxVolume);

        // Display current volume levels from alarmSettings
        volumeLabelView.setText(getString(R.string.lamp_volume_counter, alarmSettings.ringDuration));
        phoneVolumeLabelView.setText(getString(R.string.phone_volume_counter, alarmSettings.volumeLevel));
        phoneSeekBar.setProgress(alarmSettings.volumeLevel);
        seekBar.setProgress(alarmSettings.ringDuration);
        // Reading the values back from the bars gives levels already clamped to each bar's range.
        // It also means onDestroyView reports sensible values when the user never touches a bar.
        lampVolume = seekBar.getProgress();
        phoneVolume = phoneSeekBar.getProgress();

        // Lamp levels run from 0 to 31. Setting a smaller max makes SeekBar lower any higher
        // progress to 31.
        seekBar.setMax(MusicFragment.LAMP_VOLUME_MAX);

        // The listeners are attached after the initial setProgress calls, so those calls do not
        // reach them; the labels were filled in directly above. The listeners fire for both user
        // and programmatic changes, since the fromUser flag is ignored.
        phoneSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                phoneVolumeLabelView.setText(getString(R.string.phone_volume_counter, seekBar.getProgress()));
                phoneVolume = seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                volumeLabelView.setText(getString(R.string.lamp_volume_counter, seekBar.getProgress()));
                lampVolume = seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The button is wired in code to onBackClick rather than through a binding annotation.
        backNavigationView.setOnClickListener(this::onBackClick);
    }

    /**
     * Returns layout resource ID.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_volume;
    }
}
