package app.service.aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for the remote SDK service.
 */
public interface McsSdkService extends IInterface {

    /**
     * A cross-process call that throws RemoteException when the remote side fails.
     */
    void dispatchEvent(Bundle event) throws RemoteException;
}
