/*
 * Static helpers that build CustomDialog instances for one- or two-button alerts, a rate-us prompt
 * and a login prompt, and that show or dismiss dialogs only while the activity is not finishing.
 * The resource-id overloads resolve their strings through the activity and then delegate to the
 * string overloads. Those configure a new CustomDialog and return its create() result. Every
 * createDialog overload returns null for a null activity, and showDialog skips a null dialog, so
 * the two can be chained.
 */
package com.dradatro.android.common.ui.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.interfaces.FacebookLoginListener;

public class DialogUtils
{
    public static final Dialog createDialog(final Activity activity, String title, String msg, String button)
    {
        if (activity == null)
            return null;

        // The default listener only dismisses, so pressing the single button just closes the
        // dialog.
        return createDialog(activity, title, msg, button, new CustomDialog.DialogClickListener()
        {
            @Override
            public void onClick(CustomDialog dialog)
            {
                dialog.dismiss();
            }
        });
    }

    public static final Dialog createDialog(final Activity activity, String title, String msg, String button, CustomDialog.DialogClickListener positiveClickListener)
    {
        Dialog dialog = null;
        if (activity != null)
        {
            final CustomDialog customDialog = new CustomDialog(activity);

            // Passes null for the second button's text and callback, which leaves the positive
            // button as the only configured action.
            customDialog.configure(title, msg, button, null, 0, positiveClickListener, null);

            dialog = customDialog.create();
        }

        return dialog;
    }

    public static final Dialog createDialog(final Activity activity, int titleRes, int msgRes, int btnRes)
    {
        if (activity == null)
            return null;

        // All three ids are resolved only after the null check, so getString is never called on a
        // null activity.
        return createDialog(activity, activity.getString(titleRes), activity.getString(msgRes), activity.getString(btnRes));
    }

    public static final Dialog createDialog(final Activity activity, String title, String msg, String positiveButtonText, CustomDialog.DialogClickListener positiveClickListener,
            String negativeButtonText, CustomDialog.DialogNegativeCallback negativeCallback)
    {
        Dialog dialog = null;
        if (activity != null)
        {
            final CustomDialog customDialog = new CustomDialog(activity);

            customDialog.configure(title, msg, positiveButtonText, negativeButtonText, 0, positiveClickListener, negativeCallback);

            dialog = customDialog.create();
        }

        return dialog;
    }

    /**
     * btn2text is the string resource for the negative button; it is resolved like the other three
     * ids and goes to the string overload.
     */
    public static final Dialog createDialog(final Activity activity, int titleRes, int msgRes, int btnRes, CustomDialog.DialogClickListener positiveClickListener, int btn2text,
            CustomDialog.DialogNegativeCallback negativeCallback)
    {
        if (activity == null)
            return null;

        return createDialog(activity, activity.getString(titleRes), activity.getString(msgRes), activity.getString(btnRes), positiveClickListener,
                activity.getString(btn2text), negativeCallback);
    }

    public static Dialog createRateUsDialog(Activity activity, CustomDialog.DialogClickListener rateClick, CustomDialog.DialogNegativeCallback rateLaterClick, CustomDialog.DialogDismissListener dismissListener)
    {
        final CustomDialog customDialog = new CustomDialog(activity);

        // Uses the configure variant that also takes a dismiss listener, and formats the project
        // configuration's app name into both the title and the message.
        customDialog.configure(
                activity.getString(AppResources.StringIds.rate_us_text_1, ApplicationStatus.getInstance().getProjectConfiguration().getAppname(activity)),
                activity.getString(AppResources.StringIds.rate_us_text_2, ApplicationStatus.getInstance().getProjectConfiguration().getAppname(activity)),
                activity.getString(AppResources.StringIds.rate_it),
                activity.getString(AppResources.StringIds.rate_it_later), null, 0, rateClick, rateLaterClick, dismissListener);

        Dialog dialog = customDialog.create();
        // Not cancelable, so the back key and touches outside the dialog do not cancel it.
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Unlike the dismiss helpers, there is no null check for the activity here, so isFinishing is
     * called on it directly.
     */
    public static void showDialog(final Activity activity, final Dialog dialog)
    {
        if (dialog == null)
            return;

        if (!activity.isFinishing())
            dialog.show();
    }

    public static void showLoginFailedDialog(final Activity activity)
    {
        // The error message is a format string that receives the localized network name as its
        // argument.
        final String msg = activity.getString(AppResources.StringIds.error_share_social_networks_general, activity.getString(AppResources.StringIds.facebook));
        final Dialog errorDialog = DialogUtils.createDialog(activity, activity.getString(AppResources.StringIds.login_not_successful), msg,
                activity.getString(AppResources.StringIds.ok));
        showDialog(activity, errorDialog);
    }

    /**
     * Both shows and returns the dialog. activity must not be null: createDialog would return null
     * and setOnCancelListener below dereferences it.
     */
    public static Dialog createFacebookLoginDialog(final Activity activity, String message, int title, final FacebookLoginListener loginListener, boolean cancelable)
    {
        final String loginDialogTitle = activity.getString(title);

        CustomDialog.DialogClickListener onPositiveClick = new CustomDialog.DialogClickListener()
        {
            @Override
            public void onClick(CustomDialog dialog)
            {
                dialog.dismiss();
                // The dialog is dismissed first, and then the login listener is handed to the
                // session manager, which reports the authorization result to it.
                FacebookSessionManager.getInstance(activity).authorize(activity, loginListener);
            }
        };

        final Dialog loginDialog = DialogUtils.createDialog(activity, loginDialogTitle, message, activity.getString(AppResources.StringIds.ok), onPositiveClick);
        // Only a cancel, such as the back key, reports onLoginFailed(true, null); pressing OK
        // calls dismiss, which does not fire the cancel listener.
        loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                loginListener.onLoginFailed(true, null);
            }
        });
        DialogUtils.showDialog(activity, loginDialog);
        return loginDialog;
    }

    /**
     * All three dismiss overloads share one guard: nothing happens when the activity is null or
     * finishing, and an IllegalArgumentException from dismiss is swallowed. This overload alone
     * also requires isShowing.
     */
    public static void dismissDialog(Activity activity, Dialog dialog)
    {
        if (activity != null && !activity.isFinishing())
        {
            if (dialog != null && dialog.isShowing())
            {
                try
                {
                    dialog.dismiss();
                }
                //catches java.lang.IllegalArgumentException: View=com.android.internal.policy.impl.PhoneWindow$DecorView{...} not attached to window manager
                catch (IllegalArgumentException e)
                {
                    // Ignore!
                }
            }
        }
    }

    /**
     * DialogInterface offers no isShowing, so this overload dismisses whenever the dialog is
     * non-null.
     */
    public static void dismissDialog(Activity activity, DialogInterface dialog)
    {
        if (activity != null && !activity.isFinishing())
        {
            if (dialog != null)
            {
                try
                {
                    dialog.dismiss();
                }
                //catches java.lang.IllegalArgumentException: View=com.android.internal.policy.impl.PhoneWindow$DecorView{...} not attached to window manager
                catch (IllegalArgumentException e)
                {
                    // Ignore!
                }
            }
        }
    }

    /**
     * Applies the same activity guard and exception handling to a CustomDialog, and like the
     * DialogInterface overload it does not check isShowing.
     */
    public static void dismissDialog(Activity activity, CustomDialog dialog)
    {
        if (activity != null && !activity.isFinishing())
        {
            if (dialog != null)
            {
                try
                {
                    dialog.dismiss();
                }
                //catches java.lang.IllegalArgumentException: View=com.android.internal.policy.impl.PhoneWindow$DecorView{...} not attached to window manager
                catch (IllegalArgumentException e)
                {
                    // Ignore!
                }
            }
        }
    }
}
