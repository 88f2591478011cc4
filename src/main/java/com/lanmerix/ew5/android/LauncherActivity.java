/*
 * Splash screen that locks the display to landscape, shows the launcher layout full screen, and
 * after a delay starts ew5Activity and finishes itself. The delayed Runnable is kept in mOpenGame
 * so that onStop can cancel it and onRestart can post the same one again.
 */
package com.lanmerix.ew5.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

public class LauncherActivity extends Activity {

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so the posted Runnable runs on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private Runnable mOpenGame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

//      锁定屏幕方向为横向，可以是反向横向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

//        透明虚拟按键
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.launcher);
//        隐藏掉系统标题栏和虚拟导航栏
        hideSystemUI();
		// Shows the launcher layout for 1200 ms, then opens ew5Activity. finish() removes this
		// splash so Back cannot return to it. Leaving the splash cancels it until the splash is back.
		mHandler.postDelayed(mOpenGame = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(LauncherActivity.this, ew5Activity.class);
				startActivity(intent);
				finish();
			}
			}, 1200);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Starts the full 1200 ms wait again rather than resuming the time left, because onStop
		// removed the pending post.
		mHandler.postDelayed(mOpenGame, 1200);
	}

	@Override
	protected void onStop() {
		mHandler.removeCallbacks(mOpenGame);
		super.onStop();
	}

    /**
     * Sets immersive sticky mode: the status and navigation bars are hidden and the layout is
     * drawn beneath them. A swipe shows the bars briefly, and they hide again on their own.
     */
    public void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN //隐藏顶部栏目，即时钟、电池、信号所在栏目
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏所有虚拟按键
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);//沉浸式
    }
}
