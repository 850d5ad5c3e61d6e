// Stand-in for the Matter SDK's key-value store on SharedPreferences.
package chip.platform;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesKeyValueStoreManager implements KeyValueStoreManager {
  private final SharedPreferences preferences;

  public PreferencesKeyValueStoreManager(Context context) {
    preferences = context.getSharedPreferences("chip.platform.KeyValueStore", Context.MODE_PRIVATE);
  }

  @Override
  public String get(String key) {
    return preferences.getString(key, null);
  }

  @Override
  public void set(String key, String value) {
    preferences.edit().putString(key, value).apply();
  }

  @Override
  public void delete(String key) {
    preferences.edit().remove(key).apply();
  }
}
