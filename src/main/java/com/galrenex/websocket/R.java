package com.galrenex.websocket;

public final class R {
  private R() {
  }
}
