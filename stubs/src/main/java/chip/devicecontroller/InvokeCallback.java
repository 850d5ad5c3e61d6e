// Stand-in for the Matter SDK's command invoke callback.
package chip.devicecontroller;

import chip.devicecontroller.model.InvokeElement;

public interface InvokeCallback {
  void onError(Exception e);

  void onResponse(InvokeElement invokeElement, long successCode);
}
