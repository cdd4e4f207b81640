package com.valneren.jang.ennasb;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import standin.Device;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

    @Test
    public void startShowsOneRowPerAllowedCategory() {
        MainActivity activity = Device.startMain();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.main_news_container);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            b.append(((TextView) rows.getChildAt(i).findViewById(R.id.list_item_main_screen_title)).getText()).append(',');
        }
        assertEquals("Gospels,Psalms,Genesis,", b.toString());
    }
}
