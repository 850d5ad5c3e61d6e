package com.galrenex.matterbridge;

public final class R {
  private R() {
  }
}
