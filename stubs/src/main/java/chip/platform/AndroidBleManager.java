// Stand-in for the Matter SDK's AndroidBleManager: the stand-in has no radio, so it only keeps the connections it is handed.
package chip.platform;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import java.util.HashMap;
import java.util.Map;

public class AndroidBleManager {
  private final Map<Integer, BluetoothGatt> connections = new HashMap<>();
  private final BluetoothGattCallback callback = new BluetoothGattCallback() {};
  private int nextConnectionId = 1;

  public AndroidBleManager() {}

  /** The callback the SDK's BLE layer listens on; with no BLE layer here, it takes the events and does nothing. */
  public BluetoothGattCallback getCallback() {
    return callback;
  }

  public synchronized int addConnection(BluetoothGatt gatt) {
    int id = nextConnectionId++;
    connections.put(id, gatt);
    return id;
  }

  public synchronized void removeConnection(int connId) {
    connections.remove(connId);
  }
}
