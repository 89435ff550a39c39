/*
 * Lists artists from the shared PlaybackController, opens one artist's tracks on a click, and
 * starts playback on a track click. One ListView is reused: refreshList swaps in a new
 * ArtistAdapter and records atRoot, which decides what the next item click means. Clicks write the
 * open, playing and track index fields and currentMode that ArtistAdapter reads to pick the
 * highlighted row. An EventBus message can force the list back to the artist root while the
 * fragment is started.
 */
package app.music.artist;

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

public class ArtistFragment extends Fragment {
    public PlaybackController controller;
    public ArtistAdapter adapter;
    public ListView listView;
    public RelativeLayout rootLayout;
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
        View view = inflater.inflate(R.layout.fragment_music_artist, container, false);
        // Fetched before the first refreshList, which reads controller.artists.
        controller = PlaybackController.getInstance(requireActivity());
        rootLayout = view.findViewById(R.id.music_root);
        countView = view.findViewById(R.id.tvcount);
        pathView = view.findViewById(R.id.tvPath);
        listView = view.findViewById(R.id.gvFileChooser);
        refreshList(true, controller.artists);
        // Back rebuilds the artist list and scrolls to the last opened artist only if that row
        // lies outside the visible range.
        View.OnClickListener onBackListener = v -> {
            refreshList(true, controller.artists);
            if (controller.openArtistIndex < listView.getFirstVisiblePosition() || controller.openArtistIndex > listView.getLastVisiblePosition())  {
                listView.setSelection(controller.openArtistIndex);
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
            // At root the clicked position indexes controller.artists, so the rows must keep that
            // list's order.
            List<MusicData> items = controller.getTracksByArtist(controller.artists.get(position).artistName);
            refreshList(false, items);
            pathView.setText(controller.artists.get(position).artistName);
            countView.setText(TextBuilder.builder("songs  ").append(controller.artists.get(position).songCount).toString());
            // Used by the back scroll, and copied into playingArtistIndex when a track plays.
            controller.openArtistIndex = position;
            return;
        }
        // Mode, queue and index are set before play. playingArtistIndex is copied from
        // openArtistIndex, which is the pair ArtistAdapter compares for the highlight.
        controller.currentMode = BrowseCategory.ARTIST;
        // The clicked row index becomes the track index in the queue built from
        // controller.artistTracks, so that list must match the rows shown.
        controller.enqueue(controller.artistTracks);
        controller.artistTrackIndex = position;
        controller.setCurrentTrack(position);
        controller.playingArtistIndex = controller.openArtistIndex;
        controller.play(PlaybackCommand.DEFAULT);
        controller.previousMode = controller.currentMode;
        controller.shuffledArtistIndex = controller.playingArtistIndex;
    }

    /**
     * The header is hidden at root, and isRoot becomes the adapter's showSongs; atRoot is set last
     * so clicks follow the list now shown.
     */
    public final void refreshList(boolean isRoot, List<MusicData> items) {
        rootLayout.setVisibility(isRoot ? View.GONE : View.VISIBLE);
        adapter = new ArtistAdapter(items, requireContext(), isRoot);
        listView.setAdapter(adapter);
        atRoot = isRoot;
    }
    /**
     * Delivered on the main thread because it touches views, and only between register in onStart and
     * unregister in onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(FragmentMessage message) {
        // Other messages are ignored; a match returns to the artist root but leaves
        // openArtistIndex and playback as they are.
        if (FragmentMessage.MESSAGE_MUSIC_FRAGMENT_ARTIST.equals(message)) {
            refreshList(true, controller.artists);
        };
    }
}
