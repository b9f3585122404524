/*
 * Shows the Rate Us tab. It inflates the tab's layout and makes its button open the store details
 * page for the running app's own package, through an ACTION_VIEW intent.
 */
package com.galvotia.agecalculator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The "Rate Us" tab: its button opens this app's store listing.
 */
public class RateUsFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.rate_us, container, false);

        view.findViewById(R.id.rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package id is read at click time, so the link always matches the installed
                // package.
                String packageName = getActivity().getApplicationContext().getPackageName();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(browserIntent);
            }
        });
        return view;
    }
}
