package com.zenvolix.controlcenter;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Activity_ScreenRecording extends AppCompatActivity implements  View.OnClickListener {
    CheckBox chk_recordAudio;
    LinearLayout rec_recordAudio, rec_fileName, rec_prefix,rec_saveLocation;
    TextView fileName, filePrefix,fileLocation;
    SharedPreferences spf;
    SharedPreferences.Editor edf;
    public void dialogtoSelectPrefix()  {
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_ScreenRecording.this);
        final EditText edittext = new EditText( Activity_ScreenRecording.this);
        builder.setTitle("Prefix");
        builder.setView(edittext);
        edittext.setHint(spf.getString(ShareConstant.share_prefix, ShareConstant.default_prefix));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String prefv=edittext.getText().toString();
                edf.putString(ShareConstant.share_prefix,prefv);
                edf.commit();
                filePrefix.setText(prefv);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        builder.show();

    }

    @Override
    public void onClick(View v) {

    }

    public void dialogToselectFileName(String selected)  {
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_ScreenRecording.this);
        int selectedIndex=2;
        if (selected.equalsIgnoreCase("yyyyMMdd_hhmmss"))
        {
            selectedIndex=0;
        }
        else if (selected.equalsIgnoreCase("ddMMyyyy_hhmmss"))
        {
            selectedIndex=1;
        }
        builder.setTitle("Choose an File Name Format");
        final String[] items = { "yyyyMMdd_HHmmss", "ddMMyyyy_HHmmss","MMddyyyy_HHmmss"};
        builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                fileName.setText(items[i]);

                edf.putString(ShareConstant.share_fileName,items[i]);
                edf.commit();
                dialogInterface.dismiss();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenrecording);
        spf = getSharedPreferences(ShareConstant.share_pref, MODE_PRIVATE);
        edf = spf.edit();
        AdView mAdView = findViewById(R.id.adView_screen);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        rec_recordAudio = findViewById(R.id.rec_audio);

        rec_fileName = findViewById(R.id.rec_filename);
        fileName= findViewById(R.id.txt_filename);
        filePrefix= findViewById(R.id.txt_prefix);
        fileLocation= findViewById(R.id.txt_saveLocation);



        rec_prefix = findViewById(R.id.rec_prefix);

        rec_saveLocation=findViewById(R.id.rec_location);


        fileName.setText(spf.getString(ShareConstant.share_fileName,ShareConstant.default_fileName));
        filePrefix.setText(spf.getString(ShareConstant.share_prefix,ShareConstant.default_prefix));
        fileLocation.setText(spf.getString(ShareConstant.share_location,ShareConstant.default_location));

        chk_recordAudio = findViewById(R.id.chk_record);


        if (!spf.getBoolean(ShareConstant.share_recorAudio, ShareConstant.default_recordAudio)) {

            chk_recordAudio.setChecked(false);
        } else chk_recordAudio.setChecked(true);

        rec_recordAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chk_recordAudio.isChecked()) {
                    edf.putBoolean(ShareConstant.share_recorAudio, false);
                    edf.commit();
                    chk_recordAudio.setChecked(false);
                } else {
                    edf.putBoolean(ShareConstant.share_recorAudio, true);
                    edf.commit();
                    chk_recordAudio.setChecked(true);
                }
            }
        });

        rec_fileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialogToselectFileName(spf.getString(ShareConstant.share_fileName,ShareConstant.default_fileName));

            }
        });

        rec_prefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogtoSelectPrefix();

            }
        });
    }
}
