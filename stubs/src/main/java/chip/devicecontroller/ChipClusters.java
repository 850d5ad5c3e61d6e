// Stand-in for the Matter SDK's generated cluster API: reads and commands answered from the nodes held by NodeStore.
package chip.devicecontroller;

import chip.devicecontroller.model.AttributeState;
import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.ChipEventPath;
import chip.devicecontroller.model.ClusterState;
import chip.devicecontroller.model.EndpointState;
import chip.devicecontroller.model.NodeState;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class ChipClusters {

  public interface DefaultClusterCallback {
    void onSuccess();

    void onError(Exception error);
  }

  public interface BooleanAttributeCallback {
    void onSuccess(boolean value);

    void onError(Exception error);

    default void onSubscriptionEstablished(long subscriptionId) {}
  }

  public interface IntegerAttributeCallback {
    void onSuccess(int value);

    void onError(Exception error);
  }

  public interface LongAttributeCallback {
    void onSuccess(long value);

    void onError(Exception error);
  }

  public interface CharStringAttributeCallback {
    void onSuccess(String value);

    void onError(Exception error);
  }

  /** A callback for a nullable integer attribute; each cluster names its own. */
  public interface NullableIntegerCallback {
    void onSuccess(Integer value);

    void onError(Exception error);
  }

  static long asLong(Object v) {
    return ((Number) v).longValue();
  }

  static int asInt(Object v) {
    return ((Number) v).intValue();
  }

  static Integer asInteger(Object v) {
    return v == null ? null : ((Number) v).intValue();
  }

  static boolean asBool(Object v) {
    return (Boolean) v;
  }

  @SuppressWarnings("unchecked")
  static <T> List<T> asList(Object v) {
    return v == null ? null : Collections.unmodifiableList((List<T>) v);
  }

  static List<Long> asLongs(Object v) {
    List<Long> out = new ArrayList<>();
    for (Object o : (List<?>) v) {
      out.add(((Number) o).longValue());
    }
    return out;
  }

  static List<Integer> asInts(Object v) {
    if (v == null) {
      return null;
    }
    List<Integer> out = new ArrayList<>();
    for (Object o : (List<?>) v) {
      out.add(((Number) o).intValue());
    }
    return out;
  }

  static void check(boolean ok, String what) throws NodeStore.StatusException {
    if (!ok) {
      throw new NodeStore.StatusException(NodeStore.CONSTRAINT_ERROR, what);
    }
  }

  public abstract static class BaseChipCluster {
    final long devicePtr;
    final int endpointId;
    final long clusterId;

    BaseChipCluster(long devicePtr, int endpointId, long clusterId) {
      this.devicePtr = devicePtr;
      this.endpointId = endpointId;
      this.clusterId = clusterId;
    }

    interface Change {
      void apply() throws NodeStore.StatusException;
    }

    <T> void read(long attributeId, Function<Object, T> convert, Consumer<T> onSuccess, Consumer<Exception> onError) {
      NodeStore.post(() -> {
        T value;
        try {
          value = convert.apply(NodeStore.read(devicePtr, endpointId, clusterId, attributeId));
        } catch (NodeStore.StatusException | RuntimeException e) {
          onError.accept(e);
          return;
        }
        onSuccess.accept(value);
      });
    }

    void readNullable(long attributeId, NullableIntegerCallback callback) {
      read(attributeId, ChipClusters::asInteger, callback::onSuccess, callback::onError);
    }

    void command(DefaultClusterCallback callback, Change change) {
      NodeStore.post(() -> {
        try {
          NodeStore.requireCluster(devicePtr, endpointId, clusterId);
          change.apply();
        } catch (NodeStore.StatusException | RuntimeException e) {
          callback.onError(e);
          return;
        }
        callback.onSuccess();
      });
    }

    Object get(long attributeId) throws NodeStore.StatusException {
      return NodeStore.read(devicePtr, endpointId, clusterId, attributeId);
    }

    Object getOr(long attributeId, Object fallback) throws NodeStore.StatusException {
      return NodeStore.has(devicePtr, endpointId, clusterId, attributeId) ? get(attributeId) : fallback;
    }

    void set(long attributeId, Object value) throws NodeStore.StatusException {
      NodeStore.write(devicePtr, endpointId, clusterId, attributeId, value);
    }

    void setIfPresent(long attributeId, Object value) throws NodeStore.StatusException {
      if (NodeStore.has(devicePtr, endpointId, clusterId, attributeId)) {
        set(attributeId, value);
      }
    }

    public void readFeatureMapAttribute(LongAttributeCallback callback) {
      read(0xFFFCL, ChipClusters::asLong, callback::onSuccess, callback::onError);
    }
  }

  public static class OnOffCluster extends BaseChipCluster {
    public OnOffCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x0006L);
    }

    public void on(DefaultClusterCallback callback) {
      command(callback, () -> set(0x0000L, true));
    }

    public void off(DefaultClusterCallback callback) {
      command(callback, () -> set(0x0000L, false));
    }

    public void toggle(DefaultClusterCallback callback) {
      command(callback, () -> set(0x0000L, !asBool(get(0x0000L))));
    }

    public void readOnOffAttribute(BooleanAttributeCallback callback) {
      read(0x0000L, ChipClusters::asBool, callback::onSuccess, callback::onError);
    }

    /** Reports the OnOff attribute now and on every change. */
    public void subscribeOnOffAttribute(BooleanAttributeCallback callback, int minInterval, int maxInterval) {
      List<ChipAttributePath> paths = new ArrayList<>();
      paths.add(ChipAttributePath.newInstance(endpointId, clusterId, 0x0000L));
      ReportCallback report = new ReportCallback() {
        @Override
        public void onError(ChipAttributePath attributePath, ChipEventPath eventPath, Exception e) {
          callback.onError(e);
        }

        @Override
        public void onReport(NodeState nodeState) {
          EndpointState endpoint = nodeState.getEndpointStates().get(endpointId);
          ClusterState cluster = endpoint == null ? null : endpoint.getClusterStates().get(clusterId);
          AttributeState attribute = cluster == null ? null : cluster.getAttributeStates().get(0x0000L);
          if (attribute != null) {
            callback.onSuccess(asBool(attribute.getValue()));
          }
        }
      };
      try {
        // The intervals are only checked here and never reach the subscription, so a report
        // follows every change. In the Matter SDK, the device paces reports by minInterval and
        // maxInterval.
        check(minInterval >= 0 && maxInterval >= minInterval, "report intervals");
        NodeStore.subscribe(null, devicePtr, paths, null, true, callback::onSubscriptionEstablished,
            new ResubscriptionAttemptCallback() {}, report);
      } catch (NodeStore.StatusException e) {
        NodeStore.post(() -> callback.onError(e));
      }
    }
  }

  public static class LevelControlCluster extends BaseChipCluster {
    public interface CurrentLevelAttributeCallback extends NullableIntegerCallback {}

    public LevelControlCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x0008L);
    }

    public void moveToLevel(DefaultClusterCallback callback, Integer level, Integer transitionTime, Integer optionsMask,
        Integer optionsOverride) {
      // The transition time and the options mask and override are ignored, so the level changes at
      // once. The Matter SDK sends them to the device, which applies the transition.
      command(callback, () -> moveTo(level));
    }

    public void moveToLevelWithOnOff(DefaultClusterCallback callback, Integer level, Integer transitionTime,
        Integer optionsMask, Integer optionsOverride) {
      command(callback, () -> {
        long min = moveTo(level);
        if (NodeStore.has(devicePtr, endpointId, 0x0006L, 0x0000L)) {
          NodeStore.write(devicePtr, endpointId, 0x0006L, 0x0000L, level > min);
        }
      });
    }

    /** Sets CurrentLevel within MinLevel..MaxLevel and answers the minimum. */
    private long moveTo(Integer level) throws NodeStore.StatusException {
      check(level != null && level >= 0 && level <= 254, "level " + level);
      long min = asLong(getOr(0x0002L, 1L));
      long max = asLong(getOr(0x0003L, 254L));
      set(0x0000L, Math.max(min, Math.min(max, level.longValue())));
      return min;
    }

    public void readCurrentLevelAttribute(CurrentLevelAttributeCallback callback) {
      readNullable(0x0000L, callback);
    }

    public void readMinLevelAttribute(IntegerAttributeCallback callback) {
      read(0x0002L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }

    public void readMaxLevelAttribute(IntegerAttributeCallback callback) {
      read(0x0003L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }
  }

  public static class ColorControlCluster extends BaseChipCluster {
    public ColorControlCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x0300L);
    }

    private void mode(long mode) throws NodeStore.StatusException {
      set(0x0008L, mode);
      setIfPresent(0x4001L, mode);
    }

    public void moveToHueAndSaturation(DefaultClusterCallback callback, Integer hue, Integer saturation,
        Integer transitionTime, Integer optionsMask, Integer optionsOverride) {
      // As with the level commands, the transition time and options are dropped and the new colour
      // is set at once.
      command(callback, () -> {
        check(hue != null && hue >= 0 && hue <= 254, "hue " + hue);
        check(saturation != null && saturation >= 0 && saturation <= 254, "saturation " + saturation);
        set(0x0000L, hue.longValue());
        set(0x0001L, saturation.longValue());
        mode(0);
      });
    }

    public void moveToColor(DefaultClusterCallback callback, Integer colorX, Integer colorY, Integer transitionTime,
        Integer optionsMask, Integer optionsOverride) {
      command(callback, () -> {
        check(colorX != null && colorX >= 0 && colorX <= 0xFEFF, "x " + colorX);
        check(colorY != null && colorY >= 0 && colorY <= 0xFEFF, "y " + colorY);
        set(0x0003L, colorX.longValue());
        set(0x0004L, colorY.longValue());
        mode(1);
      });
    }

    public void moveToColorTemperature(DefaultClusterCallback callback, Integer colorTemperatureMireds,
        Integer transitionTime, Integer optionsMask, Integer optionsOverride) {
      command(callback, () -> {
        check(colorTemperatureMireds != null && colorTemperatureMireds >= 0 && colorTemperatureMireds <= 0xFEFF,
            "mireds " + colorTemperatureMireds);
        long min = asLong(getOr(0x400BL, 0L));
        long max = asLong(getOr(0x400CL, 0xFEFFL));
        set(0x0007L, Math.max(min, Math.min(max, colorTemperatureMireds.longValue())));
        mode(2);
      });
    }

    public void readCurrentHueAttribute(IntegerAttributeCallback callback) {
      read(0x0000L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }

    public void readCurrentSaturationAttribute(IntegerAttributeCallback callback) {
      read(0x0001L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }

    public void readCurrentXAttribute(IntegerAttributeCallback callback) {
      read(0x0003L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }

    public void readCurrentYAttribute(IntegerAttributeCallback callback) {
      read(0x0004L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }

    public void readColorTemperatureMiredsAttribute(IntegerAttributeCallback callback) {
      read(0x0007L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }

    public void readColorModeAttribute(IntegerAttributeCallback callback) {
      read(0x0008L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }

    public void readColorTempPhysicalMinMiredsAttribute(IntegerAttributeCallback callback) {
      read(0x400BL, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }

    public void readColorTempPhysicalMaxMiredsAttribute(IntegerAttributeCallback callback) {
      read(0x400CL, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }
  }

  public static class DescriptorCluster extends BaseChipCluster {
    public interface DeviceTypeListAttributeCallback {
      void onSuccess(List<ChipStructs.DescriptorClusterDeviceTypeStruct> value);

      void onError(Exception error);
    }

    public interface ServerListAttributeCallback {
      void onSuccess(List<Long> value);

      void onError(Exception error);
    }

    public interface ClientListAttributeCallback {
      void onSuccess(List<Long> value);

      void onError(Exception error);
    }

    public interface PartsListAttributeCallback {
      void onSuccess(List<Integer> value);

      void onError(Exception error);
    }

    public DescriptorCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x001DL);
    }

    public void readDeviceTypeListAttribute(DeviceTypeListAttributeCallback callback) {
      read(0x0000L, ChipClusters::<ChipStructs.DescriptorClusterDeviceTypeStruct>asList, callback::onSuccess,
          callback::onError);
    }

    public void readServerListAttribute(ServerListAttributeCallback callback) {
      read(0x0001L, ChipClusters::asLongs, callback::onSuccess, callback::onError);
    }

    public void readClientListAttribute(ClientListAttributeCallback callback) {
      read(0x0002L, ChipClusters::asLongs, callback::onSuccess, callback::onError);
    }

    public void readPartsListAttribute(PartsListAttributeCallback callback) {
      read(0x0003L, ChipClusters::asInts, callback::onSuccess, callback::onError);
    }
  }

  public static class SwitchCluster extends BaseChipCluster {
    public SwitchCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x003BL);
    }

    public void readNumberOfPositionsAttribute(IntegerAttributeCallback callback) {
      read(0x0000L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }

    public void readMultiPressMaxAttribute(IntegerAttributeCallback callback) {
      read(0x0002L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }
  }

  public static class OccupancySensingCluster extends BaseChipCluster {
    public OccupancySensingCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x0406L);
    }

    public void readOccupancyAttribute(IntegerAttributeCallback callback) {
      read(0x0000L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }

    public void readOccupancySensorTypeAttribute(IntegerAttributeCallback callback) {
      read(0x0001L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }

    public void readOccupancySensorTypeBitmapAttribute(IntegerAttributeCallback callback) {
      read(0x0002L, ChipClusters::asInt, callback::onSuccess, callback::onError);
    }
  }

  public static class TemperatureMeasurementCluster extends BaseChipCluster {
    public interface MeasuredValueAttributeCallback extends NullableIntegerCallback {}

    public interface MinMeasuredValueAttributeCallback extends NullableIntegerCallback {}

    public interface MaxMeasuredValueAttributeCallback extends NullableIntegerCallback {}

    public TemperatureMeasurementCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x0402L);
    }

    public void readMeasuredValueAttribute(MeasuredValueAttributeCallback callback) {
      readNullable(0x0000L, callback);
    }

    public void readMinMeasuredValueAttribute(MinMeasuredValueAttributeCallback callback) {
      readNullable(0x0001L, callback);
    }

    public void readMaxMeasuredValueAttribute(MaxMeasuredValueAttributeCallback callback) {
      readNullable(0x0002L, callback);
    }
  }

  public static class RelativeHumidityMeasurementCluster extends BaseChipCluster {
    public interface MeasuredValueAttributeCallback extends NullableIntegerCallback {}

    public interface MinMeasuredValueAttributeCallback extends NullableIntegerCallback {}

    public interface MaxMeasuredValueAttributeCallback extends NullableIntegerCallback {}

    public RelativeHumidityMeasurementCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x0405L);
    }

    public void readMeasuredValueAttribute(MeasuredValueAttributeCallback callback) {
      readNullable(0x0000L, callback);
    }

    public void readMinMeasuredValueAttribute(MinMeasuredValueAttributeCallback callback) {
      readNullable(0x0001L, callback);
    }

    public void readMaxMeasuredValueAttribute(MaxMeasuredValueAttributeCallback callback) {
      readNullable(0x0002L, callback);
    }
  }

  public static class IlluminanceMeasurementCluster extends BaseChipCluster {
    public interface MeasuredValueAttributeCallback extends NullableIntegerCallback {}

    public interface MinMeasuredValueAttributeCallback extends NullableIntegerCallback {}

    public interface MaxMeasuredValueAttributeCallback extends NullableIntegerCallback {}

    public interface LightSensorTypeAttributeCallback extends NullableIntegerCallback {}

    public IlluminanceMeasurementCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x0400L);
    }

    public void readMeasuredValueAttribute(MeasuredValueAttributeCallback callback) {
      readNullable(0x0000L, callback);
    }

    public void readMinMeasuredValueAttribute(MinMeasuredValueAttributeCallback callback) {
      readNullable(0x0001L, callback);
    }

    public void readMaxMeasuredValueAttribute(MaxMeasuredValueAttributeCallback callback) {
      readNullable(0x0002L, callback);
    }

    public void readLightSensorTypeAttribute(LightSensorTypeAttributeCallback callback) {
      readNullable(0x0004L, callback);
    }
  }

  public static class BooleanStateCluster extends BaseChipCluster {
    public BooleanStateCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x0045L);
    }

    public void readStateValueAttribute(BooleanAttributeCallback callback) {
      read(0x0000L, ChipClusters::asBool, callback::onSuccess, callback::onError);
    }
  }

  public static class BridgedDeviceBasicInformationCluster extends BaseChipCluster {
    public BridgedDeviceBasicInformationCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x0039L);
    }

    public void readNodeLabelAttribute(CharStringAttributeCallback callback) {
      read(0x0005L, v -> (String) v, callback::onSuccess, callback::onError);
    }

    public void readReachableAttribute(BooleanAttributeCallback callback) {
      read(0x0011L, ChipClusters::asBool, callback::onSuccess, callback::onError);
    }
  }

  public static class BasicInformationCluster extends BaseChipCluster {
    public BasicInformationCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x0028L);
    }
  }

  public static class AdministratorCommissioningCluster extends BaseChipCluster {
    private static final int WINDOW_NOT_OPEN = 0x04;

    public AdministratorCommissioningCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x003CL);
    }

    /** Closes an open commissioning window; the command must be sent as a timed invoke. */
    public void revokeCommissioning(DefaultClusterCallback callback, int timedInvokeTimeoutMs) {
      command(callback, () -> {
        if (timedInvokeTimeoutMs <= 0) {
          throw new NodeStore.StatusException(NodeStore.NEEDS_TIMED_INTERACTION, "revokeCommissioning is timed");
        }
        Object status = get(0x0000L);
        if (status == null || asInt(status) == 0) {
          throw new NodeStore.StatusException(WINDOW_NOT_OPEN, "no commissioning window is open");
        }
        set(0x0000L, 0L);
        set(0x0001L, null);
        set(0x0002L, null);
        ChipDeviceController.windowRevoked(NodeStore.nodeOf(devicePtr));
      });
    }
  }

  public static class OperationalCredentialsCluster extends BaseChipCluster {
    private static final int INVALID_FABRIC_INDEX = 0x0B;

    public interface FabricsAttributeCallback {
      void onSuccess(List<ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct> value);

      void onError(Exception error);
    }

    public interface NOCResponseCallback {
      void onSuccess(Integer statusCode, Optional<Integer> fabricIndex, Optional<String> debugText);

      void onError(Exception error);
    }

    public OperationalCredentialsCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x003EL);
    }

    /** With the filter on, only the fabric the node is reached through (CurrentFabricIndex) is listed. */
    public void readFabricsAttributeWithFabricFilter(FabricsAttributeCallback callback, boolean isFabricFiltered) {
      NodeStore.post(() -> {
        List<ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct> out = new ArrayList<>();
        try {
          List<ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct> all = asList(get(0x0001L));
          Object current = getOr(0x0005L, null);
          for (ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct f : all) {
            if (!isFabricFiltered || current == null || f.fabricIndex == asInt(current)) {
              out.add(f);
            }
          }
        } catch (NodeStore.StatusException | RuntimeException e) {
          callback.onError(e);
          return;
        }
        callback.onSuccess(out);
      });
    }

    /** Removes a fabric from the node; removing the one the node is reached through takes the node off it. */
    public void removeFabric(NOCResponseCallback callback, Integer fabricIndex) {
      NodeStore.post(() -> {
        try {
          List<ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct> fabrics =
              new ArrayList<>(asList(get(0x0001L)));
          if (fabricIndex == null || !fabrics.removeIf(f -> fabricIndex.equals(f.fabricIndex))) {
            callback.onSuccess(INVALID_FABRIC_INDEX, Optional.empty(), Optional.empty());
            return;
          }
          set(0x0001L, fabrics);
          Object current = getOr(0x0005L, null);
          if (current != null && asInt(current) == fabricIndex) {
            NodeStore.removeNode(NodeStore.nodeOf(devicePtr));
          }
        } catch (NodeStore.StatusException | RuntimeException e) {
          callback.onError(e);
          return;
        }
        callback.onSuccess(0, Optional.of(fabricIndex), Optional.empty());
      });
    }
  }
  public static class GroupKeyManagementCluster extends BaseChipCluster {
    /** Key sets are write-only on a node; the stand-in keeps them per node. */
    private static final Map<Long, Map<Integer, ChipStructs.GroupKeyManagementClusterGroupKeySetStruct>>
        keySets = new HashMap<>();

    public GroupKeyManagementCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x003FL);
    }

    static synchronized boolean hasKeySet(long nodeId, Integer keySetId) {
      return keySets.containsKey(nodeId) && keySets.get(nodeId).containsKey(keySetId);
    }

    public void keySetWrite(DefaultClusterCallback callback, ChipStructs.GroupKeyManagementClusterGroupKeySetStruct groupKeySet) {
      command(callback, () -> {
        check(groupKeySet.groupKeySetID != null && groupKeySet.groupKeySetID > 0 && groupKeySet.groupKeySetID <= 0xFFFF,
            "key set id " + groupKeySet.groupKeySetID);
        check(groupKeySet.epochKey0 != null && groupKeySet.epochKey0.length == 16 && groupKeySet.epochStartTime0 != null,
            "epoch key 0 must be 16 bytes with a start time");
        long nodeId = NodeStore.nodeOf(devicePtr);
        synchronized (GroupKeyManagementCluster.class) {
          keySets.computeIfAbsent(nodeId, k -> new HashMap<>()).put(groupKeySet.groupKeySetID, groupKeySet);
        }
      });
    }

    public void writeGroupKeyMapAttribute(DefaultClusterCallback callback,
        ArrayList<ChipStructs.GroupKeyManagementClusterGroupKeyMapStruct> value) {
      command(callback, () -> {
        long nodeId = NodeStore.nodeOf(devicePtr);
        for (ChipStructs.GroupKeyManagementClusterGroupKeyMapStruct entry : value) {
          check(entry.groupId != null && entry.groupId > 0 && entry.groupId <= 0xFFFF, "group id " + entry.groupId);
          check(hasKeySet(nodeId, entry.groupKeySetID), "no key set " + entry.groupKeySetID);
        }
        set(0x0000L, new ArrayList<>(value));
      });
    }
  }

  public static class GroupsCluster extends BaseChipCluster {
    private static final int UNSUPPORTED_ACCESS = 0x7E;

    public interface AddGroupResponseCallback {
      void onSuccess(Integer status, Integer groupID);

      void onError(Exception error);
    }

    public GroupsCluster(long devicePtr, int endpointId) {
      super(devicePtr, endpointId, 0x0004L);
    }

    /** Adds this endpoint to a group that has a key in the node's group key map; the group table is kept on endpoint 0. */
    public void addGroup(AddGroupResponseCallback callback, Integer groupID, String groupName) {
      NodeStore.post(() -> {
        int status;
        try {
          NodeStore.requireCluster(devicePtr, endpointId, clusterId);
          status = addToTable(groupID, groupName);
        } catch (NodeStore.StatusException | RuntimeException e) {
          callback.onError(e);
          return;
        }
        callback.onSuccess(status, groupID);
      });
    }

    private int addToTable(Integer groupID, String groupName) throws NodeStore.StatusException {
      if (groupID == null || groupID <= 0 || groupID > 0xFFFF || (groupName != null && groupName.length() > 16)) {
        return NodeStore.CONSTRAINT_ERROR;
      }
      boolean keyed = false;
      if (NodeStore.has(devicePtr, 0, 0x003FL, 0x0000L)) {
        for (ChipStructs.GroupKeyManagementClusterGroupKeyMapStruct entry
            : ChipClusters.<ChipStructs.GroupKeyManagementClusterGroupKeyMapStruct>asList(NodeStore.read(devicePtr, 0, 0x003FL, 0x0000L))) {
          keyed |= groupID.equals(entry.groupId);
        }
      }
      if (!keyed) {
        return UNSUPPORTED_ACCESS;
      }
      List<Object> table = new ArrayList<>();
      if (NodeStore.has(devicePtr, 0, 0x003FL, 0x0001L)) {
        table.addAll(ChipClusters.<Object>asList(NodeStore.read(devicePtr, 0, 0x003FL, 0x0001L)));
      }
      Map<String, Object> group = new HashMap<>();
      group.put("groupId", groupID);
      group.put("endpoint", endpointId);
      group.put("groupName", groupName);
      // This adds an entry even when this endpoint is already in the group. A Matter device keeps
      // one entry per group and only updates the group's name.
      table.add(group);
      NodeStore.write(devicePtr, 0, 0x003FL, 0x0001L, table);
      return 0;
    }
  }
}
