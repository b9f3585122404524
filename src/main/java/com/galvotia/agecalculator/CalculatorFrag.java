/*
 * Computes an age from a birth date and a reference date. The reference date starts at today, and
 * the result is shown as years, months and days, as total days, hours and minutes, and as days
 * left to the next birthday. Each date lives in three text fields: a day number, a month
 * abbreviation from monthNames and a year. The plus and minus icons and the date pickers rewrite
 * those fields, and onClick routes every tap to a helper. getAge writes the age field, and the
 * save flow later reads it, so a calculation has to run before a save. The save path depends on
 * the newName flag: the popup menu sets it and goback clears it. When a connection is found at
 * view creation, an interstitial ad is loaded, and a background task compares the store listing's
 * version text with current_version_code to show or hide the update banner.
 */
package com.galvotia.agecalculator;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.danilomendes.progressbar.InvertedTextProgressbar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.jsoup.Jsoup;

/**
 * Both popup listener interfaces declare the same onMenuItemClick(MenuItem) signature, so the one
 * method below serves both. The popup actually built in the save flow is the framework
 * android.widget.PopupMenu.
 */
public class CalculatorFrag extends Fragment implements PopupMenu.OnMenuItemClickListener,android.view.View.OnClickListener,android.widget.PopupMenu.OnMenuItemClickListener  {
    /**
     * Set only when the update icon is tapped. It holds the app's own package name, which is then
     * used to build the store link.
     */
    public static String PACKAGE_NAME;
    /**
     * The t triple is the reference date and the d triple is the birth date. Every reader turns
     * the month text back into a 0-based index with indexOf on monthNames.
     */
    EditText tyear, tmonth, tdate,dyear,dmonth,ddate;
    MainActivity ma;
    public LinearLayout mainLayout;
    DBHandler dbHandler;
    /**
     * The share of the year already passed toward the next birthday, from 0 to 100, set at the end
     * of getAge.
     */
    int percent;
    /**
     * Compared case-insensitively with the text that AsyncLoadStoreVersion reads from the store
     * page.
     */
    String current_version_code = "3.0";
    RequestParams params = new RequestParams();
    /**
     * Set by CheckInternet during onCreateView. goback and save use mInterstitialAd only when this
     * is true, because only then is the ad object created.
     */
    public boolean iconnectivity = false;
    View view;
    NestedScrollView scrollView1;
    /**
     * Whole years from the last successful getAge. save and readContact read it. If no calculation
     * has produced a result, it keeps its previous value, which starts at 0.
     */
    public int age;
    LinearLayout tp;
    String code = "1";
    /**
     * When false, save opens the popup menu. When true, save writes to the database. The
     * newContact menu item sets it and goback clears it.
     */
    public Boolean newName = false;
    InterstitialAd mInterstitialAd;
    /**
     * Array positions match Calendar's 0-based months. Month text that is not in the array gives
     * -1 from indexOf.
     */
    String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",};


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {

        // Inflated without attaching to container. The fragment manager adds the returned view,
        // and every later findViewById on the view field searches this tree.
        view = inflater.inflate(R.layout.fragment_main, container,
                false);
        ma = new MainActivity();
        mainLayout = view.findViewById(R.id.ver_update);
        scrollView1 = view.findViewById(R.id.scrollview1);

        // Calculate and reset, like every other control below, send taps to this fragment's
        // onClick, which dispatches on the view id.
        Button calc = view.findViewById(R.id.calculate);
        Button reset=view.findViewById(R.id.reset);
        calc.setOnClickListener(this);
        reset.setOnClickListener(this);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Twelve step icons: one add and one subtract for each of day, month and year, on both the
        // birth and the reference triple.
        ImageView ddateadd = view.findViewById(R.id.ddateadd);
        ddateadd.setOnClickListener(this);
        ImageView dmonthadd = view.findViewById(R.id.dmonthadd);
        dmonthadd.setOnClickListener(this);
        ImageView dyearadd = view.findViewById(R.id.dyearadd);
        dyearadd.setOnClickListener(this);

        ImageView ddatesub = view.findViewById(R.id.ddatesub);
        ddatesub.setOnClickListener(this);
        ImageView dmonthsub = view.findViewById(R.id.dmonthsub);
        dmonthsub.setOnClickListener(this);
        ImageView dyearsub = view.findViewById(R.id.dyearsub);
        dyearsub.setOnClickListener(this);

        ImageView tdateadd = view.findViewById(R.id.tdateadd);
        tdateadd.setOnClickListener(this);
        ImageView tmonthadd = view.findViewById(R.id.tmonthadd);
        tmonthadd.setOnClickListener(this);
        ImageView tyearadd = view.findViewById(R.id.tyearadd);
        tyearadd.setOnClickListener(this);

        ImageView tdatesub = view.findViewById(R.id.tdatesub);
        tdatesub.setOnClickListener(this);
        ImageView tmonthsub = view.findViewById(R.id.tmonthsub);
        tmonthsub.setOnClickListener(this);
        ImageView tyearsub = view.findViewById(R.id.tyearsub);
        tyearsub.setOnClickListener(this);



        tdate = view.findViewById(R.id.tdate);
        tmonth = view.findViewById(R.id.tmonth);
        tyear = view.findViewById(R.id.tyear);
        // The reference date starts at today. Calendar.MONTH is 0-based, so it indexes monthNames
        // directly.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month =  c.get(Calendar.MONTH);
        int day =  c.get(Calendar.DAY_OF_MONTH);
        tdate.setText(String.valueOf(day));
        tmonth.setText(monthNames[month]);
        tyear.setText(String.valueOf(year));
        ddate = view.findViewById(R.id.ddate);
        dmonth = view.findViewById(R.id.dmonth);
        dyear = view.findViewById(R.id.dyear);

        // Tapping any of the six date fields opens a date picker for its triple instead of plain
        // text entry.
        ddate.setOnClickListener(this);
        dmonth.setOnClickListener(this);
        dyear.setOnClickListener(this);
        tdate.setOnClickListener(this);
        tmonth.setOnClickListener(this);
        tyear.setOnClickListener(this);



        // CheckInternet must run first, because it sets the iconnectivity flag that the branch
        // below reads.
        CheckInternet(getActivity());
        if(!iconnectivity){
            // Offline: the update banner is hidden and the scroll view loses the padding reserved
            // for it.
            mainLayout.setVisibility(View.GONE);
            scrollView1.setPadding(0,0,0,0);
        }else
        {
            // Online: the interstitial is preloaded so that goback and save can show it. The
            // version check runs in the background and sets the banner's visibility when it
            // finishes.
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.loadAd(adRequest);

            new AsyncLoadStoreVersion().execute();
        }



        view.findViewById (R.id.save).setOnClickListener(this);

        ImageView imgd = view.findViewById(R.id.Up_link);
        imgd.setClickable(true);
        imgd.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Resolved at click time from the application context, then appended to the
                // store's details URL to open the app's own listing.
                PACKAGE_NAME = getActivity().getApplicationContext().getPackageName();
                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME));
                startActivity(browserIntent);

            }
        });


        // Created with each new view. The save branch of onClick uses it to store the name, date
        // and age.
        dbHandler=new DBHandler(getActivity(),DBHandler.age,null,1);

        return view;

    }


    /**
     * Reads the birth date fields and passes a 1-based month to getAge. Month text that is not in
     * monthNames gives index -1, which becomes 0 here.
     */
    public void gocalc(View v){
        // These locals shadow the fields, and despite their t names they point at the birth-date
        // (d) fields.
        EditText tdate = view.findViewById(R.id.ddate);
        EditText tmonth = view.findViewById(R.id.dmonth);
        EditText tyear = view.findViewById(R.id.dyear);
        int day= Integer.parseInt(String.valueOf(tdate.getText()));
        int month= Arrays.asList(monthNames).indexOf(String.valueOf(tmonth.getText()));
        int year= Integer.parseInt(String.valueOf(tyear.getText()));
        // Turns the 0-based monthNames index into the 1-based month that getAge expects, so "Mar"
        // (index 2) becomes 3.
        month++;

        // getView returns the root that onCreateView produced, which is the same tree as the view
        // field.
        getAge(year, month, day, getView());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                }
                return;
            }
        }
    }

    public void golink(View view){


    }

    /**
     * Returns from the results screen to the input screen and clears the fields. When an ad is
     * ready, the switch waits for it to close. Otherwise the screen switches at once and a new ad
     * load starts.
     */
    public void goback(View v){
        // Clearing newName makes the next save open the popup menu again.
        newName=false;

        if(iconnectivity){
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {

                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                view.findViewById (R.id.results_layout).setVisibility(View.GONE);
                view.findViewById (R.id.input_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
                reset(view);
            }
            // The listener set here replaces the one installed by the save flow, so later ad
            // callbacks return to the input screen instead of restarting the activity.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    view.findViewById (R.id.results_layout).setVisibility(View.GONE);
                    view.findViewById (R.id.input_layout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
                    reset(view);
                }
                public void onAdFailedToLoad(int er){
                    view.findViewById (R.id.results_layout).setVisibility(View.GONE);
                    view.findViewById (R.id.input_layout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
                    reset(view);
                }
            });

        }else{
            view.findViewById (R.id.results_layout).setVisibility(View.GONE);
            view.findViewById (R.id.input_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
            reset(view);
        }
    }
    /**
     * Sets the reference triple back to today, empties the name field and puts the birth triple
     * back to its fixed default of 28 Jan 1994.
     */
    public void reset(View view){

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month =  c.get(Calendar.MONTH);
        int day =  c.get(Calendar.DAY_OF_MONTH);
        tdate.setText(String.valueOf(day));
        tmonth.setText(monthNames[month]);
        tyear.setText(String.valueOf(year));
        EditText name=view.findViewById(R.id.name);
        name.setText("");
        ddate.setText("28");
        dmonth.setText("Jan");
        dyear.setText("1994");

    }

    /**
     * DOBmonth is 1-based (1 to 12). The reference date is read from the t fields, where the month
     * is a 0-based index into monthNames. Results fill the age, day, hour and minute fields and the
     * next-birthday progress bar. The age field is also stored for save and readContact.
     */
    public void getAge(int DOByear, int DOBmonth, int DOBday,View v) {
        String result_age_text;
        int daysleft;
        int hrsleft;
        int minsleft;

        // Also fields the reference date is read from. Listeners are set again here just as in
        // onCreateView.
        EditText tdate = view.findViewById(R.id.tdate);
        EditText tmonth = view.findViewById(R.id.tmonth);
        EditText tyear = view.findViewById(R.id.tyear);

        tdate.setOnClickListener(this);
        tmonth.setOnClickListener(this);
        tyear.setOnClickListener(this);
        // currentMonth starts as a 0-based index here and is changed to 1-based inside the branch.
        int currentYear = Integer.parseInt(String.valueOf(tyear.getText()));
        int currentMonth = Arrays.asList(monthNames).indexOf(String.valueOf(tmonth.getText()));
        int currentDay = Integer.parseInt(String.valueOf(tdate.getText()));


        // Only a birth year earlier than the reference year is handled. With an equal or later
        // year nothing is written, the screen stays on input, and age keeps its earlier value.
        if (DOByear < currentYear)
        {
            // Now 1-based, so it can be compared directly with DOBmonth.
            currentMonth=currentMonth+1;

            // Switches to the results screen and hides the new-name editor left over from an
            // earlier save.
            v.findViewById (R.id.input_layout).setVisibility(View.GONE);
            v.findViewById(R.id.btn_layout).setVisibility(View.GONE);
            v.findViewById (R.id.results_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.newContactEdit).setVisibility(View.GONE);


            TextView tv=v.findViewById (R.id.ageis);
            tv.onWindowFocusChanged(true);
            // Scrolls the results into view at the age label.
            scrollView1.smoothScrollTo(0,tv.getTop());



            // The same day number as currentDay, read again from the same field.
            int todayDay = Integer.parseInt(String.valueOf(tdate.getText()));

            // A first guess based only on years. It is lowered by one below when this year's
            // birthday has not been reached yet.
            age = currentYear - DOByear;


            // Calendar fields are resolved leniently when getTimeInMillis runs, so the order of
            // these set calls does not matter. A day past the end of its month rolls into the next
            // month. Both calendars keep the current time of day from getInstance, and each one's
            // summer time offset is added below, so the difference is whole days of the calendar.
            Calendar thatDay = Calendar.getInstance();
            thatDay.set(Calendar.DAY_OF_MONTH, DOBday);
            thatDay.set(Calendar.MONTH,DOBmonth-1);
            thatDay.set(Calendar.YEAR, DOByear);

            Calendar toDay = Calendar.getInstance();
            toDay.set(Calendar.DAY_OF_MONTH, todayDay);
            toDay.set(Calendar.MONTH,currentMonth-1);
            toDay.set(Calendar.YEAR, currentYear);

            // The difference is cut down step by step: 86,400,000 ms becomes 1440 minutes, then 24
            // hours, then 1 day. Counting in minutes keeps the int cast in range for spans of a few
            // thousand years.
            long msec = toDay.getTimeInMillis() + toDay.get(Calendar.DST_OFFSET)
                    - thatDay.getTimeInMillis() - thatDay.get(Calendar.DST_OFFSET);
            // The int divisions truncate. For example, 90,000,000 ms gives 1500 minutes, 25 hours
            // and 1 day.
            minsleft = (int) (msec / 1000 / 60);
            hrsleft=minsleft/60;
            daysleft=hrsleft/24;

            // The February length comes from the reference year, as the borrowed month lies
            // before the reference date. && binds tighter than ||, so this is (divisible by 4 and
            // not by 100) or divisible by 400: 1900 gives 28 and 2000 gives 29.
            int daysFebruary;
            if( (currentYear % 4 == 0) && (currentYear % 100 != 0) || (currentYear % 400 == 0))
                daysFebruary = 29;
            else
                daysFebruary = 28;

            // Indexed by 0-based month.
            int[] daysInMonths = new int[]{31, daysFebruary, 31,
                    30, 31, 30, 31, 31, 30,
                    31, 30, 31};
            // Working copies for the borrow arithmetic, which leaves the original inputs
            // unchanged.
            int calc_today=todayDay;
            int calc_day_from=DOBday;
            int calc_month_from=DOBmonth;
            int calc_month_to=currentMonth;
            int total_days;
            int total_months;

            // Borrow the days of the previous month when the day of month hasn't been reached yet
            if(todayDay<DOBday)
            { int monchg=currentMonth-2;
                // monchg is the 0-based index of the month before the reference month, since
                // currentMonth is 1-based here. A January reference gives -1, which wraps to
                // December.
                if(monchg<0){
                    monchg=11;
                }
                // The days of the previous month are added to today's day number, and from is
                // raised by one so that one fewer whole month is counted.
                calc_today=calc_today+ daysInMonths[monchg];
                calc_month_from=calc_month_from+1;

            }

            // The birthday month is still ahead in the reference year. The age drops by one, and
            // 12 is added so that the month difference stays non-negative.
            if (DOBmonth > currentMonth)
            {
                age = age - 1;
                calc_month_to=calc_month_to+12;

            }
            else if (DOBmonth == currentMonth)
            {
                // Same month, but the birthday has not arrived yet. Handled as in the case above.
                if (DOBday > todayDay)
                {
                    age = age - 1;
                    calc_month_to=calc_month_to+12;

                }
            }
            // Birth 20 Jan 1990, reference 10 Mar 2023: age 33. 10 < 20 borrows February (28), so
            // calc_today is 38 and from is 2. The result is 18 days and 3 - 2 = 1 month, giving 33
            // years, 1 months, and 18 days.
            total_days=calc_today-calc_day_from;
            total_months=calc_month_to-calc_month_from;

            result_age_text = age + " years, "+total_months+ " months, and " + total_days + " days";
            String res_daysleft=daysleft + " days";
            String res_hrsleft=hrsleft + " hours";
            String  res_minsleft=minsleft + " minutes";

            // The results are written into EditText views of the results layout.
            EditText result_age = v.findViewById(R.id.age);
            result_age.setText(result_age_text);
            EditText result_days = v.findViewById(R.id.adays);
            result_days.setText(res_daysleft);
            EditText result_hours = v.findViewById(R.id.ahours);
            result_hours.setText(res_hrsleft);
            EditText result_mts = v.findViewById(R.id.amts);
            result_mts.setText(res_minsleft);

            // DOByear + age is the year of the most recent birthday, so adding one gives the next
            // one. With the example above, the next birthday is 20 Jan 2024.
            int modify_year=age+DOByear+1;
            Calendar mbirth_Day = Calendar.getInstance();
            mbirth_Day.set(Calendar.DAY_OF_MONTH, DOBday);
            mbirth_Day.set(Calendar.MONTH,DOBmonth-1);
            mbirth_Day.set(Calendar.YEAR, modify_year);

            // Counted from the reference date, not from the real clock, with the same summer time
            // correction as above.
            msec = mbirth_Day.getTimeInMillis() + mbirth_Day.get(Calendar.DST_OFFSET)
                    - toDay.getTimeInMillis() - toDay.get(Calendar.DST_OFFSET);

            int tot_days = (int) (msec / 1000 / 60/60/24);

            // Remaining days as a share of a 365-day year, subtracted from 100 to give the share
            // already passed. 316 days left gives 86.57, cut to 86, so the bar shows 14.
            double percent1= ((double)(tot_days) / 365)*100;
            percent=(int) percent1;
            percent=100-percent;

            // The bar's text shows the whole days left, and its fill shows the share of the year
            // already passed.
            InvertedTextProgressbar itp= view.findViewById(R.id.itp_progress_3);
            itp.setText(tot_days+" Days Left for Your Next Birthday");
            itp.setProgress(percent);


        }
    }
    /**
     * Sends the device contact names, together with the birth date and age, to ContactListActivity
     * so that an existing contact can be picked.
     */
    public void readContact(View v){
        EditText tdate = view.findViewById(R.id.ddate);
        EditText tmonth = view.findViewById(R.id.dmonth);
        EditText tyear = view.findViewById(R.id.dyear);
        int day= Integer.parseInt(String.valueOf(tdate.getText()));
        int month= Arrays.asList(monthNames).indexOf(String.valueOf(tmonth.getText()));
        int year= Integer.parseInt(String.valueOf(tyear.getText()));
        month++;

        // Day, 1-based month and year joined by hyphens, so 28 Jan 1994 becomes "28-1-1994". save
        // builds the same format.
        String date=day+"-"+month+"-"+year;

        ArrayList<String> names = new ArrayList<String>();
        String name;
        int i=0;

        try {
            ContentResolver cr = getActivity().getContentResolver();

            // All columns of every contact, sorted by display name A to Z.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name ASC");


            if (cur.getCount() > 0) {

                while (cur.moveToNext()) {
                    name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // i always equals the current size, so this appends in cursor order.
                    names.add(i,name);
                    i++;

                }

            }

            cur.close();
        }
        catch (Exception e){
            // An exception here is printed and the list keeps any names read before it.
            e.printStackTrace();
        }

        // names is assigned once and is never null, so the list activity always starts, even when
        // the list is empty.
        if(names != null){

            Intent in=new Intent(getActivity(),ContactListActivity.class);
            Bundle b=new Bundle ();
            b.putStringArrayList("contact",names);
            b.putString("date",date);
            // The age from the most recent getAge.
            b.putInt("age",age);
            in.putExtras (b);
            startActivity(in);
        }



    }
    public void readnewContact(View v){

        // Shows the name editor. Once newName is set, the next save takes the database path.
        v.findViewById(R.id.newContactEdit).setVisibility(View.VISIBLE);

    }

    /**
     * Wi-Fi is checked first, then mobile data, and the result is stored in iconnectivity as well
     * as returned. The return value equals the field on every path.
     */
    public boolean CheckInternet(Context mContext) {
        ConnectivityManager connec = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi.isConnected()) {
            iconnectivity = true;
            return iconnectivity;
        } else if (mobile != null && mobile.isConnected()) {
            iconnectivity = true;

        } else {
            iconnectivity = false;
            return iconnectivity;
        }
        return iconnectivity;
    }




    /**
     * oldContact opens the contact list. newContact switches save to the typed-name path. Both
     * items, and any other, are reported as handled.
     */
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.oldContact:
                readContact(getView());


                break;

            case R.id.newContact:
                newName=true;
                readnewContact(getView());



                break;

        }
        return true;
    }



    @Override
    public void onClick(View v) {



        // Each reference and birth control calls the same helper, and the id string tells the
        // helper which triple to edit.
        switch (v.getId()){
            case R.id.tdateadd:
                adddate("tdate");
                break;
            case R.id.tdate:
                datePicker(v, "today");
                break;

            case R.id.tdatesub:
                subdate("tdate");
                break;
            case R.id.tmonthadd:
                addmonth("tmonth");
                break;
            case R.id.tmonth:
                datePicker(v, "today");
                break;
            case R.id.tmonthsub:
                submonth("tmonth");
                break;
            case R.id.tyearadd:
                addyear("tyear");
                break;
            case R.id.tyear:
                datePicker(v, "today");
                break;
            case R.id.tyearsub:
                subyear("tyear");
                break;


            case R.id.ddateadd:
                adddate("ddate");
                break;
            case R.id.ddate:
                datePicker(v, "bday");
                break;
            case R.id.ddatesub:
                subdate("ddate");
                break;
            case R.id.dmonthadd:
                addmonth("dmonth");
                break;
            case R.id.dmonth:
                datePicker(v, "bday");
                break;
            case R.id.dmonthsub:
                submonth("dmonth");
                break;
            case R.id.dyearadd:
                addyear("dyear");
                break;
            case R.id.dyear:
                datePicker(v, "bday");
                break;
            case R.id.dyearsub:
                subyear("dyear");
                break;
            case R.id.calculate:
                gocalc(v);
                break;
            case R.id.reset:
                goback(v);
                break;
            // Reads the name and the birth date, then takes one of two paths depending on newName.
            case R.id.save:

                EditText name = (EditText)getView().findViewById(R.id.name);
                String pname=name.getText().toString();

                EditText tdate = view.findViewById(R.id.ddate);
                EditText tmonth = view.findViewById(R.id.dmonth);
                EditText tyear = view.findViewById(R.id.dyear);


                int day= Integer.parseInt(String.valueOf(tdate.getText()));
                int month= Arrays.asList(monthNames).indexOf(String.valueOf(tmonth.getText()));
                int year= Integer.parseInt(String.valueOf(tyear.getText()));
                month++;

                // Same "day-month-year" format with a 1-based month as readContact, for example
                // "28-1-1994".
                String date=day+"-"+month+"-"+year;



                // First tap: a popup menu offers the contact choices, and its choice comes back
                // through onMenuItemClick.
                if(!newName){
                    android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(getActivity(), v);
                    popupMenu.setOnMenuItemClickListener(this);
                    popupMenu.inflate(R.menu.popup_menu);
                    popupMenu.show();
                }else{
                    // A name that is empty after trimming is not saved.
                    if(!pname.trim().equals("")){

                        // age is the value from the last calculation, so it matches the birth
                        // fields only if Calculate ran after they were last changed.
                        dbHandler.insertData(pname,date,age);

                        // Sets adcall and gowhere = "saved" in the private "easy" preferences
                        // before the activity restarts.
                        SharedPreferences settingss = getActivity().getSharedPreferences("easy", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settingss.edit();
                        editor.putBoolean("adcall",true);
                        editor.putString("gowhere","saved");
                        editor.apply();
                        editor.commit();
                        Toast.makeText(getActivity().getApplicationContext(),"Saved",Toast.LENGTH_LONG).show();

                        // The hosting activity is restarted with its own intent. When an ad is
                        // ready, the restart waits for the ad to close or fail, through the
                        // listener below.
                        if(iconnectivity){

                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                getActivity().finish();
                                startActivity(getActivity().getIntent());

                            }
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    getActivity().finish();
                                    startActivity(getActivity().getIntent());

                                }
                                public void onAdFailedToLoad(int er){
                                    getActivity().finish();
                                    startActivity(getActivity().getIntent());
                                }
                            });

                        }else{
                            getActivity().finish();
                            startActivity(getActivity().getIntent());
                        }

                    }else{
                        Toast.makeText(getActivity(),"Please Enter Valid Values",Toast.LENGTH_SHORT).show();
                    }
                }

        }

    }



    /**
     * Advances the chosen triple by one day. After the last day of the month it moves to day 1 of
     * the next month, and after December to January of the next year.
     */
    public void adddate(String id){
        EditText tdate;
        EditText tmonth;
        EditText tyear;
        if(id.equals("tdate")){
            tdate = view.findViewById(R.id.tdate);
            tmonth = view.findViewById(R.id.tmonth);
            tyear = view.findViewById(R.id.tyear);
        }else{
            tdate = view.findViewById(R.id.ddate);
            tmonth = view.findViewById(R.id.dmonth);
            tyear = view.findViewById(R.id.dyear);
        }

        int day= Integer.parseInt(String.valueOf(tdate.getText()));
        int month= Arrays.asList(monthNames).indexOf(String.valueOf(tmonth.getText()));
        int year= Integer.parseInt(String.valueOf(tyear.getText()));
        // Both monthNames order and GregorianCalendar months are 0-based, so the index from indexOf
        // goes straight in.
        int daysInMonth = new GregorianCalendar(year, month, day).getActualMaximum(   Calendar.DAY_OF_MONTH);

        // Gives 1 when day equals the month length. On 31 Dec 2023, (31 + 1) % 31 = 1, the month
        // index wraps from 11 to 0 and the year becomes 2024.
        int value=(day+1)%daysInMonth;


        if(day >= daysInMonth){
            // Roll over into the next month (and year after December)
            if(month==12){
                month=1;
                year=year+1;}
            else if (month==11){
                month=0;
                year=year+1;
            }
            else
                month++;
            tdate.setText(String.valueOf(value));
            tmonth.setText(monthNames[month]);
            tyear.setText(String.valueOf(year));

        }
        else
        {
            int daty=day+1;
            tdate.setText(String.valueOf(daty));
        }

    }
    /**
     * Moves the chosen triple back one day. From day 1 it goes to the last day of the previous
     * month, and January goes to December of the year before.
     */
    public void subdate(String id){
        EditText tdate;
        EditText tmonth;
        EditText tyear;
        if(id.equals("tdate")){
            tdate = view.findViewById(R.id.tdate);
            tmonth = view.findViewById(R.id.tmonth);
            tyear = view.findViewById(R.id.tyear);
        }else{
            tdate = view.findViewById(R.id.ddate);
            tmonth = view.findViewById(R.id.dmonth);
            tyear = view.findViewById(R.id.dyear);
        }
        int day= Integer.parseInt(String.valueOf(tdate.getText()));
        int month= Arrays.asList(monthNames).indexOf(String.valueOf(tmonth.getText()));
        int year= Integer.parseInt(String.valueOf(tyear.getText()));
        if(day<=1){
            if(month==0){
                month=11;
                year=year-1;
            }
            else
                month--;

            tmonth.setText(monthNames[month]);

            // Built after the month was stepped back. With day 1 it stays in the new month, so 1
            // Mar 2024 becomes 29 Feb 2024.
            int daysInMonth = new GregorianCalendar(year, month, day).getActualMaximum(   Calendar.DAY_OF_MONTH);
            tdate.setText(String.valueOf(daysInMonth));
            tyear.setText(String.valueOf(year));
        }else{
            int value=day-1;
            tdate.setText(String.valueOf(value));
        }


    }
    /**
     * Steps the month forward. December wraps to January and the year goes up, with the day left
     * as is. Moving from January to February keeps the day, but a day past February's end becomes
     * its last day, so 31 Jan 2023 becomes 28 Feb 2023. Other steps leave the day text unchanged.
     */
    public void addmonth(String id){
        EditText tdate;
        EditText tmonth;
        EditText tyear;
        if(id.equals("tmonth")){
            tdate = view.findViewById(R.id.tdate);
            tmonth = view.findViewById(R.id.tmonth);
            tyear = view.findViewById(R.id.tyear);
        }else{
            tdate = view.findViewById(R.id.ddate);
            tmonth = view.findViewById(R.id.dmonth);
            tyear = view.findViewById(R.id.dyear);
        }
        int day= Integer.parseInt(String.valueOf(tdate.getText()));
        int month= Arrays.asList(monthNames).indexOf(String.valueOf(tmonth.getText()));
        int year= Integer.parseInt(String.valueOf(tyear.getText()));
        if(month==11){
            tmonth.setText(monthNames[0]);
            tyear.setText(String.valueOf(Integer.parseInt(String.valueOf(tyear.getText()))+1));

        }else if(month==0){
            month=month+1;
            int daysFebruary;
            // The year in the field is also February's year here, since January and February share
            // a year.
            if( (year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0))
                daysFebruary = 29;
            else
                daysFebruary = 28;

            tdate.setText(String.valueOf(Math.min(day, daysFebruary)));
            tmonth.setText(monthNames[month]);
        }else{
            tmonth.setText(monthNames[month+1]);
        }


    }
    /**
     * Steps the month back. January wraps to December of the previous year. Moving from March to
     * February keeps the day, but a day past February's end becomes its last day for that year.
     * Other steps leave the day text unchanged.
     */
    public void submonth(String id){
        EditText tdate;
        EditText tmonth;
        EditText tyear;
        if(id.equals("tmonth")){
            tdate = view.findViewById(R.id.tdate);
            tmonth = view.findViewById(R.id.tmonth);
            tyear = view.findViewById(R.id.tyear);
        }else{
            tdate = view.findViewById(R.id.ddate);
            tmonth = view.findViewById(R.id.dmonth);
            tyear = view.findViewById(R.id.dyear);
        }
        int day= Integer.parseInt(String.valueOf(tdate.getText()));
        int year= Integer.parseInt(String.valueOf(tyear.getText()));
        int month= Arrays.asList(monthNames).indexOf(String.valueOf(tmonth.getText()));
        int daysInMonth = new GregorianCalendar(year, month-1, day).getActualMaximum(   Calendar.DAY_OF_MONTH);
        if(month==0){
            tmonth.setText(monthNames[11]);
            tyear.setText(String.valueOf(Integer.parseInt(String.valueOf(tyear.getText()))-1));
        }else if(month==2){
            int daysFebruary;
            // March and February share a year, so the year in the field decides whether February
            // has 29 days.
            if( (year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0))
                daysFebruary = 29;
            else
                daysFebruary = 28;

            tdate.setText(String.valueOf(Math.min(day, daysFebruary)));
            month--;
            tmonth.setText(monthNames[month]);
        }
        else{
            month--;
            tmonth.setText(monthNames[month]);
        }

    }
    /**
     * Adds one to the year text of the chosen triple and leaves the day and month unchanged.
     */
    public void addyear(String id){
        EditText tyear;
        if(id.equals("tyear")){
            tyear = view.findViewById(R.id.tyear);
        }else{
            tyear = view.findViewById(R.id.dyear);
        }


        String yr=String.valueOf(tyear.getText());
        int val= Integer.parseInt(yr);
        val++;
        tyear.setText(String.valueOf(val));


    }
    /**
     * Subtracts one from the year text of the chosen triple and leaves the day and month
     * unchanged.
     */
    public void subyear(String id){
        EditText tyear;
        if(id.equals("tyear")){
            tyear = view.findViewById(R.id.tyear);
        }else{
            tyear = view.findViewById(R.id.dyear);
        }
        int val= Integer.parseInt(String.valueOf(tyear.getText()));
        val--;
        tyear.setText(String.valueOf(val));
    }
    /**
     * Opens a picker seeded from the chosen triple: "today" for the t fields, anything else for
     * the d fields. The month seed is the 0-based index from monthNames, and the picker returns
     * 0-based monthOfYear, so monthNames[monthOfYear] maps it back.
     */
    public void datePicker(View v,final String whichpick){
        int mYear;
        int mMonth;
        int mDay;
        EditText xdate;
        EditText xmonth;
        EditText xyear;

        if(whichpick.equals("today")){
            xdate = view.findViewById(R.id.tdate);
            xmonth = view.findViewById(R.id.tmonth);
            xyear = view.findViewById(R.id.tyear);
        }else{
            xdate = view.findViewById(R.id.ddate);
            xmonth = view.findViewById(R.id.dmonth);
            xyear = view.findViewById(R.id.dyear);
        }


        mDay= Integer.parseInt(String.valueOf(xdate.getText()));
        mMonth= Arrays.asList(monthNames).indexOf(String.valueOf(xmonth.getText()));
        mYear= Integer.parseInt(String.valueOf(xyear.getText()));
        DatePickerDialog datePickerDialog;
        // Newer than API 23: default dialog theme. Older: the Holo light theme. Both listeners
        // have the same body.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            if(whichpick.equals("today")){
                                // These names refer to the fields and point at the same views as
                                // xdate, xmonth and xyear.
                                tdate.setText(String.valueOf(dayOfMonth));
                                tmonth.setText(monthNames[monthOfYear]);
                                tyear.setText(String.valueOf(year));
                            }
                            else {
                                ddate.setText(String.valueOf(dayOfMonth));
                                dmonth.setText(monthNames[monthOfYear]);
                                dyear.setText(String.valueOf(year));
                            }

                        }
                    }, mYear, mMonth, mDay);

        } else {
            datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            if(whichpick.equals("today")){
                                tdate.setText(String.valueOf(dayOfMonth));
                                tmonth.setText(monthNames[monthOfYear]);
                                tyear.setText(String.valueOf(year));
                            }
                            else {
                                ddate.setText(String.valueOf(dayOfMonth));
                                dmonth.setText(monthNames[monthOfYear]);
                                dyear.setText(String.valueOf(year));
                            }

                        }
                    }, mYear, mMonth, mDay);
        }


        // Descendants of the picker cannot take focus, so dates change only through the picker's
        // own controls and not by typing.
        datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // Dates later than the present moment cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        datePickerDialog.show();

    }



    // Reads the version published on the store page to decide whether to show the update banner
    private class AsyncLoadStoreVersion extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null when the request or the element lookup throws.
            String newVersion = null;

            try {
                // Fetches the store page with a 30 s timeout and a desktop browser user agent,
                // then takes the text of the seventh element with that class name.
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=com.galvotia.agecalculator")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("https://www.google.com")
                        .get()
                        .getElementsByClass("htlgb")
                        .get(6)
                        .text();

                Log.d("version checked", "checked"+newVersion);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return newVersion;
        }

        @Override
        protected void onPostExecute(String params) {

            // onPostExecute runs on the UI thread. A matching version or a failed fetch hides the
            // banner, and any other text shows it.
            if(params!=null) {
                if (params.equalsIgnoreCase(current_version_code)) {
                    mainLayout.setVisibility(View.GONE);

                } else {
                    mainLayout.setVisibility(View.VISIBLE);


                }
            }else{
                mainLayout.setVisibility(View.GONE);
            }
        }

    }







}
