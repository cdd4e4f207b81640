/*
 * Opens a category from the home screen and checks its post list: the featured slider, the rows
 * below it, paging by pull, the share panel on a row, and opening a post among its neighbours. It
 * also checks two helpers the list relies on: choosing an image size and ordering posts. open()
 * starts the main screen, taps a home row by index and waits until posts have arrived. rows(),
 * titles() and text() turn the views back into comma-joined strings, so a whole list can be
 * compared in one assert. Offline cases are reached by clearing the active network in
 * Robolectric's ConnectivityManager shadow.
 */
package com.valneren.jang.ennasb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneren.jang.ennasb.cmn.Attachment;
import com.valneren.jang.ennasb.cmn.Category;
import com.valneren.jang.ennasb.cmn.Post;
import com.valneren.jang.ennasb.util.AdsUtil;
import com.valneren.jang.ennasb.util.PostComparator;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class CategoryPostsTest extends AppTestCase {

    private static final int PSALMS = 1, GENESIS = 2; // home rows: Gospels, Psalms, Genesis

    @Test
    @Config(qualifiers = "xhdpi")
    public void categoryTapFillsSliderWithThreeFeaturedPostsAndRowsWithTheRestInNumberOrder() {
        MainActivity activity = open(PSALMS);
        ViewPager slider = (ViewPager) activity.findViewById(R.id.slider_posts_viewpager);
        PagerAdapter pages = slider.getAdapter();
        StringBuilder featured = new StringBuilder();
        // instantiateItem builds each slider page from the adapter, so its title can be read
        // directly; each title is followed by a comma.
        for (int i = 0; i < pages.getCount(); i++) {
            featured.append(text((View) pages.instantiateItem(slider, i), R.id.cell_slider_item_tv)).append(',');
        }
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The slider is the screen's width over 1.77 high, in pixels at any density.
        assertEquals((int) (activity.getWindowManager().getDefaultDisplay().getWidth() / 1.77), slider.getLayoutParams().height);
        // Psalm 91 is the fourth featured post, so a row; "Psalms on Android" is also in Android, so left out.
        assertEquals("Psalm 2,Psalm 10,Psalm 23,", featured.toString());
        assertEquals("Psalm 91,Psalm 119,", titles(rows(activity)));
        View row = rows(activity).getChildAt(0);
        assertEquals("He who dwells in the shelter of the Most High.", text(row, R.id.list_item_main_screen_content));
        // A positive width shows that layout gave the row's image real pixels.
        assertTrue(row.findViewById(R.id.list_item_main_screen_image).getLayoutParams().width > 0);
    }

    @Test
    public void pullOnTheListAppendsTheNextPage() {
        MainActivity activity = open(GENESIS);
        ViewGroup rows = rows(activity);
        // The first page holds the 40 newest Genesis posts, and one of them is taken into the
        // slider, which leaves 39 rows.
        assertEquals(39, rows.getChildCount());
        PullToRefreshScrollView pull = (PullToRefreshScrollView) activity.findViewById(R.id.pull_refresh_scrollview);
        // A page the site no longer gives (its category was removed) opens the error screen and is asked again.
        activity.setCategory(new Category(99, "Removed"));
        pull(pull);
        assertErrorScreenOpened(activity);
        activity.setCategory(new Category(3, "Genesis"));
        pull(pull);
        // 44 is the 39 earlier rows plus the five posts of the second page.
        assertEquals(44, rows.getChildCount());
        // Page 1 (newest 40: Genesis 6..45, Genesis 30 in the slider) in number order, then page 2 (Genesis 1..5).
        StringBuilder expected = new StringBuilder();
        for (int n = 6; n <= 50; n++) {
            // n runs from 6 to 50. At n = 30 nothing is added, and n = 46..50 become Genesis 1..5,
            // so the string ends "Genesis 45,Genesis 1,…,Genesis 5,".
            expected.append(n == 30 ? "" : "Genesis " + (n > 45 ? n - 45 : n) + ",");
        }
        assertEquals(expected.toString(), titles(rows));

        // Back on the category list a pull loads no posts and ends; offline it opens the error screen and ends.
        activity.findViewById(R.id.homeImage).performClick();
        pull(pull);
        assertEquals("Gospels,Psalms,Genesis,", titles(rows));
        // With no active network reported, the app sees the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(pull);
        assertErrorScreenOpened(activity);
    }

    /** Drags the list down from its top and waits until the refresh it starts has ended. */
    private static void pull(PullToRefreshScrollView pull) {
        // Every event carries the same down time and event time.
        long time = SystemClock.uptimeMillis();
        // Steps of 20 from 0 to 1000 give 51 events at x = 100: one ACTION_DOWN at y = 0, 49
        // ACTION_MOVEs, and one ACTION_UP at y = 1000.
        for (int y = 0; y <= 1000; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time, y == 0 ? MotionEvent.ACTION_DOWN
                    : y == 1000 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The refresh ends only after its load completes, not within the touch sequence, so the
        // method polls until it has stopped.
        Device.waitFor(() -> !pull.isRefreshing());
    }

    @Test
    public void overflowTogglesTheSharePanelWhoseButtonsShareTheRowsPost() throws Exception {
        MainActivity activity = open(PSALMS);
        View row = rows(activity).getChildAt(0), overflow = row.findViewById(R.id.list_item_main_cell_overflow);
        View panel = row.findViewById(R.id.ll_main_screen_share), twitter = row.findViewById(R.id.ll_main_screen_share_twitter);
        // Clicks one and two show and hide the panel, and click three opens it again so the next
        // steps start with it open.
        overflow.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        overflow.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        overflow.performClick();
        View other = rows(activity).getChildAt(1);
        other.findViewById(R.id.list_item_main_cell_overflow).performClick();
        // Opening another row's panel closes the first one, so at most one panel is open.
        assertEquals(View.GONE, panel.getVisibility());
        // Back closes the open panel instead of leaving the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, other.findViewById(R.id.ll_main_screen_share).getVisibility());
        assertFalse(activity.isFinishing());

        ShadowActivity screen = shadowOf(activity);
        // Mail sharing starts a chooser that wraps the mail intent; the subject is the row's title
        // and the text is its content.
        row.findViewById(R.id.ll_main_screen_share_mail).performClick();
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Psalm 91", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("He who dwells in the shelter of the Most High.", mail.getStringExtra(Intent.EXTRA_TEXT).trim());

        // Without an installed Twitter app, the button shows a toast and starts nothing.
        twitter.performClick();
        assertEquals("There is no Twitter app installed.", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.ll_main_screen_share_face).performClick();
        assertEquals("There is no Facebook app installed.", ShadowToast.getTextOfLatestToast());
        ComponentName app = new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Registering an activity that handles ACTION_SEND for text/plain makes the same button
        // start that component directly, with text that begins with the title followed by "...
        // Read more: ".
        packages.addActivityIfNotPresent(app);
        packages.addIntentFilterForActivity(app, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        twitter.performClick();
        Intent tweet = screen.getNextStartedActivity();
        assertEquals(app, tweet.getComponent());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("Psalm 91... Read more: "));

        // With the app installed but no network, the button shows the no-connectivity message
        // instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        twitter.performClick();
        assertEquals(activity.getString(R.string.no_internet_connectivity), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowOpensThePostAmongItsNeighboursAlsoAfterAnInterstitial() {
        // Only rows() are tapped before the interstitial case, so no ad is due for the first tap.
        MainActivity activity = open(GENESIS); // rows Genesis 6..45 but 30, which is in the slider
        AdsUtil.resetAdsTime();
        // Row 7 (Genesis 13): the window of 11 starts five posts earlier, at Genesis 8.
        assertOpens(activity, rows(activity).getChildAt(7), "Genesis 8", 5);
        // A last-shown time at the epoch makes an interstitial due for the next tap, and the post
        // must still open afterwards.
        AdsUtil.lastShownAds = new Date(0);
        // Row 3 is Genesis 9. A window reaching five posts back would start at Genesis 4, which is
        // not loaded, so it starts at the first row, Genesis 6, and the tapped post is at position
        // 3.
        assertOpens(activity, rows(activity).getChildAt(3), "Genesis 6", 3);
        assertFalse("the interstitial was shown", AdsUtil.shouldShowAds());
        // The slider's only page, Genesis 30, opens among its own neighbours.
        ViewPager slider = (ViewPager) activity.findViewById(R.id.slider_posts_viewpager);
        View page = (View) slider.getAdapter().instantiateItem(slider, 0);
        // Genesis 30 is taken from the full list, so its window runs from Genesis 25 to 35 with
        // the tapped post at position 5.
        assertOpens(activity, page.findViewById(R.id.cell_slider_item_tv), "Genesis 25", 5);
    }

    @Test
    public void bestAttachmentIsTheNarrowestWideEnoughElseTheWidest() throws Exception {
        // Three sizes: full 640 px, medium 300 px and thumbnail 150 px wide.
        Attachment attachment = new Attachment(new JSONObject("{images:{full:{url:f,width:640,height:360},"
                + "thumbnail:{url:t,width:150,height:84},medium:{url:m,width:300,height:169}}}"));
        // For a width of 200, the sizes at least that wide are 300 and 640, and the narrower one
        // is medium.
        assertEquals("m", attachment.giveMeBestAttachmentForWidth(200).getUrl());
        // An exact width match counts as wide enough.
        assertEquals("m", attachment.giveMeBestAttachmentForWidth(300).getUrl());
        // No size reaches 1000, so the widest one, full, is returned.
        assertEquals("f", attachment.giveMeBestAttachmentForWidth(1000).getUrl());
        // With no images at all, the result is null.
        assertNull(new Attachment(new JSONObject("{}")).giveMeBestAttachmentForWidth(200));
    }

    @Test
    public void postsOfOneNameSortByNumberOthersByTitle() throws Exception {
        PostComparator order = new PostComparator();
        // Numbers under the same name compare as numbers, so 2 comes before 10 even though "10"
        // sorts first as text.
        assertTrue(order.compare(post("Genesis 2"), post("Genesis 10")) < 0);
        assertTrue(order.compare(post("Genesis 10"), post("Genesis 2")) > 0);
        // Different names fall back to comparing titles, so "Psalm" follows "Genesis".
        assertTrue(order.compare(post("Psalm 2"), post("Genesis 10")) > 0);
        assertTrue(order.compare(post("Sermon: The Good Shepherd"), post("Psalm 2")) > 0);
    }

    @SuppressWarnings("unchecked")
    private static void assertOpens(MainActivity activity, View tapped, String firstNearby, int position) {
        ShadowActivity screen = shadowOf(activity);
        tapped.performClick();
        // The post screen may start later on the main looper, so the test polls for the start.
        Device.waitFor(() -> screen.peekNextStartedActivity() != null);
        Intent intent = screen.getNextStartedActivity();
        assertEquals(ActCategoryPosts.class.getName(), intent.getComponent().getClassName());
        // The cast is unchecked because the extra comes back as a plain Serializable.
        List<Post> nearby = (List<Post>) intent.getSerializableExtra("selected_posts");
        assertEquals(11, nearby.size());
        assertEquals(firstNearby, nearby.get(0).getTitle());
        assertEquals(position, intent.getIntExtra("selected_post_position", -1));
    }

    /**
     * homeRow is an index into the home rows. Waiting for getAllPost to be non-empty means the
     * category load has delivered its posts.
     */
    private static MainActivity open(int homeRow) {
        MainActivity activity = Device.startMain();
        rows(activity).getChildAt(homeRow).performClick();
        Device.waitFor(() -> activity.getAllPost().size() > 0);
        return activity;
    }

    private static ViewGroup rows(MainActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.main_news_container);
    }

    private static String titles(ViewGroup rows) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.append(text(rows.getChildAt(i), R.id.list_item_main_screen_title)).append(',');
        }
        return titles.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds a minimal post in which only the title varies, so the comparator's result depends on
     * the title alone.
     */
    private static Post post(String title) throws Exception {
        return new Post(new JSONObject().put("id", "1").put("url", "u").put("title", title).put("content", "")
                .put("date", "2025-01-01 08:00:00").put("categories", new JSONArray()));
    }
}
