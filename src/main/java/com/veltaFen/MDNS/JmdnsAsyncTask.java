/*
 * Advertises an HTTP-type service over multicast DNS from a background thread and watches for
 * services of the same type. The Wi-Fi multicast lock is acquired first, then a JmDNS instance is
 * created, the service is registered and a listener that only logs is attached. The lock is kept
 * in a field shared by the background step and the UI-thread callbacks. After a successful run the
 * lock stays held until the task is cancelled; after a failed run it is released in onPostExecute.
 */
package com.veltaFen.MDNS;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class JmdnsAsyncTask extends AsyncTask<Context, Integer, Boolean> {

    private static final String JMDNS_SERVER_TYPE = "_http._tcp.local.";

    private ServiceInfo serviceInfo;
    private WifiManager.MulticastLock lock;
    private JmDNS mJmdns;

    @Override
    protected Boolean doInBackground(Context... params) {

        // Only the first Context is used, so execute must be given at least one.
        Context context = params[0];
        int port = 5353;

        // Android Wi-Fi drops incoming multicast packets unless a multicast lock is held, so the
        // lock is taken before JmDNS starts listening.
        acquireMultiCastLock(context);

        try {
            mJmdns = JmDNS.create();

            String serviceName = "eWeLink_10000000d0";

            serviceInfo = ServiceInfo.create(JMDNS_SERVER_TYPE,
                    serviceName,
                    port,
                    "plain test service from android");

                // The service is registered before the listener is added, so the listener may also
                // report this device's own service.
                mJmdns.registerService(serviceInfo);

                mJmdns.addServiceListener(JMDNS_SERVER_TYPE, new ServiceListener() {
                    @Override
                    public void serviceAdded(ServiceEvent event) {
                        Log.i("JMDNS","serviceAdded jmdns");
                    }

                    @Override
                    public void serviceRemoved(ServiceEvent event) {
                        Log.i("JMDNS","serviceRemoved jmdns");
                    }

                    @Override
                    public void serviceResolved(ServiceEvent event) {
                        Log.i("JMDNS","serviceResolved jmdns");
                    }

                });
            Log.i("JMDNS","create jmdns");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("JMDNS","create error");
            // Returning false makes onPostExecute release the lock taken above.
            return false;
        }
        return true;
    }

    private void acquireMultiCastLock(Context context) {

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context
                .WIFI_SERVICE);

        // Wi-Fi is switched on when it is off, since the lock only applies to the Wi-Fi interface.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        lock = wifiManager.createMulticastLock(this.getClass().getSimpleName());
        // A reference-counted lock needs one release for each acquire; this task acquires once and
        // releases at most once.
        lock.setReferenceCounted(true);
        lock.acquire();
    }

    private void releaseMultiCastLock() {
        // The null check turns a second release call into a no-op.
        if (lock != null) {
            lock.release();
            lock = null;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // On success the lock is deliberately left held so discovery keeps receiving packets.
        if (success) {
            Log.i("JMDNS","registerService success");
        } else {
            releaseMultiCastLock();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A task that registered its service keeps the lock until it is cancelled.
        releaseMultiCastLock();
    }
}
