package com.galrenex.syncdevicestoha;

public final class R {
  private R() {
  }
}
