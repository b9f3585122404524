/*
 * Exercises saving a calculated age and the Saved Ages tab. calculateAndSave enters a 5 Mar 1990
 * birth date, calculates, opens the save popup and picks either the new-name item or the contacts
 * item. rows() then reads the birthday table directly to see what was stored. The nested Contacts
 * provider, registered under the contacts authority in one test, answers the contact list's query
 * with three fixed names. Saving finishes the activity and starts a new MainActivity, which
 * reopen() builds from that intent.
 */
package com.galvotia.agecalculator;

import static com.galvotia.agecalculator.StartTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5 and 6: saving an age under a new name or a contact's, and the Saved Ages tab. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    /** The device's contacts, as a device's contacts provider serves them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Sorting puts the names in alphabetical order, and each _ID is its 1-based sorted
            // position. Projection, selection and sort arguments are ignored.
            List<String> names = new ArrayList<>(Arrays.asList("Zoe", "Bob", "Ann"));
            names.sort(null);
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME});
            for (String name : names) {
                cursor.addRow(new Object[]{names.indexOf(name) + 1, name});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing and report no affected rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    MainActivity activity;

    @Before
    public void start() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        activity = StartTest.launch();
    }

    void calculateAndSave(String popupItem) {
        ((TextView) activity.findViewById(R.id.ddate)).setText("5");
        ((TextView) activity.findViewById(R.id.dmonth)).setText("Mar");
        ((TextView) activity.findViewById(R.id.dyear)).setText("1990");
        click(activity, R.id.calculate);
        click(activity, R.id.save);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Any value other than "new" picks the contacts item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(popupItem.equals("new")
                ? R.id.newContact : R.id.oldContact));
        // Runs the work the menu handler posted before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> rows() {
        // A second DBHandler on the same name and version reads what the app wrote. Ordering by id
        // gives insertion order, and each row reads "name dob age" with dob like 5-3-1990.
        Cursor c = new DBHandler(activity, "age", null, 1).getReadableDatabase()
                .rawQuery("SELECT name, dob, age FROM birthday ORDER BY id", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
        }
        c.close();
        return rows;
    }

    static ListView savedList(MainActivity activity) {
        return StartTest.tab(activity, 1, SavedAgeFrag.class).getView().findViewById(R.id.display);
    }

    static String row(ListView list, int position) {
        // Joins the age, the name, the textViewPHONE_NUMBER text (which the last test shows holds
        // "N days Since birth.") and whether the cake marker is visible.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textViewAge)).getText() + " "
                + ((TextView) row.findViewById(R.id.textViewNAME)).getText() + " "
                + ((TextView) row.findViewById(R.id.textViewPHONE_NUMBER)).getText() + " cake="
                + (row.findViewById(R.id.textViewCake).getVisibility() == View.VISIBLE);
    }

    MainActivity reopen(Intent intent) {
        // Idling after setup lets work posted during the restart finish before the caller asserts.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /**
     * Counts completed years as of today, one fewer while this year's birthday is still ahead.
     * With today 10 Mar 2024, 5-3-1990 gives 34; with today 1 Mar 2024 it gives 33. month is
     * 1-based, hence the +1 on Calendar.MONTH.
     */
    int expectedAge(int day, int month, int year) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        return (month > nowMonth || month == nowMonth && day > now.get(Calendar.DAY_OF_MONTH)) ? age - 1 : age;
    }

    @Test
    public void savesUnderANewName() {
        calculateAndSave("new");
        // Choosing a new name reveals the name field, and the second Save click stores the record.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newContactEdit).getVisibility());
        ((TextView) activity.findViewById(R.id.name)).setText("Ann");
        click(activity, R.id.save);

        assertEquals(Arrays.asList("Ann 5-3-1990 " + expectedAge(5, 3, 1990)), rows());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        MainActivity next = reopen(shadowOf(activity).getNextStartedActivity());
        // The restarted activity opens on the Saved Ages tab, position 1.
        assertEquals(1, MainActivity.mViewPager.getCurrentItem());
        assertTrue(row(savedList(next), 0).contains("Ann"));
    }

    @Test
    public void blankNameIsRefused() {
        calculateAndSave("new");
        ((TextView) activity.findViewById(R.id.name)).setText("  ");
        click(activity, R.id.save);
        assertEquals("Please Enter Valid Values", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());
    }

    @Test
    public void savesAContact() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registering under ContactsContract.AUTHORITY routes the app's contacts query to the
        // provider above.
        Robolectric.buildContentProvider(Contacts.class).create(info);
        calculateAndSave("contacts");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), intent.getComponent().getClassName());
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
        ListView list = contacts.findViewById(R.id.contactlist);
        assertEquals("Ann", list.getItemAtPosition(0));
        // Position 1 is the second sorted name, and its record must be saved with the calculated
        // birth date.
        list.performItemClick(null, 1, 0);

        assertEquals(Arrays.asList("Bob 5-3-1990 " + expectedAge(5, 3, 1990)), rows());
        Intent main = shadowOf(contacts).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        reopen(main);
        assertEquals(1, MainActivity.mViewPager.getCurrentItem());
    }

    @Test
    public void savedAgesListsOldestFirstAndDeletes() {
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        SimpleDateFormat dm = new SimpleDateFormat("d-M-");
        int year = today.get(Calendar.YEAR);
        DBHandler db = new DBHandler(activity, "age", null, 1);
        // This birthday is tomorrow, 30 years back, so the shown age is 29. Taking tomorrow's year
        // keeps this right when tomorrow is 1 January.
        db.insertData("Tom", dm.format(tomorrow.getTime()) + (tomorrow.get(Calendar.YEAR) - 30), 0);
        // This birthday is today, 40 years back, so the age is 40 and the cake shows.
        db.insertData("Eve", dm.format(today.getTime()) + (year - 40), 0);
        db.insertData("Kid", "1-1-" + (year - 1), 0);

        ListView list = savedList(activity);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        // Rows are ordered oldest first, not by insertion order.
        assertTrue(row(list, 0), row(list, 0).startsWith("40 Eve"));
        assertTrue(row(list, 0), row(list, 0).endsWith("cake=true"));
        assertTrue(row(list, 1), row(list, 1).startsWith("29 Tom"));
        assertTrue(row(list, 1), row(list, 1).endsWith("cake=false"));
        // With UTC as the default zone, the millisecond difference has no summer-time hour.
        // Integer division by 86400000 then gives whole days since 1 Jan last year and drops the
        // part of today already passed.
        long days = (today.getTimeInMillis() - new java.util.GregorianCalendar(year - 1, 0, 1).getTimeInMillis()) / 86400000L;
        assertTrue(row(list, 2), row(list, 2).contains(days + " days Since birth."));

        // The row's delete button updates both the adapter and the table; the table keeps
        // insertion order for the two rows left.
        adapter.getView(1, null, list).findViewById(R.id.delete).performClick();
        assertEquals(2, adapter.getCount());
        assertTrue(row(list, 1).contains("Kid"));
        assertEquals(Arrays.asList("Eve", "Kid"), Arrays.asList(rows().get(0).split(" ")[0], rows().get(1).split(" ")[0]));
    }
}
