// Stand-in for the Matter SDK's attribute path (endpoint, cluster, attribute; each may be a wildcard).
package chip.devicecontroller.model;

public final class ChipAttributePath {
  private final ChipPathId endpointId;
  private final ChipPathId clusterId;
  private final ChipPathId attributeId;

  private ChipAttributePath(ChipPathId endpointId, ChipPathId clusterId, ChipPathId attributeId) {
    this.endpointId = endpointId;
    this.clusterId = clusterId;
    this.attributeId = attributeId;
  }

  public static ChipAttributePath newInstance(ChipPathId endpointId, ChipPathId clusterId, ChipPathId attributeId) {
    return new ChipAttributePath(endpointId, clusterId, attributeId);
  }

  public static ChipAttributePath newInstance(long endpointId, long clusterId, long attributeId) {
    return new ChipAttributePath(
        ChipPathId.forId(endpointId), ChipPathId.forId(clusterId), ChipPathId.forId(attributeId));
  }

  public boolean matches(int endpoint, long cluster, long attribute) {
    return endpointId.matches(endpoint) && clusterId.matches(cluster) && attributeId.matches(attribute);
  }

  @Override
  public String toString() {
    return "attribute " + endpointId + "/" + clusterId + "/" + attributeId;
  }
}
