// Stand-in for the Apptimize SDK's ApptimizeTestInfo: a test and the variant the user is in.
package com.apptimize;

public interface ApptimizeTestInfo {
    String getTestName();

    String getEnrolledVariantName();
}
