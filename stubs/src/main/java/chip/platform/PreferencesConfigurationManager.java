// Stand-in for the Matter SDK's configuration store on SharedPreferences (keys "namespace:name").
package chip.platform;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.Base64;

public class PreferencesConfigurationManager implements ConfigurationManager {
  private final SharedPreferences preferences;

  public PreferencesConfigurationManager(Context context) {
    preferences = context.getSharedPreferences("chip.platform.ConfigurationManager", Context.MODE_PRIVATE);
  }

  private static String key(String namespace, String name) throws AndroidChipPlatformException {
    if (namespace == null) {
      throw new AndroidChipPlatformException();
    }
    return namespace + ":" + (name == null ? "" : name);
  }

  private String present(String namespace, String name) throws AndroidChipPlatformException {
    String key = key(namespace, name);
    if (!preferences.contains(key)) {
      throw new AndroidChipPlatformException();
    }
    return key;
  }

  @Override
  public long readConfigValueLong(String namespace, String name) throws AndroidChipPlatformException {
    return preferences.getLong(present(namespace, name), 0);
  }

  @Override
  public String readConfigValueStr(String namespace, String name) throws AndroidChipPlatformException {
    return preferences.getString(present(namespace, name), null);
  }

  @Override
  public byte[] readConfigValueBin(String namespace, String name) throws AndroidChipPlatformException {
    return Base64.getDecoder().decode(preferences.getString(present(namespace, name), ""));
  }

  @Override
  public void writeConfigValueLong(String namespace, String name, long value) throws AndroidChipPlatformException {
    preferences.edit().putLong(key(namespace, name), value).apply();
  }

  @Override
  public void writeConfigValueStr(String namespace, String name, String value) throws AndroidChipPlatformException {
    preferences.edit().putString(key(namespace, name), value).apply();
  }

  @Override
  public void writeConfigValueBin(String namespace, String name, byte[] value) throws AndroidChipPlatformException {
    String key = key(namespace, name);
    if (value == null) {
      preferences.edit().remove(key).apply();
    } else {
      preferences.edit().putString(key, Base64.getEncoder().encodeToString(value)).apply();
    }
  }

  /** A null name clears the whole namespace. */
  @Override
  public void clearConfigValue(String namespace, String name) throws AndroidChipPlatformException {
    String key = key(namespace, name);
    SharedPreferences.Editor editor = preferences.edit();
    for (String k : preferences.getAll().keySet()) {
      if (name == null ? k.startsWith(key) : k.equals(key)) {
        editor.remove(k);
      }
    }
    editor.apply();
  }

  @Override
  public boolean configValueExists(String namespace, String name) throws AndroidChipPlatformException {
    return preferences.contains(key(namespace, name));
  }
}
