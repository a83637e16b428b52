package com.dradatro.android.common.voicefeedback;

/**
 * English numbers: "twenty-one" is the cues "20", "1"; English has one word for one.
 */
public class EnglishTTSEngine extends TTSEngine {

    @Override
    protected String one(Gender gender) {
        return "1";
    }
}
