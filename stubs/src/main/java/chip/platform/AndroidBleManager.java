// Stand-in for the Matter SDK's AndroidBleManager: the stand-in has no radio, so nothing goes through it.
package chip.platform;

public class AndroidBleManager {
  public AndroidBleManager() {}
}
