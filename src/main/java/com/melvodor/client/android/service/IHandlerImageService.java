/*
 * Both sides must write and read the parcels in the same order: the caller writes the interface
 * token, then the path; the service replies with a no-exception marker, an int flag, and the
 * Bitmap only when the flag is 1. One Stub.onTransact branch serves both methods, and only the
 * transaction code decides which one runs.
 */
package com.melvodor.client.android.service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of HandlerImageService: compresses the image at a path into a Bitmap. The Stub
 * runs in the service; asInterface gives callers the Stub itself in the same process, or a Proxy
 * that sends each call across the binder.
 */
public interface IHandlerImageService extends IInterface {

    Bitmap compressBitmap(String srcpath) throws RemoteException;

    Bitmap compressBitmapFeed(String srcpath) throws RemoteException;

    abstract class Stub extends Binder implements IHandlerImageService {
        private static final String DESCRIPTOR = "com.melvodor.client.android.service.IHandlerImageService";
        /**
         * The Proxy sends these codes and the Stub switches on them, so the two sides must agree
         * on them.
         */
        static final int TRANSACTION_compressBitmap = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_compressBitmapFeed = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHandlerImageService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder was attached in this process; a binder from another
            // process falls through to a new Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IHandlerImageService) {
                return (IHandlerImageService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The framework's own descriptor query is answered without reading data.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_compressBitmap:
                case TRANSACTION_compressBitmapFeed:
                    // Reads the token that Proxy.call wrote first, and rejects a call whose token
                    // differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String srcpath = data.readString();
                    Bitmap result = code == TRANSACTION_compressBitmap ? compressBitmap(srcpath) : compressBitmapFeed(srcpath);
                    // Written before the flag, so the Proxy's readException finds no error and its
                    // readInt gets the flag.
                    reply.writeNoException();
                    if (result != null) {
                        // Flag 1 means a Bitmap follows; a null result sends 0, which the Proxy
                        // turns back into null.
                        reply.writeInt(1);
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHandlerImageService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bitmap compressBitmap(String srcpath) throws RemoteException {
                return call(TRANSACTION_compressBitmap, srcpath);
            }

            @Override
            public Bitmap compressBitmapFeed(String srcpath) throws RemoteException {
                return call(TRANSACTION_compressBitmapFeed, srcpath);
            }

            private Bitmap call(int code, String srcpath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because enforceInterface on the Stub side reads it
                    // first.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(srcpath);
                    // Flags 0 make this a two-way call, so the reply parcel is filled before
                    // transact returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply, before any
                    // bitmap data is read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels from obtain go back to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
