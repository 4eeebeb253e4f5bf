/*
 * Drives the intro screen through its buttons and checks that leaving it, by the third "next" or
 * at once by "skip", starts MainActivity, stores the intro as done in Prefs and finishes the
 * screen. Each test builds a fresh activity with setup(), which takes it through create, start and
 * resume before any click. assertOpenedMain holds the three exit checks that both ways out share.
 */
package com.cyrevio.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyrevio.MainActivity;
import com.cyrevio.R;
import com.lansato.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityIntroTest {

    /**
     * getNextStartedActivity takes the recorded intent off Robolectric's queue, so this helper is
     * called once per exit; if nothing was started it returns null and the call chain throws
     * instead of failing an assertion.
     */
    private static void assertOpenedMain(ActivityIntro intro) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new Prefs(intro).isIntroDone());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void nextMovesThroughThreeSlidesAndLeavesFromTheLast() {
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        LinearLayout dots = intro.findViewById(R.id.layoutDots);
        View next = intro.findViewById(R.id.btn_next);
        View skip = intro.findViewById(R.id.btn_skip);
        assertEquals(3, pager.getAdapter().getCount());
        // Two clicks move the pager from page 0 to 1 and then 2, so the loop index is both the
        // expected page and the index of the dot that should be lit.
        for (int slide = 1; slide <= 2; slide++) {
            next.performClick();
            assertEquals(slide, pager.getCurrentItem());
            assertEquals(3, dots.getChildCount());
            // Colors are picked per slide from the two arrays: after the first click (slide 1),
            // dot 1 must show active[1] and dot 0 must show inactive[1].
            int[] active = intro.getResources().getIntArray(R.array.array_dot_active);
            int[] inactive = intro.getResources().getIntArray(R.array.array_dot_inactive);
            assertEquals(active[slide], ((TextView) dots.getChildAt(slide)).getCurrentTextColor());
            assertEquals(inactive[slide], ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        }
        // On the last page skip is hidden, and nothing has been started or stored yet, so only the
        // next click may leave.
        assertEquals(View.GONE, skip.getVisibility());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(new Prefs(intro).isIntroDone());
        next.performClick();
        assertOpenedMain(intro);
    }

    @Test
    public void skipLeavesAtOnce() {
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        // Skip is visible on the first page, which is where this test presses it.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.btn_skip).getVisibility());
        intro.findViewById(R.id.btn_skip).performClick();
        assertOpenedMain(intro);
    }
}
