/*
 * Shows the camera preview in a full-size SurfaceView, paints an aiming mask over it, and leaves
 * decoding to a subclass. The preview starts only once both the camera and the surface exist,
 * whichever comes second. Frames are pulled one at a time: requestFrame asks for one preview
 * callback, and onPreviewFrame hands the bytes to processData on a background thread. On the main
 * thread the result then either schedules the next request or stops and reports the code. The
 * spotting flag, checked at each step, lets stopSpot halt this loop at any point.
 */
package com.pelvara.design.widget.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * The camera preview of a code scanner, with a frame to aim at. Between {@link #startSpot()} and
 * {@link #stopSpot()} it reads preview frames one at a time until one holds a code, which goes to
 * the listener; scanning then waits for the next startSpot().
 */
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnScanListener {
        void onScanQRCodeSuccess(String result);

        void onCameraOpenError();
    }

    /**
     * Pause in milliseconds between a frame that held no code and the request for the next one.
     */
    private static final long FRAME_DELAY = 200;
    private static final int MASK_COLOR = 0x60000000;

    private final SurfaceView surfaceView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect boxRect = new Rect();
    private Camera camera;
    /**
     * Set between surfaceCreated and surfaceDestroyed; startPreview does nothing while it is
     * false.
     */
    private boolean surfaceReady;
    private boolean spotting;
    private OnScanListener onScanListener;

    /**
     * Asks for exactly one preview frame; the next request is made only after that frame is
     * decoded, so at most one frame is decoded at a time.
     */
    private final Runnable requestFrame = new Runnable() {
        @Override
        public void run() {
            if (spotting && camera != null) {
                try {
                    camera.setOneShotPreviewCallback(QRCodeView.this);
                } catch (RuntimeException ignored) {
                    // The camera was released meanwhile.
                }
            }
        }
    };

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A FrameLayout draws nothing of its own by default; this lets dispatchDraw paint the
        // mask.
        setWillNotDraw(false);
    }

    public void setOnScanListener(OnScanListener listener) {
        onScanListener = listener;
    }

    /**
     * The text of the code in a preview frame (NV21), or null.
     */
    protected abstract String processData(byte[] data, int width, int height);

    /**
     * Opens the camera and scans until a code is read.
     */
    public void startSpot() {
        // Set first, so a surface created after this call still starts the preview in
        // surfaceCreated.
        spotting = true;
        if (camera == null) {
            try {
                // Camera.open may throw or return null when no camera can be opened; both end in
                // onCameraOpenError below.
                camera = Camera.open();
            } catch (Exception e) {
                camera = null;
            }
            if (camera == null) {
                spotting = false;
                if (onScanListener != null) {
                    onScanListener.onCameraOpenError();
                }
                return;
            }
        }
        // With the camera already open, as after a code was read, this only restarts the preview
        // and the frame requests.
        startPreview();
    }

    /**
     * Stops scanning and lets the camera go.
     */
    public void stopSpot() {
        spotting = false;
        // Drops a delayed frame request so it cannot reach a released camera.
        handler.removeCallbacks(requestFrame);
        if (camera != null) {
            try {
                // Cleared before stopping so no frame arrives for this view after release; camera
                // is then set to null so the next startSpot opens it again.
                camera.setOneShotPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException ignored) {
                // Not previewing.
            }
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            // Rotates only what is shown; the bytes passed to onPreviewFrame keep the camera's own
            // orientation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            handler.post(requestFrame);
        } catch (Exception e) {
            if (onScanListener != null) {
                onScanListener.onCameraOpenError();
            }
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera previewCamera) {
        // A frame requested before stopSpot can still arrive after it.
        if (!spotting || previewCamera == null) {
            return;
        }
        final Camera.Size size;
        try {
            // Throws if the camera was released meanwhile; the frame is then dropped.
            size = previewCamera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return processData(data, size.width, size.height);
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                // Checked again on the main thread, as stopSpot may have run while the frame was
                // decoded.
                if (!spotting) {
                    return null;
                }
                String result = task.getResult();
                if (TextUtils.isEmpty(result)) {
                    handler.postDelayed(requestFrame, FRAME_DELAY);
                } else {
                    // No further frame is requested; the camera stays open and previewing until
                    // stopSpot, and a new startSpot resumes the requests.
                    spotting = false;
                    if (onScanListener != null) {
                        onScanListener.onScanQRCodeSuccess(result);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (spotting) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open and spotting is left as is, so the preview restarts when the
        // surface is created again.
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
                // Not previewing.
            }
        }
    }

    /**
     * Darkens all but a square in the middle and marks its corners.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // For a 1080 by 1920 view: side is 720, left 180 and top 600, so the box spans 180 to 900
        // across and 600 to 1320 down.
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        boxRect.set(left, top, left + side, top + side);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four rectangles around the box: a full-width band above, the strips to its left and
        // right, and a full-width band below.
        canvas.drawRect(0, 0, getWidth(), boxRect.top, paint);
        canvas.drawRect(0, boxRect.top, boxRect.left, boxRect.bottom, paint);
        canvas.drawRect(boxRect.right, boxRect.top, getWidth(), boxRect.bottom, paint);
        canvas.drawRect(0, boxRect.bottom, getWidth(), getHeight(), paint);

        float corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        paint.setColor(0xFF00B4FF);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        canvas.drawLine(boxRect.left, boxRect.top, boxRect.left + corner, boxRect.top, paint);
        canvas.drawLine(boxRect.left, boxRect.top, boxRect.left, boxRect.top + corner, paint);
        canvas.drawLine(boxRect.right, boxRect.top, boxRect.right - corner, boxRect.top, paint);
        canvas.drawLine(boxRect.right, boxRect.top, boxRect.right, boxRect.top + corner, paint);
        canvas.drawLine(boxRect.left, boxRect.bottom, boxRect.left + corner, boxRect.bottom, paint);
        canvas.drawLine(boxRect.left, boxRect.bottom, boxRect.left, boxRect.bottom - corner, paint);
        canvas.drawLine(boxRect.right, boxRect.bottom, boxRect.right - corner, boxRect.bottom, paint);
        canvas.drawLine(boxRect.right, boxRect.bottom, boxRect.right, boxRect.bottom - corner, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the camera when the view leaves the window, even if stopSpot was never called.
        stopSpot();
        super.onDetachedFromWindow();
    }
}
