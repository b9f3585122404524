/*
 * Lets the user turn three switches on or off and keeps their state in the "age_calci_app"
 * preferences under keys s1, s2 and s3, as "s" for on and "n" for off. The stored values are read
 * once in onCreate to set each switch before its listener is attached, so restoring them writes
 * nothing back. Each later change writes the new value at once. Pressing back twice within two
 * seconds opens MainActivity and closes this screen.
 */
package com.galvotia.agecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class preferenceActivity extends Activity {

	static SimpleDateFormat mdformat = new SimpleDateFormat("d-M");
	Switch s1, s2, s3;
	SQLiteDatabase db;
	DBHandler dbHandler;
	Cursor c;
	Context context;
	String stuff;
	boolean doubleBackToExitPressedOnce = false;
	ArrayList<String> bday_ary = new ArrayList<String>();
	ArrayList<String> bday_name_ary = new ArrayList<String>();
	String passVal = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference);

		// setStatusBarColor exists only from API 21, hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
		}

		s1 = findViewById(R.id.beforedays);
		s2 = findViewById(R.id.notify_100);
		s3 = findViewById(R.id.notify_1000);

		final SharedPreferences setting = getSharedPreferences("age_calci_app", Context.MODE_PRIVATE);
		String u1 = setting.getString("s1", "");
		String u2 = setting.getString("s2", "");
		String u3 = setting.getString("s3", "");

		// A missing key reads as "", so any value other than "s", including one never set, leaves
		// the switch off.
		if (u1.equals("s")) {
			s1.setChecked(true);
		} else {
			s1.setChecked(false);
		}

		if (u2.equals("s")) {
			s2.setChecked(true);
		} else {
			s2.setChecked(false);
		}

		if (u3.equals("s")) {
			s3.setChecked(true);
		} else {
			s3.setChecked(false);
		}

		// Setting the switch to the state it already has does not fire this listener again, since
		// CompoundButton notifies only on a change. apply writes the preference in the background.
		s1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = setting.edit();

				if (s1.isChecked()) {
					s1.setChecked(true);
					editor.putString("s1", "s");
					editor.apply();

				} else {
					s1.setChecked(false);
					editor.putString("s1", "n");
					editor.apply();
				}
			}
		});

		s2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = setting.edit();

				if (s2.isChecked()) {
					s2.setChecked(true);
					editor.putString("s2", "s");
					editor.apply();

				} else {
					s2.setChecked(false);
					editor.putString("s2", "n");
					editor.apply();
				}
			}
		});

		s3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = setting.edit();

				if (s3.isChecked()) {
					s3.setChecked(true);
					editor.putString("s3", "s");
					editor.apply();

				} else {
					s3.setChecked(false);
					editor.putString("s3", "n");
					editor.apply();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if(doubleBackToExitPressedOnce){
			Intent browserIntent = new Intent(this, MainActivity.class);
			startActivity(browserIntent);
			finish();
		}else {
			// The first press only arms the flag. The posted Runnable clears it after 2000 ms on
			// this thread's looper, so a second press counts only within that window.
			this.doubleBackToExitPressedOnce = true;
			new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			doubleBackToExitPressedOnce = false;
			}
			}, 2000);
			}
	}
}
