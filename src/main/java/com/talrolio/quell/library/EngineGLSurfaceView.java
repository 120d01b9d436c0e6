/*
 * GL surface view that hosts the engine renderer and routes input. Touches go to the renderer,
 * while key and generic motion events go to the activity's shared input manager before the default
 * handling. Pause and resume are handed to the renderer as tasks given to the activity's
 * runOnRenderThread, queued before the view's own pause or resume. System UI dimming is requested
 * through setDimUI and applied later by updateUI, which acts only when the requested state has
 * changed.
 */
package com.talrolio.quell.library;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

class EngineGLSurfaceView extends GLSurfaceView
{
    
	EngineGLRenderer renderer_;
    

    private static final String TAG="quell_library_gl";
    
    private static libActivity activity_;
    /**
     * These flags are static like activity_, so all instances share them and each constructor
     * resets them.
     */
    private static boolean shouldDimUI_ = false;
    private static boolean shouldChangeUI_ = false;

    public EngineGLSurfaceView(Context context, libActivity thisActivity)
	{
		super(context);
		
		activity_ = thisActivity;
		shouldDimUI_ = false;
		shouldChangeUI_ = false;
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) 
        {
            // Asks to keep the GL context across pauses on API 11 and later, where this method
            // exists.
            setPreserveEGLContextOnPause(true);
        }             
        
        renderer_ = new EngineGLRenderer(context, thisActivity);
        setRenderer(renderer_);
        setFocusableInTouchMode(true);
        // Focus in touch mode lets this view receive the key events handled below.
        requestFocus();        
	}

    @Override 
    public boolean onTouchEvent(MotionEvent event) 
    {         
    	// For multi-touch actions getAction also carries pointer index bits. Only the first
    	// pointer's coordinates are passed on.
    	int motionAction = event.getAction();		
    	float x = event.getX();     
    	float y = event.getY();  	
			    	
    	
    	if(renderer_ != null)
    	{
        	renderer_.handleTouchEvent(motionAction, x, y);    		
    	}
    	
        // Every touch is consumed, even when there is no renderer.
        return true; 
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent ev){
        libActivity.inputManager_.handleControllerEvent(ev);
        return super.onGenericMotionEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {    	
        libActivity.inputManager_.keyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {    	
        libActivity.inputManager_.keyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    public void updateUI()
    {
        if(shouldChangeUI_)
        {    
            if(shouldDimUI_)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
                }
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }            	
            }
        }
        // The flag is cleared on every call, so a repeated updateUI does nothing until setDimUI
        // changes the state again.
        shouldChangeUI_ = false;
    }
    
    public void setDimUI(boolean dimUI)
    {    	
    	// Example: starting from false, calling setDimUI(true) twice marks one change, and the
    	// next updateUI hides the status bar once.
    	if(shouldDimUI_ != dimUI)
    	{
    		shouldChangeUI_ = true;
    	}
    	
    	shouldDimUI_ = dimUI;
    }
    
    @Override
    public void onPause() {
        if (renderer_ != null) {
            // Let the renderer pause on the render thread
            activity_.runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                	renderer_.onPause();
                }
            });
        }
        // Pass this to the superclass
        super.onPause();
    }

    @Override
    public void onResume() {
        if (renderer_ != null) {
            // Tell the renderer about the activity resuming on the render thread
            activity_.runOnRenderThread(new EngineGLSurfaceViewResumeTask(this));
        }
        // Pass this to the superclass
        super.onResume();
    }

    public EngineGLRenderer GetRenderer() {
        return renderer_;
    }

}
