/*
 * Tests the start of the app: create alone shows a loading screen with its bar at 0 and no banner;
 * once resumed and given time, the bar fills and the intro pager replaces it. The intro's NEXT and
 * CLOSE labels follow the pager's page, and on the last page either of them opens Home with the
 * overlay hidden.
 */
package com.tallezo.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tallezo.videochat.fragments.HomeFragment;
import com.tallezo.videochat.fragments.IntroduceFragment;
import com.virtualgirlfriendvideocalltextsimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAndIntroTest {

    @Test
    public void startRunsTheLoadingBarAndShowsTheIntro() {
        // Only create has run, so the loading screen is up and its bar has not moved yet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        assertEquals(0, progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingScreen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        controller.start().resume().visible();
        // Six seconds of looper time lets the loading bar run to 100 and hand over to the intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(100, progressBar.getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingScreen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutHolder) instanceof IntroduceFragment);
        ViewPager pager = activity.findViewById(R.id.viewPagerTutorial);
        // The intro has two pages, and it starts on the first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void nextReachesTheLastPageAndCloseOpensHome() {
        AppDriver app = new AppDriver();
        ViewPager pager = app.activity.findViewById(R.id.viewPagerTutorial);
        TextView next = app.activity.findViewById(R.id.textViewNext);
        TextView close = app.activity.findViewById(R.id.textViewClose);

        app.click(R.id.textViewNext);

        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals("CLOSE", close.getText().toString());
        // The labels follow the page however it is reached: going back to the first page shows
        // NEXT again and turns CLOSE back into SKIP.
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("SKIP", close.getText().toString());
        pager.setCurrentItem(1);

        app.click(R.id.textViewClose);

        assertTrue(app.screen() instanceof HomeFragment);
        assertEquals(1, app.stackSize());
        assertEquals(View.GONE, app.activity.findViewById(R.id.relativeLayoutOverlay).getVisibility());
    }

    @Test
    public void nextOnTheLastPageOpensHome() {
        AppDriver app = new AppDriver();
        ViewPager pager = app.activity.findViewById(R.id.viewPagerTutorial);
        // Passing false jumps to the last page without a smooth scroll, so no animation has to
        // run.
        pager.setCurrentItem(1, false);

        // NEXT on the last page acts as CLOSE and opens Home.
        app.click(R.id.textViewNext);

        assertTrue(app.screen() instanceof HomeFragment);
        assertEquals(View.GONE, app.activity.findViewById(R.id.relativeLayoutOverlay).getVisibility());
    }
}
