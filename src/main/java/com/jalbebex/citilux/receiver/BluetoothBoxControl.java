/*
 * Turns a media-button broadcast into a music command for this app. It keeps only the first
 * key-down, maps the six media key codes and the headset hook to command words, and sends the
 * command to this package alone. When the broadcast is ordered, it then ends it so no other
 * receiver acts on the same key.
 */
package com.jalbebex.citilux.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media-button receiver that PlaybackService registers with the AudioManager. A key press from a
 * headset or a Bluetooth speaker is passed on as a "com.bluetooth.music.musicservicecommand"
 * broadcast, whose "command" extra MainActivity's music command receiver understands.
 */
public class BluetoothBoxControl extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the first press counts; key-up and auto-repeat would send the command again.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        String command;
        // A key outside this list returns before anything is sent, so the original broadcast goes
        // on to other receivers.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The headset hook is treated the same as play/pause.
                command = "play-pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = "pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "pre";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = "stop";
                break;
            default:
                return;
        }
        Intent commandIntent = new Intent("com.bluetooth.music.musicservicecommand");
        // Limits delivery to receivers in this app.
        commandIntent.setPackage(context.getPackageName());
        commandIntent.putExtra("command", command);
        context.sendBroadcast(commandIntent);
        // abortBroadcast is only valid for ordered delivery, hence the check; a plain broadcast is
        // left alone.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
