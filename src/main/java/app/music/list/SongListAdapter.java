/*
 * Shows songs as rows with title, artist, duration and album, and supplies the alphabet sections
 * that a fast-scrolling list uses. The constructor builds a map from each upper-cased first letter
 * to the first song position with that letter, plus a sorted array of those letters. Both are
 * built once, so later changes to the song list do not update them. getView highlights the row at
 * the playback controller's song index while the controller is in the SONGS category, and shows
 * every other row in gray.
 */
package app.music.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalbebex.citilux.R;

import app.common.TextBuilder;
import app.alarm.data.PlaybackController;
import app.alarm.model.BrowseCategory;
import app.alarm.model.MusicData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SongListAdapter extends BaseAdapter implements SectionIndexer{

	public List<MusicData> songs;
	public Context context;
	public PlaybackController controller;
	
	public static final int[] colorAttrs = {
				android.R.attr.color,
			    R.attr.buttonTextColor
			};
    
	// Sections
	public HashMap<String, Integer> indexMap;
	/**
	 * Sorted section letters; a section index from the list view is an index into this array.
	 */
	public String[] sections;
	
	public SongListAdapter(List<MusicData> songs,Context c){
		this.songs=songs;
		this.context=c;
		controller = PlaybackController.getInstance(c);
		// Building map for sections
		this.indexMap = new HashMap<String, Integer>();
		int listSize = this.songs.size();
		
		// Each upper-cased first character maps to the first position holding it; for titles
		// "bee", "Ant", "bat" that gives B→0 and A→1. An empty title has no letter and no section.
		for (int i = 0; i < listSize; i++) {
			if (this.songs.get(i).musicName.isEmpty()) {
				continue;
			}
			String ch = this.songs.get(i).musicName
					.substring(0, 1).toUpperCase();
			if (!this.indexMap.containsKey(ch)) {
				this.indexMap.put(ch, i);
			}
		}
		
		Set<String> sectionLetters = this.indexMap.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		// Sorted by String order, so the map B→0, A→1 gives the array [A, B], and section 1 maps
		// back to position 0.
		Collections.sort(sectionList);
		this.sections = new String[sectionList.size()];
		sectionList.toArray(this.sections);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//map to song layout
		SongViewHolder holder;
		if (convertView == null) {
		    holder = new SongViewHolder();
		    convertView = LayoutInflater.from(this.context).inflate(R.layout.music_list_item, null);
		    holder.nameView = (TextView) convertView.findViewById(R.id.music_list_item_name);
			holder.authorView = (TextView) convertView.findViewById(R.id.music_list_item_author);
			holder.timeView = (TextView) convertView.findViewById(R.id.music_list_item_time);
			holder.albumView = (TextView) convertView.findViewById(R.id.music_list_item_album);

		    // Stored once at inflation so that reused rows can find their holder.
		    convertView.setTag(holder);
		} else {
		   holder = (SongViewHolder) convertView.getTag();
		}
		
		//get song using position
		MusicData currSong = songs.get(position);
		
		
		holder.nameView.setText(currSong.musicName);
		holder.authorView.setText(currSong.musicArtist);
		// The duration is formatted by MusicData before display.
		holder.timeView.setText(MusicData.formatDuration(currSong.musicDuration));
		holder.albumView.setText(currSong.musicAlbum);

		// Highlight the current song of the song list
		// The row is highlighted only while the controller's current position belongs to the SONGS
		// category, so an index from another category never matches.
		if (position == controller.songIndex  && controller.currentMode == BrowseCategory.SONGS) {
			// The same blue resource is applied to all four fields of the current song's row.
			TextBuilder.setTextColorRes(context, R.color.actionsheet_blue, holder.nameView);
			TextBuilder.setTextColorRes(context, R.color.actionsheet_blue, holder.authorView);
			TextBuilder.setTextColorRes(context, R.color.actionsheet_blue, holder.timeView);
			TextBuilder.setTextColorRes(context, R.color.actionsheet_blue, holder.albumView);
		} else {
			TypedArray ta = context.obtainStyledAttributes(colorAttrs);

			// Every non-current row is reset to gray, so a reused row that was highlighted loses
			// its blue.
			holder.nameView.setTextColor(Color.GRAY);
			holder.authorView.setTextColor(Color.GRAY);
			holder.timeView.setTextColor(Color.GRAY);
			holder.albumView.setTextColor(Color.GRAY);

			ta.recycle();
		}

		return convertView;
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
		// The position itself is the id, so ids follow list order.
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Takes the letter at the section index, then its first position; an index outside
		// sections throws ArrayIndexOutOfBoundsException.
		return this.indexMap.get(this.sections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return this.sections;
	}
	
	/**
	 * Caches the four text views of a row so that getView does not look them up again.
	 */
	public class SongViewHolder {
	    public TextView nameView;
	    public TextView authorView;
		public TextView timeView;
		public TextView albumView;
	}

}
