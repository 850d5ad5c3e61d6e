/*
 * Orders country entries held as JSON strings by their English display name.
 */
package com.veltaFen.business.country;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryNameComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        JSONObject o1=null;
        JSONObject o2=null;
        try {
            o1 = new JSONObject((String) arg0);
            o2 = new JSONObject((String) arg1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An English collator compares letters rather than raw char codes; an entry without
        // displayEn compares as an empty string and sorts first.
        Collator instance = Collator.getInstance(Locale.ENGLISH);
        String s0 = o1.optString("displayEn");
        String s1 = o2.optString("displayEn");
        // The collator result is narrowed to -1, 0 or 1.
        return instance.compare(s0, s1) < 0 ? -1 : instance.compare(s0, s1) > 0 ? 1 : 0 ;
    }
}
