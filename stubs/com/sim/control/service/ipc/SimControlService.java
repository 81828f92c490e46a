/*
 * Stand-in for the contract of an outside SIM control service (outside code, a device service):
 * each call answers a JSON text. Written in the form the AIDL compiler gives, with Stub and Proxy,
 * so that a service on this machine can be bound through it.
 */
package com.sim.control.service.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SimControlService extends IInterface {

    String getStatus(String imsi) throws RemoteException;

    String getConfig(String imsi, int slot) throws RemoteException;

    String getInfo(String imsi) throws RemoteException;

    String getState() throws RemoteException;

    abstract class Stub extends Binder implements SimControlService {
        private static final String DESCRIPTOR = "com.sim.control.service.ipc.SimControlService";
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getConfig = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SimControlService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SimControlService) {
                return (SimControlService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            String ret;
            switch (code) {
                case TRANSACTION_getStatus:
                    data.enforceInterface(DESCRIPTOR);
                    ret = getStatus(data.readString());
                    break;
                case TRANSACTION_getConfig:
                    data.enforceInterface(DESCRIPTOR);
                    String imsi = data.readString();
                    ret = getConfig(imsi, data.readInt());
                    break;
                case TRANSACTION_getInfo:
                    data.enforceInterface(DESCRIPTOR);
                    ret = getInfo(data.readString());
                    break;
                case TRANSACTION_getState:
                    data.enforceInterface(DESCRIPTOR);
                    ret = getState();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeString(ret);
            return true;
        }

        private static class Proxy implements SimControlService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private String call(int code, String imsi, Integer slot) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code != TRANSACTION_getState) {
                        data.writeString(imsi);
                    }
                    if (slot != null) {
                        data.writeInt(slot);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getStatus(String imsi) throws RemoteException {
                return call(TRANSACTION_getStatus, imsi, null);
            }

            @Override
            public String getConfig(String imsi, int slot) throws RemoteException {
                return call(TRANSACTION_getConfig, imsi, slot);
            }

            @Override
            public String getInfo(String imsi) throws RemoteException {
                return call(TRANSACTION_getInfo, imsi, null);
            }

            @Override
            public String getState() throws RemoteException {
                return call(TRANSACTION_getState, null, null);
            }
        }
    }
}
