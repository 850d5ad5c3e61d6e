package com.galrenex.ota;

public final class R {
  private R() {
  }

    public static final class drawable {
        public static int ic_download_complete=2131231292;
        public static int ic_ota_service=2131231330;

        private drawable() {
        }
    }
}
