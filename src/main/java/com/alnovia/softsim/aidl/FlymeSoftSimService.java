/*
 * Defines the binder contract for the soft-SIM service in two halves. Stub unpacks incoming
 * transactions and calls the implementation. Proxy packs the arguments of a call and sends them to
 * a remote binder. Each method has its own transaction code, counted up from
 * FIRST_CALL_TRANSACTION, and each returns an int status. The two key methods also send the
 * caller's byte buffer, which the service fills and the reply copies back into that same array.
 * For every method, the order in which Proxy writes arguments must match the order in which
 * onTransact reads them.
 */
package com.alnovia.softsim.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The app's copy of the soft-SIM service contract (the service is bound by
 * FlymeSoftSimServiceImpl): profiles are added, found, enabled on a slot, disabled and deleted,
 * and the service hands out its RSA public keys. Written in the form the AIDL compiler gives.
 */
public interface FlymeSoftSimService extends IInterface {

    /**
     * Seventeen values travel in this order. The three PLMN lists go as string lists, isPilot as
     * an int 1 or 0, and expirationTime as a long.
     */
    int addProfile(String imsi, String ki, String opc, String iccid, String acc, String spn, String apn,
            int rat, String hplmn, List<String> ehplmnList, String rplmn, List<String> oplmnList,
            List<String> fplmnList, int simType, int securityMode, boolean isPilot, long expirationTime)
            throws RemoteException;

    int deleteProfile(String imsi) throws RemoteException;

    int findProfile(String imsi) throws RemoteException;

    /**
     * The slot is written before the imsi, and onTransact reads them in that same order.
     */
    int enableProfile(int slot, String imsi) throws RemoteException;

    int disableProfile(int slot) throws RemoteException;

    /** Writes the key into keyBuffer and returns its length, or a negative error. */
    int getPublicKey(int simType, byte[] keyBuffer) throws RemoteException;

    int getEncryptPublicKey(int simType, byte[] keyBuffer) throws RemoteException;

    /**
     * An implementation extends Stub. attachInterface records it under DESCRIPTOR, so that
     * asInterface can return the object itself within the same process.
     */
    abstract class Stub extends Binder implements FlymeSoftSimService {
        /**
         * The token is written at the head of every call and checked by enforceInterface. Both
         * ends must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.alnovia.softsim.aidl.FlymeSoftSimService";
        /**
         * The seven codes are consecutive, with addProfile lowest and getEncryptPublicKey highest.
         * The range check in onTransact relies on this, so a new method must extend that range.
         */
        static final int TRANSACTION_addProfile = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_deleteProfile = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_findProfile = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_enableProfile = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_disableProfile = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getPublicKey = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getEncryptPublicKey = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, and the local object when the binder lives in this
         * process, in which case no parceling happens. Any other binder is wrapped in a Proxy.
         */
        public static FlymeSoftSimService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof FlymeSoftSimService) {
                return (FlymeSoftSimService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without reading any arguments.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the seven are left to Binder's own handling.
            if (code < TRANSACTION_addProfile || code > TRANSACTION_getEncryptPublicKey) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token differs from DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            int ret;
            byte[] key = null;
            switch (code) {
                case TRANSACTION_addProfile:
                    // Reads the arguments in exactly the order Proxy.addProfile writes them.
                    // Reordering either side shifts every later value.
                    ret = addProfile(data.readString(), data.readString(), data.readString(), data.readString(),
                            data.readString(), data.readString(), data.readString(), data.readInt(),
                            data.readString(), data.createStringArrayList(), data.readString(),
                            data.createStringArrayList(), data.createStringArrayList(), data.readInt(),
                            data.readInt(), data.readInt() != 0, data.readLong());
                    break;
                case TRANSACTION_deleteProfile:
                    ret = deleteProfile(data.readString());
                    break;
                case TRANSACTION_findProfile:
                    ret = findProfile(data.readString());
                    break;
                case TRANSACTION_enableProfile:
                    ret = enableProfile(data.readInt(), data.readString());
                    break;
                case TRANSACTION_disableProfile:
                    ret = disableProfile(data.readInt());
                    break;
                // Only the two key codes reach this branch, because the range check has already
                // narrowed the code to the seven known values. createByteArray gives null when the
                // caller sent a null buffer.
                default:
                    int simType = data.readInt();
                    key = data.createByteArray();
                    ret = code == TRANSACTION_getPublicKey ? getPublicKey(simType, key)
                            : getEncryptPublicKey(simType, key);
                    break;
            }
            // The reply layout is the no-exception marker, the status, and then the key array for
            // key calls only. Proxy.call reads the reply in the same order.
            reply.writeNoException();
            reply.writeInt(ret);
            // key is null for the five profile calls, and also when the caller sent no buffer. In
            // both cases the caller's keyBuffer is null as well, so neither side touches an array.
            if (key != null) {
                reply.writeByteArray(key);
            }
            return true;
        }

        private static class Proxy implements FlymeSoftSimService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Lets call share the parcel handling while each method supplies only its own
             * arguments.
             */
            private interface Writer {
                void write(Parcel data);
            }

            /**
             * Writes the token, then the arguments, then makes a synchronous transaction, since
             * flags are 0. readException rethrows a failure reported by the service, and the
             * status is read after it. readByteArray throws a RuntimeException if the returned
             * array length differs from keyBuffer.length.
             */
            private int call(int code, Writer writer, byte[] keyBuffer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writer.write(data);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    int ret = reply.readInt();
                    if (keyBuffer != null) {
                        reply.readByteArray(keyBuffer);
                    }
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int addProfile(final String imsi, final String ki, final String opc, final String iccid,
                    final String acc, final String spn, final String apn, final int rat, final String hplmn,
                    final List<String> ehplmnList, final String rplmn, final List<String> oplmnList,
                    final List<String> fplmnList, final int simType, final int securityMode,
                    final boolean isPilot, final long expirationTime) throws RemoteException {
                // This write order is the read order in onTransact.
                return call(TRANSACTION_addProfile, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeString(imsi);
                        data.writeString(ki);
                        data.writeString(opc);
                        data.writeString(iccid);
                        data.writeString(acc);
                        data.writeString(spn);
                        data.writeString(apn);
                        data.writeInt(rat);
                        data.writeString(hplmn);
                        data.writeStringList(ehplmnList);
                        data.writeString(rplmn);
                        data.writeStringList(oplmnList);
                        data.writeStringList(fplmnList);
                        data.writeInt(simType);
                        data.writeInt(securityMode);
                        data.writeInt(isPilot ? 1 : 0);
                        data.writeLong(expirationTime);
                    }
                }, null);
            }

            @Override
            public int deleteProfile(final String imsi) throws RemoteException {
                return call(TRANSACTION_deleteProfile, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeString(imsi);
                    }
                }, null);
            }

            @Override
            public int findProfile(final String imsi) throws RemoteException {
                return call(TRANSACTION_findProfile, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeString(imsi);
                    }
                }, null);
            }

            @Override
            public int enableProfile(final int slot, final String imsi) throws RemoteException {
                return call(TRANSACTION_enableProfile, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(slot);
                        data.writeString(imsi);
                    }
                }, null);
            }

            @Override
            public int disableProfile(final int slot) throws RemoteException {
                return call(TRANSACTION_disableProfile, new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(slot);
                    }
                }, null);
            }

            @Override
            public int getPublicKey(int simType, byte[] keyBuffer) throws RemoteException {
                // The same keyBuffer is sent with the request and receives the key from the reply.
                return call(TRANSACTION_getPublicKey, keyWriter(simType, keyBuffer), keyBuffer);
            }

            @Override
            public int getEncryptPublicKey(int simType, byte[] keyBuffer) throws RemoteException {
                return call(TRANSACTION_getEncryptPublicKey, keyWriter(simType, keyBuffer), keyBuffer);
            }

            private static Writer keyWriter(final int simType, final byte[] keyBuffer) {
                return new Writer() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(simType);
                        data.writeByteArray(keyBuffer);
                    }
                };
            }
        }
    }
}
