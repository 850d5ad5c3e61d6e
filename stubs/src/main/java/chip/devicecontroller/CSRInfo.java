// Stand-in for the Matter SDK's CSR data a device returns during commissioning.
package chip.devicecontroller;

public final class CSRInfo {
  private final byte[] nonce;
  private final byte[] elements;
  private final byte[] elementsSignature;
  private final byte[] csr;

  public CSRInfo(byte[] nonce, byte[] elements, byte[] elementsSignature, byte[] csr) {
    this.nonce = nonce;
    this.elements = elements;
    this.elementsSignature = elementsSignature;
    this.csr = csr;
  }

  public byte[] getNonce() {
    return nonce;
  }

  public byte[] getElements() {
    return elements;
  }

  public byte[] getElementsSignature() {
    return elementsSignature;
  }

  public byte[] getCSR() {
    return csr;
  }
}
