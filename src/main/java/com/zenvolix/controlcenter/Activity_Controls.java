/*
 * Lets the user choose up to eight entries, drawn from ShareConstant's named actions and from
 * installed apps, and stores the choice in shared preferences as a JSON array of strings. onCreate
 * reads the saved array (or a default of four names), pads it to eight, resolves it into
 * action_selected through control_checker, and puts every named action not yet chosen into
 * action_selecting. LoadAppsTask then appends installed apps to action_selecting off the UI thread
 * and attaches the second adapter. The two adapters share action_selected and action_selecting.
 * Tapping a row's button moves an item from one list to the other, rewrites the saved JSON and
 * resizes both lists through setDynamicHeight.
 */
package com.zenvolix.controlcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Activity_Controls extends AppCompatActivity {

    /**
     * list_addedControls (listView1) shows action_selected and list_selectControls (listView2)
     * shows action_selecting; both get their height set to their full content by setDynamicHeight
     * rather than scrolling on their own.
     */
    ListView list_selectControls,list_addedControls;
    /**
     * selected_adapter is created in onCreate, but selecting_adapter is assigned only in
     * LoadAppsTask.onPostExecute, after the installed apps have been listed.
     */
    control_adapter selected_adapter;
    advance_adapter selecting_adapter;
    PackageManager package_manager;
    /**
     * Candidates not yet chosen: the unchosen named actions first, then installed apps sorted by
     * label, appended by LoadAppsTask; the advance_adapter holds this same list object.
     */
    ArrayList<SelectorObject> action_selecting = new ArrayList<>();
    /**
     * Opened on ShareConstant.share_pref; the key ShareConstant.share_controlName holds the chosen
     * entries as a JSON array of strings.
     */
    public SharedPreferences settings_checker;
    /**
     * Created once in onCreate and reused by both click handlers; each save goes through commit,
     * which writes synchronously.
     */
    SharedPreferences.Editor settings_editor;
    /**
     * Chosen entries in display order; rebuilt by control_checker at startup and then changed only
     * by the two click handlers.
     */
    ArrayList<SelectorObject> action_selected = new ArrayList<>();

    private InterstitialAd interstitial_admob;

    /**
     * Resolves each saved name through ShareConstant.addtoselected, drops from st_list in place
     * every name whose resolved title is the Removed constant, pads st_list to eight, and rebuilds
     * action_selected from it without placeholder or removed titles. The caller's list is changed,
     * but nothing is written back to preferences here.
     */
    public void control_checker(ArrayList<String> st_list) {
        // Indices are collected in ascending order, which the shifted removal loop below depends
        // on.
        ArrayList<Integer> remove_contain = new ArrayList<>();
        for (int si = 0; si < st_list.size(); si++) {
            SelectorObject temp_selector = new ShareConstant().addtoselected(Activity_Controls.this, st_list.get(si));

            // Titles are compared ignoring case; placeholder entries fall through both branches
            // and are kept in st_list.
            if (!temp_selector.get_title().equalsIgnoreCase(ShareConstant.defaul_controlNames_No)) {
                if (temp_selector.get_title().equalsIgnoreCase(ShareConstant.defaul_controlNames_Removed)) {
                    remove_contain.add(si);
                } else {
                    action_selected.add(temp_selector);
                }


            }
        }

        // Each earlier removal shifts the later elements left by one, so index si is reduced by
        // si. Example: indices 2 and 5 remove element 2, then element 5 - 1 = 4, which is the one
        // originally at 5; without the offset the wrong name would go or the index could run past
        // the end.
        for (int si = 0; si < remove_contain.size(); si++) {
            st_list.remove(remove_contain.get(si) - si);
        }
        // A list of n names with n below eight gets 8 - n placeholders, for example 5 names gain
        // 3; a list of eight or more is left alone.
        if(st_list.size() == 0){
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);

        }else if(st_list.size() == 1){
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);

        }else if(st_list.size() == 2){
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);

        }else if(st_list.size() == 3){
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);

        }else if(st_list.size() == 4){
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);

        }else if(st_list.size() == 5){
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);

        }else if(st_list.size() == 6){
            st_list.add(ShareConstant.defaul_controlNames_No);
            st_list.add(ShareConstant.defaul_controlNames_No);

        }else if(st_list.size() == 7){
            st_list.add(ShareConstant.defaul_controlNames_No);
        }

            // action_selected is replaced by a fresh list, so the entries added in the first loop
            // do not carry over and its final contents come only from this pass over the padded
            // list.
            action_selected = new ArrayList<>();
            // rebuild the selection, skipping empty and removed entries
            for (int si = 0; si < st_list.size(); si++) {
                SelectorObject temp_selector = new ShareConstant().addtoselected(Activity_Controls.this, st_list.get(si));
                if (!temp_selector.get_title().equalsIgnoreCase(ShareConstant.defaul_controlNames_No) && !temp_selector.get_title().equalsIgnoreCase(ShareConstant.defaul_controlNames_Removed)) {
                    action_selected.add(temp_selector);
                }
            }




    }

    /**
     * Sets a ListView's height to the sum of its rows plus dividers, so the whole list shows
     * inside the page without scrolling; it must be called again after each change to the
     * adapter's data, as both click handlers do.
     */
    public static void setDynamicHeight(ListView mListView) {
        ListAdapter mListAdapter = mListView.getAdapter();
        if (mListAdapter == null) {
            // this is when adapter is not set yet.
            return;
        }
        // get listview height
        int totalHeight = 0; int adapterCount = mListAdapter.getCount();
        // measure every item in the list
        int widthSpec = View.MeasureSpec.makeMeasureSpec(mListView.getWidth(), View.MeasureSpec.UNSPECIFIED); for (int i = 0; i <adapterCount; i++)
        {
            // Passing null as convertView inflates a new row each time, and the unspecified height
            // mode lets each row report its natural height.
            View mView = mListAdapter.getView(i, null, mListView);
            mView.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one. Example: three rows of 100 px and
        // a 2 px divider give 300 + 2 * 2 = 304.
        params.height = totalHeight + (mListView.getDividerHeight() * (adapterCount - 1));
        mListView.setLayoutParams(params);
        // requestLayout makes the new height take effect on the next layout pass.
        mListView.requestLayout();
    }

    public void displayInterstitial() {
        // Show the interstitial only if the app is in the foreground and the ad is loaded.
        boolean result = ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        if(result){
            // isLoaded is false while the load started in onCreate is still running or if it did
            // not succeed; in that case nothing is shown.
            if (interstitial_admob != null && interstitial_admob.isLoaded()) {
                interstitial_admob.show();
            }


        }else{
            Log.d("AppInBackground","App Is In Background Ad Is Not Going To Show");
        }

    }

    /**
     * The ad is shown before super.onBackPressed finishes the activity, so it opens on top as the
     * user leaves.
     */
    @Override
    public void onBackPressed() {
        // Show The Ad If Possible
        displayInterstitial();
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_2);

        // Preferences and editor must be ready before the saved list is read below and before any
        // click handler saves.
        settings_checker = getSharedPreferences(ShareConstant.share_pref, MODE_PRIVATE);
        settings_editor = settings_checker.edit();
        package_manager = getPackageManager();


        // The ad unit id comes from the string resource admob_interestial; loading starts here so
        // displayInterstitial can show it later.
        interstitial_admob = new InterstitialAd(this);
        interstitial_admob.setAdUnitId(getResources().getString(R.string.admob_interestial));
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad now so that it is ready when the user leaves.
        interstitial_admob.loadAd(adRequest);

        // control_names receives the saved names, or the defaults, and is then padded and handed
        // to control_checker.
        ArrayList<String> control_names = new ArrayList<String>();
        Gson gson = new Gson();
        String temp_content = settings_checker.getString(ShareConstant.share_controlName, "");

        Log.i("json", temp_content);
        // getString returns the default "" when nothing has been saved yet; the defaults are four
        // named entries plus four placeholders, eight in total.
        if (temp_content.isEmpty()) {
            control_names.add("Flashlight");
            control_names.add("Calculator");
            control_names.add("Clock");
            control_names.add("Camera");
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
        } else {
            // Gson reads the saved JSON array into a List<String>, whose entries are copied into
            // control_names in order.
            List<String> temp_list = gson.fromJson(temp_content, new TypeToken<List<String>>() {
            }.getType());

            for (int i = 0; i < temp_list.size(); i++) {
                control_names.add(temp_list.get(i));
            }

        }
        // Pad the list with empty entries up to 8
        if(control_names.size() == 0){
            // Only a saved array shorter than eight reaches these branches with work to do; the
            // default path already holds eight names.
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);

        }else if(control_names.size() == 1){
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);

        }else if(control_names.size() == 2){
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);

        }else if(control_names.size() == 3){
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);

        }else if(control_names.size() == 4){
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);

        }else if(control_names.size() == 5){
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);

        }else if(control_names.size() == 6){
            control_names.add(ShareConstant.defaul_controlNames_No);
            control_names.add(ShareConstant.defaul_controlNames_No);

        }else if(control_names.size() == 7){
            control_names.add(ShareConstant.defaul_controlNames_No);
        }
            // The list views must be found before the adapter is attached below and before
            // LoadAppsTask, whose onPostExecute uses list_selectControls.
            list_selectControls = findViewById(R.id.listView2);
            list_addedControls = findViewById(R.id.listView1);

            // action_selected has to be filled before the loop below marks which named actions are
            // already chosen.
            control_checker(control_names);


            // One flag per named action, set to 1 when that action is already chosen; the array
            // holds six flags and the loops index it by position in ShareConstant.action_names.
            int[] maybe_to_selected = new int[6];
            //default no to selection
            for (int yi = 0; yi < maybe_to_selected.length; yi++) {
                maybe_to_selected[yi] = 0;
            }

            for (int i = 0; i < ShareConstant.action_names.length; i++) {
                for (int j = 0; j < action_selected.size(); j++) {
                    // A named action counts as chosen when any entry of action_selected has the
                    // same title, ignoring case.
                    if (ShareConstant.action_names[i].equalsIgnoreCase(action_selected.get(j).get_title())) {
                        maybe_to_selected[i] = 1;
                    }
                }
            }

            // Each unchosen named action is appended in action_names order; boolean_drawable true
            // marks its icon as a drawable resource, and the saver value, which is what gets
            // saved, is the action name itself.
            for (int i = 0; i < maybe_to_selected.length; i++) {
                if (maybe_to_selected[i] == 0) {
                    SelectorObject temp_selector = new SelectorObject();
                    temp_selector.set_icon(ShareConstant.action_drawables[i]);
                    temp_selector.set_title(ShareConstant.action_names[i]);
                    temp_selector.set_boolean_drawable(true);
                    temp_selector.set_saver(ShareConstant.action_names[i]);
                    action_selecting.add(temp_selector);
                }
            }

            // The height is set right after the adapter is attached, so the chosen list shows
            // every row at once.
            selected_adapter =new control_adapter(this);
            list_addedControls.setAdapter(selected_adapter);
            setDynamicHeight(list_addedControls);




            // The task shows a blocking dialog while it lists installed apps, then creates the
            // adapter for list_selectControls.
            new LoadAppsTask().execute();
        }

        /**
         * Holds a row's views and is stored as the row's tag, so a recycled row skips the
         * findViewById lookups; both adapters inflate apps_list_item and use it.
         */
        static class RItem
        {
            ImageView for_img_click,for_imgs;
            LinearLayout for_lay;
            TextView for_title;
        }

        /**
         * Reads action_selected from the activity directly rather than a copy, so any change to
         * that list must be followed by notifyDataSetChanged. getItem and getItemId return null
         * and 0.
         */
        class control_adapter extends BaseAdapter {

            Context mc,un_context;
            PackageManager pm;

            public control_adapter(Context mc) {
                this.mc = mc;
                // mc and un_context hold the same context, which getView casts to Activity to
                // reach the layout inflater, so it must be an Activity.
                pm = mc.getPackageManager();
                un_context = mc;
            }

            @Override
            public int getCount() {
                return action_selected.size();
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

                RItem ritem;
                if(convertView==null)
                {
                    // Inflating with parent but attachToRoot false gives the row the list's layout
                    // params without adding it to the list.
                    convertView = ((Activity)un_context).getLayoutInflater().inflate(R.layout.apps_list_item, parent, false);
                    ritem=new RItem();
                    ritem.for_lay=convertView.findViewById(R.id.apps_item_root_level);
                    ritem.for_img_click = convertView.findViewById(R.id.add_control);
                    ritem.for_imgs=convertView.findViewById(R.id.d_apps_img);
                    ritem.for_title=convertView.findViewById(R.id.apps_heading);
                    convertView.setTag(ritem);
                }
                else
                {
                    ritem=(RItem) convertView.getTag();
                }

                ritem.for_title.setText(action_selected.get(position).get_title());
                // The position is stored on the button and read when the button is clicked;
                // notifyDataSetChanged rebinds every visible row, which refreshes these tags after
                // a removal shifts positions.
                ritem.for_img_click.setTag(position);
                ritem.for_img_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int deletable = (int) v.getTag();
                        SelectorObject temp_selector = action_selected.get(deletable);


                        // Named actions (boolean_drawable true) go back to the front of
                        // action_selecting and apps to its end, so named actions stay ahead of the
                        // app list, though not necessarily in their first order.
                        if (temp_selector.get_boolean_drawable()) {

                            action_selecting.add(0, temp_selector);

                        } else {
                            action_selecting.add(temp_selector);
                        }
                        // The item is read before removal; removing it shifts the positions of all
                        // rows after it.
                        action_selected.remove(deletable);

                        selected_adapter.notifyDataSetChanged();
                        selecting_adapter.notifyDataSetChanged();

                        // The saver values of the remaining entries are saved, padded with
                        // placeholders to eight. Example: removing one of three chosen entries
                        // saves two names followed by six placeholders.
                        ArrayList<String> action_selected_name = new ArrayList<>();
                        for (int j = 0; j < action_selected.size(); j++) {
                            action_selected_name.add(action_selected.get(j).get_saver());
                        }
                        if(action_selected_name.size() == 0){
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);

                        }else if(action_selected_name.size() == 1){
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);

                        }else if(action_selected_name.size() == 2){
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);

                        }else if(action_selected_name.size() == 3){
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);

                        }else if(action_selected_name.size() == 4){
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);

                        }else if(action_selected_name.size() == 5){
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);

                        }else if(action_selected_name.size() == 6){
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);

                        }else if(action_selected_name.size() == 7){
                            action_selected_name.add(ShareConstant.defaul_controlNames_No);
                        }

                        Gson gson = new Gson();
                        String tem_for_string = gson.toJson(action_selected_name);
                        settings_editor.putString(ShareConstant.share_controlName, tem_for_string);
                        settings_editor.commit();

                        // Both lists changed length, so both heights are measured again.
                        setDynamicHeight(list_addedControls);
                        setDynamicHeight(list_selectControls);


                    }
                });

                // The button shows the platform delete icon in this list.
                ritem.for_img_click.setImageResource(android.R.drawable.ic_delete);

                // Named actions use the resource id from get_icon with the square_bg background;
                // apps load their icon from PackageManager using the package name kept in
                // get_saver.
                if(action_selected.get(position).get_boolean_drawable())
                {

                    ritem.for_imgs.setImageResource(action_selected.get(position).get_icon());
                    ritem.for_imgs.setBackgroundResource(R.drawable.square_bg);
                }
                else
                {
                    // Any exception, such as a package that is no longer installed, is swallowed
                    // and the image view keeps whatever it showed before.
                    try {
                        ritem.for_imgs.setImageDrawable(pm.getApplicationIcon(action_selected.get(position).get_saver()));
                    } catch (Exception ex) {

                    }
                }


                return convertView;
            }



        }

        /**
         * installedApps is the action_selecting list passed in by LoadAppsTask, so removals made
         * through that field show up here after notifyDataSetChanged.
         */
        class advance_adapter extends BaseAdapter {

            Context mc,un_context;
            ArrayList<SelectorObject> installedApps;
            PackageManager pm;

            public advance_adapter(Context mc, ArrayList<SelectorObject> installedApps) {
                this.mc = mc;
                pm = mc.getPackageManager();
                this.installedApps = installedApps;
                un_context = mc;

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
                RItem ritem;
                if(convertView==null)
                {
                    convertView = ((Activity)un_context).getLayoutInflater().inflate(R.layout.apps_list_item, parent, false);
                    ritem=new RItem();
                    ritem.for_lay=convertView.findViewById(R.id.apps_item_root_level);
                    ritem.for_img_click = convertView.findViewById(R.id.add_control);
                    ritem.for_imgs=convertView.findViewById(R.id.d_apps_img);
                    ritem.for_title=convertView.findViewById(R.id.apps_heading);
                    convertView.setTag(ritem);
                }
                else
                {
                    ritem=(RItem) convertView.getTag();
                }

                ritem.for_title.setText(installedApps.get(position).get_title());

                ritem.for_img_click.setTag(position);
                ritem.for_img_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the row position recorded when the row was last bound.
                        int safe_for_duplicates = (int) v.getTag();

                        // The limit is checked against action_selected before adding, so the
                        // chosen list never grows past eight through this handler.
                        if(action_selected.size() >= 8){
                            // Display Error
                            Toast.makeText(mc,"Maximum number of Added Control should not be more than 8",Toast.LENGTH_SHORT).show();
                        }else{
                            settings_editor.commit();
                            // The item is appended to the end of action_selected, then
                            // remove(Object) drops the first element of action_selecting equal to
                            // it, shrinking this adapter's list.
                            action_selected.add(installedApps.get(safe_for_duplicates));
                            selected_adapter.notifyDataSetChanged();
                            action_selecting.remove(installedApps.get(safe_for_duplicates));
                            selecting_adapter.notifyDataSetChanged();

                            // The same padding and save as the removal path, so the saved array
                            // always holds at least eight entries.
                            ArrayList<String> action_selected_name = new ArrayList<>();
                            for (int j = 0; j < action_selected.size(); j++) {
                                action_selected_name.add(action_selected.get(j).get_saver());
                            }

                            if(action_selected_name.size() == 0){
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);

                            }else if(action_selected_name.size() == 1){
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);

                            }else if(action_selected_name.size() == 2){
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);

                            }else if(action_selected_name.size() == 3){
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);

                            }else if(action_selected_name.size() == 4){
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);

                            }else if(action_selected_name.size() == 5){
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);

                            }else if(action_selected_name.size() == 6){
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);

                            }else if(action_selected_name.size() == 7){
                                action_selected_name.add(ShareConstant.defaul_controlNames_No);
                            }


                            Gson gson = new Gson();
                            String tem_for_string = gson.toJson(action_selected_name);
                            settings_editor.putString(ShareConstant.share_controlName, tem_for_string);
                            settings_editor.commit();

                           // Both list heights are recomputed because one list gained a row and
                           // the other lost one.
                           setDynamicHeight(list_addedControls);
                           setDynamicHeight(list_selectControls);
                        }

                    }
                });

                // Same icon rule as control_adapter: a drawable resource for named actions, the
                // installed app's icon by package name otherwise.
                if(installedApps.get(position).get_boolean_drawable())
                {
                    ritem.for_imgs.setImageResource(installedApps.get(position).get_icon());
                    ritem.for_imgs.setBackgroundResource(R.drawable.square_bg);
                }
                else
                {
                    try {
                        // A failed icon lookup is ignored and the row keeps its previous image.
                        ritem.for_imgs.setImageDrawable(pm.getApplicationIcon(installedApps.get(position).get_saver()));
                    } catch (Exception ex) {
                    }
                }

                return convertView;
            }

        }

    /**
     * onPreExecute shows a blocking dialog on the UI thread, doInBackground appends one entry per
     * listed app to action_selecting, and onPostExecute attaches the adapter and closes the
     * dialog.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<ApplicationInfo>> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it covers the whole
         * background load.
         */
        private Dialog progress;

                @Override
        protected void onPostExecute(final ArrayList<ApplicationInfo> finished_result)
        {
            super.onPostExecute(finished_result);

                // Created only now, after the background work has appended the apps, so the first
                // bind already sees named actions and apps together.
                selecting_adapter = new advance_adapter(Activity_Controls.this, action_selecting);
                list_selectControls.setAdapter(selecting_adapter);
                setDynamicHeight(list_selectControls);

                // Dismissing here, after the adapter is attached, lifts the block placed in
                // onPreExecute.
                progress.dismiss();
            }

                @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Not cancelable, so the user cannot dismiss it and act on the lists before loading
            // ends.
            progress=new Dialog(Activity_Controls.this, R.style.Appdialog);
            progress.setContentView(R.layout.forprogress);
            progress.setCancelable(false);
            progress.show();
        }



                @Override
        protected ArrayList<ApplicationInfo> doInBackground(Void... params)
        {
            // The flags value 0 asks for installed applications with no extra data.
            final PackageManager pm = getPackageManager();
            //get a list of installed apps.
            final List<ApplicationInfo> packages = pm.getInstalledApplications(0);

            ArrayList<ApplicationInfo> to_return = new ArrayList<>();
            for(final ApplicationInfo info : packages)
            {
                // Updated system apps are kept, other system apps are skipped, and all remaining
                // apps are kept. Example: a preinstalled app that has received an update carries
                // both flags, and the first test keeps it.
                if((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                {
                    to_return.add(info);
                }
                else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                {
                    continue;
                }
                else
                {
                    to_return.add(info);
                }

            }
            // Sorted by label ignoring case; ""+ turns the CharSequence label into a String, and
            // loadLabel runs again on every comparison.
            Collections.sort(to_return, new Comparator<ApplicationInfo>() {
                public int compare(ApplicationInfo c1, ApplicationInfo c2)
                {
                    return ((""+c1.loadLabel(pm)).compareToIgnoreCase(""+c2.loadLabel(pm)));
                }
            });
            // Each app becomes an entry titled with its label, with boolean_drawable false and its
            // package name as the saved value, appended after the named actions already in
            // action_selecting.
            for(int i=0;i<to_return.size();i++)
            {

                SelectorObject temp_selector = new SelectorObject();
                temp_selector.set_title(""+pm.getApplicationLabel(to_return.get(i)));
                temp_selector.set_boolean_drawable(false);
                temp_selector.set_saver(to_return.get(i).packageName);
                action_selecting.add(temp_selector);
            }
            // The filtered list is handed to onPostExecute as finished_result.
            return to_return;



        }
    }

}
