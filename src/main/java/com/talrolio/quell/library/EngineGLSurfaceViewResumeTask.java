/*
 * Runnable that, when run, calls onResume on whatever renderer the given view holds at that
 * moment.
 */
package com.talrolio.quell.library;

class EngineGLSurfaceViewResumeTask implements Runnable {

    final EngineGLSurfaceView surfaceView;

    EngineGLSurfaceViewResumeTask(EngineGLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public void run() {
    	surfaceView.renderer_.onResume();
    }
}
