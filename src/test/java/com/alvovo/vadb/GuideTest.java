/*
 * Checks the launcher guide: it has three pages, the dot of the current page is the selected one,
 * and the start button opens SearchDevice and finishes the guide.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A1: the launcher's guide pages, their dots, and the start button. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void guidePagesLeadToSearchDevice() {
        Activity guide = Screens.launch();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.dots);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isSelected());

        // Jumping straight to the last page must select dot 2 and clear dot 0. The dot follows the
        // page, not a step-by-step swipe.
        pager.setCurrentItem(2);
        assertTrue(dots.getChildAt(2).isSelected());
        assertTrue(!dots.getChildAt(0).isSelected());

        guide.findViewById(R.id.button_start_experience).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(SearchDevice.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
