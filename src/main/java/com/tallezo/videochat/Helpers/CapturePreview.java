package com.tallezo.videochat.Helpers;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the live preview of the front camera.
 */
public class CapturePreview extends SurfaceView implements SurfaceHolder.Callback {

    SurfaceHolder holder;
    /**
     * Static, so every CapturePreview shares one camera; each surfaceCreated replaces it with a
     * newly opened one.
     */
    static Camera camera;

    public CapturePreview(final Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();

        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Checks the cameras in turn and returns the first front one it opened, or null when none
     * faces front or opening failed; failures are only logged.
     */
    private Camera openFrontCamera() {
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        int cameraCount = Camera.getNumberOfCameras();

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo( camIdx, cameraInfo );

            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open( camIdx );
                    break;
                }
                catch (RuntimeException e) {
                    Log.e("CAMERA","Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }

        return cam;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.getSupportedPreviewSizes();

        camera.setParameters( parameters );
        // The preview is rotated 90 degrees before it starts; the parameters are applied back
        // unchanged.
        camera.setDisplayOrientation(90);
        camera.startPreview();

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = openFrontCamera();
            // If no front camera opened, this call throws; the exception is printed and camera
            // stays null.
            camera.setPreviewDisplay( holder );
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Preview is stopped before release; the field is cleared so that the released camera
        // is not used until surfaceCreated opens another.
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }


}
