/*
 * Gathers input device details and passes key and controller input to native code. Construction
 * runs controllerCheck, which scans the devices and remembers a device name that goes along with
 * every key and axis event. The scan also sets static flags for a device named keypad-game-zeus or
 * game-zeus and for whether its X and O keys are swapped. Key events arrive as key codes, while
 * controller motion is split into stick, D-pad and trigger axis values. dumpGamepadButtons
 * separately fills gamepadButtonIndices with the key codes reported as present.
 */
package com.talrolio.quell.library;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class InputManager
{
	private static final String TAG = "InputManager";
	/**
	 * These flags are static and reset by each controllerCheck, so isXperia and
	 * xperiaAreXOkeysSwapped report the most recent scan.
	 */
	private static boolean isXperia_ = false;
	private static boolean xperia_areXOkeysSwapped_ = false;
	
	private static libActivity activity_;
	/**
	 * controllerCheck compares this against the display label of DPAD_CENTER.
	 */
	private final char DEFAULT_O_BUTTON_LABEL = 9675;
	private InputManager inputManager_;
	
	/**
	 * dumpGamepadButtons checks the candidate key codes in this order, and gamepadButtonIndices
	 * keeps the same order.
	 */
	static int[] gamepadButtonMapping = {
		KeyEvent.KEYCODE_BUTTON_1, KeyEvent.KEYCODE_BUTTON_2,
		KeyEvent.KEYCODE_BUTTON_3, KeyEvent.KEYCODE_BUTTON_4, KeyEvent.KEYCODE_BUTTON_5,
		KeyEvent.KEYCODE_BUTTON_6, KeyEvent.KEYCODE_BUTTON_7, KeyEvent.KEYCODE_BUTTON_8,
		KeyEvent.KEYCODE_BUTTON_9, KeyEvent.KEYCODE_BUTTON_10, KeyEvent.KEYCODE_BUTTON_11,
		KeyEvent.KEYCODE_BUTTON_12, KeyEvent.KEYCODE_BUTTON_13, KeyEvent.KEYCODE_BUTTON_14,
		KeyEvent.KEYCODE_BUTTON_15, KeyEvent.KEYCODE_BUTTON_16,
		KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_C, KeyEvent.KEYCODE_BUTTON_X,
		KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_Z, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_L2,
		KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_START,
		KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_MODE,
		KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
		KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT,KeyEvent.KEYCODE_DPAD_CENTER
	};
	public int[] gamepadAxisIndices = null;
	public float[] gamepadAxisMinVals = null;
	public float[] gamepadAxisMaxVals = null;
	public int[] gamepadButtonIndices = null;
	private String controllerName_ = null;
	
	public InputManager(Context context, libActivity activity)
	{
		activity_ = activity;
		inputManager_ = this;
		controllerCheck();
	}
	
	public InputDevice findBySource(int source) {
	    InputDevice inputDevice = null;
	    // Devices are inspected in turn, their sources logged, and the first with the requested source
	    // is returned. A device that vanished since the list was taken gives null and is skipped.
	    int[] ids = InputDevice.getDeviceIds();
	    for (int i = 0; i < ids.length && inputDevice == null; i++) {
	        InputDevice device = InputDevice.getDevice(ids[i]);
	        if (device == null)
	            continue;
	        int sources = device.getSources();
	        Log.i(TAG, "Source " + i + " = " + sources);
	        // A device must have every bit of the requested source mask, so a combined mask
	        // matches only devices that have all of its classes.
	        if ((sources & source) == source)
	            inputDevice = device;
	    }
	    return inputDevice;
	}
	
	public String dumpGamepadButtons()
	{
		String infoString = "";
		boolean buttonPrinted = false;
		
		int arrayCount = 0;
		// There are two passes over the same list. The first counts the present keys so the array
		// can be sized exactly, and the second fills it. With no keys present the array is empty
		// and the result is "".
		for (int buttonIndex = 0; buttonIndex < gamepadButtonMapping.length; buttonIndex++)
		{
			int keyCode = gamepadButtonMapping[buttonIndex];
			// deviceHasKey asks whether any attached keyboard has the key, not one particular
			// device.
			if(KeyCharacterMap.deviceHasKey(keyCode))
			{
				arrayCount++;
			}
		}
		
		gamepadButtonIndices = new int[arrayCount];
		int arrayIndex = 0;
		for (int buttonIndex = 0; buttonIndex < gamepadButtonMapping.length; buttonIndex++)
		{
			int keyCode = gamepadButtonMapping[buttonIndex];
			if(KeyCharacterMap.deviceHasKey(keyCode))
			{
				if(!buttonPrinted)
				{
					infoString += "Has Buttons: ";
					buttonPrinted = true;
				}
				// Below API 12 the indices are still filled, but the string holds only the
				// heading.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
				{
					infoString += KeyEvent.keyCodeToString(keyCode) + " ";
				}

				gamepadButtonIndices[arrayIndex++] = keyCode;
			}
		}
		
		return infoString;
	}
	
	public InputDevice findGamepad() {
	    return findBySource(InputDevice.SOURCE_CLASS_BUTTON);
	}
	
	public void controllerCheck()
	{
		isXperia_ = false;
		xperia_areXOkeysSwapped_ = false;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
	        final int[] devices = InputDevice.getDeviceIds();
	        for(int i=0; devices!=null && i<devices.length; i++)
	        {
	            InputDevice dev = InputDevice.getDevice(devices[i]);
	            if(dev!=null)
	            {
		            // Until a matching pad is found, controllerName_ follows each device scanned.
		            // It ends as the last device's name, unless a match came earlier, in which
		            // case it keeps the match's name. With no devices it keeps its previous value.
		            if(!isXperia_)
		            	controllerName_ = dev.getName();
		            Log.i(TAG, controllerName_);

		            //Check if this gamepad is an Xperia Play
		            if(dev.getName().matches("keypad-game-zeus") || dev.getName().matches("game-zeus"))
		            {
		                isXperia_ = true;
		                Log.i(TAG, "Xperia detected");
		                //need to determine if they keys are swapped in this api level
		                KeyCharacterMap kcm = KeyCharacterMap.load(devices[i]);
		                if(kcm != null)
		                {
		                	char oButtonLabel = kcm.getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER);
		                	//Do comparison only if keylayout is defined
		                	if(0!=oButtonLabel)
		                	{
		                		// Label 0 means no layout and is skipped. A match means
		                		// DPAD_CENTER carries the O label, and the break stops the scan,
		                		// leaving later devices unexamined.
		                		if(DEFAULT_O_BUTTON_LABEL == oButtonLabel)
		                		{
		                			Log.i(TAG, " O button is mapped with DPAD_CENTER! X and O are swapped!");
		                			xperia_areXOkeysSwapped_ = true;
		                			break;
		                		}
		                	}
		                }
		            }
	            }
	        }
		}
	}
	
	public static boolean isXperia()
	{
		return isXperia_;
	}

	public static boolean xperiaAreXOkeysSwapped()
	{
		return xperia_areXOkeysSwapped_;
	}


	public void keyDown(int keyCode, KeyEvent event)
	{
		// The swap flag and the remembered name go with each key code, so native code sees the
		// values from the last scan. The KeyEvent itself is not passed on.
		nativeKeyDown(keyCode, xperiaAreXOkeysSwapped(), controllerName_);
	}
	
	public void keyUp(int keyCode, KeyEvent event)
	{
		nativeKeyUp(keyCode, xperiaAreXOkeysSwapped(), controllerName_);
	}

    /*
     * Reads the stick, D-pad and trigger axes of an external controller
     * and passes them on to the native code.
     */
    public void handleControllerEvent(MotionEvent event) {
        // Below API 12 controller motion is ignored entirely.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
        	int deviceID = event.getDeviceId();
        	if(deviceID != 0) // ignore events from device id 0
        	{
	            // A device that has gone by the time the event is handled yields null, and the
	            // event is dropped.
	            InputDevice inputDevice = InputDevice.getDevice(event.getDeviceId());
	            if (inputDevice != null) {
            		float axisRightX = event.getAxisValue(MotionEvent.AXIS_Z);
            		float axisRightY = event.getAxisValue(MotionEvent.AXIS_RZ);
        	    	// The left stick comes from the X and Y axes and the right stick from Z and
        	    	// RZ.
        	    	float axisLeftX = event.getX();
        	    	float axisLeftY = event.getY();
        	    	float axisRightTrigger = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
        	    	float axisLeftTrigger = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
        	    	float axisDPadX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        	    	float axisDPadY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
            		
            		// The argument order is left X, left Y, right X, right Y, D-pad X, D-pad Y,
            		// left trigger, right trigger. It must match lx, ly, rx, ry, dx, dy, ls, rs in
            		// the native declaration.
            		nativeControllerInput(axisLeftX, axisLeftY, axisRightX, axisRightY, axisDPadX, axisDPadY,
            				axisLeftTrigger, axisRightTrigger, controllerName_ );
	            }
        	}
        }
    }
    

    
    // Game interface functions to pass events and other info to native quell code
    private native void nativeKeyDown(int keyCode, boolean xperiaAreXOkeysSwapped, String controllerName);
    private native void nativeKeyUp(int keyCode, boolean xperiaAreXOkeysSwapped, String controllerName);
    private native void nativeControllerInput(float lx, float ly, float rx, float ry, float dx,
    											float dy, float ls, float rs, String controllerName);
}
