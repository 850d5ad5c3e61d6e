// Stand-in for the Matter SDK's report model: the clusters of one endpoint in a report.
package chip.devicecontroller.model;

import java.util.Map;

public final class EndpointState {
  private final Map<Long, ClusterState> clusters;

  public EndpointState(Map<Long, ClusterState> clusters) {
    this.clusters = clusters;
  }

  public Map<Long, ClusterState> getClusterStates() {
    return clusters;
  }

  @Override
  public String toString() {
    return clusters.toString();
  }
}
