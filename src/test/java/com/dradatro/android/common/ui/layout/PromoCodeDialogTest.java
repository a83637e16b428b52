/*
 * Submits promo codes that the server from the StandInServer class rule refuses: one typed into
 * the dialog, one saved in the app settings and tried by showIfPromoCodeSaved. Both tests wait in
 * awaitDialogWith, which runs the main looper and searches the latest dialog's view tree through
 * contains for the unknown-code message. Results are read from the PromoCodeChecker and ViewModel
 * singletons.
 */
package com.dradatro.android.common.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.util.promocode.PromoCodeChecker;
import com.dradatro.android.common.viewmodel.AppSettings;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.StandInServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PromoCodeDialogTest {

    /** The app (its start hands the setting's URL to the web service) talks to the stand-in server. */
    @ClassRule
    public static final StandInServer SERVER = new StandInServer();

    /** A typed code goes to the server, which refuses it: the dialog shows the unknown-code error and nothing is unlocked. */
    @Test
    public void typedCodeRefusedByServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromoCodeDialog dialog = new PromoCodeDialog(activity);
        // Views are looked up only after show, since a dialog builds its content when it is first
        // shown.
        dialog.show();
        ((EditText) dialog.findViewById(R.id.popup_redeem_promo_edt_code)).setText("SPRING15");
        dialog.findViewById(R.id.popup_redeem_promo_submit).performClick();

        // The server's answer comes back asynchronously, so the error dialog is polled for rather
        // than read at once.
        Dialog error = awaitDialogWith(activity.getString(R.string.promocode_unknown));
        assertTrue(error.isShowing());
        assertFalse(PromoCodeChecker.getInstance(activity).isRedeemed());
        assertTrue(PromoCodeChecker.getInstance(activity).getActiveFeatures().isEmpty());
    }

    /** A code saved from a deep link is tried when the main screen starts; refused, it is forgotten. */
    @Test
    public void savedCodeTriedAndForgotten() throws Exception {
        AppSettings settings = ViewModel.getInstance().getSettingsViewModel().getAppSettings();
        // Set before the activity and the call below, because showIfPromoCodeSaved works from the
        // saved code.
        settings.promoCode.set("FROMLINK");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PromoCodeDialog.showIfPromoCodeSaved(activity);

        awaitDialogWith(activity.getString(R.string.promocode_unknown));
        // A refused code is cleared to an empty string, not to null.
        assertEquals("", settings.promoCode.get());
    }

    /**
     * Polls up to 1000 rounds, each idling the main looper and then sleeping 10 ms, so roughly ten
     * seconds pass before the AssertionError. Only the latest dialog is checked in each round.
     */
    private static Dialog awaitDialogWith(String text) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog without a window is skipped until a later round.
            if (dialog != null && dialog.getWindow() != null && contains(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog saying " + text);
    }

    private static boolean contains(View view, String text) {
        // Matches the whole text exactly, not a part of it. EditText and Button are TextViews too,
        // so their text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Groups are searched depth first, child by child, and the search stops at the first
        // match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
