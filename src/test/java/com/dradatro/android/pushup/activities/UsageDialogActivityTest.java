/*
 * Covers the usage dialog that comes before a session. The first test ticks the checkbox, presses
 * Continue, and checks that the preference is cleared, that the screen named by the pushUpType
 * extra starts, and that the dialog finishes. The second test reads the dialog's description and
 * then clicks the counter on a running record screen, expecting no count.
 */
package com.dradatro.android.pushup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.pushup.contentProvider.FitnessAppContentProvider;
import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.pushup.database.PushUpPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsageDialogActivityTest {

    /** "Don't show again" ticked: Continue starts the record session and the how-to is not shown before the next one. */
    @Test
    public void dontShowAgainTurnsTheDialogOff() {
        Application app = RuntimeEnvironment.getApplication();
        PushUpPreferences.getInstance(app).setShowUsageDialog(true); // as on a first session
        // RECORD in the pushUpType extra selects the record screen, which is the class asserted
        // below.
        Intent intent = new Intent(app, UsageDialogActivity.class).putExtra("pushUpType", MainActivity.PushUpType.RECORD);
        UsageDialogActivity dialog = Robolectric.buildActivity(UsageDialogActivity.class, intent).setup().get();

        // The box is ticked before Continue is pressed, and the preference is only read after both
        // clicks.
        dialog.findViewById(R.id.dialog_usage_checkbox).performClick();
        dialog.findViewById(R.id.dialog_usage_continue).performClick();

        assertFalse(PushUpPreferences.getInstance(app).isShowUsageDialog());
        assertEquals(PushUpRecordActivityPortrait.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    /** The how-to promises no counting by tap, and indeed a tap during a squat set counts nothing. */
    @Test
    public void howToPromisesNoTapCounting() throws Exception {
        // This setup matches the training test: fresh state, the provider, and an accelerometer
        // added before the record screen registers its listener.
        DataTestSupport.newProcess();
        Robolectric.buildContentProvider(FitnessAppContentProvider.class).create();
        SessionTestSupport.addAccelerometer();
        UsageDialogActivity dialog = Robolectric.buildActivity(UsageDialogActivity.class).setup().get();
        String description = ((TextView) dialog.findViewById(R.id.dialog_usage_txt_description)).getText().toString();
        // Lowercasing makes "Tap" or "TAP" fail too, and the full text is the failure message.
        assertFalse(description, description.toLowerCase().contains("tap"));

        final PushUpRecordActivity screen = Robolectric.buildActivity(PushUpRecordActivityPortrait.class).setup().get();
        // Waiting until preparation ends makes the click land during an active set, where a tap
        // could count.
        assertTrue("preparation", SessionTestSupport.await(() -> screen.isSetActive()));
        screen.findViewById(R.id.push_up_txt_counter).performClick();
        // currentSetCount is the screen's own field, read directly, and stays 0 after the click.
        assertEquals(0, screen.currentSetCount);
    }
}
