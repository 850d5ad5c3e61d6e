/*
 * Exposes mDNS service discovery to React Native JavaScript through JmDNS. scan and scanCKService
 * build service type strings and hand the work to a thread pool, where the synchronized
 * createJMdns overloads close any previous JmDNS instance and hold a Wi-Fi multicast lock. They
 * then create a fresh JmDNS and register one shared listener for each type. The listener turns
 * added, removed and resolved services into maps emitted as device events. stop emits a stop event
 * and tears the same state down under the same monitor, so setup and teardown never interleave.
 */
package com.dradelia;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@ReactModule(name = RNReactNativeCkMdnsModule.MODULE_NAME)
public class RNReactNativeCkMdnsModule extends ReactContextBaseJavaModule {

    private static final String LOG_TAG_JMDNS = "JMSND Log";

    private final ReactApplicationContext reactContext;

    public static final String MODULE_NAME = "RNReactNativeCkMdnsModule";


    /**
     * Event names emitted to JavaScript. Found and remove carry only a name, resolved carries the
     * full service map, and stop and error carry a null payload.
     */
    public static final String RNCKMdnsFound = "RNCKMdnsFound";
    public static final String RNCKMdnsResolved = "RNCKMdnsResolved";
    public static final String RNCKMdnsRemove = "RNCKMdnsRemove";
    public static final String RNCKMdnsStop = "RNCKMdnsStop";
    public static final String RNCKMdnsError = "RNCKMdnsError";


    /**
     * Held lock, or null when none is held. It is created non-reference-counted, so one release
     * frees it however often it was acquired.
     */
    private WifiManager.MulticastLock mLock = null;
    /**
     * Current JmDNS instance, or null. It is written only inside synchronized code; volatile makes
     * the latest reference visible to other threads.
     */
    private volatile JmDNS rnCKMdnsJmDNS = null;
    private ExecutorService cachePool = null;
    private ServiceListener serviceListener = null;

    /**
     * After a scan, only one of these two fields is set: teardown nulls both before the next setup
     * records its own, and teardown uses them to remove the listener.
     */
    private String[] serviceTypeList;
    private String serviceType;


    public RNReactNativeCkMdnsModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;

        // Each scan request is submitted as a separate task to this pool.
        cachePool = Executors.newCachedThreadPool();
    }

    @ReactMethod
    public void scan(String serviceName, String protocol, String domain) {
        // For example, scan("http", "tcp", "local.") gives "_http._tcp.local.".
        String serviceType = "_" + serviceName + "._" + protocol + "." + domain;
        Runnable runnable = createScanRunable(serviceType);
        Log.i(LOG_TAG_JMDNS, "scan scan scan");
        // JmDNS creation and listener setup run on a pool thread rather than the calling bridge
        // thread.
        cachePool.submit(runnable);
    }

    @ReactMethod
    public void scanCKService(ReadableArray serviceNames, String protocol, String domain) {
        // There is one type per name, and every type shares the protocol and domain. An empty
        // array still creates a JmDNS instance, but with no listeners.
        String[] types = new String[serviceNames.size()];

        for (int i = 0; i < serviceNames.size(); i++) {
            String serviceName = serviceNames.getString(i);
            String serviceType = "_" + serviceName + "._" + protocol + "." + domain;
            types[i] = serviceType;
        }

        Runnable runnable = createScanRunable(types);
        Log.i(LOG_TAG_JMDNS, "scanCKService scan scan scan");
        cachePool.submit(runnable);

    }

    @ReactMethod
    public void stop() {
        // The stop event is emitted before teardown, even when nothing is running.
        sendEvent(RNCKMdnsStop, null);
        // Runs on the JS bridge thread under the same lock as createJMdns.
        synchronized (this) {
            clearJmDNS();
        }
    }


    private Runnable closeJmsndRunnable(final JmDNS jmDNS) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (jmDNS != null) {
                    try {
                        Log.i(LOG_TAG_JMDNS, "close before");
                        jmDNS.close();
                        Log.i(LOG_TAG_JMDNS, "close after");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return runnable;
    }

    /**
     * Both overloads defer to the matching createJMdns overload when the pool runs the task.
     */
    private Runnable createScanRunable(final String[] serviceTypes) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RNReactNativeCkMdnsModule.this.createJMdns(serviceTypes);
            }
        };
        return runnable;
    }

    private Runnable createScanRunable(final String serviceType) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RNReactNativeCkMdnsModule.this.createJMdns(serviceType);
            }
        };
        return runnable;
    }

    /**
     * One listener instance is created per scan and registered for every type. Removal passes that
     * same reference, which is why it is kept in serviceListener.
     */
    private ServiceListener createServiceListener() {
        ServiceListener listener = new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                ServiceInfo serviceInfo = event.getInfo();
                Log.i(LOG_TAG_JMDNS, "addServiceListener serviceAdded " + serviceInfo.getName());

                WritableMap map = new WritableNativeMap();
                map.putString("name", serviceInfo.getName());
                sendEvent(RNCKMdnsFound, map);
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                ServiceInfo serviceInfo = event.getInfo();
                Log.i(LOG_TAG_JMDNS, "addServiceListener serviceRemoved " + serviceInfo.getName());

                WritableMap map = new WritableNativeMap();
                map.putString("name", serviceInfo.getName());
                sendEvent(RNCKMdnsRemove, map);
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
                ServiceInfo serviceInfo = event.getInfo();
                Log.i(LOG_TAG_JMDNS, "========================================== serviceResolved serviceResolved ==========================================");
                Log.i(LOG_TAG_JMDNS, "serviceInfo :" + serviceInfo.toString());
                WritableMap map = new WritableNativeMap();
                String serviceName = serviceInfo.getName();
                map.putString("name", serviceName);
                // The name and type are joined with nothing in between. For example, "Printer" and
                // "_ipp._tcp.local." give "Printer_ipp._tcp.local.".
                map.putString("fullName", serviceName + serviceInfo.getType());
                map.putString("host", serviceInfo.getServer());
                map.putInt("port", serviceInfo.getPort());

                WritableArray addresses = new WritableNativeArray();
                // Every host address string is pushed in the order ServiceInfo returns it.
                String[] hostAddresses = serviceInfo.getHostAddresses();
                for (int i = 0; i < hostAddresses.length; i++) {
                    addresses.pushString(hostAddresses[i]);
                }
                map.putArray("addresses", addresses);


                WritableMap txt = new WritableNativeMap();
                // TXT record entries are copied as string values keyed by property name.
                Enumeration<String> propertyNames = serviceInfo.getPropertyNames();
                while (propertyNames.hasMoreElements()) {
                    String propertyName = propertyNames.nextElement();
                    String propertyString = serviceInfo.getPropertyString(propertyName);
                    txt.putString(propertyName, propertyString);
                }
                map.putMap("txt", txt);
                sendEvent(RNCKMdnsResolved, map);
            }
        };
        return listener;
    }

    /**
     * Synchronized with the other overload and with stop's block, so only one setup or teardown
     * runs at a time. Clearing first closes the previous instance and drops its listener before
     * the new one is made. An IOException from create leaves the field null and emits an error
     * event.
     */
    private synchronized void createJMdns(String[] serviceTypes) {
        try {
            clearJmDNS();
            Log.i(LOG_TAG_JMDNS, "multi crate before");
            acquireMulticastLock();
            JmDNS jmDNS = JmDNS.create();
            Log.i(LOG_TAG_JMDNS, "multi crate after");
            // Published before the listeners are added; stop() on the JS thread waits for this
            // setup to finish because it takes the same lock.
            rnCKMdnsJmDNS = jmDNS;
            ServiceListener listener = createServiceListener();
            serviceListener = listener;
            for (String serviceType : serviceTypes) {
                Log.i(LOG_TAG_JMDNS, "multi add service type " + serviceType);
                jmDNS.addServiceListener(serviceType, listener);
            }
            // Recorded only after all listeners are added, so teardown removes the listener from
            // each of these types.
            serviceTypeList = serviceTypes;
        } catch (IOException e) {
            sendEvent(RNCKMdnsError, null);
            e.printStackTrace();
        }
    }

    /**
     * This is the single-type form of the setup above. The type goes into serviceType instead of
     * serviceTypeList.
     */
    private synchronized void createJMdns(String serviceType) {
        try {
            clearJmDNS();
            Log.i(LOG_TAG_JMDNS, " crate before");
            acquireMulticastLock();
            JmDNS jmDNS = JmDNS.create();

            Log.i(LOG_TAG_JMDNS, " crate after");
            rnCKMdnsJmDNS = jmDNS;
            ServiceListener listener = createServiceListener();
            serviceListener = listener;
            jmDNS.addServiceListener(serviceType, listener);
            this.serviceType = serviceType;

        } catch (IOException e) {
            sendEvent(RNCKMdnsError, null);
            e.printStackTrace();
        }
    }

    // Wi-Fi drops multicast packets unless a multicast lock is held
    private void acquireMulticastLock() {
        // Only the first call creates and acquires the lock. Later calls do nothing while mLock is
        // non-null.
        if (mLock == null) {
            WifiManager wifiManager = (WifiManager) this.getReactApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mLock = wifiManager.createMulticastLock(getClass().getName());
            mLock.setReferenceCounted(false);
            mLock.acquire();
        }
    }

    private void releactMulticastLock() {
        if (mLock != null) {
            // Nulling the field lets the next scan create and acquire a new lock.
            mLock.release();
            mLock = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the multicast lock if the module is collected while still holding it.
        releactMulticastLock();
    }

    @Override
    public String getName() {
        return "RNReactNativeCkMdns";
    }

    /**
     * Does nothing without a context. A null params value sends the event with no payload.
     */
    private void sendEvent(String eventName, WritableMap params) {
        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    /**
     * Order matters here: listeners are removed while the instance is still open, then it is
     * closed, then the lock is released and the field cleared. If close throws, the lock stays
     * held and the field keeps the closed instance, and an error event is sent.
     */
    private void clearJmDNS() {
        try {
            if (rnCKMdnsJmDNS != null) {
                clearJmDNSListener();
                Log.i(LOG_TAG_JMDNS, " close before");
                rnCKMdnsJmDNS.close();

                releactMulticastLock();
                rnCKMdnsJmDNS = null;
                Log.i(LOG_TAG_JMDNS, " close after");
            }
        } catch (IOException e) {
            sendEvent(RNCKMdnsError, null);
            e.printStackTrace();
        }
    }

    /**
     * Requires a non-null rnCKMdnsJmDNS, which clearJmDNS checks before calling. Nulling all three
     * fields keeps the next teardown from removing listeners that belong to the previous scan.
     */
    private void clearJmDNSListener() {
        Log.i(LOG_TAG_JMDNS, " close clear JmDNS Listener");
        if (serviceType != null) {
            rnCKMdnsJmDNS.removeServiceListener(serviceType, serviceListener);
        }

        if (serviceTypeList != null) {
            for (String serviceType : serviceTypeList) {
                rnCKMdnsJmDNS.removeServiceListener(serviceType, serviceListener);
            }
        }

        this.serviceType = null;
        this.serviceTypeList = null;
        this.serviceListener = null;
    }

}
