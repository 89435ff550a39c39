/*
 * Proxy marshals onResult into a Parcel and sends it one-way, and Stub.onTransact unmarshals the
 * same layout and dispatches to the local onResult. Both sides depend on one layout: the interface
 * token, the int code, then a presence flag of 1 or 0 followed by the Bundle only when the flag is
 * 1. asInterface decides whether a caller talks to the object directly or through a Proxy.
 */
package app.parcel;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one one-way call that hands a result code and a Bundle back to the side that
 * wrote the CallbackParcel.
 */
public interface ResultCallback extends IInterface {

    void onResult(int code, Bundle data) throws RemoteException;

    /**
     * Local side: receives onResult transactions. asInterface gives the local object in the same
     * process and a Proxy for a binder from another process.
     */
    abstract class Stub extends Binder implements ResultCallback {
        public static final String DESCRIPTOR = "app.parcel.ResultCallback";
        /**
         * The only transaction code; the Proxy and the Stub must use the same value.
         */
        public static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process can find it.
            attachInterface(this, DESCRIPTOR);
        }

        public static ResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process binder yields the Stub itself, so calls skip marshalling entirely.
            if (local instanceof ResultCallback) {
                return (ResultCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the standard interface query with DESCRIPTOR.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    // Throws SecurityException when the sender wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    int resultCode = data.readInt();
                    // A zero flag means the sender passed a null Bundle, and no Bundle bytes
                    // follow.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onResult(resultCode, bundle);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements ResultCallback {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int code, Bundle data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(code);
                    if (data != null) {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the receiver, and no reply parcel is
                    // used, so reply is null.
                    remote.transact(TRANSACTION_onResult, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled Parcel is returned even when transact
                    // throws.
                    parcel.recycle();
                }
            }
        }
    }
}
