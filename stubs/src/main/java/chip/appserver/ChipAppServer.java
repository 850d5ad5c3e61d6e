// Stand-in for the Matter SDK's app server (no radio): it runs on the last AndroidChipPlatform and keeps the commissioning window.
package chip.appserver;

import chip.platform.AndroidChipPlatform;
import chip.platform.AndroidChipPlatformException;
import chip.platform.ConfigurationManager;

public class ChipAppServer {
  /** Where the server keeps how many fabrics it has joined. */
  static final String CONFIG_NAMESPACE = "chip-config";
  static final String FABRIC_COUNT = "fabric-count";

  private AndroidChipPlatform platform;
  private ChipAppServerDelegate delegate;
  private boolean windowOpen;

  /**
   * Starts the server when the platform has commissionable data; a server on no fabric opens its
   * commissioning window at once.
   */
  public synchronized boolean startAppWithDelegate(ChipAppServerDelegate delegate) {
    AndroidChipPlatform p = AndroidChipPlatform.current();
    if (p == null || p.getDiscriminator() < 0) {
      return false;
    }
    platform = p;
    this.delegate = delegate;
    if (fabricCount() == 0) {
      windowOpen = true;
      delegate.onCommissioningWindowOpened();
    }
    return true;
  }

  public synchronized boolean stopApp() {
    if (platform == null) {
      return false;
    }
    if (windowOpen) {
      windowOpen = false;
      delegate.onCommissioningWindowClosed();
    }
    platform = null;
    return true;
  }

  /** Forgets every fabric and, while running, opens the commissioning window again. */
  public synchronized boolean resetApp() {
    if (platform == null) {
      return false;
    }
    try {
      platform.getConfigurationManager().clearConfigValue(CONFIG_NAMESPACE, null);
    } catch (AndroidChipPlatformException e) {
      return false;
    }
    if (!windowOpen) {
      windowOpen = true;
      delegate.onCommissioningWindowOpened();
    }
    return true;
  }

  private long fabricCount() {
    ConfigurationManager config = platform.getConfigurationManager();
    try {
      return config.configValueExists(CONFIG_NAMESPACE, FABRIC_COUNT)
          ? config.readConfigValueLong(CONFIG_NAMESPACE, FABRIC_COUNT) : 0;
    } catch (AndroidChipPlatformException e) {
      return 0;
    }
  }
}
