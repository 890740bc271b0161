/*
 * Turns an IBinder into an McsSdkService. A null binder gives null. A binder whose local interface
 * for the descriptor is an McsSdkService is returned as that local object. Any other binder is
 * wrapped in McsServiceProxy.
 */
package app.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class McsServiceStub extends Binder implements McsSdkService {

  public static McsSdkService asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface iin = binder.queryLocalInterface("com.mcs.aidl.IMcsSdkService");
    if (iin != null && iin instanceof McsSdkService) {
      return (McsSdkService) iin;
    }
    return new McsServiceProxy(binder);
  }

}
