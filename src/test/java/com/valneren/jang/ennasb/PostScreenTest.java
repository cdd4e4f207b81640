/*
 * Opens ActCategoryPosts the way the main screen does: it taps the Psalms row and then the Psalm
 * 119 row, captures the intent that is started, and builds the activity from it. It then checks
 * the post pager's title, content, inline image, arrows and font sizes, recreation, the read
 * toggle with its stored flags, sharing, and back handling. open() sets main, controller and
 * activity, which every other helper reads, so it runs first in each test. page() picks the pager
 * child for the current item, and click() looks for an id on that page before falling back to the
 * whole activity. Read state sits in the default SharedPreferences, under "5205" for the opened
 * post and "5" for the Psalms count.
 */
package com.valneren.jang.ennasb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valneren.jang.ennasb.util.AdsUtil;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class PostScreenTest extends AppTestCase {

    /**
     * These fields are set by open(); the controller is kept so the activity can be recreated.
     */
    private MainActivity main;
    private ActCategoryPosts activity;
    private ActivityController<ActCategoryPosts> controller;

    @Test
    public void postShowsTitleContentInlineImageArrowsAndFontSizes() {
        open();
        assertEquals("Psalm 119", text(page(), R.id.title_text));
        TextView content = page().findViewById(R.id.single_new_content);
        assertTrue(content.getText().toString().startsWith("Your word is a lamp to my feet."));
        // The loaded inline image is drawn at 120 by 80 pixels.
        assertEquals(new Rect(0, 0, 120, 80), loadedInlineImage().getDrawable().getBounds());
        // A long press on a selection made backwards.
        Selection.setSelection((Spannable) content.getText(), 10, 2);
        content.performLongClick();

        // The left arrow moves to the previous post, Psalm 91, and the right arrow moves back.
        click(R.id.fra_category_post_navigate_left);
        assertEquals("Psalm 91", text(page(), R.id.title_text));
        click(R.id.fra_category_post_navigate_right);
        assertEquals("Psalm 119", text(page(), R.id.title_text));

        float size = content.getTextSize();
        int[] choices = {R.id.image_smallest, R.id.image_smaller, R.id.image_larger, R.id.image_largest};
        page().findViewById(R.id.font_size_icon_control).performClick();
        assertEquals(View.VISIBLE, page().findViewById(R.id.ll_font_size_dialog).getVisibility());
        for (int i = 0; i < 4; i++) {
            page().findViewById(choices[i]).performClick();
            // i = 0 (smallest) gives size − 3, smaller gives size, larger gives size + 3, and
            // largest gives size + 6.
            assertEquals(size + 3 * i - 3, content.getTextSize(), 0.01);
        }

        // Turning the phone keeps the post the reader moved to, with no page change (and so no due interstitial).
        click(R.id.fra_category_post_navigate_left);
        AdsUtil.lastShownAds = new Date(0);
        // Recreating builds a new activity, so the field is replaced because page() and click()
        // read it.
        activity = controller.recreate().get();
        assertEquals("Psalm 91", text(page(), R.id.title_text));
        assertTrue(AdsUtil.shouldShowAds());
        click(R.id.fra_category_post_navigate_right);
        // After recreation, moving to Psalm 119 must still load its inline image.
        loadedInlineImage();
    }

    /** The inline image of the page shown, once it has loaded. */
    private ImageSpan loadedInlineImage() {
        TextView content = page().findViewById(R.id.single_new_content);
        // The test treats drawable level 1 as loaded and polls for it on the first ImageSpan.
        Device.waitFor(() -> ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0]
                .getDrawable().getLevel() == 1);
        return ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0];
    }

    @Test
    public void readIconTogglesReadWithToastsStoredFlagsAndHomeProgress() {
        open();
        String[] toasts = {"Marked as read", "Marked as unread", "Marked as read"};
        for (int i = 0; i < 3; i++) {
            click(R.id.markasread);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // i = 0, 1 and 2 give 1, 0 and 1: the post's flag and the Psalms count change
            // together.
            int expected = 1 - i % 2;
            assertEquals(expected, prefs().getInt("5205", 0));
            assertEquals(expected, prefs().getInt("5", 0));
        }
        activity.onBackPressed();
        main.findViewById(R.id.homeImage).performClick();
        View psalms = row("Psalms");
        // After the third tap Psalm 119 is read, so Psalms shows 1 of 6, which is 16.7%.
        assertEquals("16.7%", text(psalms, R.id.list_item_main_screen_content));
        assertEquals("1/6", text(psalms, R.id.list_item_main_date));
    }

    @Test
    public void postStoredAsReadOpensWithReadIconAndFirstTapMarksItUnread() {
        // Both keys are stored as read, so the screen opens with the read icon and the first tap
        // unmarks it.
        prefs().edit().putInt("5205", 1).putInt("5", 1).commit();
        open();
        click(R.id.markasread);
        assertEquals("Marked as unread", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getInt("5205", 0));
        assertEquals(0, prefs().getInt("5", 0));
    }

    @Test
    public void shareItemTogglesDialogAndMailSharesThePostOnScreen() {
        open();
        View dialog = activity.findViewById(R.id.fra_category_post_facebook_dialog);
        // Creating the options panel with a RoboMenu inflates the menu, so clickMenuItem can find
        // the share item.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity));
        shadowOf(activity).clickMenuItem(R.id.single_post_share);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.single_post_share);
        assertEquals(View.GONE, dialog.getVisibility());

        click(R.id.fra_category_post_navigate_left);
        shadowOf(activity).clickMenuItem(R.id.single_post_share);
        // The mail button closes the dialog and shares the post now shown, Psalm 91, not the one
        // that was opened.
        click(R.id.ll_share_day_mail);
        assertEquals(View.GONE, dialog.getVisibility());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Psalm 91", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("He who dwells"));
    }

    @Test
    public void backClosesOpenShareDialogFirstThenRebuildsMainListAndLeaves() {
        open();
        click(R.id.markasread);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity));
        shadowOf(activity).clickMenuItem(R.id.single_post_share);
        // An interstitial is due, and the first back only closes the dialog and shows the ad
        // without finishing.
        AdsUtil.lastShownAds = new Date(0);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.fra_category_post_facebook_dialog).getVisibility());
        assertFalse(activity.isFinishing());
        assertFalse(AdsUtil.shouldShowAds());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The second back finishes, and the rebuilt main list marks Psalm 119 as "Read".
        assertEquals(View.VISIBLE, row("Psalm 119").findViewById(R.id.listenaudiotext).getVisibility());
        assertEquals("Read", text(row("Psalm 119"), R.id.listenaudiotext));
    }

    /** Opens "Psalm 119" as MainActivity does: Psalms row, then its post row. */
    private void open() {
        AdsUtil.resetAdsTime();
        main = Device.startMain();
        row("Psalms").performClick();
        Device.waitFor(() -> row("Psalm 119") != null);
        row("Psalm 119").performClick();
        // MainActivity starts the post screen after the tap, so the test polls before taking the
        // intent.
        Device.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(ActCategoryPosts.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Returns null when no row has the title; open() polls on that.
     */
    private View row(String title) {
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.main_news_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(text(rows.getChildAt(i), R.id.list_item_main_screen_title))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The pager's page for the current item. */
    private View page() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.fra_category_posts_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object params = pager.getChildAt(i).getLayoutParams();
            // ViewPager.LayoutParams' position field is not public, so it is read by reflection.
            if ((int) ReflectionHelpers.getField(params, "position") == pager.getCurrentItem()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private void click(int id) {
        View view = page().findViewById(id);
        (view != null ? view : activity.findViewById(id)).performClick();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private android.content.SharedPreferences prefs() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication());
    }
}
