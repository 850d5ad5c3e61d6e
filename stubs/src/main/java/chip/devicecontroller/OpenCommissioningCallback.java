// Stand-in for the Matter SDK's open-commissioning-window callback.
package chip.devicecontroller;

public interface OpenCommissioningCallback {
  void onError(int status, long deviceId);

  void onSuccess(long deviceId, String manualPairingCode, String qrCode);
}
