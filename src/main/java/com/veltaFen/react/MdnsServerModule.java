/*
 * Lets JavaScript advertise one DNS-SD service on the local network and browse for "_matter._tcp."
 * services through Android's NsdManager. Advertising builds an NsdServiceInfo from a name, type,
 * port and TXT map and registers it on the UI queue thread. Name, type and port are kept so
 * activeService and updateTxt can register again with new TXT data. Discovery resolves found
 * services one at a time: a find that arrives during a resolve is pushed onto a stack, and each
 * resolve callback pops the next one. Resolved and lost services reach JavaScript as
 * SEARCH_MATTER_DEVICE and LOST_MATTER_DEVICE events, and pausing or destroying the host
 * unregisters the advertisement.
 */
package com.veltaFen.react;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class MdnsServerModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

  private static final String TAG = "MdnsServerModule";
  private static final String SEARCH_MATTER_DEVICE = "SEARCH_MATTER_DEVICE";
  private static final String LOST_MATTER_DEVICE = "LOST_MATTER_DEVICE";
  private static final int MAX_SERVICE_INFO_POLL = 5;
  
  // MDNS service
  NsdServiceInfo mServiceInfo;
  
  /**
   * Set on each registration; inActiveService and the host pause and destroy paths unregister with
   * it and then null it, so a second call there does nothing.
   */
  NsdManager.RegistrationListener registrationListener;

  private ReactApplicationContext mContext;
  String _name;
  String _type;
  int _port;
  NsdManager nsdManager;
  private NsdManager.DiscoveryListener mDiscoveryListener;
  // A stack storing the services to be resolved
  Stack<NsdServiceInfo> serviceInfoArray;
  /**
   * True while a resolveService call is pending; onServiceFound reads it to choose between
   * resolving now and stacking.
   */
  Boolean isResolving;
  /**
   * Registers for host lifecycle callbacks, so onHostPause and onHostDestroy run and can
   * unregister the advertisement.
   */
  public MdnsServerModule(ReactApplicationContext reactcontext) {
    super(reactcontext);
    mContext = reactcontext;
    serviceInfoArray = new Stack<>();
    isResolving = false;
    mContext.addLifecycleEventListener(this);
  }
  @ReactMethod
  public void createMdnsServer(String name, String type, int port, ReadableMap txtObj) {
    this._name = name;
    this._type = type;
    this._port = port;
    Log.d(TAG, "createMdnsServer name "+ name+ " type "+ type+ " port " +port + " txt "+txtObj.toString());
    registerNSDServer(name,type,port,txtObj);
  }

  @ReactMethod
  public void inActiveService() {
    if (registrationListener != null) {
      nsdManager.unregisterService(registrationListener);
      registrationListener = null;
    }
  }

  @ReactMethod
  public void activeService(ReadableMap txtObj) {
    Log.d(TAG, "activeService txtObj "+txtObj.toString());
    registerNSDServer(_name,_type,_port,txtObj);
  }

  @ReactMethod
  public void  updateTxt(ReadableMap txtObj) {
    Log.d(TAG, "updateTxt txtObj "+txtObj.toString());
    if (registrationListener != null) {
      nsdManager.unregisterService(registrationListener);
    }
    registerNSDServer(_name,_type,_port,txtObj);
  }

  @ReactMethod
  public void startDiscoverMatter() {
    if(nsdManager == null) {
      nsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
    }
    if (mDiscoveryListener == null) {
      isResolving = false;
      serviceInfoArray.clear();
      initializeDiscoveryListener();
      nsdManager.discoverServices( "_matter._tcp.", NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }
  }

  @ReactMethod
  public void stopDiscoveringMatter() {
    destroyDiscovery();
  }

  /**
   * Builds a new NsdServiceInfo on each call, so earlier attributes never carry over.
   */
  private void registerNSDServer(String name, String type, int port, ReadableMap txtObj) {
    // create service Info
    mServiceInfo = new NsdServiceInfo();
    mServiceInfo.setServiceName(name);
    mServiceInfo.setServiceType(type);
    mServiceInfo.setPort(port);
    // Each TXT entry is stored as text through String.valueOf; for example, {ver: "1", ok: true}
    // gives the attributes ver=1 and ok=true.
    Iterator<Map.Entry<String, Object>> iterator = txtObj.getEntryIterator();
    while(iterator.hasNext()) {
      Map.Entry<String, Object> entry = iterator.next();
      mServiceInfo.setAttribute(entry.getKey(), String.valueOf(entry.getValue()));
    }
    Log.d(TAG, "registerNSDServer start "+ mServiceInfo.toString());
    // Registration runs on the React UI queue thread, where nsdManager is created on first use and
    // registrationListener is set just before registering.
    mContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        if (nsdManager == null) {
          nsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
        }
        registrationListener = createRegisterListener();
        nsdManager.registerService(
          mServiceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
        
        // Resolves the service just registered; both outcomes are only logged.
        nsdManager.resolveService(mServiceInfo, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {

                  Log.d(TAG, "onResolveFailed  "+ serviceInfo.toString());
                }

                @Override
                public void onServiceResolved(NsdServiceInfo serviceInfo) {
                  Log.d(TAG, "onServiceResolved  "+ serviceInfo.toString());

                }
        });
      }
    });
  }

  private NsdManager.RegistrationListener createRegisterListener() {
    return new NsdManager.RegistrationListener() {

      @Override
      public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
          Log.d(TAG,"onRegistrationFailed error code " + errorCode);  
      }

      @Override
      public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
          Log.d(TAG,"onUnregistrationFailed error code " + errorCode);  
      }

      @Override
      public void onServiceRegistered(NsdServiceInfo NsdServiceInfo) {
        Log.d(TAG,"onServiceRegistered  "+ NsdServiceInfo.toString()); 
        // Keeps the service info the system reports after registering in place of the one built
        // locally.
        mServiceInfo = NsdServiceInfo;
      }

      @Override
      public void onServiceUnregistered(NsdServiceInfo NsdServiceInfo) {
        Log.d(TAG,"onServiceUnregistered  "+ NsdServiceInfo.toString());  
      }
    };
  }

  public void initializeDiscoveryListener() {

    // Creates a new listener for each discovery run; stopping discovery needs this same instance,
    // which destroyDiscovery passes.
    mDiscoveryListener = new NsdManager.DiscoveryListener() {

    @Override
    public void onDiscoveryStarted(String regType) {
      Log.d(TAG,"Service discovery started");
    }
       
    @Override
    public void onServiceFound(NsdServiceInfo service) {
      // A service was found! Do something with it.
      Log.d(TAG,"Service discovery success" + service);


      // Only one resolve runs at a time. For example, if A, B and C are found in quick order, A
      // resolves now while B and then C are stacked; when A finishes, C is popped before B.
      if(isResolving) {
        serviceInfoArray.push(service);
      } else {
        isResolving = true;
        getResolveListener(service);
      }
       
    }
       
    @Override
    public void onServiceLost(NsdServiceInfo service) {
      // When the network service is no longer available.
      // Internal bookkeeping code goes here.
      Log.e(TAG, "service lost" + service);
      // Drops pending resolves that carry the lost service's name, so a stacked service is not
      // resolved after it is gone; the lost event is sent either way.
      Iterator<NsdServiceInfo> iterator = serviceInfoArray.iterator();
      while(iterator.hasNext()) {
        NsdServiceInfo next = iterator.next();
        if (service.getServiceName().equals(next.getServiceName())){
          iterator.remove();
        }
      }
      notifyDiscoveredService(service, false);
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
      Log.i(TAG, "Discovery stopped: " + serviceType);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
      Log.e(TAG, "Discovery failed: Error code:" + errorCode);
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
      Log.e(TAG, "Discovery failed: Error code:" + errorCode);
    }
      };
    }

    /**
     * Advances the resolve queue; with nothing stacked it clears isResolving, so the next find
     * starts a resolve directly.
     */
    private void nextResolveTask() {
      if (serviceInfoArray.size() == 0) {
        isResolving = false;
        return ;
      }
      NsdServiceInfo serviceInfo = serviceInfoArray.pop();
      if (serviceInfo == null) {
        isResolving = false;
        return ;
      }
      getResolveListener(serviceInfo);
    }

    /**
     * Starts resolving serviceInfo; its listener moves on to the next stacked service after both
     * success and failure.
     */
    public void getResolveListener(NsdServiceInfo serviceInfo) {
      NsdManager.ResolveListener resolveListener = new NsdManager.ResolveListener() {
        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
          // Called when the resolve fails. Use the error code to debug.
          Log.e(TAG, "Resolve failed:" + errorCode);
          switch (errorCode) {
            case 0 : Log.e(TAG, "FAILURE_INTERNAL_ERROR"); break;
            case NsdManager.FAILURE_ALREADY_ACTIVE:
              Log.e(TAG, "FAILURE_ALREADY_ACTIVE");
              break;
            case NsdManager.FAILURE_MAX_LIMIT:
              Log.e(TAG, "FAILURE_MAX_LIMIT");
              break;
          }
          // Whatever the error, the next found service is resolved (else isResolving stayed true and
          // later finds were only stacked).
          nextResolveTask();
        }
        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
          // solved. Use the full service information for further action.
          Log.e(TAG, "Resolve Succeeded. " + serviceInfo);
          // The next resolve starts before the JavaScript event is sent for this one.
          nextResolveTask();
          // Use the full service information for further action.
          notifyDiscoveredService(serviceInfo, true);
        }
      };
      // Uses nsdManager, which startDiscoverMatter sets before discovery begins.
      nsdManager.resolveService(serviceInfo, resolveListener);
    }

    @Override
    public String getName() {
        return "MdnsServerModule";
    }

    @Override
    public void onHostResume() {
      Log.d(TAG, "onHostResume  ");
    }

    @Override
    public void onHostPause() {
      Log.d(TAG, "onHostPause  ");
      if (registrationListener != null && nsdManager != null) {
        nsdManager.unregisterService(registrationListener);
        registrationListener = null;
      }
    }

    @Override
    public void onHostDestroy() {
      Log.d(TAG, "onHostDestroy  " + mServiceInfo);
      if (registrationListener != null && nsdManager != null) {
        nsdManager.unregisterService(registrationListener);
        registrationListener = null;
      }
      destroyDiscovery();
    }
  

    /**
     * Sends {serviceName, textRecord} to JavaScript, with found choosing SEARCH_MATTER_DEVICE for
     * resolved services and LOST_MATTER_DEVICE for lost ones.
     */
    private void notifyDiscoveredService(NsdServiceInfo serviceInfo, Boolean found) {
      WritableMap params = Arguments.createMap();
      params.putString("serviceName",serviceInfo.getServiceName());
      Map<String,byte[]> attributes = serviceInfo.getAttributes();
      WritableMap textRecord = Arguments.createMap();
      for (Map.Entry<String, byte[]> entry : attributes.entrySet()) {
        String key = entry.getKey();
        byte[] valueBytes = entry.getValue(); 
          // You can choose the appropriate charset depending on the text's encoding
          try {
            // TXT bytes are decoded with the platform default charset; if a key's value can't be
            // turned into text, the error is logged and the key is left out of textRecord.
            String textRecordText = new String(valueBytes);
            Log.i(TAG, "TXT RecordKey: " + key + ", Value: " + textRecordText); 
            textRecord.putString(key, textRecordText);
          } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "TXT Recordattributes text info get error:" + e.getLocalizedMessage());
          }
      }
      params.putMap("textRecord",textRecord);

      // 输出所有属性字段
      Log.i(TAG, "notifyDiscoveredService serviceInfo:" + serviceInfo.toString());
      sendEvent(found ?  SEARCH_MATTER_DEVICE : LOST_MATTER_DEVICE, params);
    }

    private void destroyDiscovery() {
      if (mDiscoveryListener != null) {
        // Stops through an NsdManager fetched again from the system, then clears the listener so
        // startDiscoverMatter can start anew.
        NsdManager nsd = (NsdManager)mContext.getSystemService(Context.NSD_SERVICE);
        nsd.stopServiceDiscovery(mDiscoveryListener);
        mDiscoveryListener = null;
      }
    }

    /**
     * Emits through the React context's device event emitter; when the emitter can't be obtained,
     * the event is dropped after a log line.
     */
    private void sendEvent(String eventName,Object params) {
      DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = null;
      try {
        jsModule = getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
      } catch (Exception e) {
        Log.i(TAG,"can not get emitter jsModule");
      }
      if (jsModule != null) {
        Log.i(TAG,"send emmit name :" + eventName + " object : " + params);
        jsModule.emit(eventName, params);
      }
    }
}
