package com.galrenex.localscene;

public final class R {
  private R() {
  }

    public static final class drawable {
        public static int alert=2131230846;

        private drawable() {
        }
    }

    public static final class style {
        public static int Theme_Transparent=2131952301;

        private style() {
        }
    }
}
