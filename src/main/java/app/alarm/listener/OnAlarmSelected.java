/*
 * Callback that receives a RepeatMode through its single onSelected method.
 */
package app.alarm.listener;

import app.alarm.model.RepeatMode;

public interface OnAlarmSelected {
    void onSelected(RepeatMode mode);
}
