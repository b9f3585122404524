/*
 * Binds each saved person to a list row. The four parallel lists are indexed by row position, and
 * each stored date is split on "-" as day, month and year. Each row shows the age in whole years,
 * the name with the raw birth date, and the number of days since birth. A marker appears only when
 * today's day and month match the birth date. The row's delete button removes the record through
 * DBHandler and, on success, drops that index from all four lists and redraws.
 */
package com.galvotia.agecalculator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class SQLiteListAdapter extends BaseAdapter {

	Context context;
	/**
	 * All four lists must stay the same length and aligned by index. getCount reads only the id
	 * list, and a deletion removes the same index from each one.
	 */
	ArrayList<String> id_ary , person_ary , dob_ary,age_ary;
	public int age;
	SQLiteDatabase.CursorFactory factory;

	public SQLiteListAdapter(Context ctx, ArrayList<String> user_id_ary,
			ArrayList<String> user_name_ary,
			ArrayList<String> user_dob_ary,
			ArrayList<String> user_age_ary) {
		context = ctx;
		id_ary = user_id_ary;
		person_ary = user_name_ary;
		dob_ary = user_dob_ary;
		age_ary = user_age_ary;

	}

	@Override
	public int getCount() {
		return id_ary.size();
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
	public View getView(final int position, View child, ViewGroup parent) {
		Holder holder;

		// A recycled row already carries its Holder in its tag, so the child views are looked up
		// only when a row is first inflated.
		if (child == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			child = layoutInflater.inflate(R.layout.listviewdatalayout, null);
			holder = new Holder();
			holder.textviewage = child.findViewById(R.id.textViewAge);
			holder.textviewname = child.findViewById(R.id.textViewNAME);
			holder.textviewdays = child.findViewById(R.id.textViewPHONE_NUMBER);
			holder.buttonview = child.findViewById(R.id.delete);
			holder.cakeview = child.findViewById(R.id.textViewCake);
			child.setTag(holder);

		} else {
			holder = (Holder) child.getTag();
		}

		String Refcal = dob_ary.get(position);
		String[] DOBday = Refcal.split("-");
		Calendar thatDay = Calendar.getInstance();
		thatDay.set(Calendar.DAY_OF_MONTH, Integer.parseInt(DOBday[0]));
		thatDay.set(Calendar.MONTH, Integer.parseInt(DOBday[1]) - 1);
		thatDay.set(Calendar.YEAR, Integer.parseInt(DOBday[2]));

		Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int cmonth = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);

		Calendar toDay = Calendar.getInstance();
		toDay.set(Calendar.DAY_OF_MONTH, day);
		toDay.set(Calendar.MONTH, cmonth);
		toDay.set(Calendar.YEAR, year);

		// Age starts as the difference in years and loses one if this year's birthday is still
		// ahead. For example, take a birth year 30 before the current one, a birth month equal to
		// the current month, and a birth day of 5 while today is the 4th. The month indices match
		// and 5 > 4, so 30 becomes 29.
		age = year - Integer.parseInt(DOBday[2]);
		if ((Integer.parseInt(DOBday[1]) - 1) > cmonth) {
			age--;
		} else if ((Integer.parseInt(DOBday[1]) - 1) == cmonth
				&& Integer.parseInt(DOBday[0]) > day) {
			age--;
		}

		// Milliseconds become minutes, then /60/24 becomes days. For example, 2,880 minutes gives
		// 2 days. Both calendars keep the current time of day, so only the date fields differ, and
		// each one's summer time offset is added so that the difference is whole days.
		long mills = toDay.getTimeInMillis() + toDay.get(Calendar.DST_OFFSET)
				- thatDay.getTimeInMillis() - thatDay.get(Calendar.DST_OFFSET);
		int minsleft = (int) (mills / 1000 / 60);
		int daysleft = ((minsleft / 60) / 24);

		// A birth year later than the current one gives a negative age, which is shown as 0.
		if (age < 0) {
			age = 0;
		}

		String txt = "<font size=\"3\" color=\"#000000\">"
				+ person_ary.get(position)
				+ "</font><br>(" + dob_ary.get(position) +")";
		holder.textviewage.setText(String.valueOf(age));
		holder.textviewname.setText(Html.fromHtml(txt));
		String daystxt = "<font color='red'>" + daysleft
				+ "</font>"+" days Since birth.";
		holder.textviewdays.setText(Html.fromHtml(daystxt));

		// The button carries the row's record id, which the click handler parses back to an int to
		// delete that record.
		holder.buttonview.setTag(id_ary.get(position));

		holder.buttonview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int dat = Integer.parseInt(holder.buttonview.getTag().toString());
				DBHandler dbHandler = new DBHandler(context, DBHandler.age, factory, 1);
				int ret = dbHandler.deleteData(dat);
				// Only a return of exactly 1 changes the lists. They are the same list objects the
				// caller passed in, so the caller's lists shrink too.
				if (ret == 1) {
					Toast.makeText(v.getContext(), "Deleted", Toast.LENGTH_SHORT).show();

					dob_ary.remove(position);
					age_ary.remove(position);
					person_ary.remove(position);
					id_ary.remove(position);
					notifyDataSetChanged();
				}
			}
		});

		String bdate = dob_ary.get(position);
		String bd[] = bdate.split("-");
		// The match is plain text equality. It succeeds only when the stored day and month have
		// the same form as the current ones built below, which have no leading zeros, such as
		// "5-3".
		String dat = bd[0] + "-" + bd[1];

		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH) + 1;
		String date = cal.get(Calendar.DATE) + "-" + month;

		if (dat.equals(date)) {
			holder.cakeview.setVisibility(View.VISIBLE);
		} else {
			holder.cakeview.setVisibility(View.GONE);
		}
		return child;
	}



	public class Holder {
		TextView textviewage;
		TextView textviewname;
		TextView textviewdays;
		Button buttonview;
		ImageView cakeview;

	}
}
