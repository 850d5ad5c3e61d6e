/*
 * Derives a short language code and the current region code from the device locale settings.
 */
package com.veltaFen.business.country;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class CountryCodeUtil {

    private static final String TAG = "CountryCodeUtil";

    // English
    public static final String LOCALE_EN = "en";

    // Chinese
    public static final String LOCALE_ZH = "zh-hans";

    /**
     * get current system easy language
     */
    public static String getCurrentSysLanguage() {
        // Only the language "zh" maps to Chinese, so zh-TW gives "zh-hans"; every other language,
        // including an empty one, gives "en".
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (language.equals("zh")) {
            return LOCALE_ZH;
        } else {
            return LOCALE_EN;
        }
    }

    /**
     * get current region
     */
    public static String getCountryZipCode(Context context) {
        String CountryZipCode = "";
        //   “CN”,“US”
        CountryZipCode = context.getResources().getConfiguration().locale.getCountry();
        Log.i(TAG, "CountryZipCode:" + CountryZipCode);
        return CountryZipCode;
    }


}
