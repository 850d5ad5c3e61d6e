// Stand-in for the Matter SDK's generated cluster structs (those the app reads or writes).
package chip.devicecontroller;

public class ChipStructs {
  public static class DescriptorClusterDeviceTypeStruct {
    public Long deviceType;
    public Integer revision;

    public DescriptorClusterDeviceTypeStruct(Long deviceType, Integer revision) {
      this.deviceType = deviceType;
      this.revision = revision;
    }

    @Override
    public String toString() {
      return "DeviceType{" + deviceType + ", rev " + revision + "}";
    }
  }

  public static class OperationalCredentialsClusterFabricDescriptorStruct {
    public byte[] rootPublicKey;
    public Integer vendorID;
    public Long fabricID;
    public Long nodeID;
    public String label;
    public Integer fabricIndex;

    public OperationalCredentialsClusterFabricDescriptorStruct(byte[] rootPublicKey, Integer vendorID, Long fabricID,
        Long nodeID, String label, Integer fabricIndex) {
      this.rootPublicKey = rootPublicKey;
      this.vendorID = vendorID;
      this.fabricID = fabricID;
      this.nodeID = nodeID;
      this.label = label;
      this.fabricIndex = fabricIndex;
    }

    @Override
    public String toString() {
      return "Fabric{index " + fabricIndex + ", vendor " + vendorID + ", fabric " + fabricID + ", node " + nodeID
          + ", label " + label + "}";
    }
  }

  /**
   * This struct and the one below have no toString, unlike the SDK's generated ones, so they print
   * as Object's default.
   */
  public static class GroupKeyManagementClusterGroupKeyMapStruct {
    public Integer groupId;
    public Integer groupKeySetID;
    public Integer fabricIndex;

    public GroupKeyManagementClusterGroupKeyMapStruct(Integer groupId, Integer groupKeySetID, Integer fabricIndex) {
      this.groupId = groupId;
      this.groupKeySetID = groupKeySetID;
      this.fabricIndex = fabricIndex;
    }
  }

  public static class GroupKeyManagementClusterGroupKeySetStruct {
    public Integer groupKeySetID;
    public Integer groupKeySecurityPolicy;
    public byte[] epochKey0;
    public Long epochStartTime0;
    public byte[] epochKey1;
    public Long epochStartTime1;
    public byte[] epochKey2;
    public Long epochStartTime2;

    public GroupKeyManagementClusterGroupKeySetStruct(Integer groupKeySetID, Integer groupKeySecurityPolicy,
        byte[] epochKey0, Long epochStartTime0, byte[] epochKey1, Long epochStartTime1, byte[] epochKey2,
        Long epochStartTime2) {
      this.groupKeySetID = groupKeySetID;
      this.groupKeySecurityPolicy = groupKeySecurityPolicy;
      this.epochKey0 = epochKey0;
      this.epochStartTime0 = epochStartTime0;
      this.epochKey1 = epochKey1;
      this.epochStartTime1 = epochStartTime1;
      this.epochKey2 = epochKey2;
      this.epochStartTime2 = epochStartTime2;
    }
  }
}
