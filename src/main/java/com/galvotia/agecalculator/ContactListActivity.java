/*
 * Shows the contact names passed in by the launching screen and saves the tapped name, with the
 * passed birth date and age, as a new birthday row. After saving, it sets flags in the "easy"
 * preferences and returns to MainActivity. When a connection was found at creation and the ad has
 * loaded, it shows an interstitial ad first. Connectivity is checked once in onCreate and held in
 * iconnectivity, which also decides whether the ad object exists at all.
 */
package com.galvotia.agecalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class ContactListActivity extends AppCompatActivity {

    public String bdate,stuff;
    public ArrayList<String> contacts;
    public int age;
    public String flag="n";
    public boolean iconnectivity = false;
    ArrayAdapter<String> LAdapter;
    DBHandler dbHandler;

    InterstitialAd mInterstitialAd;

    Context mContext=this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);

        // setStatusBarColor exists only from API 21, hence the version check; the bar-background
        // flag is needed for the colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle b = getIntent().getExtras();
        // getExtras returns null when the starting Intent carries no extras, and this line then
        // throws NullPointerException; the list itself may still be null, which is handled below.
        contacts = b.getStringArrayList("contact");

        bdate = b.getString("date");
        age = b.getInt("age");
        // Called for its side effect on iconnectivity; the return value is ignored.
        CheckInternet(mContext);

        // The ad is created and loaded only when online. Otherwise mInterstitialAd stays null, and
        // the click handler touches it only under the same flag.
        if (iconnectivity == true) {
            mInterstitialAd = new InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest interstitialReqest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialReqest);
        }

        dbHandler = new DBHandler(this, DBHandler.age, null, 1);

        if (contacts != null)
        {


            final ListView cList = findViewById(R.id.contactlist);

            LAdapter = new ArrayAdapter<String>(this, R.layout.contactlist, contacts);
            cList.setAdapter(LAdapter);




            cList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String pname = cList.getItemAtPosition(position).toString();
                    // Every tap inserts a new row, so tapping the same name twice stores it twice;
                    // bdate and age are stored exactly as received.
                    dbHandler.insertData(pname,bdate,age);
                    SharedPreferences settingss = getSharedPreferences("easy", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settingss.edit();
                    // Sets "gowhere" to "saved" (the key Alarm sets to "notify" or "main") and
                    // raises "adcall".
                    editor.putBoolean("adcall",true);
                    editor.putString("gowhere","saved");
                    editor.apply();
                    editor.commit();
                    Toast.makeText(getApplicationContext(),"Saved", Toast.LENGTH_LONG).show();
                    if (iconnectivity == true) {

                        // If the ad is ready it is shown, and MainActivity starts when it closes;
                        // if not, MainActivity starts at once. The listener attached below handles
                        // both closing and load failure.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {

                            Intent browserIntent1 = new Intent(ContactListActivity.this, MainActivity.class);
                            startActivity(browserIntent1);

                        }

                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();

                            }

                            @Override
                            public void onAdClosed() {

                                Intent browserIntent1 = new Intent(ContactListActivity.this, MainActivity.class);
                                startActivity(browserIntent1);
                            }

                            @Override
                            public void onAdFailedToLoad(int error) {

                                Intent browserIntent1 = new Intent(ContactListActivity.this, MainActivity.class);
                                startActivity(browserIntent1);

                            }

                        });

                    } else {

                        Intent browserIntent1 = new Intent(ContactListActivity.this, MainActivity.class);
                        startActivity(browserIntent1);
                    }
                }
            });
        } else {
            // With no list, no contacts are shown and the click path never runs.
            Toast.makeText(getApplicationContext(),"Contact is empty", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Sets iconnectivity as well as returning the result. Only Wi-Fi and mobile data count; any
     * other network type reads as offline.
     */
    public boolean CheckInternet(Context mContext) {
        boolean isavailable = false;

        ConnectivityManager connec = (ConnectivityManager) mContext
                .getSystemService(mContext.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connec
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifi.isConnected()) {
            isavailable = true;
            iconnectivity = true;

        } else if (mobile != null && mobile.isConnected()) {
            isavailable = true;
            iconnectivity = true;

        } else {
            // not connected to the internet
            iconnectivity = false;

        }
        return isavailable;
    }



}
