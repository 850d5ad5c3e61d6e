// Stand-in for the Matter SDK's DeviceAttestationDelegate: told the result of a device's attestation during commissioning.
package chip.devicecontroller;

public interface DeviceAttestationDelegate {
  void onDeviceAttestationCompleted(long devicePtr, AttestationInfo attestationInfo, int errorCode);
}
