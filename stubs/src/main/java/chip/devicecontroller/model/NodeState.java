// Stand-in for the Matter SDK's report model: the endpoints of one node in a report.
package chip.devicecontroller.model;

import java.util.Map;

public final class NodeState {
  private final Map<Integer, EndpointState> endpoints;

  public NodeState(Map<Integer, EndpointState> endpoints) {
    this.endpoints = endpoints;
  }

  public Map<Integer, EndpointState> getEndpointStates() {
    return endpoints;
  }

  @Override
  public String toString() {
    return "NodeState" + endpoints;
  }
}
