/*
 * Binds MusicData rows as either folder rows with an icon, the parent path and a song count, or
 * track rows with name, artist, duration and album. showSongs fixes the layout per adapter, and
 * FileFragment builds a new adapter on each switch. Each bind reads the shared
 * PlaybackController's file-mode fields to tint the playing track blue and resets all other rows
 * to grey.
 */
package app.music.file;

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

public class FileAdapter extends BaseAdapter {
	public List<MusicData> items;
	public Context context;
	/**
	 * Shared instance read on every getView, so the highlight changes only when rows are rebound.
	 */
	public PlaybackController controller;
	/**
	 * True for the folder list, where FileFragment passes isRoot; false for one folder's tracks.
	 */
	public boolean showSongs;
	public static final int[] styleAttrs = new int[]{android.R.attr.color, R.attr.buttonTextColor};

	public FileAdapter(List<MusicData> list, Context context, boolean showSongs) {
		controller = PlaybackController.getInstance(context);
		this.context = context;
		this.items = list;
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
		return position;
	}
	/**
	 * Kept in the row's tag so recycled rows skip the view lookups.
	 */
	public static class FileViewHolder {
		public ImageView icon;
		public TextView name, author, time, album;
		public FileViewHolder(View v) {
			icon = (ImageView) v.findViewById(R.id.filedialogitem_img);
			name = (TextView) v.findViewById(R.id.music_list_item_name);
			author = (TextView) v.findViewById(R.id.music_list_item_author);
			time = (TextView) v.findViewById(R.id.music_list_item_time);
			album = (TextView) v.findViewById(R.id.music_list_item_album);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_fileitem, null);
			holder = new FileViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
		}

		int backdrop;
		MusicData item = items.get(position);

		holder.icon.setImageResource(R.drawable.folder_icon);

		// Both branches set visibility on icon, time and album, so a reused row shows only the
		// fields of this adapter's layout.
		if (showSongs) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
			holder.album.setVisibility(View.GONE);
			holder.name.setText(item.fileParentPath);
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

		// Only a track row in file-mode playback can be blue. For example, with folder 2 playing
		// at row 4, row 4 of open folder 2 turns blue; any other row, or row 4 of folder 5, falls
		// through to grey.
		if (!showSongs && controller.currentMode == BrowseCategory.FILE) {
			if (position != controller.folderTrackIndex || controller.playingFolderIndex != controller.openFolderIndex) {
			} else  {
				backdrop = R.color.actionsheet_blue;
				TextBuilder.setTextColorRes(context, backdrop, holder.name);
				TextBuilder.setTextColorRes(context, backdrop, holder.author);
				TextBuilder.setTextColorRes(context, backdrop, holder.time);
				TextBuilder.setTextColorRes(context, backdrop, holder.album);
				// Returning early keeps the grey reset below from overwriting the blue.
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
