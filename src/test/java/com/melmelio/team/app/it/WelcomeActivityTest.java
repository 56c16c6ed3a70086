/*
 * Checks WelcomeActivity's onboarding: six slides with one dot each, the next button walking
 * through them and finally starting MainActivity, and a later launch going straight to
 * SplashScreenActivity. One test counts live WelcomeActivity.ThreadAnimation threads. It checks
 * that switching to the selector slide twice still leaves a single hand hint thread, and that the
 * thread ends when the activity is destroyed.
 */
package com.melmelio.team.app.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.melmelio.team.app.it.utility.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void firstLaunchWalksSixSlidesThenStartOpensMain() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, ((LinearLayout) activity.findViewById(R.id.layoutDots)).getChildCount());
        // Five taps move from slide 0 to slide 5, the last one.
        for (int i = 0; i < 5; i++)
            activity.findViewById(R.id.btn_next).performClick();
        assertEquals(5, pager.getCurrentItem());
        // Storage is granted before the last tap, which starts MainActivity and clears the
        // first-launch flag.
        grantStorage();
        activity.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Shared.isFirstTimeLaunch(activity));
    }

    @Test
    public void handHintLoopsOnceOnTheSelectorSlideAndEndsWithTheActivity() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        // Visiting slide 1, leaving to 0 and returning to 1 must still leave one hint thread; 600
        // ms of main looper time after each change lets the page change take effect.
        for (int slide : new int[]{1, 0, 1}) {
            pager.setCurrentItem(slide);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        waitFor(() -> hintLoops() == 1);
        controller.pause().stop().destroy();
        waitFor(() -> hintLoops() == 0);
    }

    /**
     * Counts threads across the whole JVM, so any hint thread still alive from elsewhere is
     * counted too.
     */
    private static long hintLoops() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof WelcomeActivity.ThreadAnimation && thread.isAlive()).count();
    }

    @Test
    public void laterLaunchGoesToSplash() {
        // With the first-launch flag cleared, onboarding is skipped: the activity starts the
        // splash and finishes.
        Shared.setFirstTimeLaunch(RuntimeEnvironment.getApplication(), false);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
