package com.galrenex.common;

@SuppressWarnings("all")
public final class R {
  private R() {}
}
