package com.zenvolix.controlcenter;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

public class Activitywithoutscreen extends Activity {
    public static int PROJECTION_REQ_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), PROJECTION_REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Controller.projectiondata = data;
            Controller.projectionresultCode = resultCode;
        }
        // the panel was hidden for the consent dialog
        getSharedPreferences(ShareConstant.share_pref, MODE_PRIVATE).edit().putBoolean(ShareConstant.share_showWindow, true).commit();
        finish();
    }
}
