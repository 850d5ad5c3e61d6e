// Stand-in for the Matter SDK's subscription report callback.
package chip.devicecontroller;

import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.ChipEventPath;
import chip.devicecontroller.model.NodeState;

public interface ReportCallback {
  void onError(ChipAttributePath attributePath, ChipEventPath eventPath, Exception e);

  void onReport(NodeState nodeState);
}
