package com.dradatro.android.common.voicefeedback;

/**
 * Italian numbers: "ventuno" is "20", "1"; one is "uno" ("1") or "una" ("1f"); cento and mille
 * stand alone for one hundred and one thousand.
 */
public class ItalianTTSEngine extends TTSEngine {

    @Override
    protected boolean omitsOneBeforeHundreds() {
        return true;
    }
}
