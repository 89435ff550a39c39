/*
 * Binds MusicData rows into a list in one of two fixed layouts: artist rows with an icon, the
 * artist name and a song count, or track rows with name, artist, duration and album. The layout is
 * fixed per adapter by showSongs, so ArtistFragment builds a new adapter whenever it switches
 * lists. Each bind reads the shared PlaybackController to tint the playing track blue, and every
 * other row is reset to grey.
 */
package app.music.artist;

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

public class ArtistAdapter extends BaseAdapter {
    public static final int[] styleAttrs = new int[] { android.R.attr.color, R.attr.buttonTextColor };
    /**
     * Shared instance whose mode and index fields are read on every getView, so the highlight only
     * follows playback when rows are rebound.
     */
    public PlaybackController controller;
    public List<MusicData> items;
    public Context context;
    /**
     * True for the artist list, where ArtistFragment passes its isRoot flag; false for one
     * artist's track list.
     */
    public boolean showSongs;

    public ArtistAdapter(List<MusicData> list, Context context, boolean showSongs) {
        this.context = context;
        this.items = list;
        controller = PlaybackController.getInstance(context);
        this.showSongs = showSongs;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }
    /**
     * Kept in the row's tag so a recycled row skips the findViewById lookups.
     */
    public static class ArtistViewHolder {
        public ImageView icon;
        public TextView name, author, time, album;
        public ArtistViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.filedialogitem_img);
            name = (TextView) v.findViewById(R.id.music_list_item_name);
            author = (TextView) v.findViewById(R.id.music_list_item_author);
            time = (TextView) v.findViewById(R.id.music_list_item_time);
            album = (TextView) v.findViewById(R.id.music_list_item_album);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArtistViewHolder holder;
        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // its holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_fileitem, null);
            holder = new ArtistViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ArtistViewHolder) convertView.getTag();
        }
        int backdrop;
        MusicData item = items.get(position);
        holder.icon.setImageResource(R.drawable.voice_icon);
        if (showSongs) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
            holder.album.setVisibility(View.GONE);
            holder.name.setText(item.artistName);
            holder.author.setText(TextBuilder.builder("songs  ").append(item.songCount).toString());
        } else  {
            holder.icon.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
            holder.album.setVisibility(View.VISIBLE);
            holder.name.setText(item.musicName);
            holder.author.setText(item.musicArtist);
            holder.time.setText(MusicData.formatDuration(item.musicDuration));
            holder.album.setText(item.musicAlbum);
        }

        // A row is blue only if it is a track row in artist-mode playback, sits at the playing
        // index, and the open artist is the one playing. For example, after row 5 of artist 3
        // plays, opening artist 7 leaves row 5 grey because 7 differs from 3.
        if (!showSongs &&  controller.currentMode == BrowseCategory.ARTIST) {
            if (position == controller.artistTrackIndex && controller.playingArtistIndex == controller.openArtistIndex) {
                backdrop = R.color.actionsheet_blue;
                TextBuilder.setTextColorRes(context, backdrop, holder.name);
                TextBuilder.setTextColorRes(context, backdrop, holder.author);
                TextBuilder.setTextColorRes(context, backdrop, holder.time);
                TextBuilder.setTextColorRes(context, backdrop, holder.album);
                // Returning here skips the grey reset below, which would overwrite the blue.
                return convertView;
            };
        };
        // items that are not playing get the default grey text
        TypedArray attrs = context.obtainStyledAttributes(styleAttrs);
        holder.name.setTextColor(Color.GRAY);
        holder.author.setTextColor(Color.GRAY);
        holder.time.setTextColor(Color.GRAY);
        holder.album.setTextColor(Color.GRAY);
        attrs.recycle();
        return convertView;
    }
}
