// Stand-in for the Matter SDK's invoke element: a command (endpoint, cluster, command) with its TLV payload.
package chip.devicecontroller.model;

import org.json.JSONObject;

public final class InvokeElement {
  private final long endpointId;
  private final long clusterId;
  private final long commandId;
  private final byte[] tlv;
  private final JSONObject json;

  private InvokeElement(long endpointId, long clusterId, long commandId, byte[] tlv, JSONObject json) {
    this.endpointId = endpointId;
    this.clusterId = clusterId;
    this.commandId = commandId;
    this.tlv = tlv;
    this.json = json;
  }

  public static InvokeElement newInstance(long endpointId, long clusterId, long commandId, byte[] tlv, JSONObject json) {
    return new InvokeElement(endpointId, clusterId, commandId, tlv, json);
  }

  public long getEndpointId() {
    return endpointId;
  }

  public long getClusterId() {
    return clusterId;
  }

  public long getCommandId() {
    return commandId;
  }

  public byte[] getTlvByteArray() {
    return tlv;
  }

  public JSONObject getJson() {
    return json;
  }

  @Override
  public String toString() {
    return "command " + endpointId + "/" + clusterId + "/" + commandId;
  }
}
