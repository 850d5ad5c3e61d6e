package com.galrenex.matterhub;

public final class R {
  private R() {
  }
}
