/*
 * Runs one DNS-SD browse at a time for the Matter commissionable service type and resolves the
 * services it finds one after another. A resolved service is reported only if it has a host and a
 * numeric TXT "D" that fits the payload's discriminator. The first match stops the scan and is
 * returned with its address, TXT entries and port. The current discovery listener doubles as a
 * generation token: queued resolves stop once it is cleared or replaced. A failed start is
 * reported with its error code and null data, and if nothing matches, the callback is never
 * called.
 */
package com.brimevel.managers;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import chip.setuppayload.SetupPayload;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Map;

/**
 * Browses the commissionable Matter nodes (_matterc._udp) on the network and answers with the
 * first whose TXT discriminator ("D") fits the setup code: its address and TXT record.
 */
public class MatterMDNSManager {
    private static final String TAG = "MatterMDNSManager";
    public static final String SERVICE_TYPE = "_matterc._udp.";

    public interface GetMDNSDeviceCallBack {
        /**
         * code is 0 with an address and record on a match, or the discovery error code with nulls
         * when the browse could not start.
         */
        void onReceiveMDNSDevice(int code, String address, WritableMap textRecord);
    }

    /**
     * The active browse, or null when none is running; resolve chains compare against it to know
     * whether they are still current.
     */
    private NsdManager.DiscoveryListener mDiscoveryListener;
    /**
     * Reset for each scan, so only the first matching resolve is reported.
     */
    private boolean mFound;

    public synchronized void getMDNSDevice(Context context, final SetupPayload setupPayload, final GetMDNSDeviceCallBack callBack) {
        // Stops any earlier browse, so its listener no longer matches and its pending resolves
        // end.
        stopScan(context);
        final NsdManager nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        mFound = false;
        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "onStartDiscoveryFailed " + errorCode);
                synchronized (MatterMDNSManager.this) {
                    // Cleared so a later stopScan does not try to stop a browse that never
                    // started.
                    mDiscoveryListener = null;
                }
                callBack.onReceiveMDNSDevice(errorCode, null, null);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "onStopDiscoveryFailed " + errorCode);
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.i(TAG, "onDiscoveryStarted " + serviceType);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i(TAG, "onDiscoveryStopped " + serviceType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                synchronized (MatterMDNSManager.this) {
                    // Found services are queued and resolved one at a time rather than all at
                    // once.
                    pending.add(serviceInfo);
                }
                resolveNext(false);
            }

            private final ArrayDeque<NsdServiceInfo> pending = new ArrayDeque<>();
            // True while one resolveService call is outstanding.
            private boolean resolving;

            private void resolveNext(boolean finished) {
                NsdServiceInfo next;
                synchronized (MatterMDNSManager.this) {
                    if (finished) {
                        // A resolve has just ended, so the next queued service may start.
                        resolving = false;
                    }
                    // Nothing starts if a resolve is already running, the scan was stopped or
                    // replaced, or the queue is empty.
                    if (resolving || mDiscoveryListener != this || pending.isEmpty()) {
                        return;
                    }
                    next = pending.poll();
                    resolving = true;
                }
                nsdManager.resolveService(next, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        Log.w(TAG, "onResolveFailed " + serviceInfo.getServiceName() + " " + errorCode);
                        // A failed resolve still moves on to the next queued service.
                        resolveNext(true);
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        onResolved(context, serviceInfo, setupPayload, callBack);
                        resolveNext(true);
                    }
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
            }
        };
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    private void onResolved(Context context, NsdServiceInfo serviceInfo, SetupPayload setupPayload, GetMDNSDeviceCallBack callBack) {
        Map<String, byte[]> attributes = serviceInfo.getAttributes();
        byte[] d = attributes.get("D");
        // Services without a discriminator entry or a resolved host are skipped.
        if (d == null || serviceInfo.getHost() == null) {
            return;
        }
        int discriminator;
        try {
            // Non-numeric text causes this service to be skipped rather than failing the scan.
            discriminator = Integer.parseInt(new String(d, StandardCharsets.UTF_8).trim());
        } catch (NumberFormatException e) {
            return;
        }
        // A short discriminator compares the TXT value shifted right by 8 with the low four bits
        // of the payload's value, so D 3840 gives 3840>>8 = 15 and matches a short discriminator
        // of 15; otherwise the two values must be equal.
        boolean match = setupPayload.hasShortDiscriminator
                ? (discriminator >> 8) == (setupPayload.discriminator & 0x0F)
                : discriminator == setupPayload.discriminator;
        if (!match) {
            return;
        }
        synchronized (this) {
            // Only the first match is reported, even if another resolve also matches.
            if (mFound) {
                return;
            }
            mFound = true;
        }
        WritableMap textRecord = Arguments.createMap();
        for (Map.Entry<String, byte[]> entry : attributes.entrySet()) {
            // Null TXT values become empty strings; the bytes are read as UTF-8.
            textRecord.putString(entry.getKey(), entry.getValue() == null ? "" : new String(entry.getValue(), StandardCharsets.UTF_8));
        }
        // The port is added alongside the TXT keys and overwrites any TXT entry named port.
        textRecord.putInt("port", serviceInfo.getPort());
        // Stopped before reporting, which also keeps the remaining queued services from resolving.
        stopScan(context);
        callBack.onReceiveMDNSDevice(0, serviceInfo.getHost().getHostAddress(), textRecord);
    }

    /**
     * Does nothing when no browse is active; otherwise it stops the browse and always clears the
     * listener, even if NsdManager rejects the listener as not registered.
     */
    public synchronized void stopScan(Context context) {
        if (mDiscoveryListener == null) {
            return;
        }
        NsdManager nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        try {
            nsdManager.stopServiceDiscovery(mDiscoveryListener);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "stopScan " + e.getMessage());
        }
        mDiscoveryListener = null;
    }
}
