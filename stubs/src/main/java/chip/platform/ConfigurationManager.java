// Stand-in for the Matter SDK's platform configuration store interface (values by namespace and name).
package chip.platform;

public interface ConfigurationManager {
  long readConfigValueLong(String namespace, String name) throws AndroidChipPlatformException;

  String readConfigValueStr(String namespace, String name) throws AndroidChipPlatformException;

  byte[] readConfigValueBin(String namespace, String name) throws AndroidChipPlatformException;

  void writeConfigValueLong(String namespace, String name, long value) throws AndroidChipPlatformException;

  void writeConfigValueStr(String namespace, String name, String value) throws AndroidChipPlatformException;

  void writeConfigValueBin(String namespace, String name, byte[] value) throws AndroidChipPlatformException;

  void clearConfigValue(String namespace, String name) throws AndroidChipPlatformException;

  boolean configValueExists(String namespace, String name) throws AndroidChipPlatformException;
}
