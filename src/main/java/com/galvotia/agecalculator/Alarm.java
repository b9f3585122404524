/*
 * Runs when an alarm broadcast arrives and posts at most one notification summarising birthday
 * events from the saved birthday table. Three optional finders, each switched on by its own
 * preference flag, scan every row. They look for a birthday exactly five days ahead, an age that
 * is a whole multiple of 1000 days, or a multiple of 100 days that is not one of 1000. Each finder
 * fills its own per-instance lists and returns either a headline or "default". A birthday falling
 * today outranks them all; otherwise the highest-priority non-default headline wins, with a count
 * of the other matches appended, and the outcome is recorded in the "gowhere" preference.
 */
package com.galvotia.agecalculator;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class Alarm extends BroadcastReceiver {

    /**
     * Each query method opens its own helper and closes it before returning; c and db hold
     * whichever cursor and database that method last used.
     */
    public DBHandler dbHandler;
    Cursor c;
    SQLiteDatabase db;
    ArrayList<String> name = new ArrayList<>();
    ArrayList<String> id = new ArrayList<>();
    ArrayList<String> text_ary = new ArrayList<>();

    /**
     * "default" marks "nothing found". Each broadcast gets a new receiver, so it starts from
     * "default".
     */
    String passText = "default", passText1 = "default", passText2 = "default";
    String passVal = "";
    Boolean notifu;

    /**
     * bday_ary holds the full stored dob strings and bday_name_ary the matching names, index for
     * index; only index 0 reaches the message text, while the size feeds the count.
     */
    ArrayList<String> bday_ary = new ArrayList<>();
    ArrayList<String> bday_name_ary = new ArrayList<>();
    /**
     * Parallel lists filled by findThousandays and findHundreddays: a name and its day count share
     * an index.
     */
    ArrayList<String> thousand_name_ary = new ArrayList<>();
    ArrayList<String> thousand_days_ary = new ArrayList<>();
    ArrayList<String> hundred_name_ary = new ArrayList<>();
    ArrayList<String> hundred_days_ary = new ArrayList<>();

    /**
     * Sum of the matches from every enabled finder, reduced by one in onReceive for the match the
     * headline already names.
     */
    int other_count = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "My Tag");
        wl.acquire();

        try {
            if (wl.isHeld())
                wl.release();
        } catch (Exception e) {
        }

        // A finder runs only when its flag reads exactly "s"; a missing key gives "", the finder
        // is skipped, and its text stays "default".
        SharedPreferences setting = context.getSharedPreferences("age_calci_app", Context.MODE_PRIVATE);
        String u1 = setting.getString("s1", "");
        String u2 = setting.getString("s2", "");
        String u3 = setting.getString("s3", "");

        if (u1.equals("s")) {

            passText = findBeforeFivedays(context);
            other_count = other_count + bday_ary.size();

        }
        if (u2.equals("s")) {
            passText1 = findHundreddays(context);
            other_count = other_count + hundred_name_ary.size();
        }
        if (u3.equals("s")) {
            passText2 = findThousandays(context);
            other_count = other_count + thousand_name_ary.size();
        }

        // Example: two people five days out and one person at 300 days gives 2 + 1 - 1 = 2, shown
        // as "Five days more to go for A's birthday & 2 more notification."
        other_count = other_count - 1;

        // Runs after the finders but takes precedence: any birthday today replaces their text
        // entirely, and other_count is then not used.
        String BdayText = CheckforBday(context);
        if (BdayText.equals("")) {
            // The branches pick a headline by priority: the five-day text if present, else the
            // thousand-day text, else the hundred-day text. Where two or more finders matched, the
            // suffix is always added; where only one did, it is added only when that finder found
            // more than one person.
            if (!passText.equals("default") && !passText1.equals("default") && !passText2.equals("default")) {
                passVal = passText + " & " + other_count + " more notifications.";
                notifu = true;

                startNotification(context, intent, passVal);

            } else if (!passText.equals("default") && !passText1.equals("default") && passText2.equals("default")) {
                passVal = passText + " & " + other_count + " more notification.";
                notifu = true;

                startNotification(context, intent, passVal);
            } else if (!passText.equals("default") && passText1.equals("default") && !passText2.equals("default")) {
                passVal = passText + " & " + other_count + " more notification.";
                notifu = true;

                startNotification(context, intent, passVal);
            } else if (!passText.equals("default") && passText1.equals("default") && passText2.equals("default")) {
                if (bday_ary.size() > 1) {
                    passVal = passText + " & " + other_count + " more notification.";
                } else {
                    passVal = passText;
                }
                notifu = true;

                startNotification(context, intent, passVal);
            } else if (passText.equals("default") && passText1.equals("default") && !passText2.equals("default")) {
                if (thousand_name_ary.size() > 1) {
                    passVal = passText2 + " & " + other_count + " more notification.";
                } else {
                    passVal = passText2;
                }
                notifu = true;

                startNotification(context, intent, passVal);
            } else if (passText.equals("default") && !passText1.equals("default") && !passText2.equals("default")) {
                passVal = passText2 + " & " + other_count + " more notification.";
                notifu = true;

                startNotification(context, intent, passVal);
            } else if (passText.equals("default") && !passText1.equals("default") && passText2.equals("default")) {
                if (hundred_name_ary.size() > 1) {
                    passVal = passText1 + " & " + other_count + " more notification.";
                } else {
                    passVal = passText1;
                }
                notifu = true;

                startNotification(context, intent, passVal);
            } else {
                // With no match at all, a random greeting is stored in passVal, but no
                // notification is posted and notifu is false.
                String[] greeting = new String[2];
                greeting[0] = "Find your friends upcoming birthday.";
                greeting[1] = "Age is not how old you are, but how many years of fun you've had. Find your actual age.";

                Random r = new Random();
                int rnd = r.nextInt(greeting.length);

                passVal = greeting[rnd];

                notifu = false;
            }
        } else {
            notifu = true;
            passVal = BdayText;

            startNotification(context, intent, passVal);

        }
        // Records "notify" when a notification was posted and "main" otherwise, under the same key
        // that ContactListActivity sets to "saved".
        if (notifu) {
            Log.d("test", "Notify");

            SharedPreferences settingss = context.getSharedPreferences("easy", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settingss.edit();
            editor.putString("gowhere", "notify");
            editor.commit();
            editor.apply();

        } else {
            Log.d("test", "sadds");

            SharedPreferences settingss = context.getSharedPreferences("easy", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settingss.edit();
            editor.putString("gowhere", "main");
            editor.commit();
            editor.apply();

        }
    }

    static SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd");

    protected void startNotification(Context context, Intent intent, String name) {

        // Tapping the notification opens MainActivity; REORDER_TO_FRONT brings an existing
        // instance forward instead of stacking a new one.
        Intent intent1 = new Intent(context, MainActivity.class);

        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts,
        // updating it in place.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context).setContentTitle("Age Calculator")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(name))
                .setContentText(name)
                .setTicker("New Message Alert!").setContentIntent(pIntent)
                .setSmallIcon(R.drawable.bday).setAutoCancel(true);

        android.app.NotificationManager manager = (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed id 0, each new notification replaces the previous one instead of piling
        // up; auto-cancel removes it once tapped.
        manager.notify(0, builder.build());
    }

    /**
     * Returns "" when nobody's birthday is today; otherwise it returns a sentence naming the first
     * match in table order and how many others share the day.
     */
    public String CheckforBday(Context context) {
        text_ary.clear();
        String ret_txt = "";
        dbHandler = new DBHandler(context, DBHandler.age, null, 1);
        db = dbHandler.getWritableDatabase();
        c = db.rawQuery("SELECT * FROM birthday", null);

        if (c.getCount() > 0 && c.moveToFirst()) {
            do {

                String dat = c.getString(c.getColumnIndex(DBHandler.dob));
                // Only the first two dash-separated parts are compared, as day then month. Today
                // is built without zero padding, so a stored "7-3-1990" matches on 7 March as
                // "7-3", while "07-03-1990" never matches.
                String[] bd = dat.split("-");
                dat = bd[0] + "-" + bd[1];
                Calendar cal = Calendar.getInstance();
                int month = cal.get(Calendar.MONTH) + 1;
                String date = cal.get(Calendar.DATE) + "-" + month;
                if (dat.equals(date)) {

                    String name = c.getString(c.getColumnIndex(DBHandler.person));
                    text_ary.add(name);
                }
            }
            while (c.moveToNext());
        }
        c.close();
        dbHandler.close();

        if (text_ary.size() > 0) {

            if (text_ary.size() == 1) {

                ret_txt = text_ary.get(0) + " celebrates birthday today";
            } else {
                int count = text_ary.size() - 1;
                // Three matches give "A and 2 other celebrates birthday today".
                ret_txt = text_ary.get(0) + " and " + count + " other celebrates birthday today";
            }
        }


        return ret_txt;
    }

    /**
     * Returns "default" when no one's birthday is exactly five days away; otherwise it names the
     * first match.
     */
    public String findBeforeFivedays(Context context) {

        dbHandler = new DBHandler(context, DBHandler.age, null, 1);
        db = dbHandler.getWritableDatabase();

        c = db.rawQuery("SELECT * FROM birthday", null);
        if (c.getCount() > 0 && c.moveToFirst()) {
            do {

                String bdate = c.getString(c.getColumnIndex(DBHandler.dob));
                String[] bd = bdate.split("-");
                String dat = bd[0] + "-" + bd[1];

                final Calendar cals = Calendar.getInstance();
                // Adding days through Calendar rolls over months and years. On 29 December the
                // target is 3 January, formatted "d-M" as "3-1" so that it lines up with the
                // unpadded stored day and month.
                cals.add(Calendar.DATE, 5);
                SimpleDateFormat mdformat = new SimpleDateFormat("d-M");
                String futuredate = mdformat.format(cals.getTime());

                if (dat.equals(futuredate)) {

                    String name = c.getString(c.getColumnIndex(DBHandler.person));
                    bday_ary.add(bdate);
                    bday_name_ary.add(name);
                }
            }
            while (c.moveToNext());
        }
        c.close();
        dbHandler.close();

        String ret_text = "";

        if (bday_ary.size() > 0) {
            ret_text = "Five days more to go for " + bday_name_ary.get(0) + "'s birthday";

        } else {
            ret_text = "default";
        }

        return ret_text;
    }

    /**
     * Collects people whose age in days is a positive multiple of 1000, such as 1000 or 2000.
     * thousand_name_ary gets the name and thousand_days_ary the day count.
     */
    public String findThousandays(Context context) {

        dbHandler = new DBHandler(context, DBHandler.age, null, 1);
        db = dbHandler.getWritableDatabase();

        c = db.rawQuery("SELECT * FROM birthday", null);
        if (c.getCount() > 0 && c.moveToFirst()) {
            do {

                String bdate = c.getString(c.getColumnIndex(DBHandler.dob));

                // Expects day-month-year. A dob with fewer than three parts throws
                // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                // NumberFormatException; either one propagates out of onReceive.
                String[] DOB = bdate.split("-");

                // Only day, month and year are set, so the time of day comes from now. With each
                // date's summer time offset added, the difference is whole days.
                Calendar thatDay = Calendar.getInstance();
                thatDay.set(Calendar.DAY_OF_MONTH, Integer.valueOf(DOB[0]));
                thatDay.set(Calendar.MONTH, Integer.valueOf(DOB[1]) - 1);
                thatDay.set(Calendar.YEAR, Integer.valueOf(DOB[2]));

                final Calendar today = Calendar.getInstance();

                long from = thatDay.getTimeInMillis() + thatDay.get(Calendar.DST_OFFSET);
                long to = today.getTimeInMillis() + today.get(Calendar.DST_OFFSET);

                Boolean tday = false;
                // Integer division truncates, first to minutes and then to days. The > 999 test
                // also keeps out 0 days, which would pass the modulo, and negative counts from a
                // future date.
                int minsleft = (int) ((to - from) / 1000 / 60);
                int daysleft = minsleft / 60 / 24;
                if (daysleft > 999) {
                    if (daysleft % 1000 == 0) {
                        tday = true;
                    } else {
                        tday = false;
                    }
                } else {
                    tday = false;
                }

                String name = c.getString(c.getColumnIndex(DBHandler.person));

                if (tday) {
                    thousand_name_ary.add(name);
                    thousand_days_ary.add(String.valueOf(daysleft));
                }
            }

            while (c.moveToNext());
        }
        c.close();
        dbHandler.close();

        String ret_str = "default";

        // Only the first match is named; onReceive accounts for the rest through the list size.
        if (thousand_name_ary.size() > 0 && thousand_days_ary.size() > 0) {
            ret_str = thousand_days_ary.get(0) + " days since " + thousand_name_ary.get(0) + "'s birth";
        }


        return ret_str;
    }

    /**
     * Returns "default", or a headline for the first person whose age in days is a multiple of 100
     * but not of 1000.
     */
    public String findHundreddays(Context context) {

        dbHandler = new DBHandler(context, DBHandler.age, null, 1);
        db = dbHandler.getWritableDatabase();

        c = db.rawQuery("SELECT * FROM birthday", null);
        if (c.getCount() > 0 && c.moveToFirst()) {
            do {

                String bdate = c.getString(c.getColumnIndex(DBHandler.dob));
                Boolean hday;

                hday = false;
                String[] DOB = bdate.split("-");

                // Uses the same day arithmetic as findThousandays: today's time of day placed on
                // the birth date, with summer time offsets added.
                Calendar thatDay = Calendar.getInstance();
                thatDay.set(Calendar.DAY_OF_MONTH, Integer.valueOf(DOB[0]));
                thatDay.set(Calendar.MONTH, Integer.valueOf(DOB[1]) - 1);
                thatDay.set(Calendar.YEAR, Integer.valueOf(DOB[2]));

                final Calendar today = Calendar.getInstance();

                long from = thatDay.getTimeInMillis() + thatDay.get(Calendar.DST_OFFSET);
                long to = today.getTimeInMillis() + today.get(Calendar.DST_OFFSET);

                int minsleft = (int) ((to - from) / 1000 / 60);
                int daysleft = minsleft / 60 / 24;
                if (daysleft > 99) {
                    // Multiples of 1000 are left to findThousandays so that no one is counted by
                    // both: 1100 days matches here, but 2000 does not.
                    if (daysleft % 100 == 0 && daysleft % 1000 != 0) {
                        hday = true;
                    } else {
                        hday = false;
                    }
                } else {
                    hday = false;
                }
                String name = c.getString(c.getColumnIndex(DBHandler.person));

                if (hday) {
                    hundred_name_ary.add(name);
                    hundred_days_ary.add(String.valueOf(daysleft));
                }
            }
            while (c.moveToNext());
        }
        c.close();
        dbHandler.close();

        String ret_str = "default";

        if (hundred_name_ary.size() > 0) {
            ret_str = hundred_days_ary.get(0) + " days since " + hundred_name_ary.get(0) + "'s birth";
        }


        return ret_str;
    }

}
