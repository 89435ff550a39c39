/*
 * Each time its view is created, the fragment builds four browse pages in a ViewPager that mirrors
 * its position on the tab texts. Transport buttons send commands to the shared PlaybackController,
 * and a seek bar is fed by position events from EventBus. trackCallback, repeatModeListener and
 * volumeListener are hooked into the controller while the view lives, and onDestroyView unhooks
 * each one only if it is still the one installed. The Equalizer outlives view re-creation and is
 * released in onDestroy. returnToTabMenu closes the topmost open layer on back.
 */
package com.jalbebex.citilux.feature.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.common.view.MusicPlaySeekBarView;
import com.jalbebex.citilux.feature.music.songs.MusicListFragment;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import app.alarm.data.PlaybackController;
import app.alarm.listener.OnAlarmSelected;
import app.alarm.model.MusicData;
import app.alarm.model.PlaybackCommand;
import app.alarm.model.RepeatMode;
import app.music.artist.ArtistFragment;
import app.music.controls.EqBandListener;
import app.music.controls.FreqSliderItem;
import app.music.controls.LampVolumeListener;
import app.music.controls.VolumeSeekListener;
import app.music.event.PlaybackPositionChangedEvent;
import app.music.file.FileFragment;
import app.music.filelist.AlbumFragment;
import app.music.listener.TrackCallback;
import app.ui.base.BaseFragment;
import app.ui.pager.TabPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The music tab: the four browse lists (folders, artists, albums, songs) in a pager behind the four
 * tab texts, the transport buttons, the seek bar with the played and total time, the equalizer
 * panel and the volume popup. MainActivity keeps one instance across tab switches.
 */
public class MusicFragment extends BaseFragment implements View.OnClickListener {

    /** Repeat mode icons, indexed by RepeatMode ordinal. */
    public static final int[] REPEAT_ICONS = {
            R.drawable.music_mode_order,
            R.drawable.music_mode_loop,
            R.drawable.music_mode_shuffle,
            R.drawable.music_mode_single
    };

    /** Highest lamp speaker volume, as on the alarm volume screen. */
    public static final int LAMP_VOLUME_MAX = 31;

    /**
     * These views are dereferenced in onViewCreated without null checks, so they must be set
     * before it runs.
     */
    ImageView playButton;
    ImageView loopButton;
    ImageView forwardButton;
    ImageView rewindButton;
    TextView currentPlaytimeView;
    TextView totalPlaytimeView;
    TextView tabViewFile;
    TextView tabViewArtists;
    TextView tabViewAlbums;
    TextView tabViewSongs;
    /**
     * The anchor below which the volume popup drops down.
     */
    View popupLocationSeparator;
    /**
     * Shown and hidden by the EQ button, and hidden again by back through returnToTabMenu.
     */
    ViewGroup equalizerContainer;
    RecyclerView equalizerListView;

    /** Phone-side equalizer on the output mix. */
    public Equalizer equalizer;
    /**
     * The listener slots this screen sets on the controller are cleared in onDestroyView.
     */
    public PlaybackController playbackController;
    public AudioManager audioManager;

    public FileFragment fileFragment;
    public ArtistFragment artistFragment;
    public AlbumFragment albumFragment;
    public MusicListFragment musicListFragment;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    /** The page shown, kept across view teardowns; pages follow the tab order. */
    public int currentPage = 0;

    /**
     * Set in onViewCreated; trackCallback is hooked in onResume and EventBus registers in onStart,
     * both after that, so their handlers find it set.
     */
    public MusicPlaySeekBarView seekBar;
    /** Duration of the playing track in ms, from the last position event. */
    public int currentDuration;
    public PopupWindow volumePopup;
    /**
     * Non-null only while a volume popup exists, which is why volumeListener checks it before use.
     */
    public SeekBar mediaVolumeBar;

    /**
     * Installed in onResume. On a track change it sets the play icon and redraws the lists so the
     * new playing row is marked.
     */
    public TrackCallback trackCallback = new TrackCallback() {
        @Override
        public void onTrackChanged(MusicData musicData, boolean isPlaying, boolean isNew) {
            updatePlayButton(isPlaying);
            refreshLists();
        }

        @Override
        public void onReset() {
            // Only the played time and the bar reset to zero; the total time stays until the next
            // position event.
            currentPlaytimeView.setText(MusicData.formatDuration(0));
            seekBar.setPlayIndex(0);
        }
    };

    /**
     * Keeps the loop icon in step when the repeat mode changes elsewhere, using the same ordinal
     * indexing as REPEAT_ICONS.
     */
    public OnAlarmSelected repeatModeListener = mode -> loopButton.setImageResource(REPEAT_ICONS[mode.ordinal()]);

    /**
     * Moves the media bar when the controller reports a new volume, and does nothing while the
     * popup is closed.
     */
    public PlaybackController.TrackSelectedListener volumeListener = volume -> {
        if (mediaVolumeBar != null) {
            mediaVolumeBar.setProgress(volume);
        }
    };

    /**
     * The fragment framework needs a public no-argument constructor to re-create fragments.
     */
    public MusicFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        playbackController = PlaybackController.getInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // New pages for every view: the old ones went with the previous child fragment manager.
        fileFragment = new FileFragment();
        artistFragment = new ArtistFragment();
        albumFragment = new AlbumFragment();
        musicListFragment = new MusicListFragment();
        List<Fragment> pages = Arrays.asList(fileFragment, artistFragment, albumFragment, musicListFragment);
        viewPager = view.findViewById(R.id.music_pager);
        // A limit of pages.size() - 1, which is 3, keeps all four pages attached; the empty
        // destroyItem relies on that.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        // instantiateItem adds each page to the child fragment manager only once, and later calls
        // return the same fragment, so switching pages never rebuilds a list.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), viewPager, pages) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment page = fragments.get(position);
                if (!page.isAdded()) {
                    // commitNowAllowingStateLoss attaches the page synchronously, so it exists
                    // before the pager uses it, and it does not throw after state has been saved.
                    fragmentManager.beginTransaction().add(container.getId(), page).commitNowAllowingStateLoss();
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // All four pages stay alive (offscreen limit), so nothing is removed here.
            }
        };
        // Records each page change, so a re-created view reopens the same page and highlights the
        // right tab.
        pagerAdapter.pageListener = new TabPagerAdapter.PageListener() {
            @Override
            public void onPageChanged(int pos) {
                currentPage = pos;
                selectTab(pos);
            }
        };
        // false skips the scroll animation when returning to the saved page.
        viewPager.setCurrentItem(currentPage, false);
        selectTab(currentPage);

        tabViewFile.setOnClickListener(this);
        tabViewArtists.setOnClickListener(this);
        tabViewAlbums.setOnClickListener(this);
        tabViewSongs.setOnClickListener(this);
        playButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        view.findViewById(R.id.music_eq).setOnClickListener(this);
        view.findViewById(R.id.music_volume).setOnClickListener(this);

        seekBar = view.findViewById(R.id.music_seekbar);
        seekBar.setMusicPlaySeekBarChangeListener(this::onSeek);

        // Reads the controller's current state, so the icons are right before any callback
        // arrives.
        updatePlayButton(playbackController.isPlaying());
        loopButton.setImageResource(REPEAT_ICONS[playbackController.repeatMode.ordinal()]);
        // On a re-created view the existing Equalizer is reused and only the slider list is
        // rebuilt.
        setupEqualizer(context);

        // These two slots are set here, while the player listener slot is set in onResume.
        playbackController.repeatModeListener = repeatModeListener;
        playbackController.volumeListener = volumeListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Taken again on every resume, since the lock screen borrows this slot while it is shown.
        playbackController.setPlayerListener(trackCallback);
        updatePlayButton(playbackController.isPlaying());
        refreshLists();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Position events are received only between onStart and onStop, so a stopped screen does
        // no seek bar or time updates.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The popup is anchored to a view of this layout, so it is closed together with the view.
        if (volumePopup != null) {
            volumePopup.dismiss();
            volumePopup = null;
        }
        mediaVolumeBar = null;
        // Slots this screen set are cleared so no call reaches views that are gone.
        if (playbackController.playerListener == trackCallback) {
            playbackController.setPlayerListener(null);
        }
        if (playbackController.repeatModeListener == repeatModeListener) {
            playbackController.repeatModeListener = null;
        }
        if (playbackController.volumeListener == volumeListener) {
            playbackController.volumeListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Released only when the fragment itself is destroyed, so view re-creations keep the same
        // audio effect.
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_file) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.tv_artis) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.tv_abums) {
            viewPager.setCurrentItem(2);
        } else if (id == R.id.tv_list) {
            viewPager.setCurrentItem(3);
        } else if (id == R.id.music_play) {
            // Toggles: sends PAUSE while the controller reports playing, otherwise PLAY.
            playbackController.play(playbackController.isPlaying() ? PlaybackCommand.PAUSE : PlaybackCommand.PLAY);
        } else if (id == R.id.music_foward) {
            playbackController.play(PlaybackCommand.NEXT_TRACK);
        } else if (id == R.id.music_rewind) {
            playbackController.play(PlaybackCommand.PREV_TRACK);
        } else if (id == R.id.music_loop) {
            // DEFAULT, LOOP_PLAYLIST, SHUFFLE, LOOP_SONG, then DEFAULT again.
            RepeatMode[] modes = RepeatMode.values();
            // With four modes, LOOP_SONG at ordinal 3 wraps to (3 + 1) % 4 = 0, which is DEFAULT.
            playbackController.repeatMode = modes[(playbackController.repeatMode.ordinal() + 1) % modes.length];
            loopButton.setImageResource(REPEAT_ICONS[playbackController.repeatMode.ordinal()]);
        } else if (id == R.id.music_eq) {
            // Flips between VISIBLE and GONE, so the panel takes no space while hidden.
            equalizerContainer.setVisibility(equalizerContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.music_volume) {
            showVolumePopup();
        }
    }

    /**
     * Back closes what is open on this screen: the volume popup, the equalizer panel, or a song list
     * opened from a folder, artist or album. Returns true when it closed something.
     */
    public boolean returnToTabMenu() {
        // With no view there is nothing on this screen to close, so false is returned.
        if (!isAdded() || getView() == null) {
            return false;
        }
        // Layers are checked from the top: popup first, then the equalizer panel, then the current
        // page's own levels.
        if (volumePopup != null && volumePopup.isShowing()) {
            volumePopup.dismiss();
            return true;
        }
        if (equalizerContainer.getVisibility() == View.VISIBLE) {
            equalizerContainer.setVisibility(View.GONE);
            return true;
        }
        boolean belowRoot;
        Fragment page;
        // Page 3, the song list, has no deeper level here, so back is left unhandled.
        switch (viewPager.getCurrentItem()) {
            case 0:
                page = fileFragment;
                belowRoot = !fileFragment.atRoot;
                break;
            case 1:
                page = artistFragment;
                belowRoot = !artistFragment.atRoot;
                break;
            case 2:
                page = albumFragment;
                belowRoot = !albumFragment.showingSongs;
                break;
            default:
                return false;
        }
        // There is nothing to close when the page has no view yet or is already at its top level.
        if (page.getView() == null || !belowRoot) {
            return false;
        }
        // The page's own back button goes up a level and scrolls to the folder, artist or album
        // that was open.
        page.getView().findViewById(R.id.imgBackFolder).performClick();
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaybackPosition(PlaybackPositionChangedEvent event) {
        // Stored for onSeek, which turns a bar fraction back into milliseconds.
        currentDuration = event.getDuration();
        currentPlaytimeView.setText(MusicData.formatDuration(event.getPosition()));
        totalPlaytimeView.setText(MusicData.formatDuration(event.getDuration()));
        // Guards against a zero duration; position 30000 of 120000 ms gives 0.25.
        seekBar.setPlayIndex(event.getDuration() > 0 ? event.getPosition() / (float) event.getDuration() : 0);
    }

    /**
     * The bar follows the finger; a press or a release also moves playback there.
     */
    public void onSeek(float progress, boolean seekPlayback) {
        // progress is a 0..1 fraction, so 0.5 of a 240000 ms track gives 120000. Before the first
        // position event currentDuration is 0, and position is then 0.
        int position = (int) (progress * currentDuration);
        seekBar.setPlayIndex(progress);
        currentPlaytimeView.setText(MusicData.formatDuration(position));
        // The seek goes to the playback service as an intent carrying the target in seek_position,
        // and only while the controller reports a connection.
        if (seekPlayback && playbackController.isConnected()) {
            Intent intent = playbackController.createServiceIntent("com.jalbebex.citilux.action.PLAYBACK_SEEK");
            intent.putExtra("seek_position", position);
            playbackController.context.startService(intent);
        }
    }

    /**
     * Exactly one tab is selected for pos 0..3; any other pos deselects all four.
     */
    public void selectTab(int pos) {
        TextView[] tabs = {tabViewFile, tabViewArtists, tabViewAlbums, tabViewSongs};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == pos);
        }
    }

    public void updatePlayButton(boolean isPlaying) {
        // Shows the stop icon while playing and the play icon otherwise.
        playButton.setImageResource(isPlaying ? R.drawable.music_stop_grey : R.drawable.music_play_grey);
    }

    /**
     * Redraws the four lists so that the playing row is highlighted.
     */
    public void refreshLists() {
        // The null checks skip pages whose adapters have not been created yet.
        if (fileFragment != null && fileFragment.adapter != null) {
            fileFragment.adapter.notifyDataSetChanged();
        }
        if (artistFragment != null && artistFragment.adapter != null) {
            artistFragment.adapter.notifyDataSetChanged();
        }
        if (albumFragment != null && albumFragment.adapter != null) {
            albumFragment.adapter.notifyDataSetChanged();
        }
        if (musicListFragment != null) {
            // The songs page refreshes through its own method rather than through an adapter
            // field.
            musicListFragment.refreshList();
        }
    }

    /**
     * One slider per equalizer band. Each slider starts at the band's minimum level, so its
     * listener gets that minimum to add the progress to.
     */
    public void setupEqualizer(Context context) {
        // Created once per fragment and enabled at once; later views reuse it until onDestroy
        // releases it.
        if (equalizer == null) {
            equalizer = new Equalizer(0, 0);
            equalizer.setEnabled(true);
        }
        ItemAdapter<FreqSliderItem> itemAdapter = new ItemAdapter<>();
        // range holds the lowest and highest band level in millibels, as returned by
        // getBandLevelRange.
        short[] range = equalizer.getBandLevelRange();
        List<FreqSliderItem> items = new ArrayList<>();
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // Each row gets its band index, the level range and the band's current level, plus a
            // listener built with the range minimum.
            items.add(new FreqSliderItem(band, range[0], range[1], equalizer.getBandLevel(band),
                    new EqBandListener(this, band, range[0])));
        }
        itemAdapter.add(items);
        equalizerListView.setLayoutManager(new LinearLayoutManager(context));
        equalizerListView.setAdapter(FastAdapter.with(itemAdapter));
    }

    /**
     * The phone's media volume and the lamp speaker's volume, in a popup under the separator.
     */
    public void showVolumePopup() {
        // A second tap on the volume button closes the open popup instead of stacking another.
        if (volumePopup != null && volumePopup.isShowing()) {
            volumePopup.dismiss();
            return;
        }
        Context context = requireContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels; a density of 2.0 gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        // Uses the theme's background colour, or white if the attribute is absent, so the popup is
        // not transparent.
        TypedArray background = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        content.setBackgroundColor(background.getColor(0, Color.WHITE));
        // The TypedArray must be recycled once its value has been read.
        background.recycle();
        TextView mediaLabel = new TextView(context);
        mediaVolumeBar = new SeekBar(context);
        TextView lampLabel = new TextView(context);
        SeekBar lampVolumeBar = new SeekBar(context);
        lampVolumeBar.setMax(LAMP_VOLUME_MAX);
        content.addView(mediaLabel);
        content.addView(mediaVolumeBar);
        content.addView(lampLabel);
        content.addView(lampVolumeBar);

        // Reads the music stream's current and maximum volume, so the bar matches the phone's
        // setting when it opens.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mediaVolumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mediaVolumeBar.setProgress(volume);
        mediaLabel.setText(getString(R.string.media_volume, volume));
        mediaVolumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this, audioManager, mediaLabel));
        lampVolumeBar.setOnSeekBarChangeListener(new LampVolumeListener(this, lampLabel));

        // Being focusable lets the popup take touches and the back key, and with outside touches
        // enabled a tap elsewhere dismisses it.
        volumePopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        volumePopup.setOutsideTouchable(true);
        // Cleared on dismiss so volumeListener stops updating a bar that is gone.
        volumePopup.setOnDismissListener(() -> mediaVolumeBar = null);
        volumePopup.showAsDropDown(popupLocationSeparator);
    }
}
