// Stand-in for the Matter SDK's Android platform: it holds the configuration store and the commissionable data the app server uses.
package chip.platform;

import java.util.Base64;

public final class AndroidChipPlatform {
  private static AndroidChipPlatform current;

  private final ConfigurationManager configurationManager;
  private final AndroidBleManager bleManager;
  private int discriminator = -1;

  public AndroidChipPlatform(AndroidBleManager ble, KeyValueStoreManager kvm, ConfigurationManager cfg,
      NsdManagerServiceResolver resolver, NsdManagerServiceBrowser browser, ChipMdnsCallbackImpl chipMdnsCallback,
      DiagnosticDataProviderImpl dataProvider) {
    // The SDK hands every argument to its native layer; this stub keeps only the BLE manager and
    // configuration store.
    this.configurationManager = cfg;
    this.bleManager = ble;
    synchronized (AndroidChipPlatform.class) {
      current = this;
    }
  }

  /** The platform the app server runs on: the one built last. */
  public static synchronized AndroidChipPlatform current() {
    return current;
  }

  public AndroidBleManager getBLEManager() {
    return bleManager;
  }

  public ConfigurationManager getConfigurationManager() {
    return configurationManager;
  }

  /** The discriminator of the commissionable data: -1 until it has been given. */
  public int getDiscriminator() {
    return discriminator;
  }

  /**
   * Takes the SPAKE2+ verifier (W0 and L, 97 bytes) and salt (16..32 bytes) as Base64, with the
   * iteration count, passcode and discriminator; answers false and keeps nothing when one is out of range.
   */
  public boolean updateCommissionableDataProviderData(String spake2pVerifierBase64, String spake2pSaltBase64,
      int spake2pIterationCount, long setupPasscode, int discriminator) {
    byte[] verifier;
    byte[] salt;
    try {
      verifier = Base64.getDecoder().decode(spake2pVerifierBase64);
      salt = Base64.getDecoder().decode(spake2pSaltBase64);
    } catch (IllegalArgumentException | NullPointerException e) {
      return false;
    }
    if (verifier.length != 97 || salt.length < 16 || salt.length > 32 || spake2pIterationCount < 1000
        || spake2pIterationCount > 100000 || setupPasscode < 1 || setupPasscode > 99999998 || discriminator < 0
        || discriminator > 0xFFF) {
      return false;
    }
    this.discriminator = discriminator;
    return true;
  }
}
