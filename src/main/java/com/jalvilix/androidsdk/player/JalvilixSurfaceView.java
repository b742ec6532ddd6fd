/*
 * Registers itself as its own holder's callback and forwards surface creation, change and
 * destruction to a single listener, dropping the format and size that come with a change.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** The surface the video is drawn on; tells one listener when its surface comes, changes and goes. */
public class JalvilixSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public interface SurfaceChangeListener {
        void onSurfaceCreated(SurfaceHolder holder);
        void onSurfaceDestroyed(SurfaceHolder holder);
        void onSurfaceChanged(SurfaceHolder holder);
    }

    private SurfaceChangeListener listener;

    public JalvilixSurfaceView(Context context) {
        this(context, null);
    }

    public JalvilixSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in the constructor, so callbacks flow from the first surface on; while no
        // listener is set they are dropped.
        getHolder().addCallback(this);
    }

    /**
     * Replaces any earlier listener; only one receives events, and null stops forwarding.
     */
    public void setSurfaceChangeListener(SurfaceChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (listener != null) listener.onSurfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (listener != null) listener.onSurfaceChanged(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (listener != null) listener.onSurfaceDestroyed(holder);
    }
}
