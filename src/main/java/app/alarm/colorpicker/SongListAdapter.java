/*
 * Shows a list of MusicData tracks as rows with name, artist, formatted duration and album,
 * reusing recycled row views through a ViewHolder kept in each view's tag. The row whose position
 * equals selectedPosition gets the actionsheet_blue text colour and every other row is set to
 * gray, with both colours reapplied on each bind so recycled rows never keep a stale colour.
 */
package app.alarm.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbebex.citilux.R;

import app.alarm.model.MusicData;

import app.common.TextBuilder;

import java.util.List;

public class SongListAdapter extends BaseAdapter {

    public List<MusicData> songs;
    public Context context;
    /**
     * Row drawn in the highlight colour; as an int field it starts at 0 until it is assigned.
     */
    public int selectedPosition;

    public static final int[] colorAttrs = { android.R.attr.color, R.attr.buttonTextColor };

    /**
     * Caches the four TextViews of one row so binding does not search the layout again.
     */
    public class ViewHolder {
        public TextView name, author, time, album;
    }

    public SongListAdapter(List<MusicData> songs, Context context) {
        super();
        this.songs = songs;
        this.context = context;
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
        // The id is only the row position, so it follows the row and not the song.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View result;

        // With no recycled view, the item layout is inflated, its views are looked up once and the
        // holder is stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.music_list_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.music_list_item_name);
            holder.author = (TextView) convertView.findViewById(R.id.music_list_item_author);
            holder.time = (TextView) convertView.findViewById(R.id.music_list_item_time);
            holder.album = (TextView) convertView.findViewById(R.id.music_list_item_album);
            convertView.setTag(holder);
            result = convertView;
        } else {
            // A recycled view already carries the holder set when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // All four texts are rewritten on every bind because a recycled row still shows the song
        // it held before.
        MusicData song = songs.get(position);
        holder.name.setText(song.musicName);
        holder.author.setText(song.musicArtist);
        holder.time.setText(MusicData.formatDuration(song.musicDuration));
        holder.album.setText(song.musicAlbum);

        // Only an exact index match is highlighted; e.g. with selectedPosition 3, only the row at
        // position 3 turns blue.
        if (position == selectedPosition) {

            TextBuilder.setTextColorRes(context, R.color.actionsheet_blue, holder.name);
            TextBuilder.setTextColorRes(context, R.color.actionsheet_blue, holder.author);
            TextBuilder.setTextColorRes(context, R.color.actionsheet_blue, holder.time );
            TextBuilder.setTextColorRes(context, R.color.actionsheet_blue, holder.album);
        } else {
            TypedArray a = context.obtainStyledAttributes(colorAttrs);
            // Resetting to gray here clears any blue left on a recycled view that was the
            // highlighted row before.
            holder.name.setTextColor(Color.GRAY);
            holder.author.setTextColor(Color.GRAY);
            holder.time.setTextColor(Color.GRAY);
            holder.album.setTextColor(Color.GRAY);
            a.recycle();
        }
        return result;
    }
}
