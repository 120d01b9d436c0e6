package com.talrolio.quell.engine;

import com.talrolio.quell.library.InputManager;
import com.talrolio.quell.library.PurchaseManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native engine (its C++ library), which is not rebuilt here. Robolectric
 * shadows of the native methods of EngineGLRenderer, InputManager and PurchaseManager record each
 * call with its values, and the thread it came on, so that a run can read what the engine got.
 * robolectric.properties names the shadows.
 */
public class EngineStandIn
{
	private static final List<String> calls_ = new ArrayList<String>();
	private static final List<Thread> threads_ = new ArrayList<Thread>();

	static synchronized void record(String call)
	{
		calls_.add(call);
		threads_.add(Thread.currentThread());
	}

	public static synchronized List<String> calls()
	{
		return new ArrayList<String>(calls_);
	}

	/** The thread of the last call recorded as call, or null */
	public static synchronized Thread threadOf(String call)
	{
		int i = calls_.lastIndexOf(call);
		return i < 0 ? null : threads_.get(i);
	}

	public static synchronized void reset()
	{
		calls_.clear();
		threads_.clear();
	}

	@Implements(className = "com.talrolio.quell.library.EngineGLRenderer", isInAndroidSdk = false)
	public static class Renderer
	{
		@Implementation
		protected void nativeInit(String androidFlags) { record("init \"" + androidFlags + "\""); }

		@Implementation
		protected void nativeResize(int width, int height) { record("resize " + width + " " + height); }

		@Implementation
		protected void nativeRender() { record("render"); }

		@Implementation
		protected void nativeTouch(int action, float x, float y) { record("touch " + action + " " + x + " " + y); }

		@Implementation
		protected void nativePause() { record("pause"); }

		@Implementation
		protected void nativeResume() { record("resume"); }
	}

	@Implements(value = InputManager.class, isInAndroidSdk = false)
	public static class Input
	{
		@Implementation
		protected void nativeKeyDown(int keyCode, boolean xperiaAreXOkeysSwapped, String controllerName)
		{
			record("keyDown " + keyCode + " " + xperiaAreXOkeysSwapped + " " + controllerName);
		}

		@Implementation
		protected void nativeKeyUp(int keyCode, boolean xperiaAreXOkeysSwapped, String controllerName)
		{
			record("keyUp " + keyCode + " " + xperiaAreXOkeysSwapped + " " + controllerName);
		}

		@Implementation
		protected void nativeControllerInput(float lx, float ly, float rx, float ry, float dx, float dy, float ls,
				float rs, String controllerName)
		{
			record("controller " + lx + " " + ly + " " + rx + " " + ry + " " + dx + " " + dy + " " + ls + " " + rs + " "
					+ controllerName);
		}
	}

	@Implements(value = PurchaseManager.class, isInAndroidSdk = false)
	public static class Purchases
	{
		@Implementation
		protected void nativeHandleItemState(String productID, boolean purchased)
		{
			record("itemState " + productID + " " + purchased);
		}

		@Implementation
		protected void nativeFinishedTransaction(boolean success) { record("finished " + success); }
	}
}
