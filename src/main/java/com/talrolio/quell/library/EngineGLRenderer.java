/*
 * Passes GL surface events, frames and touches to the native engine. When the surface is created,
 * the activity's flags go to nativeInit. Size changes and frames follow as they happen. Touches
 * are wrapped in Runnables and added to the render thread's queue.
 */
package com.talrolio.quell.library;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Bridge from the GL view to the engine. The three Renderer callbacks come on the GL thread, and
 * touches are queued there too, so the engine is only ever called from that thread.
 */
class EngineGLRenderer implements GLSurfaceView.Renderer
{
	private static final String TAG = "quell_library_renderer";

	private libActivity activity_;

	public EngineGLRenderer(Context context, libActivity thisActivity)
	{
		activity_ = thisActivity;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		nativeInit(activity_.androidFlags_);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		nativeResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		nativeRender();
	}

	public void handleTouchEvent(final int action, final float x, final float y)
	{
		// action, x and y are final so the Runnable can carry them. The call returns at once, and
		// the engine sees the touch later, on the GL thread.
		activity_.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeTouch(action, x, y);
			}
		});
	}

	/**
	 * Nothing is queued here: nativePause and nativeResume run on whichever thread calls these
	 * methods.
	 */
	public void onPause()
	{
		nativePause();
	}

	public void onResume()
	{
		nativeResume();
	}

	private native void nativeInit(String androidFlags);
	private native void nativeResize(int width, int height);
	private native void nativeRender();
	private native void nativeTouch(int action, float x, float y);
	private native void nativePause();
	private native void nativeResume();
}
