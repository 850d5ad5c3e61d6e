// Stand-in for the Matter SDK's unpair callback.
package chip.devicecontroller;

public interface UnpairDeviceCallback {
  void onError(int status, long remoteDeviceId);

  void onSuccess(long remoteDeviceId);
}
