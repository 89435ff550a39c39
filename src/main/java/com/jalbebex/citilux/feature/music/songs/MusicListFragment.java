/*
 * Shows the track list held by the shared PlaybackController and starts playback from the tapped
 * row. onCreateView inflates the layout once per fragment instance, keeps it in rootView, and
 * builds the adapter then if tracks are already loaded. Between onStart and onStop the fragment is
 * registered on the default EventBus, and a MESSAGE_MUSIC_FRAGMENT_LIST message rebuilds the
 * adapter from the controller's current tracks. refreshList redraws the rows and scrolls the
 * controller's songIndex into view.
 */
package com.jalbebex.citilux.feature.music.songs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.jalbebex.citilux.R;

import app.ui.base.BaseFragment;
import app.alarm.data.PlaybackController;
import app.alarm.model.FragmentMessage;
import app.alarm.model.PlaybackCommand;
import app.alarm.model.BrowseCategory;
import app.music.list.SongListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicListFragment extends BaseFragment {

    @BindView(R.id.all_music)
    public ListView musicListView;

    /**
     * Kept across onCreateView calls; null means the layout has not been inflated yet.
     */
    public View rootView;
    /**
     * Stays null until an adapter is built from non-null tracks, which is why refreshList checks
     * it.
     */
    public SongListAdapter songAdapter;
    public PlaybackController musicModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_musiclist;
    }

    /**
     * The view is cached across teardowns, so its bindings must stay too.
     */
    @Override
    public boolean shouldUnbindOnDestroy() {
        return true;
    }

    @Override
    public boolean isRootLayoutDisabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Registration lasts only from onStart to onStop, so list messages posted while the
        // fragment is stopped do not reach it.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    
    /**
     * Queues the whole track list, then points both songIndex and the current track at the tapped
     * row, so position 3 starts the fourth track. previousMode is copied only after play, so play
     * runs while it still holds the mode from before this tap.
     */
    public void onSongClick(AdapterView<?> parent, final View view, int position, long id) {
        musicModel.enqueue(musicModel.tracks);
        musicModel.songIndex = position;
        musicModel.setCurrentTrack(position);
        musicModel.currentMode = BrowseCategory.SONGS;
        musicModel.play(PlaybackCommand.DEFAULT);
        musicModel.previousMode = musicModel.currentMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        musicModel = PlaybackController.getInstance(requireContext());
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            // musicListView is used right after super.onCreateView, so that call must already have
            // bound it. With null tracks the list gets no adapter until the bus message arrives.
            if (musicModel.tracks != null) {
                songAdapter = new SongListAdapter(musicModel.tracks, getContext());
                musicListView.setAdapter(songAdapter);
            }
        }
        // The root view is cached, so detach it from any previous parent before it is handed out
        // again; the new container adds it after this returns.
        ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
        if (null != parentViewGroup) {
            parentViewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(final FragmentMessage message) {
        if (FragmentMessage.MESSAGE_MUSIC_FRAGMENT_LIST.equals(message)) {
            songAdapter = new SongListAdapter(musicModel.tracks, getContext());
            musicListView.setAdapter(songAdapter);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        musicListView.setOnItemClickListener(this::onSongClick);
    }

    public void refreshList() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }

        if (musicListView == null) {
            return;
        }
        // Scrolls only when the current song is off-screen. With rows 0 to 7 visible, songIndex 12
        // moves the selection to row 12, while songIndex 5 leaves the scroll as it is.
        int currentSong = musicModel.songIndex;
        if (currentSong < musicListView.getFirstVisiblePosition() || currentSong > musicListView.getLastVisiblePosition()) {
            musicListView.setSelection(currentSong);
        }
    }
}
