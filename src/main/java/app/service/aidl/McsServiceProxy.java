/*
 * Forwards dispatchEvent across processes. It writes the Bundle into a Parcel behind a presence
 * flag and sends it under the first call transaction code through the wrapped binder. It then
 * waits for the reply and rethrows any exception the remote side wrote there.
 */
package app.service.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller's side of a McsSdkService in another process: each call is written to a Parcel under
 * the interface descriptor and sent through the remote binder.
 */
class McsServiceProxy implements McsSdkService {
  private final IBinder remote;

  McsServiceProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  @Override
  public void dispatchEvent(Bundle event) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.mcs.aidl.IMcsSdkService");
      if (event != null) {
        // The 1 or 0 lets the receiving side tell a null Bundle apart before reading one.
        data.writeInt(1);
        event.writeToParcel(data, 0);
      } else {
        data.writeInt(0);
      }
      remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
}
