// Stand-in for the Matter SDK's report model: one event in a report.
package chip.devicecontroller.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventState {
  private final long eventNumber;
  private final long timestampValue;
  private final Object value;

  public EventState(long eventNumber, long timestampValue, Object value) {
    this.eventNumber = eventNumber;
    this.timestampValue = timestampValue;
    this.value = value;
  }

  public long getTimestampValue() {
    return timestampValue;
  }

  public Object getValue() {
    return value;
  }

  public JSONObject getJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("eventNumber", eventNumber);
      json.put("timestamp", timestampValue);
      json.put("value", value == null ? JSONObject.NULL : JSONObject.wrap(value));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return json;
  }

  @Override
  public String toString() {
    return "#" + eventNumber + "@" + timestampValue + "=" + value;
  }
}
