package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A stream of bytes read through a binder, so that large data need not fit in one Parcel.
 */
public interface IByteStream extends IInterface {

    /**
     * Fills buffer from the start.
     *
     * @return the number of bytes read, or -1 at the end of the stream
     */
    int read(byte[] buffer) throws RemoteException;

    /** The serving side; asInterface gives the reading side of a binder. */
    abstract class Stub extends Binder implements IByteStream {

        private static final String DESCRIPTOR = "unnamed.IByteStream";
        static final int TRANSACTION_READ = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local Stub itself in the same process, else a proxy that transacts. */
        public static IByteStream asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IByteStream) {
                return (IByteStream) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_READ) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            byte[] buffer = new byte[data.readInt()];
            int count = read(buffer);
            reply.writeNoException();
            reply.writeInt(count);
            reply.writeByteArray(buffer);
            return true;
        }

        private static final class Proxy implements IByteStream {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int read(byte[] buffer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(buffer.length);
                    remote.transact(TRANSACTION_READ, data, reply, 0);
                    reply.readException();
                    int count = reply.readInt();
                    reply.readByteArray(buffer);
                    return count;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
