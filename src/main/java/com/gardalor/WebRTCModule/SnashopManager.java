package com.gardalor.WebRTCModule;

import android.util.Log;

import com.facebook.react.bridge.Promise;

/**
 * Tracks one pending snapshot request; a new call to startSnaShop replaces both the request id and
 * the promise.
 */
public class SnashopManager {

    private Promise promise;
    private String requestid;
    private String name;

    public void startSnaShop(String name, Promise promise){
        Log.i("SnoshopManager","startSnaShop"+name);
        this.promise = promise;
        requestid = name;
    }

    public void saveSnashopSuccess(String name){
        Log.i("SnoshopManager","saveSnashopSuccess"+name+"-----"+ requestid);
        // Throws NullPointerException if this is called before startSnaShop or after clear(); the
        // promise resolves with 1 on a matching name, and a save of a replaced request leaves it open.
        if(requestid.equals(name)){
            promise.resolve(1);
        }
    }





    public boolean checkSnashop(String name){
        Log.i("SnoshopManager","checkSnashop"+name+"-----"+ requestid);

        return requestid.equals(name);
    }


    public void clear(){
        requestid = null;
        name = null;
    }


}
