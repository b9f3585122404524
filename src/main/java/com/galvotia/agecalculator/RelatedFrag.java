/*
 * Shows promoted links read from a JSON string cached in the "easy" preferences under "res_data".
 * The "top" array fills the first row and the "related" array fills the second and third. Each
 * entry becomes a vertical tile with a 150 by 150 image and a small title, and both open the
 * entry's url in a browser. Images load from the app's files directory when a file named after the
 * image path's last segment exists. Otherwise Picasso downloads them, and on success a background
 * thread saves the bitmap under that name so later builds load it from disk. A JSON error ends the
 * build and leaves the remaining tiles out.
 */
package com.galvotia.agecalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedFrag extends Fragment {
    TextView txt_title;
    /**
     * Static, so the value CheckInternet sets is shared by every RelatedFrag instance.
     */
    public static Boolean iconnectivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rate_us, container, false);

        JSONObject object = null;
        String s = "";

        final SharedPreferences pref = getActivity().getSharedPreferences("easy", Context.MODE_PRIVATE);

        // A missing key gives an empty string, which JSONObject rejects with a JSONException, so
        // the layout is then shown with no tiles.
        s = pref.getString("res_data", "");
        try {

            object = new JSONObject(s.trim());

            JSONArray ja = object.getJSONArray("top");

            LinearLayout head_layout, sub_layout;
            LinearLayout.LayoutParams sub_layoutParams;
            head_layout = view.findViewById(R.id.mainLayout);
            head_layout.setOrientation(LinearLayout.HORIZONTAL);
            head_layout.setGravity(Gravity.CENTER_HORIZONTAL);
            head_layout.setPadding(15, 5, 15, 5);

            JSONObject object2;
            String url, image, title;

            // This wrap_content params object is shared by every tile of both arrays.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            for (int j = 0; j < ja.length(); j++) {

                // Each entry needs string values for name, url and imgpath. A missing key throws
                // and ends the whole build, including the related rows.
                object2 = ja.getJSONObject(j);

                title = object2.getString("name");
                url = object2.getString("url");
                image = object2.getString("imgpath");

                sub_layout = new LinearLayout(getActivity());
                sub_layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                sub_layout.setPadding(5, 5, 30, 5);
                sub_layout.setOrientation(LinearLayout.VERTICAL);
                sub_layout.setLayoutParams(layoutParams);

                ImageView imgview_more_one = null;

                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(150, 150);
                // An empty imgpath gives a tile with no image, while the title, if present, still
                // links.
                if (image.length() > 0) {
                    imgview_more_one = new ImageView(getActivity());
                    imgview_more_one.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgview_more_one.setAdjustViewBounds(true);
                    imgview_more_one.setLayoutParams(parms);

                    // The local copy is looked up by the last path segment of imgpath in this
                    // app's files directory. It is loaded from disk when present and downloaded
                    // otherwise.
                    String imgname = get_filename_from_url(image);
                    String local_imgpath = getActivity().getFilesDir().getPath() + "/" + imgname;

                    File imgFile = new File(local_imgpath);

                    if (imgFile.exists()) {
                        set_local_image(local_imgpath, imgview_more_one, url);

                    } else {
                        display_image(image, imgview_more_one, url);

                    }
                    sub_layout.addView(imgview_more_one);

                }

                // txt_title is a field that is replaced for each tile, so after the loop it holds
                // the last top title built.
                if (title.length() > 0) {
                    txt_title = new TextView(getActivity());
                    txt_title.setPadding(2, 5, 2, 5);
                    txt_title.setLayoutParams(sub_layoutParams);
                    txt_title.setTextSize(8f);
                    // setHeight and setWidth fix the title box at 70 by 200 pixels.
                    txt_title.setHeight(70);
                    txt_title.setWidth(200);
                    txt_title.setText(title);

                    txt_title.setGravity(Gravity.CENTER);

                    txt_title.setTextColor(getResources().getColor(R.color.black));
                    txt_title.setClickable(true);

                    setmore_link(txt_title, url);

                    sub_layout.addView(txt_title);

                }

                // Only entries 0 to 2 of "top" are attached. Later entries are built, and may
                // start image loads, but are never shown.
                if (j < 3) {
                    head_layout.addView(sub_layout);
                }

            }


            // This array is read only after every top entry succeeded, so a missing "related" key
            // throws here and leaves rows two and three empty.
            final JSONArray ja1 = object.getJSONArray("related");

            JSONObject object3;

            LinearLayout head_layout2, head_layout3;


            head_layout2 = view.findViewById(R.id.secondLayout);
            head_layout3 = view.findViewById(R.id.thirdLayout);

            head_layout2.setOrientation(LinearLayout.HORIZONTAL);
            head_layout2.setOrientation(LinearLayout.HORIZONTAL);
            head_layout2.setGravity(Gravity.CENTER_HORIZONTAL);

            head_layout2.setPadding(15, 10, 15, 5);
            head_layout3.setPadding(15, 10, 15, 5);
            head_layout3.setGravity(Gravity.CENTER_HORIZONTAL);
            // Builds tiles the same way as the top loop, but gives each tile its own TextView
            // instead of reusing the txt_title field.
            for (int j = 0; j < ja1.length(); j++) {

                object3 = ja1.getJSONObject(j);

                title = object3.getString("name");
                url = object3.getString("url");
                image = object3.getString("imgpath");

                sub_layout = new LinearLayout(getActivity());
                sub_layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                sub_layout.setPadding(5, 5, 30, 5);
                sub_layout.setOrientation(LinearLayout.VERTICAL);
                sub_layout.setLayoutParams(layoutParams);

                ImageView imgview_more_one = null;

                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(150, 150);
                if (image.length() > 0) {
                    imgview_more_one = new ImageView(getActivity());
                    imgview_more_one.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgview_more_one.setAdjustViewBounds(true);
                    imgview_more_one.setLayoutParams(parms);

                    String imgname = get_filename_from_url(image);
                    String local_imgpath = getActivity().getFilesDir().getPath() + "/" + imgname;

                    File imgFile = new File(local_imgpath);

                    if (imgFile.exists()) {
                        set_local_image(local_imgpath, imgview_more_one, url);

                    } else {
                        display_image(image, imgview_more_one, url);
                    }

                    sub_layout.addView(imgview_more_one);


                }

                if (title.length() > 0) {
                    TextView txt_title2 = new TextView(getActivity());
                    txt_title2.setPadding(2, 5, 2, 5);
                    txt_title2.setLayoutParams(sub_layoutParams);
                    txt_title2.setTextSize(8f);
                    txt_title2.setText(title);
                    txt_title2.setHeight(70);
                    txt_title2.setGravity(Gravity.CENTER);
                    txt_title2.setWidth(200);
                    txt_title2.setTextColor(getResources().getColor(R.color.black));
                    txt_title2.setClickable(true);
                    setmore_link(txt_title2, url);

                    sub_layout.addView(txt_title2);

                }

                // Entries 0-2 go to the second row and 3-5 to the third. Other indexes are built
                // but not attached.
                if (j < 3) {
                    head_layout2.addView(sub_layout);
                } else if (j < 6) {
                    head_layout3.addView(sub_layout);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    public String get_filename_from_url(String img_urll) {

        // Returns what follows the last slash, so "img/apps/clock.png" gives "clock.png", and a
        // path with no slash comes back whole. Two image paths ending in the same name share one
        // local file.
        String[] filestring = img_urll.split("/");

        int flen = filestring.length - 1;

        String fname = filestring[flen];

        return  fname;
    }


    /**
     * Loads a saved file and makes the image open path in a browser straight away, so the local
     * case is clickable before the bitmap arrives.
     */
    public void set_local_image(String imgurll, ImageView bmImage, final String path) {
        File f1 = new File(imgurll);
        try {

            // The icon drawable shows while loading and if the file cannot be decoded.
            // skipMemoryCache stops Picasso from reading or storing this bitmap in its memory
            // cache.
            Picasso.with(getActivity()).load(f1).placeholder(R.drawable.icon)
                    .error(R.drawable.icon)
                    .skipMemoryCache()
                    .into(bmImage);

            bmImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                    startActivity(browserIntent);
                }
            });

        } catch (OutOfMemoryError e) {
        }


    }

    /**
     * Downloads img_urll with Picasso, and only on success makes the image clickable, through
     * setupShareIntent on a new thread. A trimmed path of one character or less loads nothing. A
     * failed download leaves the icon drawable with no click listener, while the title still
     * links.
     */
    public void display_image(final String img_urll, final ImageView imageView, final String url) {
        if (img_urll.trim().length() > 1) {


            try {
                Picasso.with(getActivity()).load(img_urll)
                        .placeholder(R.drawable.icon)
                        .error(R.drawable.icon)
                        .skipMemoryCache()
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                final Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {


                                            // Runs on the new thread, so the PNG write inside
                                            // getLocalBitmapUri happens off the UI thread.
                                            setupShareIntent(imageView, img_urll, url);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                            }

                            @Override
                            public void onError() {

                            }
                        });
            } catch (OutOfMemoryError e) {

            }

        }
    }


    public void setupShareIntent(ImageView imgview, String urll, final String path) {
        // The displayed bitmap is written to the files directory before the link is attached,
        // which lets the next build take the local path in onCreateView.
        Uri bmpUri = getLocalBitmapUri(imgview, urll);

        imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                startActivity(browserIntent);
            }
        });
    }

    public Uri getLocalBitmapUri(ImageView imageView, String urll) {
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // Only a BitmapDrawable can be saved. Any other drawable returns null and writes nothing.
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the app's files directory
        Uri bmpUri = null;
        try {
            String filename = get_filename_from_url(urll);

            File path = getActivity().getFilesDir();
            String paths = path.getPath() + "/";
            File file = new File(paths, filename);

            // openFileOutput writes into the same files directory under the same name as file, so
            // the Uri points at the written PNG and imgFile.exists() finds it next time.
            FileOutputStream out = getActivity().openFileOutput(filename, Context.MODE_WORLD_READABLE);
            // PNG is lossless, so Android ignores the quality value 90 here.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    private void setmore_link(TextView morebtn, final String urll) {

        // A click parses urll as a Uri and starts an ACTION_VIEW activity for it.
        morebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urll));
                startActivity(browserIntent);
            }
        });
    }


    /**
     * Sets the static flag to true when wifi or mobile is connected and false otherwise, then
     * returns it. Absent mobile info counts as not connected.
     */
    public boolean CheckInternet(final Context mContext) {

        ConnectivityManager connec =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi.isConnected()) {
            iconnectivity = true;
        } else if (mobile != null && mobile.isConnected()) {
            iconnectivity = true;
        } else {
            iconnectivity = false;
        }
        return iconnectivity;
    }
}
