/*
 * GL surface that requests an OpenGL ES 3 or ES 2 context according to device support, attaches
 * one ecRender and forwards touch input to it. Touch coordinates are read on the UI thread and
 * handed over with queueEvent, so ecRender.onTouch runs on the GL thread between frames. The
 * renderer sits in a static field, so every instance sends its touches to the renderer of the view
 * built most recently.
 */
package com.lanmerix.ew5.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ecGLSurfaceView extends GLSurfaceView
{
	public ecGLSurfaceView(Context context) {    	
		this(context, null);
    }

    public ecGLSurfaceView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
        /**
         * Asks for RGB565 with 4 samples, 16-bit depth, no stencil and ES2 rendering, then returns
         * the first matching config.
         */
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] attribs = new int[] {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLES, 4,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
            };
            int[] num_config = new int[1];
            // A null config array with size 0 only writes the number of matching configs into
            // num_config[0]; the second call then fills an array of exactly that size.
            egl.eglChooseConfig(display, attribs, null, 0, num_config);

            int numConfigs = num_config[0];

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, attribs, configs, numConfigs, num_config);
            return configs[0];
        }
    }

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory
    {
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
        {
        	// Attributes are key/value pairs ending with EGL_NONE; this list asks for client
        	// version 3.
        	int[] contextAttrs = {
                // OpenGL 3版本
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                EGL10.EGL_NONE
        	};
            // EGL_NO_CONTEXT means the new context shares objects with no other context.
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttrs);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
        {
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * OpenGL3版本
     */
    static final boolean USE_OPEN_GL_ES_3 = true;

    /**
     * 设备是否支持 OpenGL ES 3.0
     */
    private boolean isSupportES3(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // If there is no ActivityManager, the device is treated as lacking ES 3.0.
        if (am == null) return false;
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its high 16 bits and the minor version in its
        // low 16 bits. For example, 0x30002 (3.2) passes and 0x20000 (2.0) fails.
        return (info.reqGlEsVersion >= 0x30000);
    }

    private void init(Context context){
    	// The two branches differ only in the client version. On an emulator they also request
    	// RGBA8888 with 16-bit depth; elsewhere no chooser is set, so GLSurfaceView's default
    	// applies. These setters must run before setRenderer, which starts the GL thread.
    	if (isSupportES3(context))
    	{
    		if (isAndroidEmulator())
    		{
    			// 模拟器上指定 RGBA8888 与 16 位深度
                setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            }
            setEGLContextClientVersion(3);
    	}
        else
        {
            if (isAndroidEmulator())
            {
                // 模拟器上指定 RGBA8888 与 16 位深度
                setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            }
            setEGLContextClientVersion(2);
        }
        // mRenderer is static, so building another view replaces the renderer that every
        // instance's touch events reach.
        mRenderer = new ecRender();
        setRenderer(mRenderer);
    }

    /**
     * Build.PRODUCT equal to "sdk", or containing "_sdk" or "sdk_", counts as an emulator;
     * "sdk_gphone_x86" matches, for example. A null PRODUCT counts as a real device.
     */
    private static boolean isAndroidEmulator() {
        String product = Build.PRODUCT;
        boolean isEmulator = false;
        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        return isEmulator;
    }

	static ecRender mRenderer;
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}

	// 触摸事件交给渲染线程处理：0 按下，1 抬起，2 移动
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		int	action = event.getAction();
		int	i;
		int	pcount = event.getPointerCount();
		
		// Index of the pointer that changed, taken from the action word; it only matters for
		// pointer down, pointer up and outside. For example, action 0x0105 gives index 1 and
		// masked action 5, which is ACTION_POINTER_DOWN.
		int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				performClick();
				// Coordinates are copied into final locals before queueEvent because the
				// MotionEvent can be recycled before the GL thread runs the Runnable.
				final float down_x = event.getX(0);
				final float down_y = event.getY(0);

				queueEvent(new Runnable(){
					public void run(){
						// The last argument is 1 only for the first finger's down; every other
						// event sends 0.
						mRenderer.onTouch(0, down_x, down_y, 1);
					}});
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				performClick();
				final float pointer_down_x = event.getX(pointerIndex);
				final float pointer_down_y = event.getY(pointerIndex);
				queueEvent(new Runnable(){
					public void run(){
						mRenderer.onTouch(0, pointer_down_x, pointer_down_y, 0);
					}});

				break;

			case MotionEvent.ACTION_UP:
				performClick();
				final float up_x = event.getX(0);
				final float up_y = event.getY(0);
				queueEvent(new Runnable(){
					public void run(){
							mRenderer.onTouch(1, up_x, up_y, 0);
					}});

				break;

			case MotionEvent.ACTION_POINTER_UP:
				performClick();
				final float pointer_up_x = event.getX(pointerIndex);
				final float pointer_up_y = event.getY(pointerIndex);
				queueEvent(new Runnable(){
					public void run(){
						mRenderer.onTouch(1, pointer_up_x, pointer_up_y, 0);
					}});
				break;

			case MotionEvent.ACTION_OUTSIDE:
				performClick();
				// A touch outside the view is reported to the renderer as an up event (1).
				final float outside_x = event.getX(pointerIndex);
				final float outside_y = event.getY(pointerIndex);
				queueEvent(new Runnable(){
					public void run(){
						mRenderer.onTouch(1, outside_x, outside_y, 0);
					}});
				break;

			case MotionEvent.ACTION_MOVE:
				performClick();
				// One move event carries every active pointer, so one move is queued per pointer,
				// in index order.
				for (i = 0; i < pcount; i++)
				{
					final float move_x = event.getX(i);
					final float move_y = event.getY(i);
					queueEvent(new Runnable(){
						public void run(){
											mRenderer.onTouch(2, move_x, move_y, 0);
										}});
				}
				break;

			default:
				break;
		}

		// Returning true for every action keeps the rest of the gesture's events coming to this
		// view.
		return true;
	}
}
