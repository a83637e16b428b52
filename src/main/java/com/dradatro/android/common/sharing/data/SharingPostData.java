package com.dradatro.android.common.sharing.data;

import java.util.Map;

/**
 * The body of a combined social-media post: the post key and its parameters.
 */
public class SharingPostData {

    private final String postKey;
    private final Map<String, Object> parameters;

    public SharingPostData(String postKey, Map<String, Object> parameters) {
        this.postKey = postKey;
        this.parameters = parameters;
    }

    public String getPostKey() {
        return postKey;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
