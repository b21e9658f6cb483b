package com.km.snappyphotostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ImageLoader.getInstance().isInited());
        LinearLayout promo = (LinearLayout) activity.findViewById(R.id.adViewBottom);
        assertEquals(6, promo.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLiveCamera).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgView_facebook).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgView_share).getVisibility());
        TestSupport.screenshot(activity, "main");
    }
}
