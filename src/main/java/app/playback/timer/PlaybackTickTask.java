/*
 * On each run, this timer task takes one second off the service's snooze countdown and posts the
 * new value to the service's event handler.
 */
package app.playback.timer;

import android.os.Message;

import com.jalbebex.citilux.service.PlaybackService;

import java.util.TimerTask;

/**
 * Уменьшает оставшееся время на секунду и отправляет его обработчику сервиса.
 */
public class PlaybackTickTask extends TimerTask {

    public final PlaybackService service;

    public PlaybackTickTask(PlaybackService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.snoozeMillis = service.snoozeMillis - 1000L;
        Message message = Message.obtain();
        message.obj = service.snoozeMillis;
        // What 0 marks the message as a countdown tick, and obj carries the boxed remaining
        // milliseconds.
        message.what = 0;
        service.eventHandler.sendMessage(message);
    }
}
