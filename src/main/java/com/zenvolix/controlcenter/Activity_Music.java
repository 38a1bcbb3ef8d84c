package com.zenvolix.controlcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Activity_Music extends AppCompatActivity {
    LinearLayout ly_musicplayer;
    public void setDialogForWarning()
    {
        new AlertDialog.Builder(Activity_Music.this).setTitle("Notification Access")
                .setMessage("Selecting App for Music Player Needs Notification Access Permission")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        startActivityForResult(intent, 55);
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    public List<AppDetails> getList() {
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
            ArrayList<AppDetails> apps = new ArrayList<>();
            if ((receivers != null) && (receivers.size() > 0)) {
                for (ResolveInfo receiver : receivers) {
                    AppDetails app = new AppDetails();
                    app.label = receiver.loadLabel(packageManager).toString();
                    app.packageName = receiver.activityInfo.packageName;
                    app.className = receiver.activityInfo.name;
                    apps.add(app);
                }
                Comparator<AppDetails> byLabel = new Comparator<AppDetails>() {
                    public int compare(AppDetails first, AppDetails second) {
                        return first.label.compareTo(second.label);
                    }
                };
                Collections.sort(apps, byLabel);
            }
            return apps;
        } catch (Throwable ignored) {
        }
        return null;
    }
    public void dialogToselectApp()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(Activity_Music.this);
        adb.setTitle("Choose an item");
        final List<AppDetails> apps = getList();
        final String[] apps_names= new String[apps.size()];
        for (int i= 0; i<apps.size();i++)
        {
            apps_names[i]=apps.get(i).label;
        }

        adb.setSingleChoiceItems(apps_names, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences sharedPref = getSharedPreferences(ShareConstant.share_pref, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(ShareConstant.share_musicPlayer,apps.get(i).packageName);
                editor.putString(ShareConstant.share_musicActivity,apps.get(i).className);
                editor.commit();
                dialogInterface.dismiss();

            }
        });
        AlertDialog dialog = adb.create();
        dialog.show();
    }
    public boolean isNotificationEnabled()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            String pkgName = getPackageName();
            final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            if (flat != null) {
                return flat.contains(pkgName);
            }
        }

        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode ==55)
        {
            if (!isNotificationEnabled())
            {
                setDialogForWarning();
            }
            else dialogToselectApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        boolean autoButtonClicked= getIntent().getBooleanExtra("abid",false);
        final AdView mAdView = findViewById(R.id.adView_music);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        ly_musicplayer=findViewById(R.id.ly_musicPlayer);
        ly_musicplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotificationEnabled())
                {
                    setDialogForWarning();
                }
                else dialogToselectApp();

            }
        });
        if (autoButtonClicked)
        {
            if (!isNotificationEnabled())
            {
                setDialogForWarning();
            }
            else dialogToselectApp();
        }
    }
}
