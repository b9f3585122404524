/*
 * Robolectric tests that launch the app against the local vendor server and check how its answers
 * drive the ads, the footer, the related-app tiles, the update banner and the offline behaviour.
 * The server reads its answers from the folder named by the vendor.data property, so each test
 * changes the app's input by rewriting or deleting files there before calling launch. The
 * before-method copies the default files back, so no test sees another's edits. The age_calci and
 * easy preference files hold what the app cached from earlier fetches, and several tests seed or
 * clear them to choose between the cached and the fetched path.
 */
package com.galvotia.agecalculator;

import static com.galvotia.agecalculator.StartTest.await;
import static com.galvotia.agecalculator.StartTest.launch;
import static com.galvotia.agecalculator.StartTest.shown;
import static com.galvotia.agecalculator.StartTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 10, 12, 13 and 14: the vendor's ads, footer and promotion, the update banner, offline. */
@RunWith(RobolectricTestRunner.class)
public class VendorTest {

    /**
     * The folder that VendorServer answers from, so a file written here becomes the body of the
     * next matching request.
     */
    static final Path DATA = Paths.get(System.getProperty("vendor.data"));
    static final Path DEFAULTS = Paths.get("stubs/vendor-data");
    static final String STORE = "https://play.google.com/store/apps/details?id=com.galvotia.agecalculator";

    Context context;

    @Before
    public void restoreTheServersData() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // These four are every file a test here rewrites or deletes, so restoring them gives each
        // test the default answers.
        for (String name : new String[]{"common_api.php", "footer_api.php", "store/apps/details", "img/tile.gif"}) {
            Files.copy(DEFAULTS.resolve(name), DATA.resolve(name), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void serve(String name, String body) throws IOException {
        Files.write(DATA.resolve(name), body.getBytes("UTF-8"));
    }

    /**
     * Rewrites only five key/value pairs of the default common_api.php text. Each replace needs
     * the default pair exactly as written, so passing the default value leaves that pair
     * unchanged; for example common("0", "1", ...) turns before_appbar to "0" and after_appbar to
     * "1".
     */
    static void common(String before, String after, String status, String what, String ratio) throws IOException {
        String text = new String(Files.readAllBytes(DEFAULTS.resolve("common_api.php")), "UTF-8");
        serve("common_api.php", text.replace("\"before_appbar\":\"1\"", "\"before_appbar\":\"" + before + "\"")
                .replace("\"after_appbar\":\"0\"", "\"after_appbar\":\"" + after + "\"")
                .replace("\"footer_status\":\"1\"", "\"footer_status\":\"" + status + "\"")
                .replace("\"footer_what\":\"3\"", "\"footer_what\":\"" + what + "\"")
                .replace("\"af-ratio\":\"70:30\"", "\"af-ratio\":\"" + ratio + "\""));
    }

    /**
     * Returns the next activity that Robolectric recorded as started after the click, or null if
     * the click started none.
     */
    static Intent opened(MainActivity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Expects each child of the row to be a tile group whose second child is its title TextView,
     * and returns the titles in row order.
     */
    static List<String> titles(View row) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            ViewGroup tile = (ViewGroup) ((ViewGroup) row).getChildAt(i);
            titles.add(((TextView) tile.getChildAt(1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void adsAndFooterFollowTheVendorsSettings() {
        MainActivity activity = launch();
        assertTrue(shown(activity, R.id.adView1));
        assertTrue(shown(activity, R.id.ad_below_border));
        assertFalse(shown(activity, R.id.adView2));
        assertFalse(shown(activity, R.id.adView3));
        assertTrue(shown(activity, R.id.footer));
        // The defaults have before_appbar 1 and footer_what 3, which the app stores as headerType
        // "before" and footerwhat "3".
        SharedPreferences settings = context.getSharedPreferences("age_calci", 0);
        assertEquals("before", settings.getString("headerType", ""));
        assertEquals("3", settings.getString("footerwhat", ""));

        ViewGroup footer = activity.findViewById(R.id.footer);
        // Three children: two links opened by their own clicks and a group whose first child is
        // the More Apps text link.
        assertEquals(3, footer.getChildCount());
        assertEquals("https://apps.vendor.example/apps/promo", opened(activity, footer.getChildAt(0)).getDataString());
        assertEquals("https://apps.vendor.example/apps/more", opened(activity, footer.getChildAt(1)).getDataString());
        TextView link = (TextView) ((ViewGroup) footer.getChildAt(2)).getChildAt(0);
        assertEquals("More Apps", link.getText().toString());
        assertEquals("https://www.vendor.example/apps/", opened(activity, link).getDataString());
    }

    @Test
    public void headerAdGoesAfterTheBarOrNowhere() throws IOException {
        common("0", "1", "1", "3", "70:30");
        MainActivity activity = launch();
        assertTrue(shown(activity, R.id.adView2));
        assertFalse(shown(activity, R.id.adView1));
        // With both header flags at 0 neither header ad may show.
        common("0", "0", "1", "3", "70:30");
        // Clearing the stored settings makes the second launch take the new answer instead of what
        // the first launch cached.
        context.getSharedPreferences("age_calci", 0).edit().clear().commit();
        activity = launch();
        assertFalse(shown(activity, R.id.adView1));
        assertFalse(shown(activity, R.id.adView2));
    }

    @Test
    public void bottomAdOrFooterFollowFooterWhatAndStatus() throws IOException {
        // Each case is {footer_status, footer_what, af-ratio}; adView3 must show exactly when
        // footer_status is "1", and no case shows the footer.
        String[][] cases = {{"1", "1", "100:0"}, {"1", "2", "70:30"}, {"0", "3", "70:30"}};
        for (String[] c : cases) {
            common("1", "0", c[0], c[1], c[2]);
            context.getSharedPreferences("age_calci", 0).edit().clear().commit();
            MainActivity activity = launch();
            assertEquals(c[0].equals("1"), shown(activity, R.id.adView3));
            assertFalse(shown(activity, R.id.footer));
            // With footer_status 0 the borders around the bottom ad must go too, not just the ad.
            if (c[0].equals("0")) {
                assertFalse(shown(activity, R.id.ad_below_border));
                assertFalse(shown(activity, R.id.ad_below_border3));
            }
        }
    }

    @Test
    public void settingsAreCachedForTheHourAndPromotionForTheDay() throws IOException {
        SharedPreferences settings = context.getSharedPreferences("age_calci", 0);
        SharedPreferences easy = context.getSharedPreferences("easy", 0);
        // Seeds a cache that disagrees with the server: the stored headerType is "after" while the
        // server says "before", so the view that shows tells which one was used.
        settings.edit().putString("time", "23:59").putString("headerType", "after").commit();
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Today's date with empty lists makes the promotion data count as fresh; keeping it
        // unchanged proves no refetch happened.
        easy.edit().putString("date", today).putString("res_data", "{\"top\":[],\"related\":[]}").commit();
        MainActivity activity = launch();
        assertTrue(shown(activity, R.id.adView2));
        assertEquals("{\"top\":[],\"related\":[]}", easy.getString("res_data", ""));

        // With time "00:00" and an old date the app refetches both: adView1 follows the server's
        // "before", time is overwritten and res_data gains the server's apps.
        settings.edit().putString("time", "00:00").commit();
        easy.edit().putString("date", "01-01-2000").commit();
        activity = launch();
        assertTrue(shown(activity, R.id.adView1));
        assertFalse(settings.getString("time", "").equals("00:00"));
        assertEquals(today, easy.getString("date", ""));
        assertTrue(easy.getString("res_data", "").contains("App 17"));
    }

    @Test
    public void relatedAppsTiles() {
        MainActivity activity = launch();
        View related = tab(activity, 3, RelatedFrag.class).getView();
        // The server's list fills the three rows in order: App 1 to 3, then App 11 to 13, then App
        // 14 to 16.
        assertEquals(List.of("App 1", "App 2", "App 3"), titles(related.findViewById(R.id.mainLayout)));
        assertEquals(List.of("App 11", "App 12", "App 13"), titles(related.findViewById(R.id.secondLayout)));
        assertEquals(List.of("App 14", "App 15", "App 16"), titles(related.findViewById(R.id.thirdLayout)));

        ViewGroup tile = (ViewGroup) ((ViewGroup) related.findViewById(R.id.secondLayout)).getChildAt(1);
        assertEquals("https://apps.vendor.example/apps/12", opened(activity, tile.getChildAt(1)).getDataString());
        ImageView image = (ImageView) tile.getChildAt(0);
        // The image's click listener is set only later, so the test polls for it before clicking.
        await(image::hasOnClickListeners);
        assertEquals("https://apps.vendor.example/apps/12", opened(activity, image).getDataString());
    }

    @Test
    public void relatedAppsUseTheImageSavedInThisAppsFiles() throws IOException {
        // With the server's tile.gif deleted, the tile can only get its image from the copy in the
        // app's files folder, and the image must still open App 1's link.
        Files.copy(DATA.resolve("img/tile.gif"), context.getFilesDir().toPath().resolve("tile.gif"));
        Files.delete(DATA.resolve("img/tile.gif"));
        MainActivity activity = launch();
        ViewGroup row = tab(activity, 3, RelatedFrag.class).getView().findViewById(R.id.mainLayout);
        ImageView image = (ImageView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
        assertEquals("https://apps.vendor.example/apps/1", opened(activity, image).getDataString());
    }

    @Test
    public void updateBannerFollowsTheStoreVersion() throws IOException {
        MainActivity activity = launch();
        // The default store page makes the banner show, and its Up_link opens the app's own store
        // page.
        assertTrue(shown(activity, R.id.ver_update));
        Intent store = opened(activity, activity.findViewById(R.id.Up_link));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());

        String page = new String(Files.readAllBytes(DEFAULTS.resolve("store/apps/details")), "UTF-8");
        // The page is changed from ">3.1<" to ">3.0<", and with this version the banner must stay
        // hidden; a missing page (404) must hide it as well.
        serve("store/apps/details", page.replace(">3.1<", ">3.0<"));
        assertFalse(shown(launch(), R.id.ver_update));
        Files.delete(DATA.resolve("store/apps/details"));
        assertFalse(shown(launch(), R.id.ver_update));
    }

    @Test
    public void offlineHidesAdsAndBannerAndGoesStraightOn() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the Wi-Fi and mobile networks are reported as disconnected, so the app sees no
        // connection.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity activity = launch();
        for (int id : new int[]{R.id.adView1, R.id.adView2, R.id.adView3, R.id.ad_below_border,
                R.id.ad_below_border2, R.id.ad_below_border3, R.id.ver_update}) {
            assertFalse(shown(activity, id));
        }
        CalculatorFrag calculator = (CalculatorFrag) tab(activity, 0, CalculatorFrag.class);
        // Offline the calculator must not build an interstitial at all.
        assertNull(calculator.mInterstitialAd);

        // Calculate, reset and calculate again must work without ads; reset brings back the input
        // layout.
        activity.findViewById(R.id.calculate).performClick();
        activity.findViewById(R.id.reset).performClick();
        assertTrue(shown(activity, R.id.input_layout));
        activity.findViewById(R.id.calculate).performClick();
        // Saving a new name must finish the activity and start it again with its own intent.
        calculator.newName = true;
        ((TextView) activity.findViewById(R.id.name)).setText("Ann");
        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());

        // A device without a mobile radio has no mobile network info at all.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        activity = launch();
        assertFalse(shown(activity, R.id.adView1));
        tab(activity, 2, NotificationFrag.class);
        tab(activity, 3, RelatedFrag.class);
        // One contact and a date string must give a list of exactly one row.
        Intent pick = new Intent(context, ContactListActivity.class).putExtra("date", "5-3-1990")
                .putStringArrayListExtra("contact", new ArrayList<>(List.of("Ann")));
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, pick).setup().get();
        assertEquals(1, ((ListView) contacts.findViewById(R.id.contactlist)).getCount());
    }

    @Test
    public void failedFetchesLeaveTheAppUsable() throws IOException {
        // Both API files gone makes the server answer 404 for them.
        Files.delete(DATA.resolve("common_api.php"));
        Files.delete(DATA.resolve("footer_api.php"));
        MainActivity activity = launch();
        // Nothing is stored and no related tiles are built, yet the calculator still shows
        // results.
        assertEquals("", context.getSharedPreferences("age_calci", 0).getString("headerType", ""));
        assertEquals(0, ((ViewGroup) tab(activity, 3, RelatedFrag.class).getView()
                .findViewById(R.id.mainLayout)).getChildCount());
        // The tab helper left the pager on tab 3, so it is moved back to the calculator tab before
        // clicking calculate.
        MainActivity.mViewPager.setCurrentItem(0, false);
        activity.findViewById(R.id.calculate).performClick();
        assertTrue(shown(activity, R.id.results_layout));
    }
}
