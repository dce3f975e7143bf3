package com.master.booster.apptask;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    /**
     * Opens the default camera and round-trips its parameters. Any exception gives false,
     * including the one raised when Camera.open returns null on a device without a back camera.
     */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        boolean value = false;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            value = true;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        // Released whether or not the probe succeeded, so the camera is not held afterward.
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return value;
    }

    /**
     * Probes by writing "write.txt" at the storage root and deleting it. Returns false when
     * storage is not mounted or the write fails. The delete result is ignored.
     */
    public static boolean isExternalStorageWritable() {
        String storageState = Environment.getExternalStorageState();
        if(storageState.equals(Environment.MEDIA_MOUNTED))
        {
            File storeDir;
            File filePath;
            try {
                File extStore = Environment.getExternalStorageDirectory();
                storeDir = new File(extStore.getAbsolutePath());
                filePath = new File(storeDir, "write.txt");
                FileOutputStream fOut = new FileOutputStream(filePath);
                try {
                    fOut.write("test".getBytes("UTF-8"));
                } finally {
                    fOut.close();
                }
            } catch(Exception e) {
                Log.i(TAG, e.getMessage());
                return false;
            }
            if(filePath.exists()) {
                filePath.delete();
            }
            return true;
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        // From API 23 the runtime grant is checked. Earlier, camera and storage are probed
        // directly and any other permission counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            if (Manifest.permission.CAMERA.equals(permission)) {
                return isCameraAvailable();
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) ||
                    Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                return isExternalStorageWritable();
            } else {
                return true;
            }
        }
    }
}
