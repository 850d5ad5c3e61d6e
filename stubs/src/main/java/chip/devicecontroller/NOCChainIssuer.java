// Stand-in for the Matter SDK's NOCChainIssuer: the commissioner's hook that issues a device's operational certificates.
package chip.devicecontroller;

public interface NOCChainIssuer {
  void onNOCChainGenerationNeeded(CSRInfo csrInfo, AttestationInfo attestationInfo);
}
