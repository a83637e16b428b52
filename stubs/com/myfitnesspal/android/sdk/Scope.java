// Stand-in for the MyFitnessPal SDK's Scope: what an authorisation asks access to.
package com.myfitnesspal.android.sdk;

public enum Scope {
    Diary
}
