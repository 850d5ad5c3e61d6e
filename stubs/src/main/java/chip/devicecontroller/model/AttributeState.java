// Stand-in for the Matter SDK's report model: one attribute value in a report.
package chip.devicecontroller.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class AttributeState {
  private final Object value;

  public AttributeState(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public JSONObject getJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("value", value == null ? JSONObject.NULL : JSONObject.wrap(value));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return json;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
