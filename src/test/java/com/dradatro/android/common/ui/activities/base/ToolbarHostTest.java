package com.dradatro.android.common.ui.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.pushup.activities.SocialNetworkSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarHostTest {

    /** A screen's layout goes under the toolbar, which becomes its action bar. */
    @Test
    public void layoutUnderToolbarAsActionBar() {
        SocialNetworkSettingsActivity screen = Robolectric.buildActivity(SocialNetworkSettingsActivity.class).setup().get();
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.found_toolbar_host_content);
        assertEquals(1, content.getChildCount());
        assertSame(screen.findViewById(R.id.found_toolbar_host_toolbar), screen.getToolbar());
        assertNotNull(screen.getSupportActionBar());
    }
}
