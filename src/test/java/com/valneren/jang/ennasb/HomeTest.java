/*
 * Checks the main screen's category rows and drawer against read counts stored in the default
 * SharedPreferences, the error screen when offline, and the rating prompt, whose state lives in
 * the "apprater" preferences. Tests write preferences before Device.startMain so the screen reads
 * them when it is created; key "5" counts for the Psalms row and key "3" for Genesis. rows() and
 * drawerItems() flatten the views into strings. settle() advances the drawer's animation, and
 * rateDialogs() counts the shown dialogs that are not the loading spinner.
 */
package com.valneren.jang.ennasb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestCase {

    /**
     * One day in milliseconds, used to move the stored first-launch time back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static SharedPreferences readCounts() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /** Each home row as "title content date,". */
    private static String rows(Activity activity) {
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.main_news_container);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (int id : new int[] {R.id.list_item_main_screen_title, R.id.list_item_main_screen_content, R.id.list_item_main_date}) {
                // A space follows the title and the content, and a comma follows the date, which
                // ends each row.
                b.append(((TextView) rows.getChildAt(i).findViewById(id)).getText()).append(id == R.id.list_item_main_date ? ',' : ' ');
            }
        }
        return b.toString();
    }

    private static String drawerItems(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items print as the drawer text, for example "Psalms (50%)".
            b.append(list.getAdapter().getItem(i)).append(',');
        }
        return b.toString();
    }

    private static void settle(DrawerLayout drawer, boolean open) {
        Device.waitFor(() -> {
            // Each poll advances the main looper by 20 ms and lets computeScroll step the drawer's
            // scroller, until the open state equals the one wanted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START) == open;
        });
    }

    private static List<Dialog> rateDialogs() {
        // The loading spinner is a ProgressDialog, so filtering it out leaves only rate prompts.
        // Shown dialogs accumulate across starts within one test.
        return ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).collect(Collectors.toList());
    }

    @Test
    public void homeRowsShowStoredReadProgress() {
        // Psalms has 3 of 6 read, which is 50%. Genesis has 1 of 45, which is 2.22%, shown with
        // one decimal as 2.2%. Gospels has no key, so it shows 0.
        readCounts().edit().putInt("5", 3).putInt("3", 1).commit();
        MainActivity activity = Device.startMain();
        assertEquals("Gospels 0% 0/4,Psalms 50% 3/6,Genesis 2.2% 1/45,", rows(activity));
        assertFalse(activity.progress.isShowing());
    }

    @Test
    public void drawerFiltersLoadsACategoryAndGoesHome() {
        readCounts().edit().putInt("5", 3).putInt("3", 1).commit();
        MainActivity activity = Device.startMain();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ListView list = (ListView) activity.findViewById(R.id.sliding_menu_categories_lv);
        EditText search = (EditText) activity.findViewById(R.id.search_text);
        View drawerIcon = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_custom_open_sliding);
        drawerIcon.performClick();
        settle(drawer, true);
        String all = "Gospels (0%),Psalms (50%),Genesis (2.2%),";
        assertEquals(all, drawerItems(list));
        // Filtering runs asynchronously, so each check polls. "g" keeps Gospels and Genesis, and
        // "p" keeps only Psalms although Gospels contains a p. The match is therefore on the start
        // of the name, ignoring case.
        search.setText("ge");
        Device.waitFor(() -> drawerItems(list).equals("Genesis (2.2%),"));
        search.setText("g");
        Device.waitFor(() -> drawerItems(list).equals("Gospels (0%),Genesis (2.2%),"));
        search.setText("");
        Device.waitFor(() -> drawerItems(list).equals(all));
        search.setText("p");
        Device.waitFor(() -> drawerItems(list).equals("Psalms (50%),"));

        // Item 0 of the filtered list is Psalms. Tapping it closes the drawer, loads Psalms' posts
        // and restores the full list, where Psalms (index 1) gets the selected colour.
        list.getAdapter().getView(0, null, list).performClick();
        settle(drawer, false);
        Device.waitFor(() -> rows(activity).contains("Psalm 119"));
        assertEquals(all, drawerItems(list));
        assertEquals(activity.getResources().getColor(R.color.slider_menu_selected),
                ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());

        // Going home rebuilds the rows from the stored counts, so Genesis shows 9 of 45, which is
        // 20%.
        readCounts().edit().putInt("3", 9).commit();
        drawerIcon.performClick();
        settle(drawer, true);
        activity.findViewById(R.id.homeImage).performClick();
        settle(drawer, false);
        assertEquals("Gospels 0% 0/4,Psalms 50% 3/6,Genesis 20% 9/45,", rows(activity));
    }

    @Test
    public void offlineStartOpensTheErrorScreen() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The activity is built directly because Device.startMain is not used offline.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertErrorScreenOpened(activity);
        assertFalse(activity.progress.isShowing());
    }

    @Test
    public void offlineDrawerTapAndHomeOpenTheErrorScreen() {
        MainActivity activity = Device.startMain();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView list = (ListView) activity.findViewById(R.id.sliding_menu_categories_lv);
        // Index 2 is Genesis.
        list.getAdapter().getView(2, null, list).performClick();
        assertErrorScreenOpened(activity);
        activity.findViewById(R.id.homeImage).performClick();
        assertErrorScreenOpened(activity);
    }

    @Test
    public void ratePromptShowsOnceDueAndNotBefore() {
        // A first-launch time just after the epoch is long past. Each start adds one launch: 5
        // becomes 6 with no prompt, and 6 becomes 7 with the prompt.
        rater().edit().putLong("launch_count", 5).putLong("date_firstlaunch", 1).commit();
        Device.startMain();
        assertEquals(0, rateDialogs().size());
        Device.startMain();
        assertEquals(1, rateDialogs().size());
        assertEquals(7, rater().getLong("launch_count", 0));
    }

    @Test
    public void ratePromptWaitsThreeDaysRemindsLaterAndStopsWhenDeclined() {
        Device.startMain();
        // The first start stores the current time as the first launch.
        long firstLaunch = rater().getLong("date_firstlaunch", 0);
        rater().edit().putLong("launch_count", 9).commit();
        // The count becomes 10, but less than three days have passed, so no prompt appears.
        Device.startMain();
        assertEquals(0, rateDialogs().size());
        // With the first launch three days back, the 11th launch shows the prompt. Its neutral
        // button (remind later) lets the 12th launch show it again.
        rater().edit().putLong("date_firstlaunch", firstLaunch - 3 * DAY).commit();
        Device.startMain();
        ((AlertDialog) rateDialogs().get(0)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.startMain();
        ((AlertDialog) rateDialogs().get(1)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button sets dontshowagain; the test polls until the flag is stored.
        Device.waitFor(() -> rater().getBoolean("dontshowagain", false));
        Device.startMain();
        // After the prompt is declined, the last start shows no prompt and leaves the count at 12.
        assertEquals(2, rateDialogs().size());
        assertEquals(12, rater().getLong("launch_count", 0));
    }
}
