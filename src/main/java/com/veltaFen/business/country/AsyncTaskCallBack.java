/*
 * Start and finish hooks that the country JSON parsing task calls around its background work.
 */
package com.veltaFen.business.country;

import java.util.HashMap;

public interface AsyncTaskCallBack {
    void onAsyncTaskStart();

    void onAsyncTaskFinish(HashMap<String, String> result);
}
