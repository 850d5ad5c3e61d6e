package com.galrenex.localweb;

public final class R {
  private R() {
  }
}
