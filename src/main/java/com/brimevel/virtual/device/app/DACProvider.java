/*
 * Supplies device attestation material as raw byte arrays, one getter for each item.
 */
package com.brimevel.virtual.device.app;

public interface DACProvider {

    public byte[] GetDeviceAttestationCert();

    public byte[] GetProductAttestationIntermediateCert();

    public byte[] GetDeviceAttestationCertPrivateKey();

    public byte[] GetCertificationDeclaration();

    public byte[] GetFirmwareInformation();

    public byte[] GetDeviceAttestationCertPublicKeyKey();
}
