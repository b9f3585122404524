/*
 * Drives the Calculate tab of a freshly launched MainActivity through its widgets. Helpers type
 * dates into the day, month and year fields, press the steppers or the date picker, click
 * Calculate and read back the result fields. UTC is made the default zone before each launch, so
 * today's date and the day counts do not depend on the machine. ageOf clicks Reset after reading
 * the result, so it can be called repeatedly within one test.
 */
package com.galvotia.agecalculator;

import static com.galvotia.agecalculator.StartTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.danilomendes.progressbar.InvertedTextProgressbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 and 3: the Calculate tab, as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    MainActivity activity;

    @Before
    public void start() {
        // Set before launch so the activity reads today's date in a zone with no summer time; one
        // test switches zones after launching.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        activity = StartTest.launch();
    }

    void set(int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    String get(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Joins three fields into the "d Mon yyyy" form the assertions use, for example "27 Feb 1995".
     */
    String date(int day, int month, int year) {
        return get(day) + " " + get(month) + " " + get(year);
    }

    /**
     * reference true writes the tdate, tmonth and tyear fields; false writes ddate, dmonth and
     * dyear, which hold the birth date.
     */
    void setDate(boolean reference, String day, String month, String year) {
        set(reference ? R.id.tdate : R.id.ddate, day);
        set(reference ? R.id.tmonth : R.id.dmonth, month);
        set(reference ? R.id.tyear : R.id.dyear, year);
    }

    /**
     * Both dates are "day Mon year" strings split on spaces.
     */
    String ageOf(String birth, String reference) {
        String[] b = birth.split(" ");
        String[] r = reference.split(" ");
        setDate(false, b[0], b[1], b[2]);
        setDate(true, r[0], r[1], r[2]);
        click(activity, R.id.calculate);
        String age = get(R.id.age);
        click(activity, R.id.reset);
        return age;
    }

    /**
     * DatePickerDialog months are zero-based, so 2 means March; the positive button commits the
     * date, and idling runs the listener that fills the fields.
     */
    void pick(int field, int year, int month, int day) {
        click(activity, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void calculatesAnAge() {
        // The reference becomes 10 Mar 2024. The birth date steps from the form's default of 28
        // Jan 1994 to 27 Jan, then 27 Feb, then 27 Feb 1995.
        pick(R.id.tdate, 2024, 2, 10);
        click(activity, R.id.ddatesub);
        click(activity, R.id.dmonthadd);
        click(activity, R.id.dyearadd);
        assertEquals("27 Feb 1995", date(R.id.ddate, R.id.dmonth, R.id.dyear));
        click(activity, R.id.calculate);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.results_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.input_layout).getVisibility());
        // 27 Feb to 29 Feb 2024 is 2 days, plus 10 into March, giving 12. Hours are 10604 × 24 and
        // minutes are 254496 × 60.
        assertEquals("29 years, 0 months, and 12 days", get(R.id.age));
        assertEquals("10604 days", get(R.id.adays));
        assertEquals("254496 hours", get(R.id.ahours));
        assertEquals("15269760 minutes", get(R.id.amts));
        InvertedTextProgressbar bar = activity.findViewById(R.id.itp_progress_3);
        // The next birthday, 27 Feb 2025, falls 365 days after 10 Mar 2024 less the 11 days from
        // 27 Feb to 10 Mar 2025, which gives 354.
        assertEquals("354 Days Left for Your Next Birthday", bar.getText());
        assertEquals(4, bar.getProgress());
    }

    @Test
    public void resetReturnsToTheForm() {
        // Formatted with the default locale, to match the today values that Reset writes back.
        String today = new SimpleDateFormat("d MMM yyyy").format(new Date());
        setDate(false, "5", "May", "1980");
        click(activity, R.id.calculate);
        set(R.id.name, "Ann");
        click(activity, R.id.reset);

        assertEquals(View.GONE, activity.findViewById(R.id.results_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_layout).getVisibility());
        assertEquals(today, date(R.id.tdate, R.id.tmonth, R.id.tyear));
        // Reset restores the default birth date and clears the name that was typed after
        // calculating.
        assertEquals("28 Jan 1994", date(R.id.ddate, R.id.dmonth, R.id.dyear));
        assertEquals("", get(R.id.name));
    }

    @Test
    public void ageBorrowsTheRightMonth() {
        // Days are borrowed from the month before the reference month: 10 − 20 + 29 (Feb 2024) =
        // 19, and 5 − 25 + 31 (Dec) = 11. The last case needs no borrow.
        assertEquals("33 years, 11 months, and 19 days", ageOf("20 Mar 1990", "10 Mar 2024"));
        assertEquals("23 years, 0 months, and 11 days", ageOf("25 Dec 2000", "5 Jan 2024"));
        assertEquals("34 years, 1 months, and 19 days", ageOf("20 Jan 1990", "10 Mar 2024"));
        assertEquals("33 years, 4 months, and 15 days", ageOf("5 Nov 1990", "20 Mar 2024"));
    }

    @Test
    public void daysCountCalendarDaysAcrossSummerTime() {
        // Berlin moves to summer time in March, so each span below is one hour short of whole
        // days. Dividing a millisecond difference by a day's length would truncate to 545 and 180.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        setDate(false, "1", "Jan", "2022");
        setDate(true, "1", "Jul", "2023");
        click(activity, R.id.calculate);
        // 365 days of 2022 plus 181 days from 1 Jan to 1 Jul 2023.
        assertEquals("546 days", get(R.id.adays));
        click(activity, R.id.reset);
        setDate(false, "1", "Jul", "2022");
        setDate(true, "1", "Jan", "2023");
        click(activity, R.id.calculate);
        // From 1 Jan to the next birthday, 1 Jul 2023, is 31 + 28 + 31 + 30 + 31 + 30 = 181 days.
        assertEquals("181 Days Left for Your Next Birthday", ((InvertedTextProgressbar) activity.findViewById(R.id.itp_progress_3)).getText());
    }

    @Test
    public void steppersKeepTheDayAndWrap() {
        setDate(false, "10", "Jan", "2023");
        click(activity, R.id.dmonthadd);
        assertEquals("10 Feb 2023", date(R.id.ddate, R.id.dmonth, R.id.dyear));
        setDate(false, "31", "Jan", "2023");
        click(activity, R.id.dmonthadd);
        // The day clamps to the target month's length instead of rolling into March; in leap 2024
        // the clamp gives 29.
        assertEquals("28 Feb 2023", date(R.id.ddate, R.id.dmonth, R.id.dyear));
        setDate(true, "30", "Mar", "2024");
        click(activity, R.id.tmonthsub);
        assertEquals("29 Feb 2024", date(R.id.tdate, R.id.tmonth, R.id.tyear));
        setDate(true, "31", "Dec", "2023");
        click(activity, R.id.tdateadd);
        // Stepping the day past a month's end carries into the next month and year, and stepping
        // back from the 1st does the reverse.
        assertEquals("1 Jan 2024", date(R.id.tdate, R.id.tmonth, R.id.tyear));
        setDate(false, "1", "Mar", "2024");
        click(activity, R.id.ddatesub);
        assertEquals("29 Feb 2024", date(R.id.ddate, R.id.dmonth, R.id.dyear));
    }

    @Test
    public void datePickerFillsTheBirthDate() {
        String today = date(R.id.tdate, R.id.tmonth, R.id.tyear);
        // Clicking the birth month field opens the picker for the birth date; zero-based month 6
        // shows as Jul.
        pick(R.id.dmonth, 2001, 6, 4);
        assertEquals("4 Jul 2001", date(R.id.ddate, R.id.dmonth, R.id.dyear));
        assertEquals(today, date(R.id.tdate, R.id.tmonth, R.id.tyear));
    }

    @Test
    public void birthYearNotBeforeTheReferenceYearLeavesTheForm() {
        // Equal birth and reference years count as not before, so Calculate keeps the form
        // showing.
        setDate(true, "10", "Mar", "2024");
        setDate(false, "1", "Jan", "2024");
        click(activity, R.id.calculate);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.results_layout).getVisibility());
    }
}
