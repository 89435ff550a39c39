package com.jalbebex.citilux.feature.alarm.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;

import com.jalbebex.citilux.R;

import app.ui.base.BaseFragment;
import app.alarm.colorpicker.SongListAdapter;
import app.alarm.data.PlaybackController;

/**
 * Picks the alarm's ringtone from the tracks list. The choice reaches the parent only in onDestroyView, when
 * leaving.
 */
public class AlarmRingSettingFragment extends BaseFragment{

    @BindView(R.id.button_navigation_back)
    public ImageView backNavigationView;

    @BindView(R.id.ring_music)
    public ListView ringtoneListView;

    public PlaybackController ringtoneRepository;
    public SongListAdapter ringtoneAdapter;

    public AlarmSetFragment parentFragment;
    public int selectedIndex = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The index is stored in snoozeCount as it stands, and it must be a valid position in
        // tracks or get throws. When the activity itself goes, the parent's views are gone first.
        parentFragment.alarmEntry.snoozeCount = selectedIndex;
        if (parentFragment.ringtoneNameView != null) {
            parentFragment.ringtoneNameView.setText(parentFragment.alarmRepository.tracks.get(selectedIndex).musicName);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (parentFragment == null) {
            // recreated by the system: the parent and the first selection come back as the target
            parentFragment = (AlarmSetFragment) getTargetFragment();
            selectedIndex = getTargetRequestCode();
        }
        ringtoneRepository = PlaybackController.getInstance(requireActivity());
        ringtoneAdapter = new SongListAdapter(ringtoneRepository.tracks, requireContext());
        ringtoneListView.setAdapter(ringtoneAdapter);
        ringtoneAdapter.selectedPosition = selectedIndex;
        ringtoneAdapter.notifyDataSetChanged();

        backNavigationView.setOnClickListener(this::onBackClick);
        ringtoneListView.setOnItemClickListener(this::onRingtoneSelected);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_ring;
    }

    public void onBackClick(View v)
    {
        getParentFragmentManager().popBackStack();
    }

    public void onRingtoneSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Only the list highlight changes here, and the parent is updated later in onDestroyView.
        selectedIndex = position;
        ringtoneAdapter.selectedPosition = selectedIndex;
        ringtoneAdapter.notifyDataSetChanged();
    }

    public AlarmRingSettingFragment()
    {
    }

    public AlarmRingSettingFragment(AlarmSetFragment parentFragment, int selected)
    {
        this.parentFragment = parentFragment;
        this.selectedIndex = selected;
        // kept by the fragment manager, so a recreated fragment finds both again
        setTargetFragment(parentFragment, selected);
    }

}
