package com.zenvolix.controlcenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Starts Controller when it is on, permitted and not running yet.
     */
    public void startController() {
        boolean permitted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (Settings.canDrawOverlays(this) && Settings.System.canWrite(this));
        if (prefs.getBoolean(ShareConstant.share_appToggle, ShareConstant.default_appToggle) && permitted
                && !new ShareConstant().isMyServiceRunning(Controller.class, this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, Controller.class));
            } else {
                startService(new Intent(this, Controller.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences(ShareConstant.share_pref, MODE_PRIVATE);
        editor = prefs.edit();
        startController();

        Switch toggle = findViewById(R.id.main_toggle);
        toggle.setChecked(prefs.getBoolean(ShareConstant.share_appToggle, ShareConstant.default_appToggle));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                editor.putBoolean(ShareConstant.share_appToggle, b);
                editor.commit();
                startController();
            }
        });

        // the n-th button is position n (0 bottom, 1 left, 2 right)
        final RadioGroup position = findViewById(R.id.main_position);
        position.check(position.getChildAt(prefs.getInt(ShareConstant.share_appPosition, ShareConstant.default_appPosition)).getId());
        position.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                editor.putInt(ShareConstant.share_appPosition, group.indexOfChild(group.findViewById(checkedId)));
                editor.commit();
            }
        });

        // the n-th button is colour n + 1, as Controller numbers them
        final RadioGroup background = findViewById(R.id.main_background);
        background.check(background.getChildAt(prefs.getInt(ShareConstant.share_appBackground, ShareConstant.default_appBackground) - 1).getId());
        background.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                editor.putInt(ShareConstant.share_appBackground, group.indexOfChild(group.findViewById(checkedId)) + 1);
                editor.commit();
            }
        });

        SeekBar alpha = findViewById(R.id.main_alpha);
        alpha.setProgress(Math.round(prefs.getFloat(ShareConstant.share_alpha, ShareConstant.default_alpha) * 100));
        alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editor.putFloat(ShareConstant.share_alpha, seekBar.getProgress() / 100f);
                editor.commit();
            }
        });

        findViewById(R.id.main_controls).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Activity_Controls.class));
            }
        });
        findViewById(R.id.main_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Activity_Music.class));
            }
        });
        findViewById(R.id.main_recording).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Activity_ScreenRecording.class));
            }
        });
    }
}
