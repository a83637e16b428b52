package com.dradatro.android.common.voicefeedback;

import java.util.List;

/**
 * French numbers: "vingt et un" is "20", "et", "1"; seventy and ninety count on from sixty and
 * eighty ("soixante et onze" is "60", "et", "11"); one is "un" ("1") or "une" ("1f"); cent and mille stand
 * alone for one hundred and one thousand.
 */
public class FrenchTTSEngine extends TTSEngine {

    @Override
    protected void addBelowHundred(List<String> commands, int value) {
        if (value < 17) {
            commands.add(String.valueOf(value));
            return;
        }
        int tens = value / 10 * 10;
        if (tens == 70 || tens == 90) {
            tens -= 10;
        }
        int rest = value - tens;
        if (rest == 0) {
            commands.add(String.valueOf(tens));
            return;
        }
        commands.add(String.valueOf(tens));
        if ((rest == 1 || rest == 11) && tens != 80) {
            commands.add("et");
        }
        addBelowHundred(commands, rest);
    }

    @Override
    protected boolean omitsOneBeforeHundreds() {
        return true;
    }
}
