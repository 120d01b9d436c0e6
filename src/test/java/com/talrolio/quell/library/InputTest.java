/*
 * Robolectric tests of the path from Android input events to the engine. Each test registers fake
 * devices through the shadow of the system input manager, runs controllerCheck, dispatches events
 * to glView_ and compares the whole list that EngineStandIn recorded from the native key and
 * controller calls. Because whole lists are compared, each test relies on the record holding no
 * calls from before it starts. The last test reads the button dump, the found key codes and
 * findGamepad, both before any device exists and after.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talrolio.quell.engine.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InputTest extends GameTest
{
	/**
	 * Adds a device with only an id and a name to the shadow of the activity's input manager
	 * service. It returns that shadow so a caller can chain key lists or further devices onto the
	 * same service.
	 */
	private ShadowInputManager addDevice(int id, String name)
	{
		ShadowInputManager inputManager = shadowOf(activity_.getSystemService(android.hardware.input.InputManager.class));
		inputManager.addInputDevice(new InputDevice.Builder().setId(id).setName(name).build());
		return inputManager;
	}

	@Test
	public void keysReachTheEngineWithTheSwapFlagAndTheXperiaPadName()
	{
		addDevice(3, "keyboard");
		addDevice(5, "keypad-game-zeus");
		addDevice(6, "gamepad");
		// The devices are added before controllerCheck runs. After it runs, the static isXperia
		// reports true, with the keypad-game-zeus device among the three.
		libActivity.inputManager_.controllerCheck();
		assertTrue(InputManager.isXperia());

		libActivity.glView_.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		libActivity.glView_.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		// 96 is KEYCODE_BUTTON_A and false is the swap flag. The controller name is the keypad's,
		// although each event was built from an action and a key code only. Down and up give one
		// call each, in dispatch order.
		assertEquals(Arrays.asList("keyDown 96 false keypad-game-zeus", "keyUp 96 false keypad-game-zeus"),
				EngineStandIn.calls());
	}

	@Test
	public void joystickMotionReachesTheEngineAsEightAxesExceptFromDeviceZero()
	{
		addDevice(7, "gamepad");
		libActivity.inputManager_.controllerCheck();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		// The values follow the order of nativeControllerInput's parameters, lx ly rx ry dx dy ls
		// rs. So AXIS_Z's 0.3 lands third and RTRIGGER's 0.8 last.
		float[] values = { 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f };
		int[] axes = { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
				MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER };
		for (int i = 0; i < axes.length; i++)
			coords.setAxisValue(axes[i], values[i]);
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
		// The two events are identical except for the device id: 0 first, then the registered
		// device 7.
		for (int deviceId : new int[] { 0, 7 }) {
			libActivity.glView_.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
					new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords },
					0, 0, 1f, 1f, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0));
		}
		// Only one call is recorded, from device 7, named after it. The identical event from
		// device 0 reaches the engine not at all.
		assertEquals(Arrays.asList("controller 0.1 0.2 0.3 0.4 0.5 0.6 0.7 0.8 gamepad"), EngineStandIn.calls());
	}

	@Test
	public void gamepadButtonsAndTheFirstDeviceWithButtonsAreFound()
	{
		// With no device registered, the dump is the empty string, the key codes are a zero-length
		// array rather than null, and no gamepad is found.
		assertEquals("", libActivity.inputManager_.dumpGamepadButtons());
		assertEquals(0, libActivity.inputManager_.gamepadButtonIndices.length);
		assertEquals(null, libActivity.inputManager_.findGamepad());

		// -1 is the id deviceHasKey asks about: any device
		addDevice(-1, "gamepad").addInputDeviceKeys(-1, new int[] { KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_DPAD_UP });
		// Devices -1 and 4 come first in the list but have no buttons; 5 is a pad
		addDevice(4, "touch").addInputDevice(new InputDevice.Builder().setId(5).setName("pad")
				.setSources(InputDevice.SOURCE_GAMEPAD).build());
		// The dump is "Has Buttons: " followed by the keyCodeToString name of each key found, each
		// name followed by a space.
		assertEquals("Has Buttons: " + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_A) + " "
				+ KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_UP) + " ", libActivity.inputManager_.dumpGamepadButtons());
		// The key codes come in the order the dump lists them, BUTTON_A before DPAD_UP.
		assertArrayEquals(new int[] { KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_DPAD_UP },
				libActivity.inputManager_.gamepadButtonIndices);
		// The keys answered for id -1 do not make any listed device the gamepad. The device
		// returned is 5, the one built with SOURCE_GAMEPAD.
		assertEquals(InputDevice.getDevice(5), libActivity.inputManager_.findGamepad());
	}
}
