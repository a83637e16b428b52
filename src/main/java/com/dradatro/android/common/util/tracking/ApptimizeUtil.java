/*
 * Singleton helper around the Apptimize SDK that builds a suffix naming a test and its enrolled
 * variant, and sends events while logging any SDK exception instead of throwing it.
 */
package com.dradatro.android.common.util.tracking;

import android.util.Log;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTestInfo;

import java.util.Map;

public class ApptimizeUtil {
    private static ApptimizeUtil instance;
    private boolean initialized = false;

    public static ApptimizeUtil getInstance() {
        if (instance == null) {
            instance = new ApptimizeUtil();
        }
        return instance;
    }

    /**
     * Returns the first key that contains testName, in the map's iteration order, as
     * ".test.variant"; it returns "" for a null name or when nothing matches.
     */
    public String getTestSuffix(String testName) {
        if (testName != null) {
            Map<String, ApptimizeTestInfo> allTests = Apptimize.getTestInfo();
            for (String key : allTests.keySet()) {
                if (key.contains(testName)) {
                    ApptimizeTestInfo info = allTests.get(key);
                    return "." + info.getTestName() + "." + info.getEnrolledVariantName();

                }
            }
        }
        return "";
    }

    public void trackEvent(String e) {

        try {
            Apptimize.track(e);
        } catch (Exception ex) {
            Log.w("ApptimizeUtil", "sendEvent", ex);
        }
    }
}
