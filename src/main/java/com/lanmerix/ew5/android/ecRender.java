/*
 * GL renderer that forwards each callback to native code: one initialization per process on the
 * first surface creation, a resize on every surface change, a frame render only while isAppRunning
 * is set, and touch events queued by ecGLSurfaceView.
 */
package com.lanmerix.ew5.android;

import android.opengl.GLSurfaceView;

import com.lanmerix.lib.ecLogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ecRender implements GLSurfaceView.Renderer {
	/**
	 * The sizes are read from ew5Activity when the renderer is built, not when the surface is
	 * created.
	 */
	private int mGameViewWidth = ew5Activity.GetGameViewWidth();
	private int mGameViewHeight = ew5Activity.GetGameViewHeight();
	static boolean isAppRunning = false;
	private static boolean isAppCreate = false;
	private static boolean mScreenCutout = false;
	private static String TAG = "ecRender";
	
	ecRender() {
		// Any positive cutout value becomes true.
		mScreenCutout = ew5Activity.GetScreenCutout() > 0;
		ecLogUtil.ecLogInfo(TAG, "ecRender: GameViewWidth:" + mGameViewWidth + ", GameViewHeight:" + mGameViewHeight);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// isAppCreate is static, so a later surface creation, even with a new renderer, does not
		// call nativeInit again.
		if (!isAppCreate)
		{
			isAppCreate = true;
			nativeInit(mGameViewWidth, mGameViewHeight, 1, mScreenCutout);
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		nativeResize(w, h);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Frames are skipped until isAppRunning is true; this class never sets it.
		if (isAppRunning) 
			nativeRender();
	}
	
	void onTouch(int event_type, float x, float y, int tool_type) {
		nativeTouch(event_type, x, y, tool_type);
	}
	
	public static native void nativeInit(int w, int h, int ecShow, boolean having_cutout);
    public static native void nativeResize(int w, int h);
    public static native void nativeRender();
    public static native void nativeTouch(int event_mode, float x, float y, int tool_type);
  	
}
