/*
 * Fills MusicListFragment.musicListView from the inflated view by the all_music id; unbind nulls
 * that field again.
 */
package com.jalbebex.citilux.feature.music.songs;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

public class MusicListFragment_ViewBinding implements Unbinder {
  public MusicListFragment target;

  public MusicListFragment_ViewBinding(MusicListFragment target, View source) {
    this.target = target;

    target.musicListView = Utils.findRequiredViewAsType(source, R.id.all_music, "field 'musicListView'", ListView.class);
  }

  @Override
  public void unbind() {
    MusicListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw rather than silently run twice.
    this.target = null;

    target.musicListView = null;
  }
}
