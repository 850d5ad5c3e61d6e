// Stand-in for the Matter SDK's event path (endpoint, cluster, event; each may be a wildcard).
package chip.devicecontroller.model;

public final class ChipEventPath {
  private final ChipPathId endpointId;
  private final ChipPathId clusterId;
  private final ChipPathId eventId;

  private ChipEventPath(ChipPathId endpointId, ChipPathId clusterId, ChipPathId eventId) {
    this.endpointId = endpointId;
    this.clusterId = clusterId;
    this.eventId = eventId;
  }

  public static ChipEventPath newInstance(ChipPathId endpointId, ChipPathId clusterId, ChipPathId eventId) {
    return new ChipEventPath(endpointId, clusterId, eventId);
  }

  public static ChipEventPath newInstance(long endpointId, long clusterId, long eventId) {
    return new ChipEventPath(ChipPathId.forId(endpointId), ChipPathId.forId(clusterId), ChipPathId.forId(eventId));
  }

  public boolean matches(int endpoint, long cluster, long event) {
    return endpointId.matches(endpoint) && clusterId.matches(cluster) && eventId.matches(event);
  }

  @Override
  public String toString() {
    return "event " + endpointId + "/" + clusterId + "/" + eventId;
  }
}
