package com.zenvolix.controlcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Activity_Selecting extends AppCompatActivity {
    advance_adapter selecting_adapter;
    ArrayList<SelectorObject> app_objects = new ArrayList<SelectorObject>();
    int last_selected = 99999;
    boolean from_service = false;
    boolean show_transmitted=false;
    int sel=0;

    ListView list_selecting;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_selecting);

        prefs = getSharedPreferences(ShareConstant.share_pref, MODE_PRIVATE);
        editor=prefs.edit();
        sel = getIntent().getExtras().getInt("selector",0);
        from_service= getIntent().getBooleanExtra("from_service",false);
        if (sel==0)
        {
            getSupportActionBar().setTitle("Select Camera App");
        }

        else if (sel==1)
        {
            getSupportActionBar().setTitle("Select Calculator App");
        }
        else if (sel==2)
        {
            getSupportActionBar().setTitle("Select Clock App");
        }


        list_selecting = findViewById(R.id.se_list);

        TextView add=findViewById(R.id.se_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (last_selected != 99999)
                {
                    String ctr="";
                    if (sel==0)
                    {

                        ctr=ShareConstant.ctr_camera;
                    }
                    else if (sel==1)
                    {
                        ctr=ShareConstant.ctr_calculator;

                    }
                    else if (sel==2)
                    {
                        ctr=ShareConstant.ctr_clock;

                    }

                    editor.putString(ctr,app_objects.get(last_selected).get_saver());
                    editor.commit();
                    editor.putBoolean(ShareConstant.share_showWindow,true);
                    editor.commit();
                    show_transmitted=true;
                    finish();
                }
                else
                    {
                        Toast.makeText(Activity_Selecting.this,"First select app before closing",Toast.LENGTH_SHORT).show();
                    }


            }
        });


        loadInstalledApps();

        TextView close=findViewById(R.id.se_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean(ShareConstant.share_showWindow,true);
                editor.commit();
                show_transmitted=true;
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        if (!show_transmitted)
        {
            editor.putBoolean(ShareConstant.share_showWindow,true);
            editor.commit();

        }
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        if (!show_transmitted)
        {
            editor.putBoolean(ShareConstant.share_showWindow,true);
            editor.commit();

        }
        super.onDestroy();
    }

    public void loadInstalledApps() {
        new AsyncTask<Void, Void, ArrayList<ApplicationInfo>>() {
            PackageManager pm;
            ArrayList<ApplicationInfo> installedApps;
            private Dialog progress;

            @Override
            protected void onPostExecute(ArrayList<ApplicationInfo> result) {
                super.onPostExecute(result);
                pm = Activity_Selecting.this.getPackageManager();
                Collections.sort(installedApps, new Comparator<ApplicationInfo>() {
                    @Override
                    public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
                        return ("" + lhs.loadLabel(pm)).
                                compareToIgnoreCase("" + rhs.loadLabel(pm));
                    }
                });

                for (int x = 0; x < installedApps.size(); x++) {
                    SelectorObject so = new SelectorObject();
                    so.set_title("" + pm.getApplicationLabel(installedApps.get(x)));
                    so.set_boolean_drawable(false);
                    so.set_saver(installedApps.get(x).packageName);
                    app_objects.add(so);
                }


                selecting_adapter = new advance_adapter(Activity_Selecting.this, app_objects);
                list_selecting.setAdapter(selecting_adapter);
                list_selecting.setOnItemClickListener(mOnItemClickListener);
                progress.dismiss();

            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progress = new Dialog(Activity_Selecting.this, R.style.Appdialog);
                progress.setContentView(R.layout.forprogress);
                progress.show();
            }

            @Override
            protected ArrayList<ApplicationInfo> doInBackground(Void... params) {
                PackageManager packageManager = Activity_Selecting.this.getPackageManager();
                List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
                installedApps=new ArrayList<>();
                for (ApplicationInfo app : apps) {
                    installedApps.add(app);
                }
                return installedApps;
            }
        }.execute();
    }

    class advance_adapter extends BaseAdapter {

        Context un_context;
        Context mc;
        ArrayList<SelectorObject> installedApps;
        PackageManager pm;

        public advance_adapter(Context mcon, ArrayList<SelectorObject> iApps) {

            mc = mcon;
            pm = mc.getPackageManager();
            installedApps = iApps;
            un_context = mcon;
        }


        @Override
        public int getCount() {
            return installedApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RItem rowItem;
            if (convertView == null) {
                LayoutInflater mInflater = ((Activity) un_context).getLayoutInflater();
                convertView = mInflater.inflate(R.layout.add_apps_list_item,
                        parent, false);

                rowItem = new RItem();
                rowItem.for_lay = convertView.findViewById(R.id.se_item_root_level);
                rowItem.for_imgs = convertView.findViewById(R.id.se_icon);
                rowItem.for_title = convertView.findViewById(R.id.se_heading);
                rowItem.for_radio = convertView.findViewById(R.id.se_selected);
                convertView.setTag(rowItem);
            } else {
                rowItem = (RItem) convertView.getTag();
            }
            rowItem.for_radio.setChecked(false);
            if (last_selected == position)
            {
                rowItem.for_radio.setChecked(true);
            }
            rowItem.for_title.setText(installedApps.get(position).get_title());

           try {
               Drawable icon = pm.getApplicationIcon(installedApps.get(position).get_saver());
               rowItem.for_imgs.setImageDrawable(icon);
           }
           catch (Exception e)
           {

           }



            return convertView;
        }

    }

    static class RItem {
        RadioButton for_radio;
        RelativeLayout for_lay;
        ImageView for_imgs;
        TextView for_title;

    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            RadioButton current = view.findViewById(R.id.se_selected);
            current.setChecked(true);
            if (last_selected != 99999 && last_selected != position) {
                // child views only exist for visible rows, indexed from the first visible position
                View lastRow = list_selecting
                        .getChildAt(last_selected - list_selecting.getFirstVisiblePosition());
                if (lastRow != null) {
                    RadioButton last = lastRow.findViewById(R.id.se_selected);
                    if (last != null) {
                        last.setChecked(false);
                    }
                }
            }
            last_selected = position;
        }
    };
}
