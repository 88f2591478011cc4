/*
 * Hosts the game. onCreate stores the display's full size and its cutout count in statics, which
 * the renderer and other classes read through the static getters, then builds the GL view, the
 * message handler and the billing object. Because this is a plain Activity, it drives its own
 * LifecycleRegistry by hand so the billing observer sees every lifecycle step. Purchase results
 * come back through GooglePurchaseFinished, which passes them to native code and, on success, asks
 * billing to finish the purchase.
 */
package com.lanmerix.ew5.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.DisplayCutout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lanmerix.Billing.BillingClientLifecycle;

/**
 * The game screen. It loads the engine, sizes the game view to the display, and joins the GL
 * view, the handler and Google Play billing.
 */
public class ew5Activity extends Activity implements LifecycleOwner
{
	static {
		// Runs when the class is first loaded, so the native methods below are bound before any of
		// them is called.
		System.loadLibrary("ew5");
	}

	public static String ORDER_NO = "";

	private static ew5Activity mGameActivity;
	private static int mGameViewWidth;
	private static int mGameViewHeight;
	/**
	 * Number of cutout rectangles; it stays 0 below Android Q, where no cutout is read.
	 */
	private static int mScreenCutout;

	/**
	 * Static so that code outside the activity can post messages to it; each onCreate replaces it.
	 */
	static ecHandler mHandler;

	private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
	private BillingClientLifecycle mBilling;
	private ecGLSurfaceView mGLView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BillingClientLifecycle reads the activity, and ecRender the sizes and the cutout, when
		// they are constructed, so all are set first.
		mGameActivity = this;
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		mGameViewWidth = size.x;
		mGameViewHeight = size.y;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			DisplayCutout cutout = display.getCutout();
			// A display without a cutout returns null, which counts as 0.
			mScreenCutout = cutout == null ? 0 : cutout.getBoundingRects().size();
		}
		setContentView(R.layout.activity_ew5);
		mGLView = findViewById(R.id.activity_ew5);
		mHandler = new ecHandler(this);
		mBilling = BillingClientLifecycle.getInstance(getApplication());
		// The observer is added before ON_CREATE is dispatched so that billing receives that
		// event.
		mLifecycleRegistry.addObserver(mBilling);
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		// The renderer's frames reach the engine only while this is true.
		ecRender.isAppRunning = true;
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
	}

	@Override
	protected void onPause() {
		// Pause, stop and destroy reach the registry before the super call, the reverse of create
		// through resume, which reach it after.
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
		ecRender.isAppRunning = false;
		mGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
		super.onDestroy();
	}

	@NonNull
	@Override
	public Lifecycle getLifecycle() {
		return mLifecycleRegistry;
	}

	public static ew5Activity GetGameActivity() {
		return mGameActivity;
	}

	public static int GetGameViewWidth() {
		return mGameViewWidth;
	}

	public static int GetGameViewHeight() {
		return mGameViewHeight;
	}

	public static int GetScreenCutout() {
		return mScreenCutout;
	}

	/**
	 * Hands a purchase result to the engine. A success is then finished through handlePurchase,
	 * so that Google Play does not refund it.
	 */
	public void GooglePurchaseFinished(int result, int productid, String originalJson, String signature) {
		nativeGooglePurchaseFinished(result, productid, originalJson, signature);
		// A failed or cancelled purchase is only reported to native code, and nothing is finished.
		if (result == ecHandler.CODE_SUCCESS) {
			mBilling.handlePurchase(productid);
		}
	}

	/**
	 * Type 1 and 2 tell the player that the game does not run on an emulator. The button closes
	 * the game.
	 */
	public void EmulatorDisableDialog(int type) {
		// Any type other than 1, not only 2, gets the second text.
		String message = type == 1 ? "检测到模拟器，本游戏不支持在模拟器上运行。" : "检测到模拟器环境，请在手机上运行本游戏。";
		new AlertDialog.Builder(this)
				.setTitle(R.string.warning_title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_positive, (dialog, which) -> finish())
				.show();
	}

	public static native void nativeSetPrice(int productid, String price);

	public static native void nativeGooglePurchaseFinished(int result, int productid, String originalJson, String signature);
}
