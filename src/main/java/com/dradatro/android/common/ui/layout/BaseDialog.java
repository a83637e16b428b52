package com.dradatro.android.common.ui.layout;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * A dialog without title whose content a subclass builds in createView; the content exists as
 * soon as the dialog is constructed.
 */
public abstract class BaseDialog extends Dialog {

    protected final Activity activity;
    protected final View contentView;

    public BaseDialog(Activity activity, boolean cancelable) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        contentView = createView();
        setContentView(contentView);
    }

    protected abstract View createView();
}
