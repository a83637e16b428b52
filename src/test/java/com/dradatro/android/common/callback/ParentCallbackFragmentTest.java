/*
 * Checks that a ParentCallbackFragment nested in a parent fragment passes its getPosition value to
 * the parent's onPositionChanged. PagerFragment records the last position it was given.
 * PageFragment always answers 3.
 */
package com.dradatro.android.common.callback;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParentCallbackFragmentTest {

    public static class PagerFragment extends Fragment implements PositionListener {
        /**
         * Starts at -1 so the assertion fails if the callback never runs.
         */
        int position = -1;

        @Override
        public void onPositionChanged(int position) {
            this.position = position;
        }
    }

    public static class PageFragment extends ParentCallbackFragment<PagerFragment> {
        @Override
        protected int getPosition() {
            return 3;
        }
    }

    /** A page tells its parent fragment its position when it comes to the front. */
    @Test
    public void pageTellsParentItsPosition() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(1);
        activity.setContentView(container);
        PagerFragment parent = new PagerFragment();
        // commitNow attaches synchronously, so the parent is attached before its child manager is
        // used and no looper idling is needed before the assertion.
        activity.getSupportFragmentManager().beginTransaction().add(parent, "pager").commitNow();
        parent.getChildFragmentManager().beginTransaction().add(new PageFragment(), "page").commitNow();
        assertEquals(3, parent.position);
    }
}
