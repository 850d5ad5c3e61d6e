// Stand-in for the Matter SDK's report model: the attributes and events of one cluster in a report.
package chip.devicecontroller.model;

import java.util.ArrayList;
import java.util.Map;

public final class ClusterState {
  private final Map<Long, AttributeState> attributes;
  private final Map<Long, ArrayList<EventState>> events;

  public ClusterState(Map<Long, AttributeState> attributes, Map<Long, ArrayList<EventState>> events) {
    this.attributes = attributes;
    this.events = events;
  }

  public Map<Long, AttributeState> getAttributeStates() {
    return attributes;
  }

  public Map<Long, ArrayList<EventState>> getEventStates() {
    return events;
  }

  @Override
  public String toString() {
    return "{attributes=" + attributes + ", events=" + events + "}";
  }
}
