package com.galrenex.group;

public final class R {
  private R() {
  }
}
