/*
 * Holds the settings for an alert dialog and turns them into a platform AlertDialog whose button
 * and dismiss callbacks hand back this wrapper rather than the raw DialogInterface. configure
 * stores every setting, create builds the dialog from them and keeps it in a field, and show and
 * dismiss act on that stored dialog. show calls create only when no dialog exists yet, so settings
 * from a configure after the first create or show reach the screen only through a fresh create.
 */
package com.dradatro.android.common.ui.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's message dialog: title, message, a positive and an optional negative button (and an
 * optional icon or content view), each button telling its listener which dialog was clicked.
 * {@link #configure} first, then {@link #create} or {@link #show}.
 */
public class CustomDialog {

    public interface DialogClickListener {
        void onClick(CustomDialog dialog);
    }

    public interface DialogNegativeCallback {
        void onNegativeClick(CustomDialog dialog);
    }

    public interface DialogDismissListener {
        void onDismiss(CustomDialog dialog);
    }

    private final Activity activity;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private View contentView;
    private int iconRes;
    private DialogClickListener positiveListener;
    private DialogNegativeCallback negativeCallback;
    private DialogDismissListener dismissListener;
    private Dialog dialog;

    public CustomDialog(Activity activity) {
        this.activity = activity;
    }

    /** A null negative text leaves the negative button out; icon 0 is none. */
    public void configure(String title, String message, String positiveText, String negativeText, int iconRes,
                          DialogClickListener positiveListener, DialogNegativeCallback negativeCallback) {
        // The short form passes no content view and no dismiss listener, so only the buttons
        // report back.
        configure(title, message, positiveText, negativeText, null, iconRes, positiveListener, negativeCallback, null);
    }

    /** With a content view shown under the message and a listener for every way the dialog closes. */
    public void configure(String title, String message, String positiveText, String negativeText, View contentView,
                          int iconRes, DialogClickListener positiveListener, DialogNegativeCallback negativeCallback,
                          DialogDismissListener dismissListener) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.contentView = contentView;
        this.iconRes = iconRes;
        this.positiveListener = positiveListener;
        this.negativeCallback = negativeCallback;
        this.dismissListener = dismissListener;
    }

    /**
     * Each call builds a new dialog and replaces the stored one. The icon and content view are
     * added only when set, and a null positive listener still gives a positive button, which then
     * just closes the dialog.
     */
    public Dialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        if (contentView != null) {
            builder.setView(contentView);
        }
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (positiveListener != null) {
                    positiveListener.onClick(CustomDialog.this);
                }
            }
        });
        // Null negative text is what leaves the button out, so a negative callback given without
        // text is never called.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (negativeCallback != null) {
                        negativeCallback.onNegativeClick(CustomDialog.this);
                    }
                }
            });
        }
        dialog = builder.create();
        // The dismiss listener fires on any close, including after either button, so a button
        // click can reach both its own listener and this one.
        if (dismissListener != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    dismissListener.onDismiss(CustomDialog.this);
                }
            });
        }
        return dialog;
    }

    public void show() {
        // The first show builds the dialog lazily; later shows reuse the stored one.
        if (dialog == null) {
            create();
        }
        dialog.show();
    }

    public void dismiss() {
        // Before create there is nothing to close, and the call does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** The dialog made by {@link #create}; null before. */
    public Dialog getDialog() {
        return dialog;
    }
}
