/*
 * A TimerTask that, on each tick, takes 1000 ms off the view's pressTime and posts the new value
 * in a Message to the view's timerHandler. TimerTask runs on the Timer's background thread, so any
 * view update must go through that handler.
 */
package app.timer;

import android.os.Message;

import com.jalbebex.citilux.common.view.LongClickImageView;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {
    public final LongClickImageView imageView;

    public CountdownTask(LongClickImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.pressTime -= 1000;
        Message message = Message.obtain();
        message.obj = imageView.pressTime;
        imageView.timerHandler.sendMessage(message);
    }
}
