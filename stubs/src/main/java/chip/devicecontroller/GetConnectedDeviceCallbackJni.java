// Stand-in for the Matter SDK's connected-device callback holder.
package chip.devicecontroller;

public class GetConnectedDeviceCallbackJni {
  public interface GetConnectedDeviceCallback {
    void onDeviceConnected(long devicePointer);

    void onConnectionFailure(long nodeId, Exception error);
  }
}
