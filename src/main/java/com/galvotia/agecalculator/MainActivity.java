/*
 * Runs the main screen: a toolbar, a five-tab pager, header and footer banner ad slots, and a
 * footer built from views described by a stored layout string. On a connected start, onCreate
 * starts a once-per-day promo fetch into the "easy" preferences and, at most about hourly, a
 * settings fetch into "age_calci". Either the fresh settings or the cached ones then drive
 * call_ad_and_footer, which toggles the ad views and calls loadIntoListView to build the footer
 * through makeView. Offline starts only hide the ad views. onCreate also schedules a daily 06:00
 * broadcast, and onResume picks the tab from a stored "gowhere" value.
 */
package com.galvotia.agecalculator;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  {

    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Static, so setCurrentItem and loadIntoListView reach the pager; it holds the view assigned
     * by the most recent onCreate.
     */
    public static ViewPager mViewPager;

    /**
     * mAdView1 is the header slot used when headerType is "before", mAdView2 the one for "after",
     * and mAdView3 the footer banner.
     */
    AdView mAdView1;
    AdView mAdView2;
    AdView mAdView3;
    /**
     * Border 1 shows with the "before" header ad, border 3 with the footer banner, and border 4
     * with the custom footer.
     */
    TextView ad_below_border1;
    TextView ad_below_border2;
    TextView ad_below_border3;
    TextView ad_below_border4;
    /**
     * Static container that makeView appends footer views to and that loadIntoListView sizes and
     * pins to the bottom.
     */
    public static LinearLayout footer_layout;
    /**
     * headerType and the footer values are copied out of the "age_calci" preferences each time
     * call_ad_and_footer runs.
     */
    public static boolean firstVist=false;
    public static String headerType="";
    public static String footerwhat = "", footercode = "", footerstatus = "", afratio = "";
    /**
     * Gets 20 px of bottom padding while the footer banner is shown, and 0 otherwise.
     */
    RelativeLayout first_layout;

    Typeface ty;

    /**
     * Set only by CheckInternet, and only ever to true; it gates every network fetch and banner
     * load below.
     */
    public boolean iconnectivity=false;
    Context context=this;

    /**
     * Incremented on every onPause.
     */
    int pauesCount=0;

    TextView oflline_alert;
    /**
     * Filled from the first "promo" entry in loadIntoListView before any makeView call, which
     * reads them for "imgsrc" entries.
     */
    public String promo_image,promo_url;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Coloring the status bar needs API 21 or later.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        // Runtime permissions exist from API 23; request code 100 is the case handled in
        // onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 100);
            }
        }


        firstVist=true;
        // Custom typeface from assets, applied to the toolbar title view.
        ty = Typeface.createFromAsset(getAssets(), "fonts/Mr Sunshine 2.ttf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tv = findViewById(R.id.tit);
        tv.setTypeface(ty);


        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mAdView1= findViewById(R.id.adView1);
        mAdView2= findViewById(R.id.adView2);
        mAdView3= findViewById(R.id.adView3);

        mViewPager = findViewById(R.id.container);

        ad_below_border1 = findViewById(R.id.ad_below_border);
        ad_below_border3 = findViewById(R.id.ad_below_border2);
        ad_below_border4 = findViewById(R.id.ad_below_border3);

        footer_layout=findViewById(R.id.footer);
        first_layout=findViewById(R.id.first);

        // Must run before the branch below, because it is the only code that sets iconnectivity.
        CheckInternet(context);

        SharedPreferences settingss = getSharedPreferences("age_calci", Context.MODE_PRIVATE);



        if(iconnectivity) {
            // The promo fetch is independent of the settings logic below; it decides on its own
            // whether today's data is already stored.
            getJSON("https://apps.vendor.example/footer_api.php?app_pack=com.galvotia.agecalculator");

            // "time" holds, as "HH:mm", the clock time one hour after the last settings fetch; for
            // example, a fetch at 14:30 stores "15:30".
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String first_hour = sdf.format(c.getTime());
            Calendar cc = Calendar.getInstance();
            cc.add(Calendar.HOUR, 1);
            String after_hour = sdf.format(cc.getTime());

            // No stored time means no settings fetch has happened yet, so fetch now.
            if (settingss.getString("time", "").equals(""))
            {
                // get data
                get_data_ahf();

                SharedPreferences.Editor editor = settingss.edit();
                editor.putString("time", after_hour);
                editor.apply();


            } else {
                String saved_hr = settingss.getString("time", "");
                Date date = null;
                Date datea = null;
                try {
                    // Both strings parse onto the same default day, so before compares only time
                    // of day: with "15:30" stored, a start at 15:00 uses the cache, while one at
                    // 15:45 fetches again and stores "16:45".
                    date = sdf.parse(saved_hr);
                    datea = sdf.parse(first_hour);
                    if (datea.before(date)) {

                        // use cached data
                        call_ad_and_footer();
                    } else {

                        // get data
                        get_data_ahf();
                        Calendar cs = Calendar.getInstance();
                        cs.add(Calendar.HOUR, 1);
                        String after_hours = sdf.format(cs.getTime());
                        SharedPreferences.Editor editor = settingss.edit();
                        editor.putString("time", after_hours);
                        editor.apply();
                        editor.commit();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }

        }
        else
        {
            // Offline: the ad views and borders are hidden, and neither call_ad_and_footer nor
            // loadIntoListView runs, so the footer keeps its layout defaults.
            ad_below_border3.setVisibility(View.GONE);
            ad_below_border4.setVisibility(View.GONE);
            mAdView1.setVisibility(View.GONE);
            mAdView2.setVisibility(View.GONE);
            mAdView3.setVisibility(View.GONE);

        }



        // setupViewPager builds and attaches its own adapter.
        setupViewPager(mViewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // The first child of a TabLayout is the strip that holds the tab views; giving it a 2x1 px
        // divider with 15 px padding draws a separator between neighbouring tabs.
        View root = tabLayout.getChildAt(0);
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.menu_separator));
            drawable.setSize(2, 1);
            ((LinearLayout) root).setDividerPadding(15);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }

        // alarm
        Calendar calendar = Calendar.getInstance();
        // The PendingIntent uses request code 0 with the same target, so each onCreate replaces
        // the previously scheduled alarm instead of adding another.
        Intent myIntent = new Intent(getApplicationContext(), Alarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Calendar calendar1 = Calendar.getInstance();

        // Next 06:00: at 08:00 today's 06:00 has passed, so one day is added; at 05:00 today's
        // 06:00 is kept.
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        if (calendar1.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        // RTC_WAKEUP fires on wall-clock time, waking the device, and then repeats every 24 hours.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 100, the contacts request made in onCreate, reaches a case.
        switch (requestCode) {
            case 100:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }


    /**
     * The order of addFrag calls fixes the tab indices: 0 Calculate, 1 Saved Ages, 2 Notification,
     * 3 Related Apps, 4 Rate Us; onResume relies on 1 and 2.
     */
    private void setupViewPager(ViewPager viewPager) {
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        sectionsPagerAdapter.addFrag(new CalculatorFrag(), "Calculate");
        sectionsPagerAdapter.addFrag(new SavedAgeFrag(), "Saved Ages");
        sectionsPagerAdapter.addFrag(new NotificationFrag(), "Notification");
        sectionsPagerAdapter.addFrag(new RelatedFrag(), "Related Apps");
        sectionsPagerAdapter.addFrag(new RateUsFrag(), "Rate Us");
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setOffscreenPageLimit(0);
    }

    /**
     * Goes through the static pager, so it acts on the pager from the latest onCreate.
     */
    public void setCurrentItem (int item, boolean smoothScroll) {
        mViewPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * Keeps two parallel lists that addFrag grows together, so position n pairs fragment n with
     * title n; getItem returns the same instance added, not a new one.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Both overrides only delegate to FragmentPagerAdapter.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(pauesCount>0) {
        }
        pauesCount++;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences settingss = getSharedPreferences("easy", Context.MODE_PRIVATE);
        String pages = settingss.getString("gowhere", "");
        if (pages.equals("saved")) {
            setCurrentItem(1, true);
        }
        else if (pages.equals("notify")) {
            setCurrentItem(2, true);
        }
        else
            setCurrentItem(0, true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id==R.id.action_settings) {
            Intent pIntent = new Intent(this.getApplicationContext(), preferenceActivity.class);
            startActivity(pIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the settings JSON in the background, stores its fields in "age_calci" on the main
     * thread, and then applies them through call_ad_and_footer.
     */
    private void get_data_ahf(){
        class GetJSON1 extends AsyncTask<Void, Void, String> {
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected void onPostExecute(String responseString) {
                super.onPostExecute(responseString);

                try{
                    // A failed fetch gives null, so trim throws; a missing key throws
                    // JSONException. In both cases the catch below leaves the preferences
                    // unchanged and call_ad_and_footer does not run.
                    JSONObject object = new JSONObject(responseString.trim());
                    String before_appbar=object.getString("before_appbar");
                    String after_appbar=object.getString("after_appbar");
                    String footer_status=object.getString("footer_status");
                    String footer_what=object.getString("footer_what");
                    String topAdcode=object.getString("top_adcode");
                    String bottomAdcode=object.getString("bottom_adcode");
                    String Footercode=object.getString("footer_code");
                    String afRatio=object.getString("af-ratio");

                    SharedPreferences setting = getSharedPreferences("age_calci", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = setting.edit();
                    // before_appbar wins when both flags are "1"; if neither is "1", "none" is
                    // stored, which call_ad_and_footer treats as no header ad.
                    if(before_appbar.equals("1"))
                    {
                        editor.putString("headerType", "before");
                    }
                    else if(after_appbar.equals("1"))
                    {
                        editor.putString("headerType", "after");
                    }
                    else
                        editor.putString("headerType", "none");

                    editor.putString("footerwhat", footer_what);
                    editor.putString("footerstatus", footer_status);
                    editor.putString("topAdcode", topAdcode);
                    editor.putString("bottomAdcode", bottomAdcode);
                    editor.putString("footercode", Footercode);
                    editor.putString("ratio", afRatio);

                    editor.apply();
                    editor.commit();

                    // apply updates the in-memory preferences at once, so call_ad_and_footer reads
                    // the values written just above.
                    call_ad_and_footer();

                }
                catch (Exception e){
                    e.printStackTrace();
                }


            }

            private Context getContext() {
                return null;
            }

            /**
             * Reads the body line by line on a worker thread; any exception, including a
             * connection failure, returns null.
             */
            protected String doInBackground(Void... arg0) {
                try {

                    URL url = new URL("https://apps.vendor.example/common_api.php?app_pack=com.galvotia.agecalculator");

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();

                    StringBuilder sb = new StringBuilder();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    String json;
                    while ((json = bufferedReader.readLine()) != null) {
                        sb.append(json + "\n");
                    }
                    return sb.toString().trim();

                } catch (Exception e) {
                    return null;
                }
            }


        }

        GetJSON1 getJSON = new GetJSON1();
        getJSON.execute();
    }

    /**
     * Reads the stored settings and shows or hides each ad slot and the custom footer, then builds
     * the footer from the cached promo data. It works from whatever "age_calci" holds, so it
     * behaves the same whether the data came from a fresh or an earlier fetch.
     */
    public void call_ad_and_footer() {



        SharedPreferences settingss = getSharedPreferences("age_calci", Context.MODE_PRIVATE);
        headerType = settingss.getString("headerType", "");

        // With "" (no settings stored yet) control reaches the else branch and both header slots
        // stay hidden.
        if (headerType.equals("before")) {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView1.loadAd(adRequest);
            mAdView1.setVisibility(View.VISIBLE);
            ad_below_border1.setVisibility(View.VISIBLE);
            mAdView2.setVisibility(View.GONE);
        } else if (headerType.equals("after")) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView2.loadAd(adRequest);
            mAdView2.setVisibility(View.VISIBLE);
            ad_below_border1.setVisibility(View.GONE);
            mAdView1.setVisibility(View.GONE);
        } else {
            mAdView2.setVisibility(View.GONE);
            ad_below_border1.setVisibility(View.GONE);
            mAdView1.setVisibility(View.GONE);
        }


        footerwhat = settingss.getString("footerwhat", "");
        footercode = settingss.getString("footercode", "");
        footerstatus = settingss.getString("footerstatus", "");
        afratio = settingss.getString("ratio", "");
        // footerstatus "1" enables the footer area; footerwhat then chooses a random split (1),
        // the banner only (2), or the custom footer only (anything else).
        if (footerstatus.equals("1")) {
            if (footerwhat.equals("1")) {
                // Example: afratio "70:30" gives 70 / 10 = 7 in integer division, and ranInt is
                // uniform over 0..10, so the banner shows for 0..7, 8 of 11 starts, and the custom
                // footer otherwise.
                int median = Math.round(Integer.valueOf(afratio.split(":")[0]) / 10);
                int min = 0;
                final Random rand = new Random();
                int ranInt = rand.nextInt(10 - min + 1) + min;

                if (iconnectivity) {
                    if (ranInt <= median) {
                        first_layout.setPadding(0, 0, 0, 20);

                        AdRequest adRequest = new AdRequest.Builder()
                                .build();
                        mAdView3.loadAd(adRequest);
                        mAdView3.setVisibility(View.VISIBLE);
                        ad_below_border3.setVisibility(View.VISIBLE);
                        ad_below_border4.setVisibility(View.GONE);
                        footer_layout.setVisibility(View.GONE);
                    } else {
                        first_layout.setPadding(0, 0, 0, 0);

                        footer_layout.setVisibility(View.VISIBLE);
                        mAdView3.setVisibility(View.GONE);
                        ad_below_border3.setVisibility(View.GONE);
                        ad_below_border4.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Offline, the custom footer is shown without touching the banner or border
                    // views.
                    footer_layout.setVisibility(View.VISIBLE);


                }
            } else if (footerwhat.equals("2")) {
                if (iconnectivity) {
                    first_layout.setPadding(0, 0, 0, 20);
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    mAdView3.loadAd(adRequest);
                    mAdView3.setVisibility(View.VISIBLE);
                    ad_below_border3.setVisibility(View.VISIBLE);
                    ad_below_border4.setVisibility(View.GONE);


                } else {
                    first_layout.setPadding(0, 0, 0, 0);
                    mAdView3.setVisibility(View.GONE);
                    ad_below_border3.setVisibility(View.GONE);
                    ad_below_border4.setVisibility(View.VISIBLE);
                }

                // With footerwhat "2" the custom footer is hidden whether or not the banner
                // loaded.
                footer_layout.setVisibility(View.GONE);
            } else {
                first_layout.setPadding(0, 0, 0, 0);

                mAdView3.setVisibility(View.GONE);
                ad_below_border3.setVisibility(View.GONE);
                footer_layout.setVisibility(View.VISIBLE);
                ad_below_border4.setVisibility(View.VISIBLE);
            }
        }
        else{
            // A footerstatus other than "1" hides the whole footer area, and also the header
            // border.
            mAdView3.setVisibility(View.GONE);
            ad_below_border3.setVisibility(View.GONE);
            footer_layout.setVisibility(View.GONE);
            ad_below_border4.setVisibility(View.GONE);
            ad_below_border1.setVisibility(View.GONE);
        }



        // "res_data" holds what the last completed promo fetch stored; a fetch started in this
        // onCreate may still be running, so the footer can be built from the previous day's data.
        SharedPreferences settings = getSharedPreferences("easy", Context.MODE_PRIVATE);
        String res_data=settings.getString("res_data","");
        loadIntoListView(res_data);

    }

    /**
     * Checks Wi-Fi first, then mobile. It never resets the flag, so a false result means neither
     * network reported connected on any call so far.
     */
    public  boolean CheckInternet(Context mContext) {
        ConnectivityManager connec = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        android.net.NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifi.isConnected()) {
            iconnectivity = true;
        } else if (mobile != null && mobile.isConnected()) {
            iconnectivity = true;
        }

        return iconnectivity;
    }

    /**
     * Fetches the given URL at most once per calendar day, and on success stores the body in
     * "res_data" with today's date in "date", both in "easy".
     */
    private void getJSON(final String urlWebService) {


        // Day key as "dd-MM-yyyy", compared as a string with the stored "date".
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String today = sdf.format(c.getTime());



        SharedPreferences setting = getSharedPreferences("easy", Context.MODE_PRIVATE);
        String dt=setting.getString("date","");




        class GetJSON extends AsyncTask<Void, Void, String> {

            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // today is recomputed at completion, so a fetch that finishes after midnight is
                // recorded under the new day.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String today = sdf.format(c.getTime());

                SharedPreferences setting = getSharedPreferences("easy", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                // When the fetch fails, s is null: the cached data and its date stay, so the next
                // start fetches again.
                if (s != null) {
                    editor.putString("date",today);
                    editor.putString("res_data",s);
                    editor.apply();
                }



            }

            private Context getContext() {
                return null;
            }

            /**
             * Same reading loop as in get_data_ahf; any exception returns null, which
             * onPostExecute skips.
             */
            protected String doInBackground(Void... arg0) {
                try {

                    URL url = new URL(urlWebService);

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();

                    StringBuilder sb = new StringBuilder();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    String json;
                    while ((json = bufferedReader.readLine()) != null) {
                        sb.append(json + "\n");
                    }
                    return sb.toString().trim();

                } catch (Exception e) {
                    return null;
                }
            }


        }
        // fetch at most once per day
        if(dt.equals("")){
            GetJSON getJSON = new GetJSON();
            getJSON.execute();
        }else{
            if(!dt.equals(today)){
                GetJSON getJSON = new GetJSON();
                getJSON.execute();
            }
        }

    }

    /**
     * Parses the cached promo JSON for the first "promo" entry, then turns the stored footer code
     * into the footer's size and its child views.
     */
    private void loadIntoListView(String json) {
        try {
            // An empty or malformed string, or a missing "promo" array, throws here, and the catch
            // skips building the footer entirely.
            JSONObject obj = new JSONObject(json.trim());
            JSONArray array = obj.getJSONArray("promo");
            JSONObject objs = array.getJSONObject(0);
            promo_url=objs.getString("url");

            promo_image=objs.getString("imgpath");

            SharedPreferences setting = getSharedPreferences("age_calci", Context.MODE_PRIVATE);
            String fooCode=setting.getString("footercode","");

            // first entry sizes the footer, the rest describe its child views
            String[] foolayout = Html.fromHtml(fooCode).toString().split(">,<");
            for( int m = 0; m < foolayout.length; m++) {
                // Splitting on ">,<" leaves a stray "<" on the first entry and ">" on the last, so
                // both are stripped; for example "<box-60>,<textview,x,More>" becomes "box-60" and
                // "textview,x,More".
                String parms = foolayout[m].replace("<", "").replace(">", "");
                if(m>0)
                    makeView(parms);
                else{
                    String[] parms1 = parms.split("-");
                    // The second dash-separated piece is the footer height in pixels, so "box-60"
                    // gives a 60 px footer; a missing piece or a non-number throws into the catch.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Integer.parseInt(parms1[1]));
                    // 80 px of bottom padding keeps the pager content clear of the footer pinned
                    // to the bottom.
                    mViewPager.setPadding(0,0,0,80);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    footer_layout.setLayoutParams(lp);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry is comma separated. Index 0 picks the view kind, index 2 holds the image URL, the
     * literal "imgsrc" or the text, and index 3 holds the click URL for images. Every call appends
     * to footer_layout, and nothing here removes children added by earlier calls.
     */
    private void makeView(String viewss) {
        String[] layout_parms = viewss.split(",");
        // Weight 1 lets each text container share the footer's width with its siblings.
        LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
        if(layout_parms[0].equals("imageview"))
        {
            ImageView iv=new ImageView(MainActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setAdjustViewBounds(true);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iv.setPadding(10,0,0,0);
            iv.setLayoutParams(lp);

            // "imgsrc" reuses the promo image and link read in loadIntoListView; otherwise the
            // entry carries its own image URL and click URL.
            if(layout_parms[2].equals("imgsrc")) {

                String imgname = get_filename_from_url(promo_image);
                String local_imgpath = getFilesDir().getPath() + "/" + imgname;
                File img_file = new File(local_imgpath);
                if (img_file.exists()) {
                    set_local_image(local_imgpath, iv, promo_url);
                } else {
                    display_image(promo_image, iv, promo_url);
                }

            }else{
                String imgname = get_filename_from_url(layout_parms[2]);
                String local_imgpath = getFilesDir().getPath() + "/" + imgname;
                File img_file = new File(local_imgpath);
                if (img_file.exists()) {
                    set_local_image(local_imgpath, iv, layout_parms[3]);
                } else {
                    display_image(layout_parms[2],iv, layout_parms[3]);
                }
            }
            footer_layout.addView(iv);
        } else if(layout_parms[0].equals("textview")) {
            RelativeLayout rl_inside = new RelativeLayout(MainActivity.this);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(MainActivity.this);
            tv.setText(layout_parms[2]);
            tv.setTextColor(this.getResources().getColor(R.color.white));
            tv.setTypeface(null, Typeface.BOLD);
            // The text is aligned to the end and centered vertically, inside a container aligned
            // the same way.
            tv.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);

            rl_inside.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
            rl_inside.setLayoutParams(layoutParams1);
            tv.setLayoutParams(lp);
            tv.setPadding(0,0,10,0);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/apps/"));
                    // NEW_TASK together with CLEAR_TASK starts the browser in a fresh task,
                    // clearing any task that already holds it.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                }
            });
            rl_inside.addView(tv);
            footer_layout.addView(rl_inside);

        }
    }

    public String get_filename_from_url(String url) {
        String[] filestring = url.split("/");
        int flen = filestring.length - 1;
        String fname = filestring[flen];
        return fname;
    }

    /**
     * Loads the local file as a GIF with the loader placeholder, then makes a tap open url in a
     * browser; if an OutOfMemoryError escapes the load, no click listener is attached.
     */
    public void set_local_image(String imgurll, ImageView bmImage, final String url) {
        try {

            Glide.with(getApplicationContext())
                    .load(imgurll)
                    .asGif()
                    .placeholder(R.drawable.loader)
                    .into(bmImage);
            bmImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });

        } catch (OutOfMemoryError e1) {

        }

    }

    /**
     * Loads only when the trimmed URL has more than one character; otherwise the view keeps no
     * image and gets no click listener.
     */
    public void display_image(String img_urll, ImageView imageView, final String url) {

        if (img_urll.trim().length() > 1) {
            try {

                Glide.with(getApplicationContext())
                        .load(img_urll)
                        .asGif()
                        .placeholder(R.drawable.loader)
                        .into(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                });

            } catch (OutOfMemoryError e1) {

            }
        }

    }


}
