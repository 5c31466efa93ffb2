/*
 * Tests the main screen's bottom bar, the pager it drives, and the double Back to leave. Logging
 * in starts OAService. Each bar item switches the pager to its page and colours its own label and
 * icon, and the others go back to plain. The pager ignores swipes. One Back shows a warning, and a
 * second Back within 2 s closes the screen.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradera.oa.service.OAService;

import org.junit.Test;

/** The main screen. */
public class MainActivityTest extends OaTestSupport {

    @Test
    public void tabsFollowTheBottomBarAndBackTwiceLeaves() throws Exception {
        Activity main = logInToMain();
        // OAService must be the next service started after logging in to the main screen.
        assertEquals(OAService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ViewPager pager = main.findViewById(R.id.vp_main);
        int primary = main.getResources().getColor(R.color.colorPrimary);
        int plain = main.getResources().getColor(R.color.colorText);

        ((View) main.findViewById(R.id.iv_address_book).getParent()).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(primary, ((TextView) main.findViewById(R.id.tv_address_book)).getCurrentTextColor());
        assertEquals(plain, ((TextView) main.findViewById(R.id.tv_to_do)).getCurrentTextColor());
        // The selected item uses its 02 icon, and the others are reset to their 01 icon.
        assertEquals(R.drawable.ic_address_book_02, iconOf(main, R.id.iv_address_book));
        assertEquals(R.drawable.ic_to_do_01, iconOf(main, R.id.iv_to_do));

        click(main, R.id.ll_mine);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(primary, ((TextView) main.findViewById(R.id.tv_mine)).getCurrentTextColor());
        assertEquals(R.drawable.ic_mine_02, iconOf(main, R.id.iv_mine));

        // swiping does not change the page
        long now = System.currentTimeMillis();
        // Returning false means the pager doesn't take the touch, so swiping cannot change the
        // page.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 500, 0)));
        assertEquals(3, pager.getCurrentItem());

        // one Back only warns; after 2 s the count starts again
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回桌面", toast());
        // 2.3 s is past the 2 s window, so the next Back counts as the first one again and only
        // warns.
        Thread.sleep(2300);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /**
     * Gives the resource id the image view's background drawable was made from, which shows which
     * icon is displayed.
     */
    private static int iconOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
    }
}
