package com.galrenex.thermostatsystem;

public final class R {
  private R() {
  }
}
