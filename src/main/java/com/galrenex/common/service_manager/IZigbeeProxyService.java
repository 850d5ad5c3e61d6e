/*
 * Declares a two-way binder IPC contract for querying sub-device data: one device by id, a map of
 * all devices keyed by string, and default English and Chinese names for an integer uiid. Stub
 * unpacks each call by transaction code, runs the abstract method and writes a no-exception marker
 * followed by the result. Proxy sends the request, calls readException, then decodes the result
 * with the same layout. The _Parcel helpers give a nullable SubDevice one shared encoding for both
 * directions, and the map uses a size prefix where -1 means null.
 */
package com.galrenex.common.service_manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

public interface IZigbeeProxyService extends IInterface
{
    String DESCRIPTOR = "com.galrenex.common.service_manager.IZigbeeProxyService";

    /**
     * Paired helpers for nullable Parcelables: an int flag of 1 or 0 comes first, and the object's
     * fields follow only when the flag is 1.
     */
    class _Parcel
    {
        private static <T> T readTypedObject(
                Parcel parcel, Parcelable.Creator<T> c) {
            // Any nonzero flag counts as present; the creator must read exactly what writeToParcel
            // wrote, or later fields shift.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(
                Parcel parcel, T value, int parcelableFlags) {
            // A null value costs only the 0 flag, so readers must check the flag before calling a
            // creator.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    abstract class Stub extends Binder implements IZigbeeProxyService
    {
        // binder 接口地址转化为远程代理对象
        public static IZigbeeProxyService asInterface(IBinder obj)
        {
            if(obj == null)
                return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IZigbeeProxyService)
                return (IZigbeeProxyService) iin;// 本地对象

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
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // Only user call codes carry the interface token, so system codes are not checked
                // here.
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code)
            {
                // 首选的接口描述符字符串
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);

                    return true;
                }
                case TRANSACTION_getSubDeviceByDeviceId: {
                    String deviceId = data.readString();
                    // The result may be null; writeTypedObject then sends just the 0 flag and the
                    // proxy returns null.
                    SubDevice result = this.getSubDeviceByDeviceId(deviceId);
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells SubDevice this is a method result, as
                    // opposed to an argument.
                    _Parcel.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getZigbeeDeviceMap: {
                    Map<String, SubDevice> result = this.getZigbeeDeviceMap();

                    reply.writeNoException();

                    // 大小 -1 表示 map 为 null
                    if(result == null)
                    {
                        reply.writeInt(-1);
                    }
                    else
                    {
                        // Layout for a two-entry map: 2, key1, flag and device1, key2, flag and
                        // device2; an empty map sends just 0.
                        reply.writeInt(result.size());
                        // Iteration order does not matter because the proxy rebuilds the entries
                        // into a HashMap.
                        result.forEach((k, v) -> {
                            reply.writeString(k);
                            _Parcel.writeTypedObject(reply, v, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        });
                    }

                    return true;
                }
                case TRANSACTION_getZigbeeDefaultEnName: {
                    // The uiid is passed unchanged to the implementation; no range is checked
                    // here.
                    int uiid = data.readInt();
                    String result = this.getZigbeeDefaultEnName(uiid);
                    reply.writeNoException();
                    reply.writeString(result);

                    return true;
                }
                case TRANSACTION_getZigbeeDefaultZhName: {
                    int uiid = data.readInt();
                    String result = this.getZigbeeDefaultZhName(uiid);
                    reply.writeNoException();
                    reply.writeString(result);

                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IZigbeeProxyService {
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
            public SubDevice getSubDeviceByDeviceId(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                SubDevice subDevice = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // 其他参数
                    data.writeString(deviceId);

                    mRemote.transact(TRANSACTION_getSubDeviceByDeviceId, data, reply, 0);
                    reply.readException();

                    // Reads the flag and, if nonzero, builds the SubDevice with its CREATOR from
                    // the same reply parcel.
                    subDevice = _Parcel.readTypedObject(reply, SubDevice.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return subDevice;
            }

            @Override
            public Map<String, SubDevice> getZigbeeDeviceMap() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Map<String, SubDevice> zigbeeDeviceMap = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(TRANSACTION_getZigbeeDeviceMap, data, reply, 0);
                    reply.readException();

                    // 大小为负表示 map 为 null
                    int size = reply.readInt();
                    // Any negative size is taken as null, not only the -1 the stub writes.
                    if(size < 0)
                        zigbeeDeviceMap = null;
                    else
                        zigbeeDeviceMap = new HashMap<>();

                    // A lambda can only capture an effectively final variable, and zigbeeDeviceMap
                    // is assigned on two branches, hence this copy.
                    Map<String, SubDevice> finalZigbeeDeviceMap = zigbeeDeviceMap;
                    // IntStream.range(0, -1) is empty, so when the map is null the lambda never
                    // runs and never touches it.
                    IntStream.range(0, size).forEach(
                            i -> {
                                String s = reply.readString();
                                SubDevice v = _Parcel.readTypedObject(reply, SubDevice.CREATOR);

                                // An entry whose flag was 0 is stored with a null value; a
                                // repeated key would replace the earlier entry.
                                finalZigbeeDeviceMap.put(s, v);
                            }
                    );
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return zigbeeDeviceMap;
            }

            @Override
            public String getZigbeeDefaultEnName(int uiid) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // 其他参数
                    data.writeInt(uiid);

                    mRemote.transact(TRANSACTION_getZigbeeDefaultEnName, data, reply, 0);
                    reply.readException();

                    // A null string from the service comes back as null here.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getZigbeeDefaultZhName(int uiid) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // 其他参数
                    data.writeInt(uiid);

                    mRemote.transact(TRANSACTION_getZigbeeDefaultZhName, data, reply, 0);
                    reply.readException();

                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

        }

        /**
         * These numbers, not the order of the method declarations below, fix the protocol; EnName
         * is 3 and ZhName is 4.
         */
        static final int TRANSACTION_getSubDeviceByDeviceId = 1;
        static final int TRANSACTION_getZigbeeDeviceMap = 2;
        static final int TRANSACTION_getZigbeeDefaultEnName = 3;
        static final int TRANSACTION_getZigbeeDefaultZhName = 4;
    }

    SubDevice getSubDeviceByDeviceId(String deviceId) throws RemoteException;
    Map<String, SubDevice> getZigbeeDeviceMap() throws RemoteException;
    String getZigbeeDefaultZhName(int uiid) throws RemoteException;
    String getZigbeeDefaultEnName(int uiid) throws RemoteException;

    /**
     * Every query here returns null, as though nothing were found.
     */
    class Default implements IZigbeeProxyService
    {
        @Override
        public SubDevice getSubDeviceByDeviceId(String deviceId) throws RemoteException {
            return null;
        }

        @Override
        public Map<String, SubDevice> getZigbeeDeviceMap() throws RemoteException {
            return null;
        }

        @Override
        public String getZigbeeDefaultZhName(int uiid) throws RemoteException {
            return null;
        }

        @Override
        public String getZigbeeDefaultEnName(int uiid) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
