package com.dradatro.android.common.voicefeedback;

import java.util.List;

/**
 * Spanish numbers: up to twenty-nine one word each ("veintiuno" is "21"), then "treinta y uno" is
 * "30", "y", "1"; one is "uno" ("1") or "una" ("1f"); cien and mil stand alone for one hundred and
 * one thousand.
 */
public class SpainTTSEngine extends TTSEngine {

    @Override
    protected void addBelowHundred(List<String> commands, int value) {
        int units = value % 10;
        if (value < 30 || units == 0) {
            commands.add(String.valueOf(value));
        } else {
            commands.add(String.valueOf(value - units));
            commands.add("y");
            commands.add(String.valueOf(units));
        }
    }

    @Override
    protected boolean omitsOneBeforeHundreds() {
        return true;
    }
}
