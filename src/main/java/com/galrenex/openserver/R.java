package com.galrenex.openserver;

public final class R {
  private R() {
  }
}
