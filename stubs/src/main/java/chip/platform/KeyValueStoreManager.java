// Stand-in for the Matter SDK's platform key-value store interface.
package chip.platform;

public interface KeyValueStoreManager {
  String get(String key);

  void set(String key, String value);

  void delete(String key);
}
