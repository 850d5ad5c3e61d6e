// Stand-in for the Matter SDK's controller parameters and their builder.
package chip.devicecontroller;

public final class ControllerParams {
  final OperationalKeyConfig operationalKeyConfig;
  final int controllerVendorId;
  final long fabricId;
  final byte[] rootCertificate;
  final byte[] operationalCertificate;
  final long nodeId;

  private ControllerParams(Builder b) {
    operationalKeyConfig = b.operationalKeyConfig;
    controllerVendorId = b.controllerVendorId;
    fabricId = b.fabricId;
    rootCertificate = operationalKeyConfig != null ? operationalKeyConfig.trustedRootCertificate : b.rootCertificate;
    operationalCertificate = operationalKeyConfig != null ? operationalKeyConfig.nodeOperationalCertificate : b.operationalCertificate;
    nodeId = b.nodeId;
  }

  public static Builder newBuilder() {
    return new Builder(null);
  }

  public static Builder newBuilder(OperationalKeyConfig operationalKeyConfig) {
    return new Builder(operationalKeyConfig);
  }

  public static final class Builder {
    private final OperationalKeyConfig operationalKeyConfig;
    private int controllerVendorId = 0xFFF4;
    private long fabricId = 1;
    /**
     * ipk, adminSubject, both fail-safe timers and intermediateCertificate are stored but never
     * read here; the SDK hands them to its native controller.
     */
    private byte[] ipk;
    private long adminSubject;
    private int failsafeTimerSeconds = 30;
    private int caseFailsafeTimerSeconds;
    private byte[] rootCertificate;
    private byte[] intermediateCertificate;
    private byte[] operationalCertificate;
    private long nodeId;

    private Builder(OperationalKeyConfig operationalKeyConfig) {
      this.operationalKeyConfig = operationalKeyConfig;
    }

    public Builder setControllerVendorId(int controllerVendorId) {
      this.controllerVendorId = controllerVendorId;
      return this;
    }

    public Builder setFabricId(long fabricId) {
      this.fabricId = fabricId;
      return this;
    }

    public Builder setIpk(byte[] ipk) {
      this.ipk = ipk;
      return this;
    }

    public Builder setAdminSubject(long adminSubject) {
      this.adminSubject = adminSubject;
      return this;
    }

    public Builder setFailsafeTimerSeconds(int failsafeTimerSeconds) {
      this.failsafeTimerSeconds = failsafeTimerSeconds;
      return this;
    }

    public Builder setCASEFailsafeTimerSeconds(int caseFailsafeTimerSeconds) {
      this.caseFailsafeTimerSeconds = caseFailsafeTimerSeconds;
      return this;
    }

    public Builder setRootCertificate(byte[] rootCertificate) {
      this.rootCertificate = rootCertificate;
      return this;
    }

    public Builder setIntermediateCertificate(byte[] intermediateCertificate) {
      this.intermediateCertificate = intermediateCertificate;
      return this;
    }

    public Builder setOperationalCertificate(byte[] operationalCertificate) {
      this.operationalCertificate = operationalCertificate;
      return this;
    }

    public Builder setNodeId(long nodeId) {
      this.nodeId = nodeId;
      return this;
    }

    public ControllerParams build() {
      return new ControllerParams(this);
    }
  }
}
