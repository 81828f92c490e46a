/*
 * Defines the Binder IPC contract for an OCR service that reads images by file path, singly or as
 * a list. Callers get an implementation from asInterface: a same-process Stub is returned
 * directly, and any other binder is wrapped in a Proxy. Proxy writes the interface token and
 * arguments into a Parcel, sends it with a transaction code and reads back the reply.
 * Stub.onTransact reads the same fields in the same order and calls the subclass's methods. Both
 * sides must agree on the field order, the codes and the descriptor.
 */
package meizu.picker.ocr.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import meizu.picker.ocr.OCRResult;

public interface IOCRRemoteService extends IInterface {

    /**
     * Over IPC a null result comes back as a 0 flag, and Proxy then returns null.
     */
    OCRResult recognizeByPath(String imagePath, boolean version) throws RemoteException;

    List<OCRResult> recognizeByPathList(List<String> pathList, boolean version) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IOCRRemoteService {
        /**
         * Each request carries this token, and the receiving side checks it with enforceInterface,
         * so both ends must use the identical string.
         */
        private static final String DESCRIPTOR = "meizu.picker.ocr.service.IOCRRemoteService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an meizu.picker.ocr.service.IOCRRemoteService interface,
         * generating a proxy if needed.
         */
        public static IOCRRemoteService asInterface(IBinder obj) {
            if ((obj == null))
                return null;

            // This is non-null only for a local object that attached this descriptor, as the
            // constructor does. Same-process callers therefore skip marshalling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (((iin != null) && (iin instanceof IOCRRemoteService)))
                return ((IOCRRemoteService) iin);

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION. The list call is +0 and the single call is +1,
         * which is not declaration order. Renumbering either one breaks peers built against the
         * current values.
         */
        static final int TRANSACTION_recognizeByPathList = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_recognizeByPath = (IBinder.FIRST_CALL_TRANSACTION + 1);
        
        @Override
        public boolean onTransact(int _cmd, Parcel _data, Parcel _reply, int _flags) throws RemoteException {
            switch (_cmd) {
                case INTERFACE_TRANSACTION: {
                    _reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_recognizeByPathList: {
                    _data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0 = _data.createStringArrayList();
                    // The boolean travels as an int, and any nonzero value means true, matching
                    // the 1 or 0 that Proxy writes.
                    boolean _arg1 = (_data.readInt() != 0);
                    List<OCRResult> _result = this.recognizeByPathList(_arg0, _arg1);
                    _reply.writeNoException();
                    // The reply's exception header comes before the list, because Proxy calls
                    // readException before createTypedArrayList.
                    _reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_recognizeByPath: {
                    _data.enforceInterface(DESCRIPTOR);
                    String _arg0 = _data.readString();
                    boolean _arg1 = (_data.readInt() != 0);
                    OCRResult _result = this.recognizeByPath(_arg0, _arg1);
                    _reply.writeNoException();
                    // A presence flag precedes the parcelable. For example, 1 followed by the
                    // object's fields, or just 0 for null, which Proxy decodes at its readInt
                    // check.
                    if ((_result != null)) {
                        _reply.writeInt(1);
                        _result.writeToParcel(_reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        _reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(_cmd, _data, _reply, _flags);
        }

        private static class Proxy implements IOCRRemoteService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public List<OCRResult> recognizeByPathList(List<String> pathList, boolean version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<OCRResult> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(pathList);
                    _data.writeInt(((version) ? (1) : (0)));
                    // Flag 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_recognizeByPathList, _data, _reply, 0);
                    // This rethrows any exception the remote side wrote, before any result bytes
                    // are read.
                    _reply.readException();
                    _result = _reply.createTypedArrayList(OCRResult.CREATOR);
                } finally {
                    // The parcels go back to the pool even if transact throws. The result objects
                    // are built before this point, so they no longer depend on the parcel.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public OCRResult recognizeByPath(String imagePath, boolean version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                OCRResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(imagePath);
                    _data.writeInt(((version) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_recognizeByPath, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = OCRResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
