package com.veltaFen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

/**
 * A full-screen dialog over the activity while the JS app starts; JS hides it.
 */
public class SplashScreen {

    private static Dialog mSplashDialog;

    public static void show(final Activity activity) {
        if (activity == null) return;
        // The dialog must be handled on the UI thread, so show and hide only post their work there
        // and return at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity cannot host a dialog, and a second show while one is
                // visible is ignored.
                if (activity.isFinishing() || (mSplashDialog != null && mSplashDialog.isShowing())) return;
                mSplashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
                View view = new View(activity);
                view.setBackgroundColor(Color.BLACK);
                mSplashDialog.setContentView(view);
                // The back key cannot close it; only hide does.
                mSplashDialog.setCancelable(false);
                mSplashDialog.show();
            }
        });
    }

    public static void hide(Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashDialog != null && mSplashDialog.isShowing()) {
                    mSplashDialog.dismiss();
                }
                // Cleared even when it was not showing, so the next show builds a fresh dialog.
                mSplashDialog = null;
            }
        });
    }
}
