/*
 * Resets a host's toolbar to its plain state: no navigation icon and a start inset of keyline_1. A
 * null host is ignored.
 */
package com.dradatro.android.common.util;

import android.support.v7.widget.Toolbar;

import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.activities.base.ToolbarHost;

public class ToolbarUtils
{
    public static void resetToolbar(ToolbarHost toolbarHost)
    {
        if (toolbarHost != null)
        {
            toolbarHost.getToolbar().setNavigationIcon(null);
            setKeyline(toolbarHost.getToolbar());
        }
    }

    private static void setKeyline(Toolbar toolbar)
    {
        int keyline = toolbar.getResources().getDimensionPixelSize(R.dimen.keyline_1);
        // setContentInsetsAbsolute takes left then right, so the left inset becomes the keyline
        // and the right inset becomes 0.
        toolbar.setContentInsetsAbsolute(keyline, 0);
    }
}
