/*
 * Two-level browser over controller.albums: the top level lists group entries, and tapping one
 * replaces the list with that entry's tracks fetched from PlaybackController. Tapping a track
 * enqueues the open group's tracks, starts playback at that index and records which group is
 * playing, which FileListAdapter compares with openAlbumIndex to highlight the playing row. A back
 * button or a tap on rootLayout returns to the top level, and an EventBus message does the same
 * while the fragment is started.
 */
package app.music.filelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalbebex.citilux.R;

import app.common.TextBuilder;
import app.alarm.data.PlaybackController;
import app.alarm.model.BrowseCategory;
import app.alarm.model.FragmentMessage;
import app.alarm.model.MusicData;
import app.alarm.model.PlaybackCommand;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFragment extends Fragment  {

    public RelativeLayout rootLayout;
    public ListView listView;
    public TextView pathView, countView;
    public FileListAdapter adapter;
    /**
     * True while the top-level group list is shown and false while a group's tracks are shown;
     * onListItemClick reads it to decide what a tap means.
     */
    public boolean showingSongs;
    public PlaybackController controller;

    /**
     * A new adapter is built on every switch, with its mode set from the flag, and rootLayout is
     * shown only at track level.
     */
    public final void updateList(boolean showingSongs, List<MusicData> songs) {
        rootLayout.setVisibility(showingSongs ? View.GONE : View.VISIBLE);
        adapter = new FileListAdapter(songs, requireContext(), showingSongs);
        listView.setAdapter(adapter);
        this.showingSongs = showingSongs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_music_album, container, false);

        controller = PlaybackController.getInstance(requireActivity());
        rootLayout = (RelativeLayout) view.findViewById(R.id.music_root);
        countView = (TextView) view.findViewById(R.id.tvcount);
        pathView = (TextView)view.findViewById(R.id.tvPath);
        listView = (ListView)view.findViewById(R.id.gvFileChooser);
        // The fragment always opens at the top level.
        updateList(true, controller.albums);
        View.OnClickListener backListener = v -> {
            updateList(true, controller.albums);
            // Scrolls back to the last opened group only when its row is off screen, so a visible
            // row does not jump to the top.
            if (controller.openAlbumIndex < listView.getFirstVisiblePosition() || controller.openAlbumIndex > listView.getLastVisiblePosition()) {
                listView.setSelection(controller.openAlbumIndex);
            }
        };
        view.findViewById(R.id.imgBackFolder).setOnClickListener(backListener);
        rootLayout.setOnClickListener(backListener);
        listView.setOnItemClickListener(this::onListItemClick);

        return view;
    }

    public void onListItemClick(AdapterView parent, View v, int position, long id) {
        if (showingSongs) {
            // At the top level the position indexes controller.albums, and that entry's artistName
            // is the key used to fetch its tracks.
            List<MusicData> songs = controller.getTracksByAlbum(controller.albums.get(position).artistName);
            updateList(false, songs);
            pathView.setText(controller.albums.get(position).artistName);
            countView.setText(TextBuilder.builder("songs  ").append(controller.albums.get(position).songCount).toString());
            // Recorded so the back action can scroll to this row and so a later track tap can tell
            // which group it belongs to.
            controller.openAlbumIndex = position;
        } else {
            // At track level the position is a track index; the mode is set before enqueue and
            // setCurrentTrack, so those calls run in album mode.
            controller.currentMode = BrowseCategory.ALBUM;
            // The playlist comes from controller.albumTracks, not from the list handed to
            // updateList.
            controller.enqueue(controller.albumTracks);
            controller.albumTrackIndex = position;
            controller.setCurrentTrack(position);
            // Copying openAlbumIndex here makes the two indexes equal, which is the condition
            // FileListAdapter needs to highlight this track.
            controller.playingAlbumIndex = controller.openAlbumIndex;
            controller.play(PlaybackCommand.DEFAULT);
            // previousMode and shuffledAlbumIndex are set only after play has been called.
            controller.previousMode = controller.currentMode;
            controller.shuffledAlbumIndex = controller.playingAlbumIndex;
        }
    }

    /**
     * Delivered on the main thread; only the album message resets the view, and any other message
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(FragmentMessage msg) {
        if (FragmentMessage.MESSAGE_MUSIC_FRAGMENT_ALBUM.equals(msg)) {
            updateList(true, controller.albums);

        }
    }

    @Override
    public void onStart() {
        // Registration here pairs with the unregister in onStop. Messages are not received outside
        // that span.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
