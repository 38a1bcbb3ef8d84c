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
import java.util.Iterator;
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
            Intent localIntent = new Intent("android.intent.action.MEDIA_BUTTON");
            PackageManager localPackageManager = getPackageManager();
            List<ResolveInfo> localList = localPackageManager.queryBroadcastReceivers(localIntent, 0);
            ArrayList localArrayList = new ArrayList();
            if ((localList != null) && (localList.size() > 0)) {
                for (Iterator localIterator = localList.iterator(); localIterator.hasNext(); ) {
                    ResolveInfo localResolveInfo = (ResolveInfo) localIterator.next();
                    AppDetails localAppDetails = new AppDetails();
                    localAppDetails.label = localResolveInfo.loadLabel(localPackageManager).toString();
                    localAppDetails.packageName = localResolveInfo.activityInfo.packageName;
                    localAppDetails.className = localResolveInfo.activityInfo.name;
                    localArrayList.add(localAppDetails);
                }
                Comparator local3 = new Comparator() {
                    public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2) {
                        return ((AppDetails) paramAnonymousObject1).label.compareTo(((AppDetails) paramAnonymousObject2).label);
                    }
                };
                Collections.sort(localArrayList, local3);
            }
            return localArrayList;
        } catch (Throwable localThrowable) {
        }
        return null;
    }
    public void dialogToselectApp()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(Activity_Music.this);
        adb.setTitle("Choose an item");
        final List apps = getList();
        final String[] apps_names= new String[apps.size()];
        for (int i= 0; i<apps.size();i++)
        {
            apps_names[i]=((AppDetails)apps.get(i)).label;
        }

        adb.setSingleChoiceItems(apps_names, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences sharedPref = getSharedPreferences(ShareConstant.share_pref, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(ShareConstant.share_musicPlayer,((AppDetails)apps.get(i)).packageName);
                editor.putString(ShareConstant.share_musicActivity,((AppDetails)apps.get(i)).className);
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
