// Stands in for the camera SDK's native ADPCM audio decoder.
package com.decoder.util;

public class DecADPCM {
    private static int predictedSample;
    private static int stepIndex;

    public static synchronized void ResetDecoder() {
        predictedSample = 0;
        stepIndex = 0;
    }
}
