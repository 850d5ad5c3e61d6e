package com.galrenex.termux;

public final class R {
  private R() {
  }
}
