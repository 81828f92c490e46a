/*
 * Binder contract for the pay service's answer: either a result bundle, or an error code with a
 * message. PayResponseStub receives the calls and dispatches them to the subclass, and
 * PayResponseProxy writes them for a remote stub. BasePayController's Response extends the stub
 * and is handed to the service, which calls back through it. Both sides must agree on DESCRIPTOR,
 * the two transaction codes and the argument order.
 */
package com.meizu.account.pay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMzSystemPayResponse extends IInterface {

    void onResult(Bundle result) throws RemoteException;

    void onError(int errorCode, String errorMessage) throws RemoteException;

    /**
     * Binder stub for the pay service's answer; reading order mirrors the proxy's writing order.
     */
    abstract class PayResponseStub extends Binder implements IMzSystemPayResponse {

        private static final String DESCRIPTOR = "com.meizu.account.pay.service.IMzSystemPayResponse";
        /**
         * onResult and onError take the first two call codes; the sending side must use the same
         * numbers.
         */
        private static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public PayResponseStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null, a stub in this process is returned as itself, and any other binder is
         * wrapped in the proxy.
         */
        public static IMzSystemPayResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IMzSystemPayResponse) {
                return (IMzSystemPayResponse) iInterface;
            }
            return new PayResponseProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    // Throws SecurityException when the token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 1 means a bundle follows and 0 means none, so a null result
                    // arrives as null. This matches the writes in the proxy's onResult.
                    onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    // The int comes before the string, as the proxy's onError writes them.
                    int errorCode = data.readInt();
                    onError(errorCode, data.readString());
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class PayResponseProxy implements IMzSystemPayResponse {

            private IBinder mRemote;

            PayResponseProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag before the bundle, which the stub's onResult branch
                    // reads first.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous: it blocks until the receiving onTransact
                    // returns. readException then rethrows anything that side reported.
                    mRemote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
