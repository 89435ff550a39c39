/*
 * Fills the album browser's ListView in one of two modes fixed when the adapter is built: group
 * rows with an icon, a name and a song count, or track rows with title, artist, duration and
 * album. Rows reuse recycled views through a holder kept on the view's tag. Highlight state is
 * read from the shared PlaybackController each time a row is bound, so a change in playback shows
 * only after rows are bound again.
 */
package app.music.filelist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbebex.citilux.R;

import app.alarm.data.PlaybackController;
import app.alarm.model.BrowseCategory;
import app.alarm.model.MusicData;

import app.common.TextBuilder;

import java.util.List;

public class FileListAdapter extends BaseAdapter {

    public List<MusicData> songs;
    public Context context;
    /**
     * True for group rows and false for track rows; it decides which views are shown and which
     * fields fill them.
     */
    public boolean songsMode;
    public PlaybackController controller;

    public static final int[] colorAttrs = { android.R.attr.color, R.attr.buttonTextColor };

    /**
     * Looks up all five child views once per inflated row, so reuse skips findViewById.
     */
    public static class ViewHolder {
        public ImageView iconView;
        public TextView nameView, authorView, timeView, albumView;

        public ViewHolder(View v) {
            iconView = (ImageView) v.findViewById(R.id.filedialogitem_img);
            nameView = (TextView) v.findViewById(R.id.music_list_item_name);
            authorView = (TextView) v.findViewById(R.id.music_list_item_author);
            timeView = (TextView) v.findViewById(R.id.music_list_item_time);
            albumView = (TextView) v.findViewById(R.id.music_list_item_album);
        }
    }

    public FileListAdapter(List<MusicData> songs, Context context, boolean songsMode) {
        super();
        this.controller = PlaybackController.getInstance(context);
        this.context = context;
        this.songs = songs;
        this.songsMode = songsMode;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // No recycled view means a new row is inflated and given its holder; otherwise the holder
        // comes from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_fileitem, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MusicData song = songs.get(position);
        // The icon, visibility and text are all set on each bind, because a recycled row may come
        // from the other mode's layout state.
        holder.iconView.setImageResource(R.drawable.cd_icon);
        if (songsMode) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.timeView.setVisibility(View.GONE);
            holder.albumView.setVisibility(View.GONE);
            // Group rows reuse the track fields: artistName is the row title and songCount is
            // shown after the "songs" label.
            holder.nameView.setText(song.artistName);
            holder.authorView.setText(TextBuilder.builder("songs  ").append(song.songCount).toString());
        } else {
            // Track rows hide the icon and show duration and album instead.
            holder.iconView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.albumView.setVisibility(View.VISIBLE);
            holder.nameView.setText(song.musicName);
            holder.authorView.setText(song.musicArtist);
            holder.timeView.setText(MusicData.formatDuration(song.musicDuration));
            holder.albumView.setText(song.musicAlbum);
        }

        // Highlights only the playing track. The row must be a track row in album mode at
        // albumTrackIndex, and the album open now (openAlbumIndex) must be the one started
        // (playingAlbumIndex).
        if ( !songsMode && controller.currentMode == BrowseCategory.ALBUM &&
                position == controller.albumTrackIndex &&
                controller.playingAlbumIndex == controller.openAlbumIndex ) {


            TextBuilder.setTextColorRes(context, R.color.actionsheet_blue, holder.nameView);
            TextBuilder.setTextColorRes(context, R.color.actionsheet_blue, holder.authorView);
            TextBuilder.setTextColorRes(context, R.color.actionsheet_blue, holder.timeView );
            TextBuilder.setTextColorRes(context, R.color.actionsheet_blue, holder.albumView);
            // Returning here keeps the blue colour from being overwritten by the gray below.
            return convertView;
        }


        // Every other row, group rows included, is reset to gray, which also clears blue left on a
        // recycled view.
        TypedArray a = context.obtainStyledAttributes(colorAttrs);
        holder.nameView.setTextColor(Color.GRAY);
        holder.authorView.setTextColor(Color.GRAY);
        holder.timeView.setTextColor(Color.GRAY);
        holder.albumView.setTextColor(Color.GRAY);
        a.recycle();
        return convertView;
    }

}
