// Stand-in for the PushWoosh SDK's SendPushTagsCallBack: told how sending tags went.
package com.pushwoosh;

import java.util.Map;

public interface SendPushTagsCallBack {
    void taskStarted();

    void onSentTagsSuccess(Map<String, String> skippedTags);

    void onSentTagsError(Exception error);
}
