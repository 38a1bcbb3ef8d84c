package com.zenvolix.controlcenter;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class ScreenCapture extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screencapture);
        ImageView image = findViewById(R.id.cap_image);
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("image")));
    }
}
