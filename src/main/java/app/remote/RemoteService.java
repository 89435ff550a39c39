/*
 * Marker interface for remote services that adds no methods to IInterface.
 */
package app.remote;

import android.os.IInterface;

public interface RemoteService extends IInterface {
}
