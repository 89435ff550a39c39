/*
 * Hosts the main screen: four tab buttons that swap fragments into one container, tied to a
 * Bluetooth device link and a shared music PlaybackController. onCreate restores the theme, asks
 * for permissions, loads tracks on a background thread, registers receivers, binds PlaybackService
 * and subscribes to EventBus, and onDestroy undoes these. When the link reports a connection, a
 * BluzManager is built and set up through initBluzManager, and a music command receiver is
 * registered once. A disconnection releases the manager and pauses playback. Back presses pass
 * through handlers and fragments before a double press exits, and incoming intents can open the
 * alarms tab or show an alarm popup.
 */
package com.jalbebex.citilux.feature;

import android.Manifest;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import bluz.transport.DeviceLink;
import bluz.manager.BluzManager;
import bluz.manager.CustomCommandListener;
import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.alarm.list.AlarmFragment;
import com.jalbebex.citilux.feature.lamp.ColorFragment;
import com.jalbebex.citilux.feature.music.MusicFragment;
import com.jalbebex.citilux.feature.settings.OpenCloseFragment;
import com.jalbebex.citilux.receiver.AlarmReceiver;
import com.jalbebex.citilux.service.PlaybackService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.ui.callback.MainActivityRef;
import app.alarm.data.NotificationHelper;
import app.alarm.data.PlaybackController;
import app.alarm.model.AlarmEntry;
import app.alarm.model.PlaybackCommand;
import com.lamp.app.settings.GlobalData;
import com.lamp.app.settings.Localizer;
import app.ui.base.Refreshable;
import app.event.SystemAlertEvent;
import app.notice.toast.NoticeToast;

import lamp.LampController;

import device.BluzDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Java's Locale constructor lowercases the language and uppercases the country, so this is
     * language "ru" with country "RU".
     */
    public static final Locale russianLocale = new Locale("RU", "ru", "");

    /**
     * Static, so it is shared by every instance of the activity. It stays null until the device
     * link reports a connection, and is nulled again on disconnect or destroy.
     */
    public static BluzManager bluzManager;
    public ColorFragment colorFragment;
    public static boolean isResumed = false;

    @BindView(R.id.mlihgt_textview)
    public View lampTabButton;
    @BindView(R.id.bluemusic_textview)
    public View musicTabButton;
    @BindView(R.id.alarms_textview)
    public View alarmTabButton;
    @BindView(R.id.bluetoothoff_on_textview)
    public View settingsTabButton;

    public LinearLayout toolLayout;

    /**
     * Registered in onCreate and unregistered in onDestroy. When audio output is about to switch
     * to the speaker, it pauses the shared controller.
     */
    public BroadcastReceiver audioNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                musicController.play(PlaybackCommand.PAUSE);
            }
        }
    };

    public VolumeAndLockReceiver volumeReceiver;
    public MusicCommandReceiver musicCommandReceiver;

    public PlaybackController musicController;
    /**
     * Static and starting at -1. The music tab click sends command 0 whenever a manager exists and
     * this is not 0.
     */
    public static int selectedMusicIndex = -1;
    public MusicFragment musicFragment;
    public NotificationHelper alarmHelper;

    public long lastBackPressTime = 0;

    /**
     * Read, incremented and written back in onCreate, which decides from it whether to show the
     * Crashlytics opt-in dialog.
     */
    public long launchCount; // persisted via SharedPreferences "launch_count"

    /**
     * Guards registration of musicCommandReceiver, so repeated connections never register it
     * twice.
     */
    public boolean firstConnect = true;

    public String connectedDeviceName = "";

    public DeviceLink bluetoothAdapter;

    public PlaybackServiceConnection playbackConnection;

    /**
     * Tab numbers are 1 to 4, in the order of the four buttons handled in onClick. It starts at 1
     * to match the fragment onCreate shows by default.
     */
    public int currentTab = 1;

    /**
     * An anonymous CommandListener with no overrides, handed to the manager in initBluzManager.
     */
    public CustomCommandListener bluzCallback = new CommandListener() {

    };

    public DeviceLink.Callback deviceCallback = new DeviceLink.Callback() {
        @Override
        public void onConnected(BluetoothDevice device) {
            if (bluetoothAdapter == null) {
                bluzManager = null;
            } else {
                // initBluzManager is given to the new manager as its callback, and it does nothing
                // if the manager has been nulled by then.
                bluzManager = new BluzManager(bluetoothAdapter, () -> initBluzManager());
            }
            connectedDeviceName = device.getName();

            // Only the first connection registers the receiver. Later connections just send the
            // pause broadcast below.
            if (firstConnect) {
                // Register music command receiver
                musicCommandReceiver = new MusicCommandReceiver();

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.bluetooth.music.musicservicecommand");
                registerReceiver(musicCommandReceiver, intentFilter);
                firstConnect = false;
            }
            // Sent once the receiver is registered, so the first connection pauses the music too.
            Intent intent = new Intent("com.bluetooth.music.musicservicecommand");
            intent.putExtra("command", "pause");
            sendBroadcast(intent);
            // Pops the top fragment transaction, if any, each time a device connects.
            getSupportFragmentManager().popBackStack();
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            // Reset and release run before the static reference is dropped, so the manager cannot
            // be reused after disconnect.
            if (bluzManager != null) {
                bluzManager.reset(null);
                bluzManager.release();
                bluzManager = null;
            }
            if (musicController.isPlaying())
                musicController.play(PlaybackCommand.PAUSE);
        }
    };

    static {
        // Runs once when the class loads. onCreate then sets the mode again from the stored theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Used as the popup's dismiss listener, so the controller holds no reference to a popup that
     * is already closed.
     */
    public void clearDismissCallback() {
        musicController.alarmListener = null;
    }

    /**
     * Replaces without adding to the back stack, so tab switches are not undone by Back.
     */
    public final void replaceFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commit();
    }

    /**
     * Confirm drops the device currently connected on the link, and Cancel only closes the dialog.
     */
    public void showDisconnectDialog() {
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(getString(R.string.dialog_title_warning));
        dialog.setContentText(getString(R.string.dialog_message_disconncect));
        dialog.setConfirmText(getString(R.string.ok));
        dialog.setConfirmClickListener(v -> {
            // The cast assumes the link returned by getAdapter is a BluzDevice.
            BluzDevice adapter = (BluzDevice) getAdapter();
            BluetoothDevice device = getAdapter().getConnectedDevice();
            adapter.disconnect(device);
            dialog.dismiss();
        });

        dialog.setCancelText(getString(R.string.action_cancel));
        dialog.setCancelClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each case returns early when its tab is already current, so tapping it again does not
        // rebuild the fragment. The lamp and music fragments are cached and reused, while the
        // alarms and settings fragments are created anew on every switch.
        switch (v.getId()) {
            case R.id.mlihgt_textview:
                if (currentTab == 1)
                    return;
                currentTab = 1;
                if (colorFragment == null)
                    colorFragment = new ColorFragment();
                selectTab(1);
                replaceFragment(colorFragment);
                break;

            case R.id.bluemusic_textview:
                if (currentTab == 2)
                    return;

                if (bluzManager != null && selectedMusicIndex != 0)
                    bluzManager.sendCommand(0);

                currentTab = 2;

                if (musicFragment == null)
                    musicFragment = new MusicFragment();

                selectTab(2);
                replaceFragment(musicFragment);
                break;

            case R.id.alarms_textview:
                if (currentTab == 3)
                    return;
                currentTab = 3;
                selectTab(3);
                replaceFragment(new AlarmFragment());
                break;

            case R.id.bluetoothoff_on_textview:
                if (currentTab == 4)
                    return;
                currentTab = 4;
                selectTab(4);
                replaceFragment(new OpenCloseFragment());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The controller and helper are created before super.onCreate, because later steps and the
        // receivers use them.
        musicController = PlaybackController.getInstance(this);
        alarmHelper = new NotificationHelper(this);
        new Localizer(this);

        // Restore theme
        SharedPreferences prefs = getSharedPreferences("theme", Context.MODE_PRIVATE);
        // The "Theme" flag in the "theme" preferences picks the style: true gives DayTheme with
        // night mode off, and false or missing gives NightTheme with night mode on.
        GlobalData.isDayStyle = prefs.getBoolean("Theme", false);
        if (GlobalData.isDayStyle) {
            setTheme(R.style.DayTheme);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            setTheme(R.style.NightTheme);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        // Theme, night mode and language are set above, before the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Firebase
        initCrashlytics();

        ButterKnife.bind(this);
        // getAdapter may return null when the phone has no Bluetooth adapter. In that case no
        // connection callback is set.
        bluetoothAdapter = getAdapter();
        if (this.bluetoothAdapter != null) {
            BluzDevice adapter = (BluzDevice) this.bluetoothAdapter;
            adapter.setCallback(deviceCallback);
        }

        // Request storage and location permissions, then load tracks
        if (Build.VERSION.SDK_INT >= 23) {
            // The permissions are requested together, with request code 1, when either permission
            // has no rationale pending and external storage is mounted. Otherwise tracks load here
            // only if both are already granted. The result comes back in
            // onRequestPermissionsResult.
            boolean show = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !show) {
                // No explanation needed, we can request the permission.
                if ("mounted".equals(Environment.getExternalStorageState()))
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
            } else {
                if (hasStoragePermissions()) {
                    // Tracks load off the main thread.
                    Thread track = new Thread() {
                        public void run() {
                            Looper.prepare();//Initialize the message loop and loop before declaring the Handler
                            musicController.loadTracks();
                        }
                    };
                    track.start();
                }
            }
        } else {
            Thread track = new Thread() {
                public void run() {
                    Looper.prepare();//Initialize the message loop and loop before declaring the Handler
                    musicController.loadTracks();
                }
            };
            track.start();
        }
        // Example: reads 0 on the first launch, so it stores 1, then 2 on the second. On the third
        // launch the value is 3, so the dialog shows and 4 is stored. After that the value is 5 or
        // more and nothing is written, so it stays 4 and the dialog never shows again.
        SharedPreferences launch = getSharedPreferences("launch_count", Context.MODE_PRIVATE);
        launchCount = launch.getLong("launch_count", 0);
        launchCount++;

        if (launchCount < 3) {
            launch.edit().putLong("launch_count", launchCount).apply();
        } else if (launchCount == 3) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.fabric_rationale_title);
            builder.content(R.string.fabric_rationale_text);
            builder.positiveText(R.string.fabric_rationale_positive);
            builder.positiveColorRes(R.color.darker_pesto_green);
            builder.negativeText(R.string.fabric_rationale_negative);
            builder.negativeColorRes(R.color.darker_pesto_green);
            builder.backgroundColorRes(R.color.dialog_background);
            // The opt-in is kept as "fabric_enabled" in the same "launch_count" preferences file,
            // and the check below reads it on later launches.
            builder.onPositive((dialog, which) -> {
                getSharedPreferences("launch_count", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("fabric_enabled", true)
                        .apply();
                initCrashlytics();
            });
            builder.show();
            launch.edit().putLong("launch_count", launchCount + 1).apply();
        }

        boolean fabricEnabled = getSharedPreferences("launch_count", Context.MODE_PRIVATE).getBoolean("fabric_enabled", false);

        if (fabricEnabled)
            initCrashlytics();

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        // Styles the whole content view of the activity after inflation.
        LampController.applyTheme(rootView, this);
        toolLayout = (LinearLayout) findViewById(R.id.main_tool_layout);

        musicTabButton.setOnClickListener(this);
        lampTabButton.setOnClickListener(this);
        alarmTabButton.setOnClickListener(this);
        settingsTabButton.setOnClickListener(this);

        // Show the color fragment by default
        if (colorFragment == null)
            colorFragment = new ColorFragment();
        // Shows the default tab directly rather than through onClick, which would return early
        // because currentTab already starts at 1.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_content, colorFragment);
        transaction.commit();
        selectTab(1);

        volumeReceiver = new VolumeAndLockReceiver();
        // Register volumeReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("com.jalbebex.citilux.lockscreen_action");
        // On API 33 and up, the receiver is marked not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(volumeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(volumeReceiver, filter);

        // Bind to playback service
        playbackConnection = new PlaybackServiceConnection();
        Intent intent = new Intent(this, PlaybackService.class);
        // BIND_AUTO_CREATE starts the service if needed. PlaybackServiceConnection hands the
        // service to the controller once it is bound.
        bindService(intent, playbackConnection, BIND_AUTO_CREATE);

        EventBus.getDefault().register(this);

        IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(audioNoisyReceiver, noisyFilter);

        Log.v(TAG, "====> onCreate");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        // musicCommandReceiver is non-null only after a first connection has registered it. The
        // check keeps onDestroy from unregistering a receiver that was never registered.
        if (volumeReceiver != null)
            unregisterReceiver(volumeReceiver);

        if (audioNoisyReceiver != null)
            unregisterReceiver(audioNoisyReceiver);

        if (musicCommandReceiver != null)
            unregisterReceiver(musicCommandReceiver);

        // Clears all notifications from the helper before the link, the manager and the service
        // are torn down.
        alarmHelper.cancelAll();

        if (bluetoothAdapter != null) {
            bluetoothAdapter.release();
            bluetoothAdapter = null;
        }

        if (bluzManager != null) {
            bluzManager.reset(null);
            bluzManager.release();
            bluzManager = null;
        }

        // Unbound first, so the stop below can end the service.
        unbindService(playbackConnection);
        stopService(new Intent(this, PlaybackService.class));

        super.onDestroy();
        Log.v(TAG, "====> onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through a fixed order: every backHandlers entry is told first. Then the color
        // fragment, the music fragment and backPressHandler may each consume it. After that the
        // fragment back stack is popped, or, at the root, the exit check runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (Refreshable h : backHandlers) {
                h.onFinished();
            }

            // Prevent exit if color sliders are shown
            if (colorFragment != null && colorFragment.closeColorSliders() == true) {
                return true;
            }

            // Prevent exit if music right view is already returned
            if (musicFragment != null && musicFragment.returnToTabMenu() == true) {
                return true;
            }

            if (backPressHandler != null)
                if (backPressHandler.handleBack())
                    return true;

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

                // Two presses within 2000 ms exit. Example: a press at 10000 ms shows the toast
                // and records 10000. A second press at 11500 ms gives 1500, which is not over
                // 2000, so notifications are cleared, the service is unbound and the process
                // exits.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    alarmHelper.cancelAll();
                    unbindService(playbackConnection);
                    System.exit(0);
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is consumed and does nothing.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "New intent received: " + intent);
        super.onNewIntent(intent);
        // Intents without an action are ignored, and unknown actions fall through the switch
        // untouched.
        if (intent == null || intent.getAction() == null)
            return;
        switch (intent.getAction()) {
            case "com.jalbebex.citilux.action.CLEAR_NOTIFICATION":
                alarmHelper.cancelAll();
                break;
            case "com.jalbebex.citilux.action.ALARM_OPEN_SETTING":
                // Switches to the alarms tab the same way a click on its button would, but without
                // the early return.
                currentTab = 3;
                selectTab(3);
                replaceFragment(new AlarmFragment());
                break;
            case "com.jalbebex.citilux.action.ALARM_DISPLAY_POPUP":
                // Show a popup window
                AlarmEntry entry = (AlarmEntry) intent.getSerializableExtra("entry");
                View popupView = LayoutInflater.from(this).inflate(R.layout.popup_alarm_to_time, null);
                PopupWindow alarmPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                alarmPopup.setFocusable(true);

                LampController.applyTheme((ViewGroup) popupView.findViewById(R.id.root_layout), this);

                // Set data into popup views
                TextView timeTextView = (TextView) popupView.findViewById(R.id.timer);
                TextView labelTextView = (TextView) popupView.findViewById(R.id.label);
                timeTextView.setText(LampController.formatTime(entry));
                labelTextView.setText(entry.label);

                // Setup click listeners
                popupView.findViewById(R.id.tv_snooze10m).setOnClickListener(v -> {
                    Intent snoozeIntent = new Intent(this, AlarmReceiver.class);
                    snoozeIntent.setAction("com.jalbebex.citilux.action.ALARM_SNOOZE_10M");
                    sendBroadcast(snoozeIntent);
                    alarmPopup.dismiss();
                });

                popupView.findViewById(R.id.button_close_color_sliders_layout)
                        .setOnClickListener(v -> alarmPopup.dismiss());

                popupView.findViewById(R.id.bn_stop).setOnClickListener(v -> {
                    Intent stopIntent = new Intent(this, AlarmReceiver.class);
                    stopIntent.setAction("com.jalbebex.citilux.action.ALARM_STOP_FROM_CONTROL");
                    sendBroadcast(stopIntent);
                    alarmPopup.dismiss();
                });

                // Show popup
                alarmPopup.showAtLocation(musicTabButton, Gravity.CENTER, 0, 0);
                // Lets the playback controller close the popup from its side. The dismiss listener
                // below clears this hook again however the popup closes.
                musicController.alarmListener = alarmPopup::dismiss;
                alarmPopup.setOnDismissListener(this::clearDismissCallback);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemAlert(SystemAlertEvent event) {
        // Subscribed on the main thread, so the toast can be built from events posted on any
        // thread.
        NoticeToast.make(this, event.getMessage(), NoticeToast.DEFAULT_STYLE).show();
    }

    public DeviceLink getAdapter() {
        // Created lazily and only when the system reports a default Bluetooth adapter. While there
        // is none, this returns null, and each call checks again.
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() != null
                    ? new BluzDevice(this, true, null)
                    : null;
        }
        return this.bluetoothAdapter;
    }

    public final void initCrashlytics() {
        // Initializes Firebase, turns on Crashlytics collection and sends any reports that are
        // waiting. Calling it more than once repeats these steps.
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance()
                .setCrashlyticsCollectionEnabled(true);
        FirebaseCrashlytics
                .getInstance()
                .sendUnsentReports();
    }

    public void initBluzManager() {
        Log.v(MainActivity.TAG + "'s BluzManager", "=====>");
        // The manager may already have been nulled by a disconnect or onDestroy before this
        // callback runs.
        if (this.bluzManager == null)
            return;

        this.bluzManager.sendTime();
        this.bluzManager.setPollEnabled(true);
        this.bluzManager.setPendingRequest(new MainActivityRef(this));
        // The encoded key is sent with two zero arguments and an empty payload, before the
        // custom-command listener is attached.
        int key = BluzManager.encodeCommand(3, 135);
        this.bluzManager.bluzClient.sendCommand(key, 0, 0, new byte[0]);
        this.bluzManager.setCustomCommandListener(bluzCallback);
    }

    /**
     * Every caller passes true to hide the tab bar while its screen shows, and false to show it
     * again.
     */
    public void setToolLayoutVisible(boolean isVisible) {
        // True hides the bar and false shows it, so the argument is the reverse of the method
        // name.
        if (isVisible)
            toolLayout.setVisibility(View.GONE);
        else
            toolLayout.setVisibility(View.VISIBLE);
    }

    public final void selectTab(int tab) {
        // popBackStack is asynchronous, so the count stays the same during the loop. One pop is
        // queued per entry, which clears the whole stack.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0)
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++)
                getSupportFragmentManager().popBackStack();
        lampTabButton.setSelected(false);
        musicTabButton.setSelected(false);
        alarmTabButton.setSelected(false);
        settingsTabButton.setSelected(false);
        // Any value other than 1, 2 or 3 selects the fourth button. For example, the value 4
        // restored from saved state selects the settings button.
        if (tab == 1)
            lampTabButton.setSelected(true);
        else if (tab == 2)
            musicTabButton.setSelected(true);
        else if (tab == 3)
            alarmTabButton.setSelected(true);
        else
            settingsTabButton.setSelected(true);
    }

    public final boolean hasStoragePermissions() {
        // True only when both storage and coarse location are granted. Either one missing blocks
        // track loading.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "====> onPause");
        // Static, so other code can read it without a reference to the activity. It turns true
        // again in onResume.
        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 is the request made in onCreate. Tracks load only if both permissions ended up
        // granted.
        if (requestCode == 1) {
            if (hasStoragePermissions()) {
                Thread track = new Thread() {
                    public void run() {
                        Looper.prepare();//Initialize the message loop and loop before declaring the Handler
                        musicController.loadTracks();
                    }
                };
                track.start();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.v(TAG, "====> onRestart");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Selects whatever tab was saved, which onSaveInstanceState always writes as 4. The
        // settings fragment is then shown regardless, and currentTab is forced to match it.
        selectTab(savedInstanceState.getInt("Tab"));
        currentTab = 4;
        replaceFragment(new OpenCloseFragment());
        // Set restoredFromState
        restoredFromState = true;
    }

    @Override
    public void onResume() {
        // Tries to connect when a link exists but no manager has been built yet, such as after a
        // disconnect.
        if (bluzManager == null && bluetoothAdapter != null)
            bluetoothAdapter.connect();
        super.onResume();
        Log.v(TAG, "====> onResume");
        isResumed = true;
        // Resume alarm monitoring
        AlarmReceiver.scheduleAlarms(alarmHelper, LampController.loadAlarms(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always stores 4, so a restored activity comes back on the settings tab.
        outState.putInt("Tab", 4);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "====> onStart");

        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        // The language comes from the "style" preferences and is compared in lowercase. A value
        // that matches neither string leaves the configuration unchanged, because of the early
        // return.
        SharedPreferences prefs = getSharedPreferences("style", Context.MODE_PRIVATE);
        String languageName = prefs
                .getString(getString(R.string.pref_key_locale), "");
        languageName = languageName.toLowerCase();
        if (languageName.equals(getString(R.string.pref_value_locale_en))) {
            conf.locale = Locale.ENGLISH;
        } else if (languageName.equals(getString(R.string.pref_value_locale_ru))) {
            conf.locale = russianLocale;
        } else {
            return;
        }

        res.updateConfiguration(conf, dm);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "====> onStop");
    }

    public class PlaybackServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only for a binder returned by PlaybackService. Once the service is
            // set, every stored alarm is pushed into the controller.
            PlaybackService.PlaybackBinder binder = (PlaybackService.PlaybackBinder) service;
            musicController.service = binder.getService();
            // Load saved alarms into the controller
            LampController.loadAlarms(MainActivity.this)
                    .stream()
                    .forEach(musicController::updateAlarm);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the reference so the controller no longer uses a service that is gone.
            musicController.service = null;
        }
    }

    /**
     * Registered in onCreate for the volume-change and lockscreen actions only, so at most one of
     * the two branches runs per broadcast.
     */
    public class VolumeAndLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.jalbebex.citilux.lockscreen_action")) {
                // Lifts the keyguard through the older KeyguardLock API, then starts the lock
                // screen activity in a new task, because it is launched from a receiver callback.
                KeyguardManager mgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                KeyguardManager.KeyguardLock lock = mgr.newKeyguardLock("lockScreenReceiver");
                lock.disableKeyguard();

                Intent intentLockscreen = new Intent(MainActivity.this, LockScreenActivity.class);
                intentLockscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentLockscreen);
            }
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                // Reads the music-stream volume at the moment of the change, in the stream's own
                // index units.
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

                // A volume change sends the current music-stream volume to the controller's
                // volumeListener, if one is set.
                PlaybackController.TrackSelectedListener volumeListener = musicController.volumeListener;
                if (volumeListener != null) {
                    volumeListener.onTrackSelected(currentVolume);
                }
            }
        }
    }

    // Receiver to handle music control commands
    public class MusicCommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or unknown command string matches no branch and is ignored.
            String command = intent.getStringExtra("command");
            if ("pause".equals(command)) {
                // Pause only pauses, so a lamp that connects while the music is paused leaves it so.
                if (musicController.isPlaying()) {
                    musicController.play(PlaybackCommand.PAUSE);
                }
            } else if ("play-pause".equals(command) || "play".equals(command)) {
                // Both play commands toggle the playback state. When the controller is not
                // connected they always pause.
                if (!musicController.isConnected() || musicController.isPlaying()) {
                    musicController.play(PlaybackCommand.PAUSE);
                } else {
                    musicController.play(PlaybackCommand.PLAY);
                }
            } else if ("next".equals(command)) {
                musicController.play(PlaybackCommand.NEXT_TRACK);
            } else if ("pre".equals(command)) {
                musicController.play(PlaybackCommand.PREV_TRACK);
            } else if ("stop".equals(command)) {
                musicController.play(PlaybackCommand.STOP);
            }
        }
    }


    /**
     * The custom-command listener type BluzManager expects for bluzCallback.
     */
    public interface CommandListener extends CustomCommandListener {
    }

    /**
     * Set while a device mode change is awaited; cleared when the device reports its mode.
     */
    public boolean modePending;

    public interface BackPressHandler {

        /**
         * Handle back press
         *
         * @return true if the back press was handled.
         */
        boolean handleBack();
    }

    /**
     * A single optional handler asked after the fragments on Back. A true return stops any further
     * handling.
     */
    public BackPressHandler backPressHandler;
    /**
     * Every entry is notified on each Back press before anything else decides whether to consume
     * it.
     */
    public List<Refreshable> backHandlers = new ArrayList<>();

    /**
     * Set only by onRestoreInstanceState and never cleared within this class.
     */
    public boolean restoredFromState;
}
