/*
 * Drives the first-start intro pager through its three pages and checks two things on each: the
 * dot row marks the shown page by disabling its dot, and the finish button shows only on the last
 * page. Tapping finish starts LogoActivity and finishes the intro. A second launch in the same
 * test goes straight to LogoActivity and finishes itself, so the intro is shown once per clean app
 * state.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dradera.oa.activity.LogoActivity;
import com.dradera.oa.activity.NavigationActivity;

import org.junit.Test;

/** The intro pages on the first start. */
public class NavigationActivityTest extends OaTestSupport {

    @Test
    public void introPagesLeadToSplashOnceAndOnlyOnce() {
        NavigationActivity intro = launch(NavigationActivity.class);
        ViewPager pager = intro.findViewById(R.id.view_pager);
        LinearLayout dots = intro.findViewById(R.id.ll);
        assertEquals(3, pager.getAdapter().getCount());
        // not on the last page yet: no way on
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.btn_finish).getVisibility());
        // The dot for the page being shown is the disabled one, and the other dots stay enabled.
        assertFalse(dots.getChildAt(0).isEnabled());

        pager.setCurrentItem(1);
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.btn_finish).getVisibility());

        // Clicking a dot moves the pager; index 2 is the last of the 3 pages.
        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(dots.getChildAt(2).isEnabled());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.btn_finish).getVisibility());

        click(intro, R.id.btn_finish);
        assertEquals(LogoActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // a later start passes straight on
        NavigationActivity again = launch(NavigationActivity.class);
        // started() waits until the start intent is recorded, so this passes even when the
        // hand-off comes after onCreate.
        assertEquals(LogoActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
