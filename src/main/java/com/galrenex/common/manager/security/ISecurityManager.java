/*
 * Defines a cross-process Binder contract for reading and changing an integer security type,
 * looking up a mode name and an enabled flag for a given type, and subscribing to type changes. A
 * caller turns an IBinder into this interface with Stub.asInterface, which returns the local Stub
 * when the service lives in the same process and a Proxy otherwise. The Proxy writes the interface
 * token and the arguments into a Parcel under a fixed transaction code. Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the concrete implementation, and writes a
 * status header followed by the result. Default returns false, zero or null from every call.
 */
package com.galrenex.common.manager.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galrenex.common.model.ISecurityTypeChangedListener;
import com.galrenex.common.model.ISubscribeCallback;

public interface ISecurityManager extends IInterface {
    /**
     * Written at the head of every request and checked by the stub with enforceInterface, so both
     * ends must use the identical string; the Stub also registers itself under this key for local
     * lookup.
     */
    String DESCRIPTOR = "com.galrenex.common.manager.security.ISecurityManager";

    boolean changeSecurityType(int securityType) throws RemoteException;

    String getSecurityModeName(int securityType) throws RemoteException;

    int getSecurityType() throws RemoteException;

    boolean isSecurityTypeEnabled(int securityType) throws RemoteException;

    /**
     * The listener travels as a strong binder so the service can call back into the caller's
     * process, and the returned ISubscribeCallback also comes back as a binder handle from the
     * service.
     */
    ISubscribeCallback registerSecurityTypeChangedListener(ISecurityTypeChangedListener listener) throws RemoteException;

    public static abstract class Stub extends Binder implements ISecurityManager {
        /**
         * Proxy and stub share these codes to pick the method on the wire, so both ends must agree
         * on every number. All five fall between FIRST_CALL_TRANSACTION and LAST_CALL_TRANSACTION,
         * so every request to them has its token checked.
         */
        static final int TRANSACTION_changeSecurityType = 4;
        static final int TRANSACTION_getSecurityModeName = 2;
        static final int TRANSACTION_getSecurityType = 1;
        static final int TRANSACTION_isSecurityTypeEnabled = 3;
        static final int TRANSACTION_registerSecurityTypeChangedListener = 5;

        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface on this binder return this
            // object, which is what lets asInterface skip the Proxy for in-process callers.
            attachInterface(this, ISecurityManager.DESCRIPTOR);
        }

        public static ISecurityManager asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(ISecurityManager.DESCRIPTOR);
            // A non-null local object means the service is in this process, so it is returned
            // directly and calls become plain method calls with no parceling. A null lookup,
            // meaning a remote binder, or an object of another type is wrapped in a Proxy.
            if (localInterface == null || !(localInterface instanceof ISecurityManager)) {
                return new Proxy(obj);
            }
            return (ISecurityManager) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // enforceInterface reads the token and throws SecurityException on a mismatch; it
                // also moves the read position past the token before any argument is read.
                data.enforceInterface(ISecurityManager.DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION: answer with the interface descriptor
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(ISecurityManager.DESCRIPTOR);
                return true;
            }
            // For example, a getSecurityType request carries nothing after the token, and the
            // reply holds the no-exception header and then the int.
            if (code == TRANSACTION_getSecurityType) {
                int securityType = getSecurityType();
                reply.writeNoException();
                reply.writeInt(securityType);
            } else if (code == TRANSACTION_getSecurityModeName) {
                // Reads the single int that the Proxy wrote after the token.
                String securityModeName = getSecurityModeName(data.readInt());
                reply.writeNoException();
                reply.writeString(securityModeName);
            } else if (code == TRANSACTION_isSecurityTypeEnabled) {
                boolean isSecurityTypeEnabled = isSecurityTypeEnabled(data.readInt());
                reply.writeNoException();
                // Booleans go over the wire as ints: 1 for true, 0 for false.
                reply.writeInt(isSecurityTypeEnabled ? 1 : 0);
            } else if (code == TRANSACTION_changeSecurityType) {
                boolean changeSecurityType = changeSecurityType(data.readInt());
                reply.writeNoException();
                reply.writeInt(changeSecurityType ? 1 : 0);
            } else if (code != TRANSACTION_registerSecurityTypeChangedListener) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // asInterface on the incoming binder turns a listener from another process into a
                // proxy that the service can call.
                ISubscribeCallback registerSecurityTypeChangedListener = registerSecurityTypeChangedListener(ISecurityTypeChangedListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeStrongInterface(registerSecurityTypeChangedListener);
            }
            return true;
        }

        private static class Proxy implements ISecurityManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ISecurityManager.DESCRIPTOR;
            }

            public int getSecurityType() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Both parcels come from the pool and are recycled in finally even if transact
                    // or readException throws; the token is written first because the stub reads
                    // it before anything else.
                    data.writeInterfaceToken(ISecurityManager.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getSecurityType, data, reply, 0);
                    // Throws here in the caller if the service wrote an exception instead of the
                    // no-exception header; the value is read only after that check.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getSecurityModeName(int securityType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecurityManager.DESCRIPTOR);
                    // The argument follows the token, matching the single readInt on the stub
                    // side.
                    data.writeInt(securityType);
                    this.mRemote.transact(TRANSACTION_getSecurityModeName, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isSecurityTypeEnabled(int securityType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(ISecurityManager.DESCRIPTOR);
                    data.writeInt(securityType);
                    this.mRemote.transact(TRANSACTION_isSecurityTypeEnabled, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, so a reply of 1 gives true and 0 gives
                    // false.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean changeSecurityType(int securityType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(ISecurityManager.DESCRIPTOR);
                    data.writeInt(securityType);
                    this.mRemote.transact(TRANSACTION_changeSecurityType, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ISubscribeCallback registerSecurityTypeChangedListener(ISecurityTypeChangedListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecurityManager.DESCRIPTOR);
                    data.writeStrongInterface(listener);
                    this.mRemote.transact(TRANSACTION_registerSecurityTypeChangedListener, data, reply, 0);
                    reply.readException();
                    // The returned binder is wrapped through asInterface, so a null binder from
                    // the service yields null here.
                    return ISubscribeCallback.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Does nothing, never performs a transaction, and returns false, null or zero from every
     * method and null from asBinder, so it can stand in where no service is bound.
     */
    public static class Default implements ISecurityManager {
        public IBinder asBinder() {
            return null;
        }

        public boolean changeSecurityType(int securityType) throws RemoteException {
            return false;
        }

        public String getSecurityModeName(int securityType) throws RemoteException {
            return null;
        }

        public int getSecurityType() throws RemoteException {
            return 0;
        }

        public boolean isSecurityTypeEnabled(int securityType) throws RemoteException {
            return false;
        }

        public ISubscribeCallback registerSecurityTypeChangedListener(ISecurityTypeChangedListener listener) throws RemoteException {
            return null;
        }
    }
}
