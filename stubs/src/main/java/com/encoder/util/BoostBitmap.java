// Stands in for the camera SDK's native pixel converter: bottom-up RGBA rows (as read by glReadPixels) to top-down ARGB.
package com.encoder.util;

public class BoostBitmap {
    public static void Convert(int[] src, int[] dst, int width, int height) {
        for (int y = 0; y < height; y++) {
            int from = y * width;
            int to = (height - 1 - y) * width;
            for (int x = 0; x < width; x++) {
                int p = src[from + x];
                dst[to + x] = (p & 0xff00ff00) | (p & 0xff) << 16 | (p >>> 16) & 0xff;
            }
        }
    }
}
