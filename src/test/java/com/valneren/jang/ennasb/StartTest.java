/*
 * Starts the main screen and checks that its category rows show each title, read percentage and
 * read/total count, joined by spaces and ended by semicolons; with nothing stored, every row shows
 * 0%. It then checks that the loading spinner has been dismissed.
 */
package com.valneren.jang.ennasb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

    @Test
    public void startShowsOneRowPerAllowedCategoryAndDismissesSpinner() {
        MainActivity activity = Device.startMain();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.main_news_container);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.append(text(row, R.id.list_item_main_screen_title)).append(' ')
                    .append(text(row, R.id.list_item_main_screen_content)).append(' ')
                    .append(text(row, R.id.list_item_main_date)).append(';');
        }
        // Android is hidden; the rest come in descending id order.
        assertEquals("Gospels 0% 0/4;Psalms 0% 0/6;Genesis 0% 0/45;", shown.toString());
        assertFalse(activity.progress.isShowing());
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
