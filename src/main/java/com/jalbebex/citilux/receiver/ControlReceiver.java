/*
 * Turns a broadcast action string into a lamp command or an app shutdown. A first switch maps each
 * known action to a small integer code, and a second switch dispatches on that code. The exit code
 * stops PlaybackService and then ends the process, while the lamp codes pass a SettingType to
 * LampController.
 */
package com.jalbebex.citilux.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lamp.LampController;

import com.jalbebex.citilux.service.PlaybackService;

import app.alarm.data.SettingType;

public class ControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A switch on a null String throws NullPointerException, so a missing intent or action
        // returns here first.
        if (intent == null) return;
        if (intent.getAction() == null) return;
        // -1 is the code for an unrecognized action, and no case in the second switch matches it,
        // so such broadcasts do nothing.
        int action = -1;
        switch (intent.getAction()) {
            case "com.jalbebex.citilux.action.EXIT_APP":
                action = 0;
                break;
            case "com.jalbebex.citilux.action.LAMP_NIGHT":
                action = 1;
                break;
            case "com.jalbebex.citilux.action.LAMP_MAX":
                action = 2;
                break;
            case "com.jalbebex.citilux.action.LAMP_M1":
                action = 3;
                break;
            case "com.jalbebex.citilux.action.LAMP_ON_OFF":
                action = 4;
                break;
        }
        switch (action) {
            case 0:
                // The service is stopped first because System.exit on the next line ends the
                // process, and nothing after it runs.
                context.stopService(new Intent(context, PlaybackService.class));
                System.exit(0);
                break;
            case 1:
                LampController.selectSetting(SettingType.NIGHT_MODE);
                break;
            case 2:
                LampController.selectSetting(SettingType.MAX_BRIGHTNESS);
                break;
            case 3:
                LampController.selectSetting(SettingType.MEMORY1_MODE);
                break;
            case 4:
                LampController.selectSetting(SettingType.ON_OFF);
                break;
        }
    }
}
