/*
 * Shows the fixed image-info layout under the title "Image Info" and does nothing else.
 */
package com.syrorel.mconproject.dashboardSetting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorel.mconproject.R;

public class ImageInfo extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_info);
        setTitle("Image Info");
    }
}
