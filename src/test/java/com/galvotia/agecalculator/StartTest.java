/*
 * Provides shared helpers that launch MainActivity as the launcher would and let the main looper
 * and the AsyncTask queue run until the app's background work and its results have landed. The
 * other test classes use launch, settle, click and tab. firstScreen prints a description of the
 * first screen, then checks the title font, the tab titles, the contacts permission request, the
 * daily 06:00 alarm aimed at Alarm, and that the settings menu opens preferenceActivity.
 */
package com.galvotia.agecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTypeface;

/** Job 1 (start) and job 11 (Rate Us). firstScreen is also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent gives the activity the same intent a home-screen start
        // would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start and resume, and settle then waits for the loads started
        // there.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        return activity;
    }

    /** Waits for the app's background fetches (AsyncTask's serial queue), then runs their results. */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order, so this countdown runs
        // only after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        await(() -> done.getCount() == 0);
    }

    static void await(BooleanSupplier condition) {
        // At most 300 rounds. Each one advances the main looper clock 50 ms so delayed posts run,
        // and sleeps 50 ms of real time so background threads progress, about 15 s at worst. If
        // the condition never holds, the loop simply ends without failing.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs results posted back by the final task, such as onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so anything the click posted runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the tab at position and returns its fragment, of the given type. */
    static Fragment tab(MainActivity activity, int position, Class<?> type) {
        // With no smooth scroll the page switches at once; settle then lets the new tab's loading
        // finish.
        MainActivity.mViewPager.setCurrentItem(position, false);
        settle();
        // Returns the first attached fragment of that type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstScreen() {
        MainActivity activity = launch();
        TextView title = activity.findViewById(R.id.tit);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewGroup bar = activity.findViewById(R.id.toolbar);
        List<TextView> named = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // Only visible, non-blank TextViews count, so the assertion below requires the title
            // to be the toolbar's only text.
            if (child instanceof TextView && child.isShown() && !((TextView) child).getText().toString().isBlank()) {
                named.add((TextView) child);
            }
        }
        System.out.println("Bar: " + named.stream().map(TextView::getText).collect(Collectors.joining(" | ")));
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabs.getTabAt(i).getText().toString();
        }
        System.out.println("Tabs: " + String.join(" | ", titles) + " (selected: "
                + titles[tabs.getSelectedTabPosition()] + ")");
        System.out.println("Today: " + text(activity, R.id.tdate) + " " + text(activity, R.id.tmonth)
                + " " + text(activity, R.id.tyear));
        System.out.println("Date of Birth: " + text(activity, R.id.ddate) + " "
                + text(activity, R.id.dmonth) + " " + text(activity, R.id.dyear));
        System.out.println("[" + text(activity, R.id.calculate) + "]");
        System.out.println("Update banner: " + (shown(activity, R.id.ver_update) ? "shown" : "hidden"));
        // adView1 is checked first and read as above the bar; adView2 is read as below it.
        System.out.println("Header ad: " + (shown(activity, R.id.adView1) ? "above the bar"
                : shown(activity, R.id.adView2) ? "below the bar" : "none")
                + "; bottom ad: " + (shown(activity, R.id.adView3) ? "shown" : "none"));
        ViewGroup footer = activity.findViewById(R.id.footer);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < footer.getChildCount(); i++) {
            View item = footer.getChildAt(i);
            // A footer child that is a ViewGroup is printed as a link named by its first child's
            // text; any other child is printed as an image.
            items.append(item instanceof ViewGroup
                    ? " [link: " + ((TextView) ((ViewGroup) item).getChildAt(0)).getText() + "]" : " [image]");
        }
        System.out.println("Footer: " + (shown(activity, R.id.footer) ? items.toString().trim() : "none"));

        ShadowTypeface.FontDesc font = shadowOf(title.getTypeface()).getFontDescription();
        // Robolectric's typeface shadow records the asset path the font was loaded from.
        assertEquals("fonts/Mr Sunshine 2.ttf", font.getFamilyName());
        assertEquals(Arrays.asList(title), named);
        assertEquals(Arrays.asList("Calculate", "Saved Ages", "Notification", "Related Apps", "Rate Us"),
                Arrays.asList(titles));
        // READ_CONTACTS must be among the permissions most recently requested at start.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CONTACTS));

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The next scheduled alarm fires at 06:00 default-zone time, repeats daily and delivers to
        // Alarm.
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(Alarm.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(preferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsOpensTheStoreListing() {
        MainActivity activity = launch();
        // Position 4 is the Rate Us tab; idling lets its view be created before the click.
        MainActivity.mViewPager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.rate_us).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The id in the URL is the running package's name, com.galvotia.agecalculator in this
        // build.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.galvotia.agecalculator"),
                intent.getData());
    }
}
