package com.master.booster.apptask;

import android.hardware.Camera;

import java.util.List;
import java.util.Locale;

/**
 * Ids and resolution of the device's cameras (android.hardware.Camera).
 */
public class CameraInfo {

    public static int getBackCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static int getFrontCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * @return the id of the first camera facing that way, -1 if there is none
     */
    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the largest picture size of the camera in megapixels, e.g. "12.2 MP"; "" if the camera can't be opened
     */
    public static String getCameraPixels(int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
            long maxPixels = 0;
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    maxPixels = Math.max(maxPixels, (long) size.width * size.height);
                }
            }
            return String.format(Locale.ENGLISH, "%.1f MP", maxPixels / 1000000f);
        } catch (RuntimeException e) {
            // the camera is in use or not available
            return "";
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
