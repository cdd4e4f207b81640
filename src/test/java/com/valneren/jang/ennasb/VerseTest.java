/*
 * Checks VerseActivity, reached from the main screen's verse icon, against the verses served at
 * getverse.php under the URL in the wordpress.server.url system property. It covers rows, votes,
 * adding a verse, navigation and interstitials. open() goes through MainActivity to capture the
 * intent, and show() builds the activity and waits for rows. shown() and site() render the screen
 * and the server in the same "user|verse|up|down|" form, so one equals compares them.
 * siteMatches() polls until votes have reached the server. Helper.verseMode records which step an
 * ad's close leads into.
 */
package com.valneren.jang.ennasb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneren.jang.ennasb.util.AdsUtil;
import com.valneren.jang.ennasb.util.Helper;

import java.net.URL;
import java.util.Date;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

/** The verse screen against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VerseTest extends AppTestCase {

    @Test
    public void verseIconOpensTheSiteVerses() {
        AdsUtil.resetAdsTime();
        assertEquals(site(), shown(open()));
    }

    @Test
    public void offlineOpenShowsTheErrorScreenAndDropsTheSpinner() {
        Device.startMain();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Built without an intent because the network is already off.
        VerseActivity verse = Robolectric.buildActivity(VerseActivity.class).setup().get();
        assertErrorScreenOpened(verse);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void voteUpThenDownMovesCountsIconsAndSiteVotes() {
        AdsUtil.resetAdsTime();
        VerseActivity verse = open();
        View row = rows(verse).getChildAt(0);
        // The starting counts come from the first row, so the checks hold whatever the server
        // holds.
        int up = count(row, R.id.thumbupNumber), down = count(row, R.id.thumbdownNumber);
        // Voting up adds one to up and turns its icon blue.
        tap(row, R.id.thumbup, up + 1, down, R.drawable.thumbup_blue, R.drawable.thumbdown);
        // Switching to down withdraws the up vote, adds one to down and turns the down icon black.
        tap(row, R.id.thumbdown, up, down + 1, R.drawable.thumbup, R.drawable.thumbdown_black);
        siteMatches(verse);
    }

    @Test
    public void voteIsKeptThenSwitchedThenWithdrawn() {
        AdsUtil.resetAdsTime();
        VerseActivity verse = open();
        View row = rows(verse).getChildAt(0);
        int up = count(row, R.id.thumbupNumber), down = count(row, R.id.thumbdownNumber);
        tap(row, R.id.thumbdown, up, down + 1, R.drawable.thumbup, R.drawable.thumbdown_black);
        siteMatches(verse);
        // A fresh screen keeps the stored down vote on the row.
        verse = show(null);
        row = rows(verse).getChildAt(0);
        assertRow(row, up, down + 1, R.drawable.thumbup, R.drawable.thumbdown_black);
        tap(row, R.id.thumbup, up + 1, down, R.drawable.thumbup_blue, R.drawable.thumbdown);
        siteMatches(verse);
        // Tapping up a second time withdraws the vote, and both counts return to where they
        // started.
        tap(row, R.id.thumbup, up, down, R.drawable.thumbup, R.drawable.thumbdown);
        siteMatches(verse);
    }

    @Test
    public void addingChecksTheFormThenAddsHidesItAndReloads() {
        AdsUtil.resetAdsTime();
        VerseActivity verse = open();
        String before = site();
        // The name is checked before the verse, each with its own toast.
        add(verse, "", "Be still");
        assertEquals("Please fill your name.", ShadowToast.getTextOfLatestToast());
        add(verse, "dora", "");
        assertEquals("Please fill your verse.", ShadowToast.getTextOfLatestToast());
        add(verse, "dora", "Be still");
        Device.waitFor(() -> shown(verse).startsWith("dora|"));
        // The new verse comes first with zero votes, ahead of the earlier list.
        assertEquals("dora|Be still|0|0|" + before, site());
        assertEquals(site(), shown(verse));
        assertFormHidden(verse);
        // The form stays hidden on a freshly built screen too.
        assertFormHidden(show(null));
    }

    @Test
    public void homeAndBackLeadToTheMainScreen() {
        AdsUtil.resetAdsTime();
        VerseActivity verse = open();
        // Up leads to the parent the manifest names (NavUtils' navigation shows no effect here).
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(verse).getComponent().getClassName());
        assertTrue(shadowOf(verse).clickMenuItem(android.R.id.home));
        // The home menu item sets verseMode to "headerback".
        assertEquals("headerback", Helper.verseMode);
        verse.onBackPressed();
        assertTrue(verse.isFinishing());
    }

    @Test
    public void dueInterstitialsCloseIntoThePendingStep() {
        // The ad is made due again before each step, so every step goes through an interstitial.
        adDue();
        VerseActivity verse = open();
        adDue();
        shadowOf(verse).clickMenuItem(android.R.id.home);
        assertFalse(AdsUtil.shouldShowAds());
        assertEquals("headerback", Helper.verseMode);
        adDue();
        verse.onBackPressed();
        assertFalse(AdsUtil.shouldShowAds());
        assertEquals("deviceback", Helper.verseMode);
        // The ad's close navigates up instead of finishing here.
        assertFalse(verse.isFinishing());
        // Closing the ad after adding keeps the user here; a name over 100 characters keeps 99.
        adDue();
        add(verse, "e".repeat(101), "Selah");
        Device.waitFor(() -> shown(verse).startsWith("e".repeat(99) + "|Selah|"));
        assertFalse(AdsUtil.shouldShowAds());
        assertEquals("", Helper.verseMode);
    }

    private static void adDue() {
        // A last-shown time at the epoch makes an interstitial due.
        AdsUtil.lastShownAds = new Date(0);
    }

    private static VerseActivity open() {
        MainActivity main = Device.startMain();
        main.getSupportActionBar().getCustomView().findViewById(R.id.versemenu).performClick();
        // The verse icon starts VerseActivity, and its intent is captured to build it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VerseActivity.class.getName(), intent.getComponent().getClassName());
        return show(intent);
    }

    private static VerseActivity show(Intent intent) {
        VerseActivity activity = Robolectric.buildActivity(VerseActivity.class, intent).setup().get();
        // Rows come from a load, so the method polls until at least one exists.
        Device.waitFor(() -> rows(activity).getChildCount() > 0);
        return activity;
    }

    private static LinearLayout rows(Activity activity) {
        return (LinearLayout) activity.findViewById(R.id.verse_container);
    }

    /** Each row's user, text, up and down counts, each followed by '|'. */
    private static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows(activity).getChildCount(); i++) {
            for (int id : new int[] {R.id.list_item_main_screen_title, R.id.list_item_main_screen_content,
                    R.id.thumbupNumber, R.id.thumbdownNumber}) {
                out.append(text(rows(activity).getChildAt(i), id)).append('|');
            }
        }
        return out.toString();
    }

    /** The same from GET getverse.php (verse text as plain text). */
    private static String site() {
        try {
            // The body is read as UTF-8 and parsed as a JSON array of verse objects.
            JSONArray verses = new JSONArray(new String(new URL(System.getProperty("wordpress.server.url")
                    + "getverse.php").openStream().readAllBytes(), "UTF-8"));
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < verses.length(); i++) {
                for (String key : new String[] {"username", "verse", "voteup", "votedown"}) {
                    // Html.fromHtml and trim turn the server's markup into the plain text a
                    // TextView shows.
                    out.append(Html.fromHtml(verses.getJSONObject(i).getString(key)).toString().trim()).append('|');
                }
            }
            return out.toString();
        } catch (Exception e) {
            // Checked exceptions are wrapped so site() can be called inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the site's counts are the screen's, i.e. the Vote tasks reached it. */
    private static void siteMatches(Activity activity) {
        Device.waitFor(() -> site().equals(shown(activity)));
    }

    private static void add(Activity activity, String name, String text) {
        ((TextView) activity.findViewById(R.id.fromUser)).setText(name);
        ((TextView) activity.findViewById(R.id.editVerse)).setText(text);
        activity.findViewById(R.id.addVerse).performClick();
    }

    private static void assertFormHidden(Activity activity) {
        for (int id : new int[] {R.id.fromUser, R.id.editVerse, R.id.addVerse}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    private static void tap(View row, int id, int up, int down, int upIcon, int downIcon) {
        row.findViewById(id).performClick();
        assertRow(row, up, down, upIcon, downIcon);
    }

    private static void assertRow(View row, int up, int down, int upIcon, int downIcon) {
        // Joining counts and icon resource ids into one string makes a single assert report all
        // four.
        assertEquals(up + "|" + down + "|" + upIcon + "|" + downIcon, text(row, R.id.thumbupNumber) + "|"
                + text(row, R.id.thumbdownNumber) + "|" + icon(row, R.id.thumbup) + "|" + icon(row, R.id.thumbdown));
    }

    private static int icon(View row, int id) {
        // getCreatedFromResId gives the drawable resource the icon was made from.
        return shadowOf(row.<ImageView>findViewById(id).getDrawable()).getCreatedFromResId();
    }

    private static int count(View row, int id) {
        return Integer.parseInt(text(row, id).toString());
    }

    private static CharSequence text(View row, int id) {
        return row.<TextView>findViewById(id).getText();
    }
}
