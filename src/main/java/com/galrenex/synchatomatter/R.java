package com.galrenex.synchatomatter;

public final class R {
  private R() {
  }
}
