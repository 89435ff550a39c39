/*
 * Intent whose filterEquals compares only the action strings of the two intents, ignoring data,
 * type, component, categories and extras.
 */
package app.intent;

import android.content.Context;
import android.content.Intent;

public class ActionIntent extends Intent {
    public ActionIntent(Context ctx, Class<?> activityClass) {
        super(ctx, activityClass);
    }

    @Override
    public boolean filterEquals(Intent other) {
        return getAction().equals(other.getAction());
    }
}
