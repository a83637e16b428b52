/*
 * Hint on a share screen that appears when the progress entry for its trigger id has reached a
 * count of exactly two and neither supplied switch is on. Its tooltip title and text come from
 * string resources.
 */
package com.dradatro.android.common.hints.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.hints.TipProgress;
import com.dradatro.android.common.ui.tip.view.ViewTip;
import com.dradatro.android.common.ui.view.tooltip.Tooltip;

@SuppressLint("NewApi")
public class ShareSuccessTip extends ViewTip
{
    private final SwitchCompat shareSwitch;
    private final SwitchCompat friendsSwitch;

    public ShareSuccessTip(final Window window, final View view, final Context context, final SwitchCompat shareSwitch, final SwitchCompat friendsSwitch)
    {
        super(window, view, context, 17213424642L);
        this.shareSwitch = shareSwitch;
        this.friendsSwitch = friendsSwitch;
    }

    @Override
    public boolean checkConditions(LongSparseArray<TipProgress> tipProgresses)
    {
        // The array must hold an entry for this id, otherwise get returns null and getCount
        // throws. Only a count equal to 2 qualifies, so at a count of 3 the tip no longer shows.
        TipProgress shareSuccessCount = tipProgresses.get(17196647425L);
        return shareSuccessCount.getCount() == 2 && !shareSwitch.isChecked() && !friendsSwitch.isChecked();
    }

    @Override
    public Tooltip buildTooltip(final Tooltip.Builder builder)
    {
        return builder.title(AppResources.StringIds.share_your_sucesss).text(AppResources.StringIds.show_friends).build();
    }

    @Override
    public Long[] getTriggerIds()
    {
        return new Long[]{17196647425L};
    }

    @Override
    public long getLastShown()
    {
        // Returns a fixed 1000 regardless of the inherited lastShown field.
        return 1000;
    }
}
