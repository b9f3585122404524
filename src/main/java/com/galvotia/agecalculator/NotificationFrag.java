/*
 * Builds birthday notices from the birthday table and shows them through NotificationAdapter.
 * onCreateView inflates the layout and checks connectivity to set the padding. ShowSQLiteDBdata
 * then reads every row, works out days lived and which milestones are on in the "age_calci_app"
 * preferences, and fills text_ary and day_ary in step. Rows for a birthday today are marked "1"
 * for the cake icon, and other notices are marked "0". Becoming visible again detaches and
 * reattaches the fragment, so the view and the list are rebuilt from the database.
 */
package com.galvotia.agecalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NotificationFrag extends Fragment {

    ListView list;
    DBHandler dbHandler;
    SQLiteDatabase db;
    Cursor c;
    Bundle bundle;
    InterstitialAd mInterstitialAd;

    boolean doubleBackToExitPressedOnce = false;
    ArrayAdapter<String> ListAdapter;
    public String stuff;
    public String flag="n";
    public boolean iconnectivity = false;
    /**
     * text_ary and day_ary stay parallel: each notice adds one entry to both, and the adapter
     * reads them by the same position.
     */
    ArrayList<String> text_ary = new ArrayList<String>();
    ArrayList<String> day_ary = new ArrayList<String>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.notification, container, false);


        list = view.findViewById(R.id.display);

        LinearLayout mainLayout = view.findViewById(R.id.main);

        dbHandler = new DBHandler(getActivity(), DBHandler.age, null, 1);

        CheckInternet(getActivity());
        // When neither wifi nor mobile is connected, the main layout's padding is set to zero.
        if(!iconnectivity) {
            mainLayout.setPadding(0,0,0,0);
        }

        ShowSQLiteDBdata();
        return view;
    }

    private void ShowSQLiteDBdata() {

        db = dbHandler.getWritableDatabase();
        c = db.rawQuery("SELECT * FROM birthday" , null);
        // Both lists are cleared first because a reattach runs onCreateView again on the same
        // instance, which would otherwise repeat every notice.
        text_ary.clear();
        day_ary.clear();
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {

                    String  bdate, name;

                    // The dob column is split as day-month-year on hyphens, so "7-3-1990" gives
                    // day 7, month index 2 and year 1990.
                    bdate =c.getString(c.getColumnIndex(DBHandler.dob));
                    String DOB[] = bdate.split("-");

                    // thatDay keeps the current time of day, as does today, so their difference is
                    // whole days plus a few milliseconds and the integer divisions give the exact
                    // day count.
                    Calendar thatDay = Calendar.getInstance();
                    thatDay.set(Calendar.DAY_OF_MONTH,Integer.valueOf(DOB[0]));
                    thatDay.set(Calendar.MONTH,Integer.valueOf(DOB[1])-1);  // Calendar.MONTH is 0-based
                    thatDay.set(Calendar.YEAR, Integer.valueOf(DOB[2]));

                    Calendar today = Calendar.getInstance();

                    // This value is in minutes: ms / 1000 / 60. Example: 10 days = 864,000,000 ms
                    // → 14,400 minutes → 240 hours → 10 days. A date in the future gives a
                    // negative count, which passes none of the milestone checks.
                    // Each date's summer time offset is added, so the count stays whole days.
                    int minsleft = (int) ((today.getTimeInMillis() + today.get(Calendar.DST_OFFSET)
                            - thatDay.getTimeInMillis() - thatDay.get(Calendar.DST_OFFSET))/1000/60);
                    int hrsleft=minsleft/60;
                    int daysleft=hrsleft/24;

                    Boolean fday;
                    Boolean hday;
                    Boolean tday;

                    // Each preference turns its notice on when it holds "s": s1 for five days
                    // ahead, s2 for hundred-day milestones and s3 for thousand-day milestones. A
                    // missing key reads as "" and counts as off.
                    final SharedPreferences prefs = getActivity().getSharedPreferences("age_calci_app",Context.MODE_PRIVATE);
                    String u1 = prefs.getString("s1", "") ;
                    String u2 = prefs.getString("s2", "") ;
                    String u3 = prefs.getString("s3", "") ;

                    // hday is true only for a multiple of 100 that is not a multiple of 1000, from
                    // 100 days up: 300 gives true, while 2000 and 0 give false.
                    if(u2.equals("s")) {
                        if (daysleft > 99) {

                            if (daysleft % 100 == 0) {
                                if( daysleft % 1000 == 0)
                                    hday = false;
                                else hday = true;
                            } else {
                                hday = false;
                            }

                        } else {
                            hday = false;
                        }
                    }

                    else
                    {
                        hday = false;
                    }

                    if(u3.equals("s")) {

                        // tday is true for multiples of 1000 from 1000 days up, such as 2000 or
                        // 15000.
                        if (daysleft > 999) {
                            if (daysleft % 1000 == 0) {
                                tday = true;
                            } else {
                                tday = false;
                            }
                        } else {
                            tday = false;
                        }
                    }
                    else
                    {
                        tday = false;
                    }

                    // This day-month pair is compared with a "d-M" formatted date, which has no
                    // leading zeros, so it matches only when the stored day and month are unpadded
                    // too.
                    String dats=DOB[0]+"-"+DOB[1];

                    Calendar cals = Calendar.getInstance();
                    // Adding five days rolls over months and years, so on 28 December the target
                    // day-month is "2-1".
                    cals.add(Calendar.DATE, 5);

                    SimpleDateFormat mdformat = new SimpleDateFormat("d-M");

                    String futuredate=mdformat.format(cals.getTime());


                    if(u1.equals("s")) {
                        if (dats.equals(futuredate)) {
                            fday = true;
                        } else {
                            fday = false;
                        }
                    }
                    else
                    {
                        fday=false;
                    }

                    String[] bd=bdate.split("-");
                    String dat=bd[0]+"-"+bd[1];
                    Calendar cal = Calendar.getInstance();
                    int month = cal.get(Calendar.MONTH) + 1; // 0 based.
                    // Today's day-month is built the same unpadded way, and a match means the
                    // birthday is today.
                    String date=cal.get(Calendar.DAY_OF_MONTH)+"-"+month;

                    name =c.getString(c.getColumnIndex(DBHandler.person));
                    String ptext;


                    // A birthday today takes priority over the five-day and milestone-only
                    // notices, and every one of its rows gets marker "1".
                    if(dat.equals(date)) {


                        if(!hday && tday) {
                            ptext = "Since " + name + " lives " + daysleft + " days on Earth and celebrates birthday today";
                            text_ary.add(ptext);
                            day_ary.add("1");
                        }
                        else if(hday && !tday) {
                            ptext = "Since "+name+" lives "+daysleft+ " days on Earth and celebrates birthday today" ;
                            text_ary.add(ptext);
                            day_ary.add("1");
                        }
                        else if(hday && tday)
                        {
                            ptext = "Since "+name+" lives "+Math.round(daysleft/1000)+ " thousand days on Earth and celebrates birthday today" ;
                            text_ary.add(ptext);
                            day_ary.add("1");

                        }
                        else {
                            ptext = name + " celebrates birthday today";
                            text_ary.add(ptext);
                            day_ary.add("1");
                        }
                    }
                    else if(fday)
                    {
                        ptext = "Five days more to go for " + name + "'s birthday.";
                        text_ary.add(ptext);
                        day_ary.add("0");
                    }
                    else
                    {
                        // Here the birthday is neither today nor five days away, so a row appears
                        // only on a milestone day, and a person with no milestone adds nothing.
                        if(tday) {
                            ptext = "Since " + name + " lives " + daysleft + " days on Earth.";
                            text_ary.add(ptext);
                            day_ary.add("0");
                        }

                        if(hday) {
                            ptext = "Since " + name + " lives " + daysleft + " days on Earth.";
                            text_ary.add(ptext);
                            day_ary.add("0");
                        }
                    }
                } while (c.moveToNext());
            }

            NotificationAdapter ListAdapter = new NotificationAdapter(getActivity(), text_ary,day_ary);

            // With no notices the adapter is not set, so the list keeps whatever adapter it
            // already had or stays empty.
            if(text_ary.size()>0) {
                list.setAdapter(ListAdapter);
            }

        }
        // Closing the helper also closes db, which was opened through it.
        c.close();
        dbHandler.close();
    }



    public boolean CheckInternet(final Context mContext)
    {
        // Sets iconnectivity from the wifi and mobile network states and also returns it. Absent
        // mobile info counts as not connected.
        ConnectivityManager connec =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifi.isConnected()) {
            iconnectivity=true;
            } else if (mobile != null && mobile.isConnected()) {
            iconnectivity=true;
            } else { 
            iconnectivity=false;
            }
        return iconnectivity;
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        // isResumed limits the rebuild to a fragment that is already running. Before that point,
        // onCreateView builds the list itself.
        if (visible && isResumed())
        {
            // Re-attach to rebuild the list when the page becomes visible
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }
}
