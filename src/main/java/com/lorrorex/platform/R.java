package com.lorrorex.platform;

public final class R {
  private R() {
  }

    public static final class color {
        public static int green=2131099782;

        private color() {
        }
    }

    public static final class id {
        public static int auth_dialog_root=2131361939;
        public static int cancelBtn=2131362063;
        public static int descriptionTv=2131362209;
        public static int okBtn=2131362852;
        public static int progressView=2131362924;
        public static int statusTextView=2131363202;
        public static int titleTv=2131363339;
        public static int webView=2131363558;

        private id() {
        }
    }

    public static final class layout {
        public static int auth_dialog=2131558524;
        public static int auth_layout=2131558525;

        private layout() {
        }
    }

    public static final class string {
        public static int auth_dialog_cancel=2131886935;
        public static int auth_dialog_desc=2131886936;
        public static int auth_dialog_ok=2131886937;
        public static int auth_dialog_title=2131886938;
        public static int loading=2131887034;
        public static int required_permission_read_storage=2131887153;

        private string() {
        }
    }

    public static final class style {
        public static int AuthTheme=2131951627;

        private style() {
        }
    }
}
