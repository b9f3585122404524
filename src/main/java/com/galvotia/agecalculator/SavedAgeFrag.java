/*
 * Shows every saved birthday record in a list, ordered by date of birth from earliest to latest.
 * On view creation it writes two flags to the "easy" preferences and checks whether wifi or mobile
 * data is connected to set the layout padding. It then reads the birthday table, turns each row
 * into a JSON object, sorts those objects and copies them into four parallel lists that back
 * SQLiteListAdapter. Whenever the fragment becomes visible while resumed, it detaches and
 * re-attaches itself, which rebuilds the view and reloads the data.
 */
package com.galvotia.agecalculator;

import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedAgeFrag extends Fragment {


	ListView list;

	DBHandler dbHandler;

	SQLiteDatabase db;
	Cursor c;

	SQLiteListAdapter ListAdapter;

	/**
	 * These lists are fields, so they outlive each view. They are cleared before each reload and
	 * handed by reference to the adapter, whose deletions change them too.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> person = new ArrayList<String>();
	ArrayList<String> dob = new ArrayList<String>();
	ArrayList<String> xage = new ArrayList<String>();

	SharedPreferences settingss;
	InterstitialAd mInterstitialAd;
	Bundle bundle;
	ActionBar actionBar;

	boolean doubleBackToExitPressedOnce = false;

	String code = "1";
	public String stuff, stuff1;
	public String flag = "y";
	public boolean iconnectivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.ages_saved, container, false);
		list = view.findViewById(R.id.display);


		LinearLayout mainLayout = view.findViewById(R.id.main);

		dbHandler = new DBHandler(getActivity(), DBHandler.age, null, 1);

		settingss = getActivity().getSharedPreferences("easy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingss.edit();
		editor.putBoolean("adcall", true);
		editor.putString("gowhere",  "main");
		editor.apply();
		editor.commit();

		// CheckInternet also stores its answer in iconnectivity, which is read straight after this
		// call. The padding is removed only when neither network is connected.
		CheckInternet(getActivity());
		if (!iconnectivity) {
			mainLayout.setPadding(0, 0, 0, 0);
		}

		ShowSQLiteDBdata();

		return view;
	}

	private void ShowSQLiteDBdata() {

		db = dbHandler.getWritableDatabase();
		c = db.rawQuery("SELECT * FROM birthday", null);
		int i = 0;
		JSONArray jsonArry = new JSONArray();
		// An empty table skips the loop and leaves the lists empty, so no adapter is set below.
		if (c.moveToFirst()) {
			do {
					JSONObject jsonObj = new JSONObject();

					try {
						jsonObj.put("id", c.getString(c.getColumnIndex(DBHandler.id)));
						jsonObj.put("name", c.getString(c.getColumnIndex(DBHandler.person)));
						jsonObj.put("dob", c.getString(c.getColumnIndex(DBHandler.dob)));
						jsonObj.put("age", c.getString(c.getColumnIndex(DBHandler.age)));
						// The index advances only after a row has been stored, so a JSONException
						// leaves no gap in the array.
						jsonArry.put(i, jsonObj);
						i++;
					} catch (JSONException e) {
						e.printStackTrace();
					}

			} while (c.moveToNext());
		}
		JSONArray sortedJsonArray = new JSONArray();
		try {

			List<JSONObject> jsonValues = new ArrayList<JSONObject>();
			for (int x = 0; x < jsonArry.length(); x++) {
				jsonValues.add(jsonArry.getJSONObject(x));
			}
			// Sort the entries by date of birth
			Collections.sort(jsonValues, new Comparator<JSONObject>() {
				private static final String KEY_NAME = "dob";
				DateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyy");

				@Override
				public int compare(JSONObject a, JSONObject b) {
					String valA = new String();
					String valB = new String();
					Date date1 = null ;
					Date date2 =null;
					try {
						valA = (String) a.get(KEY_NAME);
						valB = (String) b.get(KEY_NAME);
						date1 = dateFormatter.parse(valA);
						date2 = dateFormatter.parse(valB);


					} catch (Exception e) {
						e.printStackTrace();
					}
					return date1.compareTo(date2);
				}
			});


			for (int y = 0; y < jsonArry.length(); y++) {
				sortedJsonArray.put(jsonValues.get(y));
			}


			// Clearing matters because each rebuild of the view calls this again on the same
			// lists. Without it, every record would appear twice after a reload.
			id.clear();
			person.clear();
			dob.clear();
			xage.clear();

			for (int k = 0; k < jsonArry.length(); k++) {
				JSONObject object1 = sortedJsonArray.getJSONObject(k);
				id.add(object1.getString("id"));
				person.add(object1.getString("name"));
				dob.add(object1.getString("dob"));
				xage.add(object1.getString("age"));
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		ListAdapter = new SQLiteListAdapter(getActivity(), id, person, dob, xage);
		if(id.size()>0) {
			list.setAdapter(ListAdapter);
		}


		// The cursor and helper are closed once the lists are filled. Row deletions open their own
		// DBHandler inside the adapter.
		c.close();
		dbHandler.close();
	}

	@Override
	public void setUserVisibleHint(boolean visible)
	{
		super.setUserVisibleHint(visible);
		// isResumed keeps this from running before the fragment is running. The detach and attach
		// pair tears down and recreates the view, so onCreateView runs again and re-reads the
		// database.
		if (visible && isResumed())
		{
			getFragmentManager().beginTransaction()
					.detach(this)
					.attach(this)
					.commit();
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}



	public boolean CheckInternet(Context mContext) {

		ConnectivityManager connec = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

// Check if wifi or mobile network is available or not. If any of them is
// available or connected then it will return true, otherwise false;

		if (wifi != null && wifi.isConnected()) {
			return iconnectivity = true;

		} else if (mobile != null && mobile.isConnected()) {
			return iconnectivity = true;
		}
		return iconnectivity = false;
	}

}
