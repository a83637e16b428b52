package com.dradatro.android.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dradatro.android.common.viewmodel.TrackingViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.StandInServer;
import com.dradatro.android.pushup.activities.FitnessAppLoginActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {

    @ClassRule
    public static final StandInServer SERVER = new StandInServer();

    private static String promoCode() {
        return ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.get();
    }

    /** The launcher takes a voucher link of the app's scheme and keeps its code for redeeming. */
    @Test
    public void voucherLinkStoresCode() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getPackageName() + "://redeem-voucher/SPRING10"))
                .setClass(app, FitnessAppLoginActivity.class);
        Robolectric.buildActivity(FitnessAppLoginActivity.class, link).setup();
        assertEquals("SPRING10", promoCode());
    }

    /**
     * An "open_url" handed to the launcher (e.g. from a push message) is handled as a link, and
     * its campaign is kept, with the referral defaults for what it leaves out; a parameter without
     * a value is passed over.
     */
    @Test
    public void openUrlKeepsCampaign() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        Intent push = new Intent(app, FitnessAppLoginActivity.class)
                .putExtra("open_url", app.getPackageName() + "://redeem-voucher/PUSH5?utm_campaign=winter&utm_content=banner&utm_id=");
        Robolectric.buildActivity(FitnessAppLoginActivity.class, push).setup();

        assertEquals("PUSH5", promoCode());
        TrackingViewModel tracking = ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel();
        assertEquals("winter", tracking.utmCampaign.get());
        assertEquals("banner", tracking.utmContent.get());
        assertEquals("referral", tracking.utmSource.get());
        assertEquals("unknown", tracking.utmMedium.get());
        assertEquals("not_set", tracking.utmTerm.get());
    }
}
