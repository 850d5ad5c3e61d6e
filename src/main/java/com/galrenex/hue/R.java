package com.galrenex.hue;

public final class R {
  private R() {
  }
}
