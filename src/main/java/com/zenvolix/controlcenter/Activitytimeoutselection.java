package com.zenvolix.controlcenter;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class Activitytimeoutselection extends AppCompatActivity {
    int[] timeouts = {15, 30, 60, 120, 300, 600};
    String[] timeout_names = {"15 seconds", "30 seconds", "1 minute", "2 minutes", "5 minutes", "10 minutes"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeout);
        ListView list_timeout = findViewById(R.id.timeout_list);
        list_timeout.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, timeout_names));
        int current = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000) / 1000;
        for (int i = 0; i < timeouts.length; i++) {
            if (timeouts[i] == current) list_timeout.setItemChecked(i, true);
        }
        list_timeout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getSharedPreferences(ShareConstant.share_pref, MODE_PRIVATE).edit().putInt(ShareConstant.share_screentimeout, timeouts[position]).commit();
                finish();
            }
        });
    }
}
