package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.view.View;

public interface OpenGLCameraInfterface {
	void openGLClick(View view, String info);

	void openGLLongClick(View view, String info);

	void onShowVideo(int width, int height);

	void onShowTimeScale(long timeScale);

	void onSnapshot(Bitmap bitmap);

	void onDecodFail(String error);

	void onScale(float scale);

	void onScaleFinish();
}
