// Device start: plays the phone's part only. Robolectric stands in for the phone: this starts the
// WordPress site stand-in, points the app at it (system property wordpress.server.url), launches
// MainActivity and prints the rows of the first screen. Tests use its helpers to drive the app.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneren.jang.ennasb.MainActivity;
import com.valneren.jang.ennasb.R;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Device {

    static {
        // Once per run: the app reads the address when its settings class loads.
        if (System.getProperty("wordpress.server.url") == null) {
            try {
                System.setProperty("wordpress.server.url", WordPressSite.start(0).baseUrl());
                // As on the phone, URL.getContent() gives the response stream: the desktop JVM's
                // own handlers would turn images into java.awt image sources.
                URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                    @Override
                    public Object getContent(URLConnection connection) throws IOException {
                        return connection.getInputStream();
                    }
                });
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets background tasks finish and the main looper run their results until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Launches the app and waits until the first screen's rows are built. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.main_news_container);
        waitFor(() -> rows.getChildCount() > 0);
        return activity;
    }

    @Test
    public void launch() {
        LinearLayout rows = (LinearLayout) startMain().findViewById(R.id.main_news_container);
        System.out.println("First screen (site " + System.getProperty("wordpress.server.url") + "):");
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println("  " + text(row, R.id.list_item_main_screen_title) + "  "
                    + text(row, R.id.list_item_main_screen_content) + "  " + text(row, R.id.list_item_main_date));
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
