// Stand-in for the MyFitnessPal SDK's ResponseType: what an authorisation answers with.
package com.myfitnesspal.android.sdk;

public enum ResponseType {
    Token
}
