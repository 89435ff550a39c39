/*
 * Backs an alarm ListView: each row shows an alarm's label, zero-padded time and repeat days, plus
 * the time left until it next rings when enabled, or the dissmiss string when disabled. getView
 * reuses rows through a ViewHolder kept as the row tag, so every bind must reset all text, colors,
 * selection states and click listeners. Tapping the clock icon flips enabled, saves the entry and
 * redraws the list. Tapping the next icon opens AlarmSetFragment for that entry in
 * fragment_content.
 */
package app.alarm.adapter;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.alarm.setting.AlarmSetFragment;

import lamp.LampController;

import app.alarm.data.PlaybackController;
import app.alarm.model.AlarmEntry;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AlarmListAdapter extends BaseAdapter {

    public Context context;
    public List<AlarmEntry> alarms;
    /**
     * Shared instance from PlaybackController.getInstance; the clock-icon listener saves toggled
     * alarms through it.
     */
    public PlaybackController alarmStore;

    public AlarmListAdapter(Context context, List<AlarmEntry> list) {
        this.context = context;
        alarmStore = PlaybackController.getInstance(context);

        // Rows come from the list LampController.filter returns for a predicate that is true on
        // entries whose vibrate is false. getItem and getView index that list, not the one passed
        // in.
        alarms = LampController.filter(list, alarmEntry -> alarmEntry.vibrate == false);
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id changes whenever the list order changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the layout_* attributes on the item's root are
            // ignored.
            rowView = inflater.inflate(R.layout.alarm_listitem, null);

            viewHolder = new ViewHolder();
            viewHolder.dayText1 = (TextView) rowView.findViewById(R.id.im_1);
            viewHolder.dayText2 = (TextView) rowView.findViewById(R.id.im_2);
            viewHolder.dayText3 = (TextView) rowView.findViewById(R.id.im_3);
            viewHolder.dayText4 = (TextView) rowView.findViewById(R.id.im_4);
            viewHolder.dayText5 = (TextView) rowView.findViewById(R.id.im_5);
            viewHolder.dayText6 = (TextView) rowView.findViewById(R.id.im_6);
            viewHolder.dayText7 = (TextView) rowView.findViewById(R.id.im_7);

            viewHolder.logIcon = (ImageView) rowView.findViewById(R.id.alarm_log);
            viewHolder.nextIcon = (ImageView) rowView.findViewById(R.id.alarm_next);
            viewHolder.titleText = (TextView) rowView.findViewById(R.id.alarm_title);
            viewHolder.timeText = (TextView) rowView.findViewById(R.id.list_time);
            viewHolder.nextTimeText = (TextView) rowView.findViewById(R.id.next_time);

            rowView.setTag(viewHolder);

            // The theme is applied only when a row is first inflated, and recycled rows keep it.
            LampController.applyTheme((ViewGroup) rowView, context);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        final AlarmEntry alarm = alarms.get(position);

        viewHolder.titleText.setText(alarm.label);
        viewHolder.timeText.setText(String.format("%02d", alarm.hour) + ":" + String.format("%02d", alarm.minute));

        if (alarm.enabled) {
            viewHolder.logIcon.setImageResource(R.drawable.clock_blue_large);
            viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.actionsheet_blue));
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.testcolor));
            viewHolder.nextTimeText.setTextColor(context.getResources().getColor(R.color.testcolor));

            Time today = new Time();
            today.setToNow();

            Time alarmTimeToday = new Time();
            alarmTimeToday.set(0, alarm.minute, alarm.hour, today.monthDay, today.month, today.year);

            // inDays counts days from today to the next ring, and -1 means no day has been found
            // yet. repeatDays is indexed like Time.weekDay, so this loop scans from today to the
            // end of the week.
            int inDays = -1;
            for (int i = today.weekDay; i < alarm.repeatDays.length; i++) {
                if (alarm.repeatDays[i]) {
                    inDays = i - today.weekDay;
                    // Today's slot counts only if the ring time is still ahead. Otherwise inDays
                    // becomes 7 and the loop goes on, so a later day this week can replace it.
                    if (inDays == 0 && today.after(alarmTimeToday)) {
                        inDays = 7;
                    } else {
                        break;
                    }
                }
            }

            // Wraps to the start of the week. Example: today has weekDay 3 at 10:00, and the alarm
            // is at 08:00 on days 1 and 3. The first loop leaves 7, then day 1 gives 1 + 7 - 3 =
            // 5. If only today is set, inDays stays 7.
            if (inDays == -1 || inDays == 7) {
                for (int i = 0; i < today.weekDay; i++) {
                    if (alarm.repeatDays[i]) {
                        inDays = i + 7 - today.weekDay;
                        break;
                    }
                }
            }

            // With no repeat day set, the alarm rings today if its time is still ahead, else
            // tomorrow.
            if (inDays == -1 && today.after(alarmTimeToday)) {
                inDays = 1;
            } else if (inDays == -1 && today.before(alarmTimeToday)) {
                inDays = 0;
            }

            // Both instants are rebuilt at minute precision from the same month value, so seconds
            // are dropped before the difference is taken.
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.ROOT);
            Date todayTime = null;
            Date alarmTime = null;

            try {
                todayTime = formatter.parse(today.month + "-" + today.monthDay + " " + today.hour + ":" + today.minute);
                // monthDay + inDays can pass the month's last day. SimpleDateFormat is lenient by
                // default and rolls such a day into the following month.
                alarmTime = formatter.parse(today.month + "-" + (today.monthDay + inDays) + " " + (alarm.hour) + ":" + alarm.minute);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            long untilAlarm = alarmTime.getTime() - todayTime.getTime();

            // Splits the gap into whole days, then the remaining hours and minutes. Example:
            // 95,400,000 ms gives 1 day, 26 - 24 = 2 hours and 1590 - 1440 - 120 = 30 minutes.
            long days = TimeUnit.MILLISECONDS.toDays(untilAlarm);
            long hours = TimeUnit.MILLISECONDS.toHours(untilAlarm) - TimeUnit.DAYS.toHours(days);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(untilAlarm) - TimeUnit.DAYS.toMinutes(days) - TimeUnit.HOURS.toMinutes(hours);

            viewHolder.nextTimeText.setText(context.getString(R.string.fromnow_formatted, days, hours, minutes));
        } else {
            viewHolder.logIcon.setImageResource(R.drawable.clock_white_large);
            viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.gray_btn_bg_pressed_color));
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.gray_btn_bg_pressed_color));
            viewHolder.nextTimeText.setTextColor(context.getResources().getColor(R.color.gray_btn_bg_pressed_color));
            viewHolder.nextTimeText.setText(R.string.dissmiss);
        }

        // The loops above compare indexes with Time.weekDay, where 0 is Sunday. So index 0 goes to
        // the seventh day view, and 1 to 6 go to the first six.
        viewHolder.dayText7.setSelected(alarm.repeatDays[0]);
        viewHolder.dayText1.setSelected(alarm.repeatDays[1]);
        viewHolder.dayText2.setSelected(alarm.repeatDays[2]);
        viewHolder.dayText3.setSelected(alarm.repeatDays[3]);
        viewHolder.dayText4.setSelected(alarm.repeatDays[4]);
        viewHolder.dayText5.setSelected(alarm.repeatDays[5]);
        viewHolder.dayText6.setSelected(alarm.repeatDays[6]);

        // Listeners are set again on every bind, so a recycled row acts on the alarm now at its
        // position.
        viewHolder.nextIcon.setOnClickListener(v -> {
            openSettings(alarm, v);
        });

        viewHolder.logIcon.setOnClickListener(v -> {
            // Changes the entry object held in alarms. Both stores then save it, and
            // notifyDataSetChanged rebinds the rows with the new colors and text.
            alarm.enabled = !alarm.enabled;
            alarmStore.updateAlarm(alarm);
            LampController.saveAlarm(context, alarm);
            notifyDataSetChanged();
        });

        return rowView;
    }

    public void openSettings(AlarmEntry alarmEntry, View v) {
        // The context must be a FragmentActivity, or this cast throws.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();


        fragmentTransaction.replace(R.id.fragment_content, AlarmSetFragment.newInstance(alarmEntry));
        // The back-stack entry lets Back return to the content shown before the settings fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Holds a row's views, looked up once at inflation and then reached through the row tag.
     */
    public class ViewHolder {
        public ImageView logIcon;
        public ImageView nextIcon;
        public TextView timeText;
        public TextView titleText;

        public TextView dayText1;
        public TextView dayText2;
        public TextView dayText3;
        public TextView dayText4;
        public TextView dayText5;
        public TextView dayText6;
        public TextView dayText7;

        public TextView nextTimeText;

    }
}
