/*
 * Defines a binder IPC contract for a service registry, in which named services are published as
 * binders, removed, looked up synchronously or asynchronously, and watched by listeners. Stub runs
 * on the hub side. Its onTransact unpacks each call by transaction code and dispatches to the
 * abstract methods. Proxy runs on the client side and packs the same arguments in the same order
 * into a Parcel before sending it through the remote binder. Calls that return data use a two-way
 * transaction with a reply parcel, while all callback-based calls are one-way. Default is a
 * do-nothing implementation.
 */
package com.galrenex.common.service_manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galrenex.common.model.IGetServiceCallback;
import com.galrenex.common.model.IOnceServiceRegistryListener;
import com.galrenex.common.model.IServiceRegistryListener;

public interface IServiceHub extends IInterface
{
    /**
     * Every proxy call writes this token first and the stub checks it, so both processes must be
     * built with the same string.
     */
    String DESCRIPTOR = "com.galrenex.common.service_manager.IServiceHub";

    abstract class Stub extends Binder implements IServiceHub
    {
        // binder 接口地址转化为远程代理对象
        public static IServiceHub asInterface(IBinder obj)
        {
            // A null binder yields a null interface rather than a Proxy that wraps nothing.
            if(obj == null)
                return null;

            // The constructor attaches the Stub under DESCRIPTOR, so in the hub's own process this
            // lookup returns the Stub itself and calls skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IServiceHub)
                return ((IServiceHub) iin);// 本地对象

            return new Proxy(obj);// 代理
        }

        public Stub()
        {
            // This registration is what lets asInterface find the local object instead of building
            // a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Only user call codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION lie outside this range and are sent without one.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code)
            {
                // 首选的接口描述符字符串
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);

                    return true;
                }
                case TRANSACTION_registerService: {
                    // Reads must follow the proxy's write order exactly: name string first, then
                    // the service binder.
                    String serviceName = data.readString();
                    IBinder binder = data.readStrongBinder(); // 服务
                    registerService(serviceName, binder);
                    // The no-exception marker lets the proxy's readException return normally; it
                    // must precede any result payload.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterService: {
                    String serviceName = data.readString();
                    unregisterService(serviceName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getService: {
                    String serviceName = data.readString();

                    IBinder service = this.getService(serviceName);
                    reply.writeNoException();
                    // Written after the exception marker, matching the proxy, which calls
                    // readException before readStrongBinder.
                    reply.writeStrongBinder(service);

                    return true;
                }
                case TRANSACTION_getServiceAsync: {
                    String serviceName = data.readString();
                    long timeout = data.readLong();
                    // The raw binder is wrapped so the implementation can call the client back
                    // later, possibly from another thread.
                    IGetServiceCallback callback = IGetServiceCallback.Stub.asInterface(data.readStrongBinder());

                    // Because the call is one-way the proxy passes no reply parcel, so nothing is
                    // written back here; results can only come through the callback.
                    this.getServiceAsync(serviceName, timeout, callback);

                    return true;
                }
                case TRANSACTION_registerServiceRegistryListener: {
                    String serviceName = data.readString();
                    // Same layout as the proxy wrote: name string followed by the listener's
                    // binder.
                    IServiceRegistryListener listener = IServiceRegistryListener.Stub.asInterface(data.readStrongBinder());

                    this.registerServiceRegistryListener(serviceName, listener);

                    return true;
                }
                case TRANSACTION_unregisterServiceRegistryListener: {
                    String serviceName = data.readString();
                    IServiceRegistryListener listener = IServiceRegistryListener.Stub.asInterface(data.readStrongBinder());

                    this.unregisterServiceRegistryListener(serviceName, listener);

                    return true;
                }
                case TRANSACTION_registerOnceServiceRegistryListener: {
                    String serviceName = data.readString();
                    IOnceServiceRegistryListener listener = IOnceServiceRegistryListener.Stub.asInterface(data.readStrongBinder());

                    this.registerOnceServiceRegistryListener(serviceName, listener);

                    return true;
                }
            }

            // Codes not handled above go to Binder's base handling, which covers the system
            // transactions.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServiceHub {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this, so the caller can pass the real hub binder
                // on to others.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }



            @Override
            public void registerService(String serviceName, IBinder binder) throws RemoteException {
                // Parcels come from a pool and must be recycled; the finally block returns both
                // even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeStrongBinder(binder);

                    // 匿名的 Binder 对象在本地是系统将在调用 fun 函数参数为 binder 时，
                    // 将匿名的 Binder 对象打包并把对应的 Bn 传递给远端，使得远端也拥有对应的远程接口。

                    mRemote.transact(TRANSACTION_registerService, data, reply, 0);
                    // Rethrows any exception the hub recorded in the reply, so hub-side failures
                    // surface to the caller here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterService(String serviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    mRemote.transact(TRANSACTION_unregisterService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getService(String serviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Stays null if transact or readException throws, though the exception then
                // propagates rather than returning null.
                IBinder binder = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    mRemote.transact(TRANSACTION_getService, data, reply, 0);
                    reply.readException();

                    // 读取远端传递回来的 Bp 并将 Bp 写入 binder
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return binder;
            }

            @Override
            public void getServiceAsync(String name, long timeout, IGetServiceCallback callback) throws RemoteException {
                // A one-way call needs no reply parcel, so only the data parcel is obtained and
                // recycled.
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeLong(timeout);
                    data.writeStrongInterface(callback);

                    // FLAG_ONEWAY returns as soon as the data is queued, so the hub's exceptions
                    // never reach this caller.
                    mRemote.transact(TRANSACTION_getServiceAsync, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void registerServiceRegistryListener(String serviceName, IServiceRegistryListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeStrongInterface(listener);

                    // One-way like getServiceAsync: the caller does not learn whether registration
                    // succeeded.
                    mRemote.transact(TRANSACTION_registerServiceRegistryListener, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void unregisterServiceRegistryListener(String serviceName,
                                                          IServiceRegistryListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeStrongInterface(listener);

                    mRemote.transact(TRANSACTION_unregisterServiceRegistryListener, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void registerOnceServiceRegistryListener(String serviceName,
                                                            IOnceServiceRegistryListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeStrongInterface(listener);

                    // The stub wraps this binder as a once listener, so the hub can tell it apart
                    // from an ordinary listener by the transaction code alone.
                    mRemote.transact(TRANSACTION_registerOnceServiceRegistryListener, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Both sides dispatch on these numbers; the first equals Binder's FIRST_CALL_TRANSACTION
         * (1), and changing any value breaks peers built with the old numbering.
         */
        static final int TRANSACTION_registerService = 1;
        static final int TRANSACTION_unregisterService = 2;
        static final int TRANSACTION_getService = 3;
        static final int TRANSACTION_getServiceAsync = 4;
        static final int TRANSACTION_registerServiceRegistryListener = 5;
        static final int TRANSACTION_unregisterServiceRegistryListener = 6;
        static final int TRANSACTION_registerOnceServiceRegistryListener = 7;
    }

    /**
     * Synchronous lookup; the proxy blocks on a two-way transaction until the hub replies.
     */
    IBinder getService(String serviceName) throws RemoteException;

    void registerService(String serviceName, IBinder binder) throws RemoteException;

    void unregisterService(String serviceName) throws RemoteException;

    void getServiceAsync(String name, long timeout, IGetServiceCallback callback) throws RemoteException;

    void registerServiceRegistryListener(String serviceName, IServiceRegistryListener listener)
            throws RemoteException;

    void unregisterServiceRegistryListener(String serviceName, IServiceRegistryListener listener)
            throws RemoteException;

    void registerOnceServiceRegistryListener(String serviceName,
                                             IOnceServiceRegistryListener listener) throws RemoteException;

    class Default implements IServiceHub
    {
        @Override
        public void registerService(String serviceName, IBinder binder) throws RemoteException {

        }

        @Override
        public void unregisterService(String serviceName) throws RemoteException {

        }

        @Override
        public IBinder getService(String serviceName) throws RemoteException {
            return null;
        }

        @Override
        public void getServiceAsync(String name, long timeout, IGetServiceCallback callback) throws RemoteException {

        }

        @Override
        public void registerServiceRegistryListener(String serviceName, IServiceRegistryListener listener) throws RemoteException {

        }

        @Override
        public void unregisterServiceRegistryListener(String serviceName, IServiceRegistryListener listener) throws RemoteException {

        }

        @Override
        public void registerOnceServiceRegistryListener(String serviceName, IOnceServiceRegistryListener listener) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // Has no binder of its own, so it cannot be sent across processes.
            return null;
        }
    }
}
