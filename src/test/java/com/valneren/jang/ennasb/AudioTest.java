/*
 * Robolectric tests that open an audio post from the main screen and drive its page in the post
 * pager. They cover playing, pausing, seeking, the end of playback, an audio source that fails,
 * downloading the mp3, and the image task in both sizing modes. Playback uses the one MediaPlayer
 * from MediaManager, whose shadow is given a 60-second length and a 500 ms prepare delay, and time
 * moves only when idle advances the main looper. The openSermon helper walks the real screens and
 * waits on Device until each one has loaded from the site.
 */
package com.valneren.jang.ennasb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valneren.jang.ennasb.util.AdsUtil;
import com.valneren.jang.ennasb.util.ImageUtil;
import com.valneren.jang.ennasb.util.MediaManager;
import com.valneren.jang.ennasb.wordpress.FetchImageByUrl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class AudioTest extends AppTestCase {

    private static final String SERMON = "Sermon: The Good Shepherd";
    private static final String NEXT_SERMON = "Sermon: The Lost Sheep";
    /**
     * The site's base address comes from a system property; the mp3 and the images are paths under
     * it.
     */
    private static final String BASE = System.getProperty("wordpress.server.url");
    private static final String MP3 = BASE + "media/sermon.mp3";

    @Test
    public void audioPostPlaysAndPausesOthersRead() {
        ViewGroup pager = openSermon();
        View page = find(pager, R.id.title_text, SERMON);
        View play = page.findViewById(R.id.ButtonPlayPause);
        assertTrue(play.isShown() && page.findViewById(R.id.SeekBarPlay).isShown());
        View reading = find(pager, R.id.title_text, "Matthew 5");
        // A text post in the same pager shows "Reading" and no player controls.
        assertEquals("Reading", label(reading));
        assertFalse(reading.findViewById(R.id.ButtonPlayPause).isShown());

        MediaPlayer player = clickPlay(page);
        assertEquals(DataSource.toDataSource(MP3), shadowOf(player).getDataSource());
        // Right after the click the player is still preparing, so the page shows "Loading" and
        // hides its play button.
        assertEquals("Loading", label(page));
        assertFalse(player.isPlaying() || play.isShown());
        // 500 ms is the prepare delay given in clickPlay, after which playback starts.
        idle(500);
        assertTrue(player.isPlaying() && play.isShown());
        assertEquals("Listen Audio", label(page));
        play.performClick();
        assertEquals(State.PAUSED, shadowOf(player).getState());
    }

    @Test
    public void seekBarFollowsAndSeeksPlaybackAndPlayResumes() {
        View page = find(openSermon(), R.id.title_text, SERMON);
        SeekBar bar = (SeekBar) page.findViewById(R.id.SeekBarPlay);
        MediaPlayer player = clickPlay(page);
        idle(500 + 30000);
        // 30 s into the 60 s track is half way, and half of 100 steps is 50.
        assertEquals(50, bar.getProgress());
        bar.setProgress(40);
        // After the touch the page seeks to the bar's value: 40 of 100 steps of 60000 ms is 24000
        // ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(0);
        assertEquals(24000, player.getCurrentPosition());
        page.findViewById(R.id.ButtonPlayPause).performClick();
        // While paused for 5 s the position must not move, and play then resumes from 24000 rather
        // than restarting.
        idle(5000);
        page.findViewById(R.id.ButtonPlayPause).performClick();
        assertTrue(player.isPlaying());
        assertEquals(24000, player.getCurrentPosition());
    }

    @Test
    public void eachAudioPageDrivesItsOwnControls() {
        ViewGroup pager = openSermon();
        View page = find(pager, R.id.title_text, SERMON), next = find(pager, R.id.title_text, NEXT_SERMON);
        // The next sermon's page was built after this one; the end of playback still shows here.
        MediaPlayer player = clickPlay(page);
        // This covers the prepare delay plus the full track, so playback ends and the page's
        // button goes back to the play icon.
        idle(500 + 60000);
        assertEquals(R.drawable.button_play, icon(page));
        // Moving on to the built page and playing prepares its audio afresh.
        pager.getRootView().findViewById(R.id.fra_category_post_navigate_right).performClick();
        clickPlay(next);
        assertEquals("Loading", label(next));
        idle(500);
        // The same shared player now plays the next sermon.
        assertTrue(player.isPlaying());
        assertEquals("Listen Audio", label(next));
    }

    @Test
    public void audioThatCannotBeOpenedIsReportedAndPlayStays() {
        View page = find(openSermon(), R.id.title_text, SERMON);
        // Makes setDataSource for the mp3 throw, so play fails before any prepare.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MP3), new IOException("unreachable"));
        page.findViewById(R.id.ButtonPlayPause).performClick();
        assertEquals("The audio can't be loaded.", ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.ButtonPlayPause).isShown());
        assertEquals(R.drawable.button_play, icon(page));
    }

    @Test
    public void downloadSavesTheMp3AndHidesItsButton() throws Exception {
        ViewGroup pager = openSermon();
        View download = find(pager, R.id.title_text, SERMON).findViewById(R.id.download);
        // The button hides at once; the save runs on a background thread, so the test waits for
        // the toast.
        download.performClick();
        assertFalse(download.isShown());
        Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        File file = new File(pager.getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC), SERMON + ".mp3");
        assertEquals("Saved to " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        try (InputStream site = new URL(MP3).openStream()) {
            // The saved file must match the site's mp3 byte for byte.
            assertArrayEquals(site.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void imageTaskScalesToThumbOrScreenWidth() throws Exception {
        Device.startMain();
        String url = BASE + "media/psalm23.png";
        Bitmap thumb = new FetchImageByUrl(null, 0, true).execute(url).get();
        assertEquals(ImageUtil.widthForThumbs, thumb.getWidth());
        Bitmap screen = new FetchImageByUrl(null, 300, false).execute(url).get();
        assertEquals(300, screen.getWidth());
        // A result 300 wide and 200 tall means screen mode keeps the image's 3:2 ratio.
        assertEquals(200, screen.getHeight());
    }

    @Test
    public void imageTaskGivesNullForAMissingImage() throws Exception {
        String url = BASE + "media/missing.png";
        // A missing image yields null in both modes rather than an exception from get.
        assertNull(new FetchImageByUrl(null, 0, true).execute(url).get());
        assertNull(new FetchImageByUrl(null, 300, false).execute(url).get());
    }

    /** Clicks play on the page once the stand-in mp3 is known to the player (60 s, ready after 500 ms). */
    private static MediaPlayer clickPlay(View page) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3), new MediaInfo(60000, 500));
        MediaPlayer player = MediaManager.getInstance().getMediaPlayer();
        // As on a phone: setDataSource() on a started or paused player throws (pause and resume rely on it).
        shadowOf(player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        page.findViewById(R.id.ButtonPlayPause).performClick();
        return player;
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then, which is how
     * prepare delays and playback time pass.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int icon(View page) {
        return shadowOf(((ImageButton) page.findViewById(R.id.ButtonPlayPause)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The page's date label also shows playback status: "Reading", "Loading" or "Listen Audio".
     */
    private static String label(View page) {
        return ((TextView) page.findViewById(R.id.single_new_date_label)).getText().toString();
    }

    /** Opens the audio post from the Gospels list and returns the post screen's pager. */
    private ViewGroup openSermon() {
        AdsUtil.resetAdsTime();
        MainActivity main = Device.startMain();
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.main_news_container);
        // Taps the Gospels category, waits for its rows to list the sermon and taps it, then
        // builds the post activity from the intent the main screen started.
        find(rows, R.id.list_item_main_screen_title, "Gospels").performClick();
        Device.waitFor(() -> find(rows, R.id.list_item_main_screen_title, SERMON) != null);
        find(rows, R.id.list_item_main_screen_title, SERMON).performClick();
        Device.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActCategoryPosts posts = Robolectric.buildActivity(ActCategoryPosts.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup pager = (ViewGroup) posts.findViewById(R.id.fra_category_posts_viewpager);
        Device.waitFor(() -> find(pager, R.id.title_text, SERMON) != null);
        return pager;
    }

    /** The child whose text view textId shows text, or null. */
    private static View find(ViewGroup parent, int textId, String text) {
        // Returns the first match; each child must hold a TextView with textId, or the cast or the
        // getText call fails.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (text.equals(((TextView) child.findViewById(textId)).getText().toString())) {
                return child;
            }
        }
        return null;
    }
}
