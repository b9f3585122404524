/*
 * Checks the daily reminder path. Birth records go straight into the app database, the flags s1,
 * s2 and s3 go into shared preferences, and the Alarm receiver is then run either directly or
 * through the alarm that a launch schedules. posted() reads what the notification manager holds,
 * and fire() clears it first so each call sees only its own result. notificationTab() renders the
 * rows of the third tab. Birth dates are built relative to today, so the tests hold on any day.
 */
package com.galvotia.agecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 7, 8 and 9: the Notification tab, Settings and the daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    Context context;
    DBHandler db;

    @Before
    public void start() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        context = RuntimeEnvironment.getApplication();
        // Database name "age" and version 1 are what the app opens, so it sees the rows inserted
        // here.
        db = new DBHandler(context, "age", null, 1);
    }

    /**
     * Dates use unpadded "d-M-yyyy". dob(5, 21) gives a date 21 years back whose birthday is five
     * days from now; dob(-300, 0) gives a date exactly 300 days ago.
     */
    static String dob(int daysFromToday, int yearsBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        c.add(Calendar.YEAR, -yearsBack);
        return new SimpleDateFormat("d-M-yyyy").format(c.getTime());
    }

    /** Makes the default zone keep summer time from ten days before today to ten days after. */
    static void summerTimeAroundToday() {
        // Raw offset 0 with the default one-hour saving starts summer time at midnight ten days
        // ago. A span from 300 days ago to now therefore loses one hour and is no longer a whole
        // number of days.
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        from.add(Calendar.DATE, -10);
        to.add(Calendar.DATE, 10);
        TimeZone.setDefault(new SimpleTimeZone(0, "Summer", from.get(Calendar.MONTH), from.get(Calendar.DATE), 0, 0,
                to.get(Calendar.MONTH), to.get(Calendar.DATE), 0, 0));
    }

    /**
     * The values are "s" for on and "n" for off, as settingsSaveAndShowTheSwitches shows. commit()
     * writes synchronously, so the receiver reads the new values at once.
     */
    void settings(String s1, String s2, String s3) {
        context.getSharedPreferences("age_calci_app", 0).edit()
                .putString("s1", s1).putString("s2", s2).putString("s3", s3).commit();
    }

    List<Notification> posted() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Clearing first makes a null result mean this run posted nothing, rather than that an earlier
     * notification was hidden.
     */
    String fire() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        new Alarm().onReceive(context, new Intent(context, Alarm.class));
        // Only the first posted notification's text is returned.
        return posted().isEmpty() ? null : posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    String gowhere() {
        // The receiver records here which tab the next launch opens; these tests see "notify" or
        // "main".
        return context.getSharedPreferences("easy", 0).getString("gowhere", "");
    }

    List<String> notificationTab(MainActivity activity) {
        ListView list = StartTest.tab(activity, 2, NotificationFrag.class).getView().findViewById(R.id.display);
        List<String> rows = new ArrayList<>();
        // A missing adapter yields an empty list. Index 2 of getCompoundDrawables is the drawable
        // on the right, reported as [cake].
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            rows.add(row.getText() + (row.getCompoundDrawables()[2] != null ? " [cake]" : ""));
        }
        return rows;
    }

    @Test
    public void notificationTabListsWhatTheSettingsAllow() {
        settings("s", "s", "s");
        db.insertData("Ann", dob(0, 30), 30);
        db.insertData("Bob", dob(5, 21), 20);
        db.insertData("Cid", dob(-300, 0), 0);
        db.insertData("Dee", dob(-2000, 0), 5);
        assertEquals(Arrays.asList("Ann celebrates birthday today [cake]", "Five days more to go for Bob's birthday.",
                "Since Cid lives 300 days on Earth.", "Since Dee lives 2000 days on Earth."),
                notificationTab(StartTest.launch()));
        settings("n", "n", "n");
        // With every flag off, only the birthday today stays listed.
        assertEquals(Arrays.asList("Ann celebrates birthday today [cake]"), notificationTab(StartTest.launch()));
    }

    @Test
    public void settingsSaveAndShowTheSwitches() {
        ActivityController<preferenceActivity> controller = Robolectric.buildActivity(preferenceActivity.class).setup();
        preferenceActivity settings = controller.get();
        ((Switch) settings.findViewById(R.id.beforedays)).setChecked(true);
        ((Switch) settings.findViewById(R.id.notify_1000)).setChecked(true);
        ((Switch) settings.findViewById(R.id.notify_1000)).setChecked(false);
        // Only toggled switches are written. s2 stays absent and reads as "", while notify_1000
        // switched on and then off leaves "n".
        SharedPreferences prefs = context.getSharedPreferences("age_calci_app", 0);
        assertEquals("s", prefs.getString("s1", ""));
        assertEquals("", prefs.getString("s2", ""));
        assertEquals("n", prefs.getString("s3", ""));

        preferenceActivity reopened = Robolectric.buildActivity(preferenceActivity.class).setup().get();
        assertTrue(((Switch) reopened.findViewById(R.id.beforedays)).isChecked());
        assertFalse(((Switch) reopened.findViewById(R.id.notify_100)).isChecked());
        assertFalse(((Switch) reopened.findViewById(R.id.notify_1000)).isChecked());

        // Leaving takes two presses close together. The first press only arms it, a press 2100 ms
        // later arms it again, and only the next quick press starts MainActivity and finishes.
        reopened.onBackPressed();
        assertNull(shadowOf(reopened).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        reopened.onBackPressed();
        assertNull(shadowOf(reopened).getNextStartedActivity());
        reopened.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void dailyAlarmPostsTheBirthday() throws Exception {
        db.insertData("Ann", dob(0, 30), 30);
        MainActivity activity = StartTest.launch();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Launching schedules the daily alarm, and sending its PendingIntent runs the same
        // receiver path the system would.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Age Calculator", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann celebrates birthday today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // A birthday notification sets the flag that makes the next launch open the third tab,
        // position 2.
        assertEquals("notify", gowhere());
        StartTest.launch();
        assertEquals(2, MainActivity.mViewPager.getCurrentItem());
    }

    @Test
    public void alarmFollowsEachSetting() {
        db.insertData("Bob", dob(5, 21), 20);
        db.insertData("Cid", dob(-300, 0), 0);
        db.insertData("Dee", dob(-3000, 0), 8);
        settings("s", "n", "n");
        // Each flag alone selects one reminder: s1 the coming birthday, s2 the 300-day mark, and
        // s3 the 3000-day mark.
        assertEquals("Five days more to go for Bob's birthday", fire());
        settings("n", "s", "n");
        assertEquals("300 days since Cid's birth", fire());
        settings("n", "n", "s");
        assertEquals("3000 days since Dee's birth", fire());
        settings("n", "n", "n");
        assertNull(fire());
        // With nothing posted, the receiver points the next launch at the main tab.
        assertEquals("main", gowhere());
    }

    @Test
    public void milestonesCountCalendarDaysAcrossSummerTime() {
        summerTimeAroundToday();
        db.insertData("Cid", dob(-300, 0), 0);
        db.insertData("Dee", dob(-3000, 0), 8);
        settings("n", "s", "s");
        // Both counts must be whole calendar days despite the summer-time shift. The larger
        // milestone leads the text and the rest are counted as "& N more notification.".
        assertEquals("3000 days since Dee's birth & 1 more notification.", fire());
        assertEquals(Arrays.asList("Since Cid lives 300 days on Earth.", "Since Dee lives 3000 days on Earth."),
                notificationTab(StartTest.launch()));
    }

    @Test
    public void birthdayWinsAndOthersAreCounted() {
        db.insertData("Bob", dob(5, 21), 20);
        db.insertData("Eli", dob(5, 23), 22);
        db.insertData("Cid", dob(-300, 0), 0);
        settings("s", "s", "n");
        // With two coming birthdays and one milestone, the first birthday is named and the other
        // two are counted.
        assertEquals("Five days more to go for Bob's birthday & 2 more notification.", fire());
        db.insertData("Ann", dob(0, 30), 30);
        db.insertData("Fay", dob(0, 31), 31);
        // Once birthdays fall today, the text names the first, counts the others and replaces the
        // coming-birthday text.
        assertEquals("Ann and 1 other celebrates birthday today", fire());
        assertEquals("notify", gowhere());
    }

    @Test
    public void laterAlarmDoesNotRepeatAnOldReminder() {
        db.insertData("Bob", dob(5, 21), 20);
        settings("s", "n", "n");
        // With the flag turned off, the next run posts nothing, so the earlier reminder is not
        // carried over.
        assertNotNull(fire());
        settings("n", "n", "n");
        assertNull(fire());
    }
}
