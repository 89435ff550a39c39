/*
 * Static helpers shared by the lamp screens and the alarms. They cover a little-endian codec that
 * builds and reads bluz frames, and static listener hooks that are null until a screen sets them;
 * callers must null-check them, as selectSetting does. Alarm persistence keeps each AlarmEntry as
 * Gson JSON in one private SharedPreferences file, and every change disarms the pending alarm so
 * the caller can arm the soonest one again. View helpers apply the app font over a whole view tree
 * and fake a blur by down- then up-scaling a bitmap.
 */
package lamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.jalbebex.citilux.R;
import com.jalbebex.citilux.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import app.alarm.data.ColorListener;
import app.alarm.data.LightPattern;
import app.alarm.data.SettingType;
import app.alarm.model.AlarmEntry;
import app.alarm.model.LightState;
import bluz.manager.BluzManager;

/**
 * Static helpers shared by the lamp screens, the alarms and the bluz protocol: little-endian byte
 * codec, the listener hooks that device answers and notification buttons reach, alarm storage and
 * small view helpers.
 */
public final class LampController {

    /** Lamp speaker volume reported by the device. */
    public static Consumer<Integer> volumeCallback;
    /** Light state (mode, color, light, yellow) read back from the lamp. */
    public static ColorListener colorListener;
    /** Preset / power dispatcher of the lamp screen. */
    public static Consumer<SettingType> settingListener;
    /** Effect toggle highlight of the lamp screen. */
    public static Consumer<LightPattern> patternListener;

    /**
     * Name of the SharedPreferences file that holds only alarm JSON; loadAlarms parses every value
     * in it as an AlarmEntry, so nothing else may be stored there.
     */
    private static final String ALARMS = "alarms";

    /**
     * Only static members, so no instance is ever made.
     */
    private LampController() {
    }

    // ---- byte codec (little-endian) ----

    public static int readInt(byte[] buffer, int offset) {
        // Little-endian: bytes 44 33 22 11 give 0x11223344. The & 0xff masks stop negative bytes
        // from sign-extending into the higher bits, and a set top bit yields a negative int, as
        // with 0x80000002.
        return (buffer[offset] & 0xff) | (buffer[offset + 1] & 0xff) << 8
                | (buffer[offset + 2] & 0xff) << 16 | (buffer[offset + 3] & 0xff) << 24;
    }

    public static short readShort(byte[] buffer, int offset) {
        // Same two bytes as readUInt16, but reinterpreted as signed, so FF FF gives -1 instead of
        // 65535.
        return (short) readUInt16(buffer, offset);
    }

    public static int readUInt16(byte[] buffer, int offset) {
        // Unsigned 0..65535, low byte first: 68 02 gives 0x0268 = 616.
        return (buffer[offset] & 0xff) | (buffer[offset + 1] & 0xff) << 8;
    }

    public static void writeInt32(byte[] buffer, int offset, int value) {
        // Low byte first, matching readInt; the casts keep only the low 8 bits of each shifted
        // value, so negative values are written as two's complement.
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 3] = (byte) (value >> 24);
    }

    /**
     * One unsegmented frame: 0x01 0xFE, flag, sequence, key (high, low), total length (low, high),
     * arg1, arg2, then the data, padded with zeros to a multiple of 4.
     */
    public static byte[] buildPacket(int key, int arg1, int arg2, byte[] data) {
        // Header of 16 bytes plus data; null data gives a bare 16-byte header.
        int size = 16 + (data == null ? 0 : data.length);
        // Rounds up to a multiple of 4: 5 data bytes give 21, 21 & 3 = 1, so 3 zero bytes are
        // added for 24 in total.
        if ((size & 3) != 0) {
            size += 4 - (size & 3);
        }
        byte[] packet = new byte[size];
        packet[0] = 0x01;
        packet[1] = (byte) 0xfe;
        // The key is stored high byte first, unlike the length and args: key 0x5383 goes out as 53
        // 83.
        packet[4] = (byte) ((key >> 8) & 0xff);
        packet[5] = (byte) (key & 0xff);
        // The length field counts header, data and padding, and holds only the low 16 bits of
        // size.
        packet[6] = (byte) (size & 0xff);
        packet[7] = (byte) ((size >> 8) & 0xff);
        // Bytes 2 and 3 (flag and sequence) stay zero, so frames built here are never segments.
        writeInt32(packet, 8, arg1);
        writeInt32(packet, 12, arg2);
        if (data != null) {
            System.arraycopy(data, 0, packet, 16, data.length);
        }
        return packet;
    }

    // ---- lamp ----

    public static void selectSetting(SettingType type) {
        // Does nothing until a lamp screen has registered settingListener.
        if (settingListener != null) {
            settingListener.accept(type);
        }
    }

    /** Sends the lamp the light frame with every channel at zero. */
    public static void turnOff(BluzManager manager) {
        if (manager != null) {
            // A null manager, when no lamp is linked, sends nothing.
            manager.bluzClient.sendCommand(BluzManager.encodeCommand(4, 0x83), 0, 0x50, new byte[0]);
        }
    }

    public static boolean isEffectActive() {
        // Any non-zero LightState.effect counts as an active effect.
        return LightState.effect != 0;
    }

    public static void releaseManager(BluzManager manager) {
        if (manager != null) {
            manager.release();
        }
    }

    // ---- alarms: one preferences file, each alarm as JSON under its id ----

    public static List<AlarmEntry> loadAlarms(Context context) {
        Gson gson = new Gson();
        List<AlarmEntry> alarms = new ArrayList<>();
        // Each stored value is cast to String before parsing, and the list order follows the
        // preferences map, not alarm time; an empty file gives an empty list.
        for (Object json : prefs(context).getAll().values()) {
            alarms.add(gson.fromJson((String) json, AlarmEntry.class));
        }
        return alarms;
    }

    public static void saveAlarm(Context context, AlarmEntry alarm) {
        // Keyed by soundId, so saving an entry with an existing soundId replaces that one; apply
        // writes to disk in the background.
        prefs(context).edit().putString(String.valueOf(alarm.soundId), new Gson().toJson(alarm)).apply();
        // A disabled alarm may be the armed one; the updateAlarm beside every save arms the
        // soonest enabled alarm again.
        if (!alarm.enabled) {
            AlarmReceiver.cancelArmed(context);
        }
    }

    public static void cancelAlarm(Context context, int id) {
        // The pending alarm is disarmed whether or not the removed alarm was the armed one.
        prefs(context).edit().remove(String.valueOf(id)).apply();
        AlarmReceiver.cancelArmed(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(ALARMS, Context.MODE_PRIVATE);
    }

    public static <T> List<T> filter(List<T> items, Predicate<T> predicate) {
        // Returns a new list and leaves items unchanged.
        return items.stream().filter(predicate).collect(Collectors.toList());
    }

    public static String formatTime(AlarmEntry alarm) {
        // Locale.US keeps ASCII digits; hour 7 and minute 5 give "07:05".
        return String.format(Locale.US, "%02d:%02d", alarm.hour, alarm.minute);
    }

    // ---- views ----

    /** Gives every text of the tree the app's font. */
    public static void applyTheme(ViewGroup root, Context context) {
        if (root == null) {
            return;
        }
        // The font is loaded again in every recursive call, once per nested ViewGroup.
        Typeface font = getFont(context, R.font.ambassadore_type);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // TextView subclasses such as buttons and edit fields get the font as well, and the
            // check comes before the ViewGroup branch.
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(font);
            } else if (child instanceof ViewGroup) {
                applyTheme((ViewGroup) child, context);
            }
        }
    }

    public static Typeface getFont(Context context, int fontRes) {
        return ResourcesCompat.getFont(context, fontRes);
    }

    public static Drawable blurBitmap(Bitmap bitmap, Context context, int radius) {
        // Dividing by radius shrinks the bitmap, and radius 0 throws ArithmeticException. With
        // 1000x600 and radius 10 it becomes 100x60, and Math.max keeps at least one pixel when the
        // radius exceeds a side.
        int width = Math.max(1, bitmap.getWidth() / radius);
        int height = Math.max(1, bitmap.getHeight() / radius);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // Scaling back up with filtering spreads each small pixel over radius x radius pixels,
        // which gives the blur; the result has the source size.
        return new BitmapDrawable(context.getResources(),
                Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true));
    }

    public static int getThemeColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static ColorStateList resolveColor(Context context, int color) {
        // Wraps an already resolved color int so the same color applies in every view state.
        return ColorStateList.valueOf(color);
    }

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
