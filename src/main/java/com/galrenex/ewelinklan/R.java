package com.galrenex.ewelinklan;

public final class R {
  private R() {
  }
}
