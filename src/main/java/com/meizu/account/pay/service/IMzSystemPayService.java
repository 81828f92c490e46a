/*
 * Defines the Binder IPC contract for the system pay call, a single pay method taking a Bundle and
 * a response callback. PayServiceStub is the receiving side: it unpacks incoming transactions and
 * dispatches them to an abstract pay. Its private proxy is the calling side and packs the same
 * arguments into a Parcel. Both sides must handle the interface token, the null flag, the Bundle
 * and the callback binder in the same order, so changing one side requires the matching change on
 * the other.
 */
package com.meizu.account.pay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMzSystemPayService extends IInterface {

    void pay(Bundle orderInfo, IMzSystemPayResponse callBack) throws RemoteException;

    abstract class PayServiceStub extends Binder implements IMzSystemPayService {

        private static final String DESCRIPTOR = "com.meizu.account.pay.service.IMzSystemPayService";
        private static final int TRANSACTION_pay = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Cast an IBinder object into an com.meizu.account.pay.service.IMzSystemPayService interface,
         * generating a proxy if needed.
         */
        public static IMzSystemPayService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so it is returned
            // directly instead of being wrapped in a marshalling proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IMzSystemPayService) {
                return ((IMzSystemPayService)iInterface);
            }
            return new MzSystemPayServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_pay:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle orderInfo;
                    // The leading int is the proxy's null flag, and 0 means no Bundle follows.
                    if(data.readInt() != 0) {
                        orderInfo = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        orderInfo = null;
                    }
                    IMzSystemPayResponse callBack = IMzSystemPayResponse.PayResponseStub.asInterface(data.readStrongBinder());
                    pay(orderInfo, callBack);
                    // Writing no exception marks success, so the caller's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class MzSystemPayServiceProxy implements IMzSystemPayService {

            private IBinder mRemote;

            MzSystemPayServiceProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void pay(Bundle orderInfo, IMzSystemPayResponse callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(orderInfo != null) {
                        data.writeInt(1);
                        orderInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes this a two-way call that blocks until the service replies.
                    mRemote.transact(TRANSACTION_pay, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcel.obtain draws from a shared pool, so both parcels are recycled even
                    // when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
