// Stands in for the JitPack-only mjpeg-view library's display modes.
package com.github.niqdev.mjpeg;

public final class DisplayMode {
    public static final int BEST_FIT = 4;

    private DisplayMode() {
    }
}
