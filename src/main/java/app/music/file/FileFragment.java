/*
 * Lists folders from the shared PlaybackController, opens one folder's tracks on a click, and
 * plays a track on a click. refreshList swaps in a new FileAdapter and records atRoot, which
 * decides whether a click opens a folder or plays. Track clicks write currentMode, the queue,
 * folderTrackIndex and playingFolderIndex, the fields FileAdapter compares for its highlight. An
 * EventBus message can return the view to the folder root while it is started.
 */
package app.music.file;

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

import app.alarm.data.PlaybackController;
import app.alarm.model.BrowseCategory;
import app.alarm.model.FragmentMessage;
import app.alarm.model.MusicData;
import app.alarm.model.PlaybackCommand;
import app.common.TextBuilder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileFragment extends Fragment {
    public PlaybackController controller;
    public ListView listView;
    public RelativeLayout rootLayout;
    public FileAdapter adapter;
    public TextView countView, pathView;
    public boolean atRoot;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_file, container, false);
        // Fetched before the first refreshList, which reads controller.folders.
        controller = PlaybackController.getInstance(requireActivity());

        rootLayout = view.findViewById(R.id.music_root);
        countView = view.findViewById(R.id.tvcount);
        pathView = view.findViewById(R.id.tvPath);
        listView = view.findViewById(R.id.gvFileChooser);
        refreshList(true, controller.folders);

        // Back rebuilds the folder list and scrolls to the last opened folder only when that row
        // lies outside the visible range.
        View.OnClickListener onBackListener = v -> {
            refreshList(true, controller.folders);
            if (controller.openFolderIndex < listView.getFirstVisiblePosition() || controller.openFolderIndex > listView.getLastVisiblePosition())  {
                listView.setSelection(controller.openFolderIndex);
            }
        };
        // The back icon and the header layout both return to the root.
        view.findViewById(R.id.imgBackFolder).setOnClickListener(onBackListener);
        view.findViewById(R.id.music_root).setOnClickListener(onBackListener);
        listView.setOnItemClickListener(this::onItemClick);
        return view;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (atRoot) {
            // The clicked position indexes controller.folders, so the root rows must keep that
            // list's order.
            List<MusicData> items = controller.getTracksByFolder(controller.folders.get(position).fileParentPath);
            refreshList(false, items);
            pathView.setText(controller.folders.get(position).fileParentPath );
            countView.setText(TextBuilder.builder("songs  ").append(controller.folders.get(position).songCount).toString());
            // Back scrolls to the opened folder's index, and playback copies
            // it into playingFolderIndex for the highlight match.
            controller.openFolderIndex = position;
            return;
        }
        controller.currentMode = BrowseCategory.FILE;
        // The clicked row index becomes the track index in the queue built from
        // controller.folderTracks, so that list must match the rows shown.
        controller.enqueue(controller.folderTracks);
        controller.folderTrackIndex = position;
        controller.setCurrentTrack(position);
        // Mode, queue and track index are set before play, and the open folder becomes the playing
        // one.
        controller.playingFolderIndex = controller.openFolderIndex;
        controller.play(PlaybackCommand.DEFAULT);
        controller.previousMode = controller.currentMode;
        controller.shuffledFolderIndex = controller.playingFolderIndex;
    }

    /**
     * The header is hidden at root, and isRoot becomes the adapter's showSongs; atRoot is set last
     * so the next click follows this list.
     */
    public final void refreshList(boolean isRoot, List<MusicData> items) {

        rootLayout.setVisibility(isRoot ? View.GONE : View.VISIBLE);
        adapter = new FileAdapter(items, requireContext(), isRoot);
        listView.setAdapter(adapter);
        atRoot = isRoot;
    }

    /**
     * Runs on the main thread because it rebuilds the list, and only between register in onStart and
     * unregister in onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(FragmentMessage message) {
        // Other messages are ignored; a match shows the folder root again without touching
        // openFolderIndex or playback.
        if (FragmentMessage.MESSAGE_MUSIC_FRAGMENT_FILE.equals(message)) {
            refreshList(true, controller.folders);
        };
    }
}
