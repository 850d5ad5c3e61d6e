/*
 * Defines a Binder contract for a service that works with a list of string ids for supported
 * Matter sub-devices. Callers can read the list, add or remove a single id, replace the whole
 * list, call replaceSupportMatterSubDeviceMacsWithDeviceIds, start or stop auto reporting, and
 * subscribe to changes. Stub.asInterface returns the local Stub for same-process callers and a
 * Proxy otherwise. The Proxy packs each call into a Parcel under a fixed transaction code, and
 * Stub.onTransact unpacks it in the same order. Four calls are sent one-way, so the caller neither
 * waits nor sees a reply or a remote exception; the other four wait for a reply. Default does
 * nothing.
 */
package com.galrenex.common.manager.support_matter_sub_devices;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galrenex.common.model.ISubscribeCallback;
import com.galrenex.common.model.ISupportMatterSubDevicesChangedListener;

import java.util.List;

public interface ISupportMatterSubDevicesManager extends IInterface {
    /**
     * Sent as the token at the start of every request and checked by the stub, so both ends must
     * hold the identical string; the Stub also registers itself under this key.
     */
    String DESCRIPTOR = "com.galrenex.common.manager.support_matter_sub_devices.ISupportMatterSubDevicesManager";

    void addSupportMatterSubDevice(String id) throws RemoteException;

    List<String> getSupportMatterSubDevices() throws RemoteException;

    ISubscribeCallback registerSupportMatterSubDevicesChanged(ISupportMatterSubDevicesChangedListener listener) throws RemoteException;

    void removeSupportMatterSubDevice(String id) throws RemoteException;

    /**
     * Sent one-way, so the caller gets no sign of whether the replacement succeeded.
     */
    void replaceAllDeviceIds(List<String> ids) throws RemoteException;

    void replaceSupportMatterSubDeviceMacsWithDeviceIds() throws RemoteException;

    void startAutoReport() throws RemoteException;

    void stopAutoReport() throws RemoteException;

    public static abstract class Stub extends Binder implements ISupportMatterSubDevicesManager {
        /**
         * Codes 1 to 8 all lie within the user call range, so every one of them gets a token check
         * in onTransact. The numbers must match between proxy and stub.
         */
        static final int TRANSACTION_addSupportMatterSubDevice = 5;
        static final int TRANSACTION_getSupportMatterSubDevices = 3;
        static final int TRANSACTION_registerSupportMatterSubDevicesChanged = 4;
        static final int TRANSACTION_removeSupportMatterSubDevice = 6;
        static final int TRANSACTION_replaceAllDeviceIds = 7;
        static final int TRANSACTION_replaceSupportMatterSubDeviceMacsWithDeviceIds = 8;
        static final int TRANSACTION_startAutoReport = 1;
        static final int TRANSACTION_stopAutoReport = 2;

        public Stub() {
            attachInterface(this, ISupportMatterSubDevicesManager.DESCRIPTOR);
        }

        /**
         * A null binder yields null; callers must handle that before making calls.
         */
        public static ISupportMatterSubDevicesManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(ISupportMatterSubDevicesManager.DESCRIPTOR);
            // A local Stub found under DESCRIPTOR means the service is in-process and is returned
            // as is; otherwise calls go through a Proxy that parcels them.
            if (localInterface == null || !(localInterface instanceof ISupportMatterSubDevicesManager)) {
                return new Proxy(obj);
            }
            return (ISupportMatterSubDevicesManager) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // enforceInterface throws SecurityException on a wrong token and leaves the read
                // position just after it, where the arguments start.
                data.enforceInterface(ISupportMatterSubDevicesManager.DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION: answer with the interface descriptor
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(ISupportMatterSubDevicesManager.DESCRIPTOR);
                return true;
            }
            switch (code) {
                // Codes 1, 2, 7 and 8 arrive from the Proxy as one-way transactions with no reply
                // parcel, so these branches write nothing to reply.
                case TRANSACTION_startAutoReport:
                    startAutoReport();
                    break;
                case TRANSACTION_stopAutoReport:
                    stopAutoReport();
                    break;
                case TRANSACTION_getSupportMatterSubDevices:
                    // writeStringList records a null list as length -1, and the Proxy's
                    // createStringArrayList turns that back into null, so a null result reaches
                    // the caller unchanged.
                    List<String> supportMatterSubDevices = getSupportMatterSubDevices();
                    reply.writeNoException();
                    reply.writeStringList(supportMatterSubDevices);
                    break;
                case TRANSACTION_registerSupportMatterSubDevicesChanged:
                    // The listener binder is wrapped via its Stub's asInterface, so a remote
                    // listener becomes a proxy the service can call back.
                    ISubscribeCallback registerSupportMatterSubDevicesChanged = registerSupportMatterSubDevicesChanged(ISupportMatterSubDevicesChangedListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeStrongInterface(registerSupportMatterSubDevicesChanged);
                    break;
                case TRANSACTION_addSupportMatterSubDevice:
                    // readString returns whatever the Proxy wrote, including null if the caller
                    // passed null.
                    addSupportMatterSubDevice(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_removeSupportMatterSubDevice:
                    removeSupportMatterSubDevice(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_replaceAllDeviceIds:
                    // createStringArrayList builds a new list from the parcel, or null if the
                    // caller sent a null list.
                    replaceAllDeviceIds(data.createStringArrayList());
                    break;
                case TRANSACTION_replaceSupportMatterSubDeviceMacsWithDeviceIds:
                    replaceSupportMatterSubDeviceMacsWithDeviceIds();
                    break;
                default:
                    // Unknown codes and framework codes fall back to Binder's default handling,
                    // which reports whether the code was recognised.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        private static class Proxy implements ISupportMatterSubDevicesManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ISupportMatterSubDevicesManager.DESCRIPTOR;
            }

            public void startAutoReport() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISupportMatterSubDevicesManager.DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply means transact returns once the request is
                    // handed to the binder driver; nothing from the service, including exceptions,
                    // comes back.
                    this.mRemote.transact(TRANSACTION_startAutoReport, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void stopAutoReport() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISupportMatterSubDevicesManager.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_stopAutoReport, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * The reply is read in the order the stub wrote it: the exception header first, then
             * the string list.
             */
            public List<String> getSupportMatterSubDevices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISupportMatterSubDevicesManager.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getSupportMatterSubDevices, data, reply, 0);
                    reply.readException();
                    // Builds a fresh list on each call, so changing it does not affect the
                    // service.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ISubscribeCallback registerSupportMatterSubDevicesChanged(ISupportMatterSubDevicesChangedListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISupportMatterSubDevicesManager.DESCRIPTOR);
                    data.writeStrongInterface(listener);
                    this.mRemote.transact(TRANSACTION_registerSupportMatterSubDevicesChanged, data, reply, 0);
                    reply.readException();
                    return ISubscribeCallback.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Unlike the one-way calls, this waits for a reply even though nothing is returned, so
             * the caller blocks until the service finishes and any exception the service writes is
             * rethrown by readException.
             */
            public void addSupportMatterSubDevice(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISupportMatterSubDevicesManager.DESCRIPTOR);
                    data.writeString(id);
                    this.mRemote.transact(TRANSACTION_addSupportMatterSubDevice, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same round trip as add: the caller blocks, and a reported exception is rethrown
             * here.
             */
            public void removeSupportMatterSubDevice(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISupportMatterSubDevicesManager.DESCRIPTOR);
                    data.writeString(id);
                    this.mRemote.transact(TRANSACTION_removeSupportMatterSubDevice, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The list is copied into the parcel when the call is made, so later changes to ids do
             * not reach the service; a null list is sent as length -1.
             */
            public void replaceAllDeviceIds(List<String> ids) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISupportMatterSubDevicesManager.DESCRIPTOR);
                    data.writeStringList(ids);
                    this.mRemote.transact(TRANSACTION_replaceAllDeviceIds, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * One-way with only the token and no arguments; only a data parcel is needed, and it
             * is recycled in finally.
             */
            public void replaceSupportMatterSubDeviceMacsWithDeviceIds() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISupportMatterSubDevicesManager.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_replaceSupportMatterSubDeviceMacsWithDeviceIds, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every method returns null or does nothing, asBinder returns null, and no transaction is ever
     * made.
     */
    public static class Default implements ISupportMatterSubDevicesManager {
        public IBinder asBinder() {
            return null;
        }

        public void addSupportMatterSubDevice(String id) throws RemoteException {
        }

        public List<String> getSupportMatterSubDevices() throws RemoteException {
            return null;
        }

        public ISubscribeCallback registerSupportMatterSubDevicesChanged(ISupportMatterSubDevicesChangedListener listener) throws RemoteException {
            return null;
        }

        public void removeSupportMatterSubDevice(String id) throws RemoteException {
        }

        public void replaceAllDeviceIds(List<String> ids) throws RemoteException {
        }

        public void replaceSupportMatterSubDeviceMacsWithDeviceIds() throws RemoteException {
        }

        public void startAutoReport() throws RemoteException {
        }

        public void stopAutoReport() throws RemoteException {
        }
    }
}
