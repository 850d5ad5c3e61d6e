package com.galrenex.zigbee;

public final class R {
  private R() {
  }
}
