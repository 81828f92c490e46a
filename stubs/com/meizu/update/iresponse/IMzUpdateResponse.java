package com.meizu.update.iresponse;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the self-update service's callback contract (an AIDL interface): the results of a
 * download and of an install.
 */
public interface IMzUpdateResponse extends IInterface {

    void onDownloadResult(int code, Bundle data) throws RemoteException;

    void onInstallResult(int code, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements IMzUpdateResponse {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
