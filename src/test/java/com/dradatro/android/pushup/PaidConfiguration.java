package com.dradatro.android.pushup;

import android.content.Context;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.pushup.database.DataTestSupport;

/**
 * A paid edition of the squat app's configuration, in the test tree alone, for tests of what lies behind
 * the pro gate (the app itself is the lite edition).
 */
public class PaidConfiguration extends FitnessAppConfiguration {

    private PaidConfiguration(Context context) {
        super(context);
    }

    @Override
    public boolean isPro() {
        return true;
    }

    /** Takes the place of the app's configuration, as the Application installs its own. */
    public static void install(Context context) {
        ApplicationStatus status = ApplicationStatus.getInstance();
        ApplicationStatus.initialize(context, new PaidConfiguration(context), status.getMarketName(), status.getLoginClientId(),
                status.getAppSecret());
        DataTestSupport.newProcess();
    }
}
