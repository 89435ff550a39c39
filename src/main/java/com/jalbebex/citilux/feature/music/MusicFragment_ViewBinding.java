/*
 * Puts thirteen views of MusicFragment's layout into the fragment's fields and clears them on
 * unbind. These are the playback buttons, two play-time labels, four tab labels, a separator view,
 * and the equalizer container with its RecyclerView. The constructor resolves every id from one
 * root view and throws if any is missing. unbind can succeed only once, after which each field is
 * null.
 */
package com.jalbebex.citilux.feature.music;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

public class MusicFragment_ViewBinding implements Unbinder {
  public MusicFragment target;

  public MusicFragment_ViewBinding(MusicFragment target, View source) {
    this.target = target;

    // Play, loop, forward and rewind are read as ImageView, so any ImageView subclass in the
    // layout fits.
    target.playButton = Utils.findRequiredViewAsType(source, R.id.music_play, "field 'playButton'", ImageView.class);
    target.loopButton = Utils.findRequiredViewAsType(source, R.id.music_loop, "field 'loopButton'", ImageView.class);
    target.currentPlaytimeView = Utils.findRequiredViewAsType(source, R.id.current_Time, "field 'currentPlaytimeView'", TextView.class);
    target.totalPlaytimeView = Utils.findRequiredViewAsType(source, R.id.total_Time, "field 'totalPlaytimeView'", TextView.class);
    // Tab field names differ from their ids, as tv_list feeds tabViewSongs, so the id alone
    // decides which view each field gets.
    target.tabViewFile = Utils.findRequiredViewAsType(source, R.id.tv_file, "field 'tabViewFile'", TextView.class);
    target.tabViewArtists = Utils.findRequiredViewAsType(source, R.id.tv_artis, "field 'tabViewArtists'", TextView.class);
    target.tabViewAlbums = Utils.findRequiredViewAsType(source, R.id.tv_abums, "field 'tabViewAlbums'", TextView.class);
    target.tabViewSongs = Utils.findRequiredViewAsType(source, R.id.tv_list, "field 'tabViewSongs'", TextView.class);
    target.forwardButton = Utils.findRequiredViewAsType(source, R.id.music_foward, "field 'forwardButton'", ImageView.class);
    target.rewindButton = Utils.findRequiredViewAsType(source, R.id.music_rewind, "field 'rewindButton'", ImageView.class);
    // This lookup has no class check, so the view at show_view may be any kind of View.
    target.popupLocationSeparator = Utils.findRequiredView(source, R.id.show_view, "field 'popupLocationSeparator'");
    target.equalizerContainer = Utils.findRequiredViewAsType(source, R.id.equalizerContainer, "field 'equalizerContainer'", ViewGroup.class);
    // The view at equalizerListView must be an androidx RecyclerView, or this lookup throws.
    target.equalizerListView = Utils.findRequiredViewAsType(source, R.id.equalizerListView, "field 'equalizerListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MusicFragment target = this.target;
    // A second unbind finds target null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playButton = null;
    target.loopButton = null;
    target.currentPlaytimeView = null;
    target.totalPlaytimeView = null;
    target.tabViewFile = null;
    target.tabViewArtists = null;
    target.tabViewAlbums = null;
    target.tabViewSongs = null;
    target.forwardButton = null;
    target.rewindButton = null;
    target.popupLocationSeparator = null;
    target.equalizerContainer = null;
    target.equalizerListView = null;
  }
}
