// Stand-in for the Matter SDK's app server delegate (commissioning session and window events).
package chip.appserver;

public interface ChipAppServerDelegate {
  void onCommissioningSessionEstablishmentStarted();

  void onCommissioningSessionStarted();

  void onCommissioningSessionEstablishmentError(int errorCode);

  void onCommissioningSessionStopped();

  void onCommissioningWindowOpened();

  void onCommissioningWindowClosed();
}
