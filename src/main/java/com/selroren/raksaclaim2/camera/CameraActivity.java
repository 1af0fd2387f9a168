package com.selroren.raksaclaim2.camera;

import android.os.Bundle;

/**
 * The camera for Android 10 and lower. It is CameraXActivity, whose caller passes "file_name"
 * without the ".jpg" that CameraXActivity expects, so the extension is added here. The result is
 * the same: RESULT_OK with "return_data" = path of the saved picture.
 */
public class CameraActivity extends CameraXActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getExtras() != null) {
            String fileName = getIntent().getStringExtra("file_name");
            if (fileName != null && !fileName.toLowerCase().endsWith(".jpg")) {
                getIntent().putExtra("file_name", fileName + ".jpg");
            }
        }
        super.onCreate(savedInstanceState);
    }
}
