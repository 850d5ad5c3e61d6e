package com.veltaFen.os;

import java.lang.reflect.Method;

/**
 * Calls the hidden android.os.SystemProperties through reflection.
 */
public class SystemProperties {

    /**
     * Any reflection or invocation failure yields the empty string, so callers cannot tell a
     * failed read from an unset key.
     */
    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Failures are only logged, so the caller cannot tell whether the property was written.
     */
    public static void set(String key, String value) {
        try {
            Method set = Class.forName("android.os.SystemProperties").getMethod("set", String.class, String.class);
            set.invoke(null, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
