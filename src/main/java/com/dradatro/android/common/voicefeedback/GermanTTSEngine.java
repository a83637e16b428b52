package com.dradatro.android.common.voicefeedback;

import java.util.List;

/**
 * German numbers put the units first: "einundzwanzig" is the cues "1", "und", "20"; one is "eins"
 * ("1") or, for a feminine noun, "eine" ("1f").
 */
public class GermanTTSEngine extends TTSEngine {

    @Override
    protected void addBelowHundred(List<String> commands, int value) {
        int units = value % 10;
        if (value < 20 || units == 0) {
            commands.add(String.valueOf(value));
        } else {
            commands.add(String.valueOf(units));
            commands.add("und");
            commands.add(String.valueOf(value - units));
        }
    }
}
