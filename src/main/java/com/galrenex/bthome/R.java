package com.galrenex.bthome;

@SuppressWarnings("all")
public final class R {
  private R() {}
}
