/*
 * Carries a ResultCallback binder across a Parcel and routes results that arrive on it to
 * dispatchResult. Reading wraps the received binder as a proxy. Writing passes on the held
 * callback, or first creates a local CallbackStub so the receiver gets a binder that calls back
 * into this object. The stub runs dispatchResult directly, or posts it as a DispatchTask when
 * handler is set.
 */
package app.parcel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable that carries a result callback binder and dispatches incoming results.
 */
public @SuppressLint("BanParcelableUsage")
class CallbackParcel implements Parcelable {

    public ResultCallback callback;
    public final Handler handler = null;

    public CallbackParcel(Parcel in) {
        // asInterface wraps the binder read from the parcel, so an object built here holds that
        // callback and re-writing it passes the same binder on instead of creating a stub.
        callback = ResultCallback.Stub.asInterface(in.readStrongBinder());
    }

    public void dispatchResult(int code, Bundle data) {
    }

    public class CallbackStub extends ResultCallback.Stub {

        @Override
        public void onResult(int code, Bundle data) {
            if (handler != null) {
                // Posting moves dispatch onto the handler's thread; DispatchTask keeps code and
                // data until it runs.
                handler.post(new DispatchTask(code, data));
            } else {
                dispatchResult(code, data);
            }
        }

    }

    public class DispatchTask implements Runnable {
        public final int code;
        public final Bundle data;

        public DispatchTask(int code, Bundle data) {
            this.code = code;
            this.data = data;
        }

        @Override
        public void run() {
            dispatchResult(code, data);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lock makes concurrent writes create at most one stub, so every write sends the same
        // binder.
        synchronized (this) {
            if (callback == null) {
                callback = new CallbackStub();
            }
            dest.writeStrongBinder(callback.asBinder());
        }
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CallbackParcel> CREATOR = new Parcelable.Creator() {
        @Override
        public CallbackParcel createFromParcel(Parcel in) {
            return new CallbackParcel(in);
        }

        @Override
        public CallbackParcel[] newArray(int size) {
            return new CallbackParcel[size];
        }
    };
}
