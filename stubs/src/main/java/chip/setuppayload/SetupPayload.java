// Stand-in for the Matter SDK's onboarding payload: what a QR or manual pairing code carries.
package chip.setuppayload;

import java.util.HashMap;
import java.util.Map;

public class SetupPayload {
  /** Discovery capability bits. */
  public static final int BLE = 0x02;
  public static final int ON_NETWORK = 0x04;

  public int version;
  public int vendorId;
  public int productId;
  public int commissioningFlow;
  public int discoveryCapabilities;
  public int discriminator;
  public boolean hasShortDiscriminator;
  public long setupPinCode;
  public Map<Integer, Object> optionalQRCodeInfo = new HashMap<>();

  public SetupPayload(int version, int vendorId, int productId, int commissioningFlow, int discoveryCapabilities,
      int discriminator, long setupPinCode) {
    this.version = version;
    this.vendorId = vendorId;
    this.productId = productId;
    this.commissioningFlow = commissioningFlow;
    this.discoveryCapabilities = discoveryCapabilities;
    this.discriminator = discriminator;
    this.setupPinCode = setupPinCode;
  }

  /** A PIN is 1..99999998, and neither a repeated digit nor 12345678 / 87654321. */
  public static boolean isValidSetupPinCode(long pin) {
    if (pin < 1 || pin > 99999998 || pin == 12345678 || pin == 87654321) {
      return false;
    }
    return pin % 11111111 != 0;
  }

  @Override
  public String toString() {
    return "SetupPayload{vendor " + vendorId + ", product " + productId + ", flow " + commissioningFlow
        + ", discriminator " + discriminator + (hasShortDiscriminator ? " (short)" : "") + "}";
  }
}
