// Stand-in for the Matter SDK's operational key pair delegate.
package chip.devicecontroller;

public interface KeypairDelegate {
  void generatePrivateKey();

  byte[] createCertificateSigningRequest();

  byte[] getPublicKey();

  byte[] ecdsaSignMessage(byte[] message);
}
