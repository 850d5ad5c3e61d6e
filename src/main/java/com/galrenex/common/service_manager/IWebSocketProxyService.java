/*
 * Declares a binder IPC contract with two one-way calls: registering a connection-status listener
 * and reporting a device message whose outcome returns through a promise callback. Stub checks the
 * interface token, unpacks arguments in proxy write order and dispatches to the abstract methods.
 * Proxy packs the arguments into a Parcel and fires a FLAG_ONEWAY transaction with no reply
 * parcel, so no result or remote exception reaches the caller directly. Default does nothing.
 */
package com.galrenex.common.service_manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galrenex.common.model.IConnectStatusListener;
import com.galrenex.common.model.IPromiseCallback;

public interface IWebSocketProxyService extends IInterface
{
    String DESCRIPTOR = "com.galrenex.common.service_manager.IWebSocketProxyService";

    abstract class Stub extends Binder implements IWebSocketProxyService
    {
        // binder 接口地址转化为远程代理对象
        public static IWebSocketProxyService asInterface(IBinder obj)
        {
            if(obj == null)
                return null;

            // Returns the Stub itself when the binder lives in this process; otherwise a Proxy
            // wraps it.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IWebSocketProxyService)
                return (IWebSocketProxyService) iin;// 本地对象

            return new Proxy(obj);// 代理
        }

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // System codes such as INTERFACE_TRANSACTION are outside this range and carry no token
            // to check.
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
                case TRANSACTION_registerConnectStatusListener: {
                    // The listener arrives as a raw binder and is wrapped so the implementation
                    // can call it back across processes.
                    IConnectStatusListener connectStatusListener = IConnectStatusListener.Stub.asInterface(data.readStrongBinder());

                    this.registerConnectStatusListener(connectStatusListener);
                    return true;
                }
                case TRANSACTION_reportDeviceMessage: {
                    // Field order must match the proxy: device id, action int, params string, then
                    // the promise binder.
                    String deviceId = data.readString();
                    int action = data.readInt();
                    String params = data.readString();

                    IPromiseCallback promise = IPromiseCallback.Stub.asInterface(data.readStrongBinder());

                    // No reply is written because the proxy sends this one-way; the promise is the
                    // only way to return a result.
                    this.reportDeviceMessage(deviceId, action, params, promise);

                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWebSocketProxyService {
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
            public void registerConnectStatusListener(IConnectStatusListener listener) throws RemoteException
            {
                // One-way calls need no reply parcel, so only the data parcel is obtained and
                // later recycled.
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(listener);

                    // 匿名的 Binder 对象在本地是系统将在调用 fun 函数参数为 binder 时，
                    // 将匿名的 Binder 对象打包并把对应的 Bn 传递给远端，使得远端也拥有对应的远程接口。

                    mRemote.transact(TRANSACTION_registerConnectStatusListener, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void reportDeviceMessage(String deviceId, int action, String params, IPromiseCallback promise) throws RemoteException
            {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // 其他参数
                    data.writeString(deviceId);
                    data.writeInt(action);
                    data.writeString(params);

                    data.writeStrongInterface(promise);

                    // Returns once the data is queued; a failure in the service is never reported
                    // through this call.
                    mRemote.transact(TRANSACTION_reportDeviceMessage, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Dispatch keys shared by both sides; the first equals FIRST_CALL_TRANSACTION (1).
         */
        static final int TRANSACTION_registerConnectStatusListener = 1;
        static final int TRANSACTION_reportDeviceMessage = 2;
    }

    void registerConnectStatusListener(IConnectStatusListener listener) throws RemoteException;
    void reportDeviceMessage(String deviceId, int action, String params, IPromiseCallback promise) throws RemoteException;

    /**
     * Do-nothing implementation whose asBinder is null, so it cannot be passed across processes.
     */
    class Default implements IWebSocketProxyService
    {
        @Override
        public void registerConnectStatusListener(IConnectStatusListener listener) throws RemoteException {

        }

        @Override
        public void reportDeviceMessage(String deviceId, int action, String params, IPromiseCallback promise) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
