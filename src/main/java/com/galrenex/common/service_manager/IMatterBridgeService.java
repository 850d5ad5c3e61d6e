/*
 * Defines the cross-process contract for a Matter bridge service and both ends of it. A client
 * turns a binder into this interface through Stub.asInterface, which gives either the in-process
 * Stub itself or a Proxy. Each Proxy method writes the interface token and its arguments into a
 * Parcel in a fixed order and sends it under a numeric transaction code. On the service side,
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * abstract method the service implements. Most calls are one-way and report results later through
 * a callback binder, while the getters and the listener registration wait for a reply; Default
 * does nothing.
 */
package com.galrenex.common.service_manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.galrenex.common.model.BleRemoteDeviceMatterSyncPayload;
import com.galrenex.common.model.CommissionInfo;
import com.galrenex.common.model.IMatterBridgeCommissionInfoListener;
import com.galrenex.common.model.IPromiseCallback;
import com.galrenex.common.model.ISubDevicesMatterSyncResultCallback;
import com.galrenex.common.model.ISubscribeCallback;
import com.galrenex.common.model.SubDeviceMatterSyncPayload;

import java.util.List;

/**
 * AIDL for MatterBridge. Used by other processes to operate Matter
 */
public interface IMatterBridgeService extends IInterface
{
    /**
     * Proxy writes this first into every request parcel and onTransact checks it.
     * queryLocalInterface also uses it as the key to find an in-process Stub, so it must equal the
     * string passed to attachInterface in the Stub constructor.
     */
    String DESCRIPTOR = "com.galrenex.common.service_manager.IMatterBridgeService";

    /**
     * Sent one-way, so the caller gets no result and no exception from the service's
     * implementation. A null subDevice crosses as a presence flag of 0 and arrives as null.
     */
    public void checkZigbeeDeviceMatterSyncSupport(SubDevice subDevice) throws RemoteException;

    /**
     * One-way: the transaction carries no reply parcel, so any outcome must come back through
     * promiseCallback. isSync crosses as an int, 1 or 0.
     */
    public void handleDeviceMatterSync(String cloudDeviceId, boolean isSync, IPromiseCallback promiseCallback) throws RemoteException;

    /**
     * The list is sent with writeStringList and rebuilt with createStringArrayList, so element
     * order is kept, and a null list is read back as null rather than empty. One-way, with the
     * outcome reported through promiseCallback.
     */
    public void handleDeviceMatterSyncBatch(List<String> cloudDeviceIdListOr, boolean isSyncAll, IPromiseCallback promiseCallback) throws RemoteException;
    public void handleSecurityMatterSync(boolean isSyncAll, IPromiseCallback promiseCallback) throws RemoteException;
    /**
     * The payload crosses with a presence flag and the callback as a binder. The call is one-way,
     * so sync results can only arrive through callback.
     */
    public void syncZigbeeDevicesToMatterBySerialNumbers(SubDeviceMatterSyncPayload payload, ISubDevicesMatterSyncResultCallback callback) throws RemoteException;
    public void syncBleRemoteDevicesToMatterBySerialNumbers(BleRemoteDeviceMatterSyncPayload payload, ISubDevicesMatterSyncResultCallback callback) throws RemoteException;
    public void handleDeviceDeletedEffect(String cloudDeviceId, IPromiseCallback promiseCallback) throws RemoteException;

    /**
     * enterOrExit goes first as an int flag, then the seconds as a raw int. This layer applies no
     * range check, so zero or negative durations reach the implementation exactly as given.
     */
    public void handleCommission(boolean enterOrExit, int windowOpenDurationSeconds, IPromiseCallback promiseCallback) throws RemoteException;

    /**
     * A blocking call: the caller waits while the service writes a status header and then the
     * string, which may be null.
     */
    public String getMatterQrCode() throws RemoteException;

    public String getMatterManualCode() throws RemoteException;

    public String getMatterVendorName() throws RemoteException;

    public String getMatterProductName() throws RemoteException;

    /**
     * Crosses as a long, written with writeLong and read with readLong.
     */
    public long getMatterPairTs() throws RemoteException;

    /**
     * Returned with a presence flag, so a null from the service reaches the caller as null, not as
     * an empty object.
     */
    public CommissionInfo getCommissionInfo() throws RemoteException;

    /**
     * nodeIdHex crosses as a plain string, and this layer neither parses nor checks it. One-way,
     * reporting through promiseCallback.
     */
    public void sendRemoveFabric(String nodeIdHex, IPromiseCallback promiseCallback) throws RemoteException;

    /**
     * The only call that both takes a callback and waits for a reply. The service returns a
     * binder, and the Proxy wraps it as ISubscribeCallback.
     */
    public ISubscribeCallback registerCommissionInfoListener(IMatterBridgeCommissionInfoListener listener) throws RemoteException;
    /**
     * The four register*Binder calls pass a raw IBinder without a typed wrapper, and each is
     * one-way. The service receives whatever binder was written, including null.
     */
    public void registerDeviceStatusManagerBinder(IBinder binder) throws RemoteException;
    public void registerDeviceRepositoryBinder(IBinder binder) throws RemoteException;
    public void registerRelayManagerBinder(IBinder binder) throws RemoteException;
    public void registerSecurityManagerBinder(IBinder binder) throws RemoteException;

    /**
     * Helpers for reading and writing nullable Parcelables, prefixed with a presence flag.
     */
    class _Parcel
    {
        /**
         * Reads the int flag first. A flag of 0 means null and nothing more is consumed; any other
         * value lets the creator read the object that follows. For example, a parcel holding 1 and
         * then a CommissionInfo yields that object, while a parcel holding only 0 yields null.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator)
        {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * Writes 1 followed by the object's own fields, or 0 alone for null, which is the layout
         * readTypedObject expects. parcelableFlags is handed to writeToParcel, for example
         * PARCELABLE_WRITE_RETURN_VALUE when the object is a reply value.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags)
        {
            if (value != null)
            {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            }
            else
            {
                parcel.writeInt(0);
            }

        }
    }

    /**
     * The base class the service extends. Because it is a Binder, handing out an instance lets
     * other processes reach it. Its onTransact routes each incoming code to the abstract method of
     * the same name.
     */
    public abstract static class Stub extends Binder implements IMatterBridgeService
    {
        /**
         * Codes run from 1 to 20 in declaration order, and the Proxy sends the same constants the
         * Stub matches on. Both ends must agree on every number; changing or reusing one routes a
         * call to the wrong method, which then misreads the parcel.
         */
        static final int TRANSACTION_checkZigbeeDeviceMatterSyncSupport = 1;
        static final int TRANSACTION_handleDeviceMatterSync = 2;
        static final int TRANSACTION_handleDeviceMatterSyncBatch = 3;
        static final int TRANSACTION_handleSecurityMatterSync = 4;
        static final int TRANSACTION_syncZigbeeDevicesToMatterBySerialNumbers = 5;
        static final int TRANSACTION_syncBleRemoteDevicesToMatterBySerialNumbers = 6;
        static final int TRANSACTION_handleDeviceDeletedEffect = 7;
        static final int TRANSACTION_handleCommission = 8;
        static final int TRANSACTION_getMatterQrCode = 9;
        static final int TRANSACTION_getMatterManualCode = 10;
        static final int TRANSACTION_getMatterVendorName = 11;
        static final int TRANSACTION_getMatterProductName = 12;
        static final int TRANSACTION_getMatterPairTs = 13;
        static final int TRANSACTION_getCommissionInfo = 14;
        static final int TRANSACTION_sendRemoveFabric = 15;
        static final int TRANSACTION_registerCommissionInfoListener = 16;
        static final int TRANSACTION_registerDeviceStatusManagerBinder = 17;
        static final int TRANSACTION_registerDeviceRepositoryBinder = 18;
        static final int TRANSACTION_registerRelayManagerBinder = 19;
        static final int TRANSACTION_registerSecurityManagerBinder = 20;

        public Stub()
        {
            // Registers this object under the descriptor, so that queryLocalInterface in
            // asInterface returns it directly for callers in the same process.
            this.attachInterface(this, "com.galrenex.common.service_manager.IMatterBridgeService");
        }

        /**
         * Returns null for a null binder and the Stub itself when the binder lives in this
         * process. Otherwise it returns a new Proxy that marshals each call across processes.
         */
        public static IMatterBridgeService asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // On a local hit, calls go straight to the implementation as ordinary Java calls, so
            // the arguments reach it as the caller's own objects without passing through a Parcel.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMatterBridgeService)
            {
                return (IMatterBridgeService) iin;
            }
            // Each call builds a fresh Proxy around the binder; the Proxy keeps no state other
            // than that binder.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        /**
         * Handles one incoming transaction by reading arguments from data in the order the Proxy
         * wrote them and calling the implementation. For the blocking calls it then writes a
         * no-exception header and the result into reply. Returning true marks the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            String descriptor = DESCRIPTOR;
            // Codes 1 through 0xffffff are checked against the token at the head of the parcel,
            // and enforceInterface throws if the token differs. A parcel meant for another
            // interface therefore never reaches a method. Codes above that range, such as
            // INTERFACE_TRANSACTION, skip the check.
            if (code >= TRANSACTION_checkZigbeeDeviceMatterSyncSupport && code <= 0xffffff)
            {
                data.enforceInterface(descriptor);
            }
            // Answers the standard descriptor query by writing DESCRIPTOR into reply, without
            // reaching any service method.
            if (code == INTERFACE_TRANSACTION)
            {
                reply.writeString(descriptor);
                return true;
            }
            switch (code)
            {
                case TRANSACTION_checkZigbeeDeviceMatterSyncSupport:
                {
                    // Read through the presence flag, so _arg0 is null when the caller passed
                    // null.
                    SubDevice _arg0 = _Parcel.readTypedObject(data, SubDevice.CREATOR);
                    this.checkZigbeeDeviceMatterSyncSupport(_arg0);
                    return true;
                }
                case TRANSACTION_handleDeviceMatterSync:
                {
                    String _arg0 = data.readString();
                    // Any non-zero int reads as true, while the Proxy itself writes only 1 or 0.
                    boolean _arg1 = data.readInt() != 0;
                    // The callback arrives as a binder and is wrapped so the implementation can
                    // call back into the sender's process later.
                    IPromiseCallback _arg2 = IPromiseCallback.Stub.asInterface(data.readStrongBinder());
                    this.handleDeviceMatterSync(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_handleDeviceMatterSyncBatch:
                {
                    // Rebuilds the list written by writeStringList as a new list in the same
                    // order.
                    List<String> _arg0 = data.createStringArrayList();
                    boolean _arg1 = data.readInt() != 0;
                    IPromiseCallback _arg2 = IPromiseCallback.Stub.asInterface(data.readStrongBinder());
                    this.handleDeviceMatterSyncBatch(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_handleSecurityMatterSync:
                {
                    boolean _arg0 = data.readInt() != 0;
                    IPromiseCallback _arg1 = IPromiseCallback.Stub.asInterface(data.readStrongBinder());
                    this.handleSecurityMatterSync(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_syncZigbeeDevicesToMatterBySerialNumbers:
                {
                    SubDeviceMatterSyncPayload _arg0 = _Parcel.readTypedObject(data, SubDeviceMatterSyncPayload.CREATOR);
                    ISubDevicesMatterSyncResultCallback _arg1 =
                            ISubDevicesMatterSyncResultCallback.Stub.asInterface(data.readStrongBinder());
                    this.syncZigbeeDevicesToMatterBySerialNumbers(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_syncBleRemoteDevicesToMatterBySerialNumbers:
                {
                    BleRemoteDeviceMatterSyncPayload _arg0 =
                            _Parcel.readTypedObject(data, BleRemoteDeviceMatterSyncPayload.CREATOR);
                    ISubDevicesMatterSyncResultCallback _arg1 =
                            ISubDevicesMatterSyncResultCallback.Stub.asInterface(data.readStrongBinder());
                    this.syncBleRemoteDevicesToMatterBySerialNumbers(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_handleDeviceDeletedEffect:
                {
                    String _arg0 = data.readString();
                    IPromiseCallback _arg1 = IPromiseCallback.Stub.asInterface(data.readStrongBinder());
                    this.handleDeviceDeletedEffect(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_handleCommission:
                {
                    boolean _arg0 = data.readInt() != 0;
                    // The duration is read right after the flag. If the Proxy swapped those two
                    // writes, the seconds would be read as the flag and the flag as the seconds.
                    int _arg1 = data.readInt();
                    IPromiseCallback _arg2 = IPromiseCallback.Stub.asInterface(data.readStrongBinder());
                    this.handleCommission(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_getMatterQrCode:
                {
                    String result = this.getMatterQrCode();
                    // writeNoException must come before the result, because the Proxy calls
                    // readException first and only then reads the value. Skipping it would shift
                    // every read that follows.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getMatterManualCode:
                {
                    String result = this.getMatterManualCode();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getMatterVendorName:
                {
                    String result = this.getMatterVendorName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getMatterProductName:
                {
                    String result = this.getMatterProductName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getMatterPairTs:
                {
                    long result = this.getMatterPairTs();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getCommissionInfo:
                {
                    CommissionInfo result = this.getCommissionInfo();
                    reply.writeNoException();
                    // The flag tells the object that it is being written as a return value rather
                    // than as an argument.
                    _Parcel.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_sendRemoveFabric:
                {
                    String _arg0 = data.readString();
                    IPromiseCallback _arg1 = IPromiseCallback.Stub.asInterface(data.readStrongBinder());
                    this.sendRemoveFabric(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_registerCommissionInfoListener:
                {
                    IMatterBridgeCommissionInfoListener _arg0 =
                            IMatterBridgeCommissionInfoListener.Stub.asInterface(data.readStrongBinder());
                    ISubscribeCallback result = this.registerCommissionInfoListener(_arg0);
                    reply.writeNoException();
                    // Writes the returned interface's binder, which the Proxy reads back with
                    // readStrongBinder.
                    reply.writeStrongInterface(result);
                    return true;
                }
                case TRANSACTION_registerDeviceStatusManagerBinder:
                {
                    // The binder is handed to the implementation as is, with no interface wrapper.
                    android.os.IBinder _arg0 = data.readStrongBinder();
                    this.registerDeviceStatusManagerBinder(_arg0);
                    return true;
                }
                case TRANSACTION_registerDeviceRepositoryBinder:
                {
                    android.os.IBinder _arg0 = data.readStrongBinder();
                    this.registerDeviceRepositoryBinder(_arg0);
                    return true;
                }
                case TRANSACTION_registerRelayManagerBinder:
                {
                    android.os.IBinder _arg0 = data.readStrongBinder();
                    this.registerRelayManagerBinder(_arg0);
                    return true;
                }
                case TRANSACTION_registerSecurityManagerBinder:
                {
                    android.os.IBinder _arg0 = data.readStrongBinder();
                    this.registerSecurityManagerBinder(_arg0);
                    return true;
                }
            }
            // Codes not matched above are left to Binder's own onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMatterBridgeService
        {
            /**
             * The remote binder that all transactions go to, set once in the constructor.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder, so writing this Proxy into another parcel forwards the
             * service's own binder.
             */
            @Override
            public android.os.IBinder asBinder()
            {
                return this.mRemote;
            }

            /**
             * Not part of the interface; it reports the same descriptor that the Proxy writes as
             * its token.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void checkZigbeeDeviceMatterSyncSupport(SubDevice subDevice) throws RemoteException
            {
                // No reply parcel is obtained, because the call is one-way.
                Parcel _data = Parcel.obtain();
                try
                {
                    // The token must be the first thing in the parcel, since onTransact checks it
                    // before reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, subDevice, 0);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting for the
                    // service to run the method.
                    this.mRemote.transact(Stub.TRANSACTION_checkZigbeeDeviceMatterSyncSupport, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    // The finally block recycles the parcel even when transact throws, returning
                    // it to the pool that obtain draws from.
                    _data.recycle();
                }
            }

            @Override
            public void handleDeviceMatterSync(String cloudDeviceId, boolean isSync, IPromiseCallback promiseCallback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cloudDeviceId);
                    _data.writeInt(isSync ? 1 : 0);
                    // Writes the callback's binder at the position where onTransact reads it with
                    // readStrongBinder.
                    _data.writeStrongInterface(promiseCallback);
                    this.mRemote.transact(Stub.TRANSACTION_handleDeviceMatterSync, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void handleDeviceMatterSyncBatch(List<String> cloudDeviceIdListOr, boolean isSyncAll, IPromiseCallback promiseCallback)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes the list length followed by each string, the layout that
                    // createStringArrayList reads. A null list is encoded differently from an
                    // empty one.
                    _data.writeStringList(cloudDeviceIdListOr);
                    _data.writeInt(isSyncAll ? 1 : 0);
                    _data.writeStrongInterface(promiseCallback);
                    this.mRemote.transact(Stub.TRANSACTION_handleDeviceMatterSyncBatch, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void handleSecurityMatterSync(boolean isSyncAll, IPromiseCallback promiseCallback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isSyncAll ? 1 : 0);
                    _data.writeStrongInterface(promiseCallback);
                    this.mRemote.transact(Stub.TRANSACTION_handleSecurityMatterSync, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void syncZigbeeDevicesToMatterBySerialNumbers(SubDeviceMatterSyncPayload payload, ISubDevicesMatterSyncResultCallback callback)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags are 0 because the payload is an argument, not a return value.
                    _Parcel.writeTypedObject(_data, payload, 0);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_syncZigbeeDevicesToMatterBySerialNumbers, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void syncBleRemoteDevicesToMatterBySerialNumbers(BleRemoteDeviceMatterSyncPayload payload, ISubDevicesMatterSyncResultCallback callback)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, payload, 0);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_syncBleRemoteDevicesToMatterBySerialNumbers, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void handleDeviceDeletedEffect(String cloudDeviceId, IPromiseCallback promiseCallback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cloudDeviceId);
                    _data.writeStrongInterface(promiseCallback);
                    this.mRemote.transact(Stub.TRANSACTION_handleDeviceDeletedEffect, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void handleCommission(boolean enterOrExit, int windowOpenDurationSeconds, IPromiseCallback promiseCallback)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the same order onTransact reads them: the flag int, then the
                    // seconds, then the callback binder.
                    _data.writeInt(enterOrExit ? 1 : 0);
                    _data.writeInt(windowOpenDurationSeconds);
                    _data.writeStrongInterface(promiseCallback);
                    this.mRemote.transact(Stub.TRANSACTION_handleCommission, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public String getMatterQrCode() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                // Blocking calls need a reply parcel to receive the status header and the result.
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make the call synchronous, so transact returns only after the
                    // service has written its reply.
                    this.mRemote.transact(Stub.TRANSACTION_getMatterQrCode, _data, _reply, 0);
                    // Reads the status header written by writeNoException. If the reply carries an
                    // exception instead, readException throws it here, before any result is read.
                    _reply.readException();
                    return _reply.readString();
                }
                finally
                {
                    // Both parcels are recycled in the finally block, after the string has been
                    // read out as the return value.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getMatterManualCode() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getMatterManualCode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getMatterVendorName() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getMatterVendorName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getMatterProductName() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getMatterProductName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getMatterPairTs() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getMatterPairTs, _data, _reply, 0);
                    _reply.readException();
                    // Reads the eight-byte value that the Stub wrote with writeLong.
                    return _reply.readLong();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public CommissionInfo getCommissionInfo() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getCommissionInfo, _data, _reply, 0);
                    _reply.readException();
                    // Reads through the presence flag, so a flag of 0 returns null to the caller.
                    return _Parcel.readTypedObject(_reply, CommissionInfo.CREATOR);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendRemoveFabric(String nodeIdHex, IPromiseCallback promiseCallback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(nodeIdHex);
                    _data.writeStrongInterface(promiseCallback);
                    this.mRemote.transact(Stub.TRANSACTION_sendRemoveFabric, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public ISubscribeCallback registerCommissionInfoListener(IMatterBridgeCommissionInfoListener listener)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(Stub.TRANSACTION_registerCommissionInfoListener, _data, _reply, 0);
                    _reply.readException();
                    // The returned binder is wrapped as ISubscribeCallback before it reaches the
                    // caller.
                    return ISubscribeCallback.Stub.asInterface(_reply.readStrongBinder());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerDeviceStatusManagerBinder(android.os.IBinder binder) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A raw binder is written directly, with no interface wrapping on either side.
                    _data.writeStrongBinder(binder);
                    this.mRemote.transact(Stub.TRANSACTION_registerDeviceStatusManagerBinder, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void registerDeviceRepositoryBinder(android.os.IBinder binder) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(binder);
                    this.mRemote.transact(Stub.TRANSACTION_registerDeviceRepositoryBinder, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void registerRelayManagerBinder(android.os.IBinder binder) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(binder);
                    this.mRemote.transact(Stub.TRANSACTION_registerRelayManagerBinder, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void registerSecurityManagerBinder(android.os.IBinder binder) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(binder);
                    this.mRemote.transact(Stub.TRANSACTION_registerSecurityManagerBinder, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * An implementation whose void methods return at once, whose object getters return null and
     * whose getMatterPairTs returns 0. Code that uses it must cope with those values.
     */
    public static class Default implements IMatterBridgeService
    {
        @Override
        public void checkZigbeeDeviceMatterSyncSupport(SubDevice subDevice) throws android.os.RemoteException
        {

        }
        @Override
        public void handleDeviceMatterSync(String cloudDeviceId, boolean isSync, IPromiseCallback promiseCallback) throws android.os.RemoteException
        {

        }
        @Override
        public void handleDeviceMatterSyncBatch(List<String> cloudDeviceIdListOr, boolean isSyncAll, IPromiseCallback promiseCallback) throws android.os.RemoteException
        {

        }
        @Override
        public void handleSecurityMatterSync(boolean isSyncAll, IPromiseCallback promiseCallback) throws android.os.RemoteException
        {

        }
        @Override
        public void syncZigbeeDevicesToMatterBySerialNumbers(SubDeviceMatterSyncPayload payload, ISubDevicesMatterSyncResultCallback callback) throws android.os.RemoteException
        {

        }
        @Override
        public void syncBleRemoteDevicesToMatterBySerialNumbers(BleRemoteDeviceMatterSyncPayload payload, ISubDevicesMatterSyncResultCallback callback) throws android.os.RemoteException
        {

        }
        @Override
        public void handleDeviceDeletedEffect(String cloudDeviceId, IPromiseCallback promiseCallback) throws android.os.RemoteException
        {

        }
        @Override
        public void handleCommission(boolean enterOrExit, int windowOpenDurationSeconds, IPromiseCallback promiseCallback) throws android.os.RemoteException
        {

        }
        @Override
        public String getMatterQrCode() throws android.os.RemoteException
        {
            // Callers get null here, the same value a service could send when it has no string.
            return null;
        }
        @Override
        public String getMatterManualCode() throws android.os.RemoteException
        {
            return null;
        }
        @Override
        public String getMatterVendorName() throws android.os.RemoteException
        {
            return null;
        }
        @Override
        public String getMatterProductName() throws android.os.RemoteException
        {
            return null;
        }
        @Override
        public long getMatterPairTs() throws android.os.RemoteException
        {
            // This implementation returns 0 for the pairing timestamp.
            return 0;
        }
        @Override
        public CommissionInfo getCommissionInfo() throws android.os.RemoteException
        {
            return null;
        }
        @Override
        public void sendRemoveFabric(String nodeIdHex, IPromiseCallback promiseCallback) throws android.os.RemoteException
        {

        }
        @Override
        public ISubscribeCallback registerCommissionInfoListener(IMatterBridgeCommissionInfoListener listener) throws android.os.RemoteException
        {
            // No subscription handle is returned, so callers cannot rely on a non-null result.
            return null;
        }
        @Override
        public void registerDeviceStatusManagerBinder(android.os.IBinder binder) throws android.os.RemoteException
        {

        }
        @Override
        public void registerDeviceRepositoryBinder(android.os.IBinder binder) throws android.os.RemoteException
        {

        }
        @Override
        public void registerRelayManagerBinder(android.os.IBinder binder) throws android.os.RemoteException
        {

        }
        @Override
        public void registerSecurityManagerBinder(android.os.IBinder binder) throws android.os.RemoteException
        {

        }
        /**
         * Returns null because no binder stands behind this object, so it cannot be sent to
         * another process.
         */
        @Override
        public android.os.IBinder asBinder()
        {
            return null;
        }
    }
}
