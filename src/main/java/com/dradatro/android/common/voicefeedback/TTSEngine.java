package com.dradatro.android.common.voicefeedback;

import com.dradatro.android.common.util.BooleanHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a number into the names of the cue files of a voice pack that speak it: each whole
 * number up to the language's first compound ("0" ... "19" or so), the tens ("20", "30", ...),
 * "hundred" and "thousand", plus the language's joiners. Numbers are spoken rounded to whole.
 */
public abstract class TTSEngine {

    public enum Gender {
        object, female
    }

    public enum VoiceUsage {
        SECONDS
    }

    /**
     * @param textIndex     index of the first cue in the spoken text (0: the number starts it)
     * @param isSingular    set to whether the number is one, so the caller can pick a singular word
     */
    public List<String> createNumberCommand(double number, Gender gender, int textIndex, VoiceUsage usage, BooleanHolder isSingular) {
        int value = (int) Math.round(Math.abs(number));
        isSingular.setValue(value == 1);
        List<String> commands = new ArrayList<String>();
        if (value == 1) {
            commands.add(one(gender));
        } else {
            addNumber(commands, value);
        }
        return commands;
    }

    private void addNumber(List<String> commands, int value) {
        if (value >= 1000) {
            if (value / 1000 > 1 || !omitsOneBeforeHundreds()) {
                addNumber(commands, value / 1000);
            }
            commands.add("thousand");
            value %= 1000;
            if (value == 0) {
                return;
            }
        }
        if (value >= 100) {
            if (value / 100 > 1 || !omitsOneBeforeHundreds()) {
                commands.add(String.valueOf(value / 100));
            }
            commands.add("hundred");
            value %= 100;
            if (value == 0) {
                return;
            }
        }
        addBelowHundred(commands, value);
    }

    /**
     * Below the first compound number the number has a cue of its own; above it tens and units.
     */
    protected void addBelowHundred(List<String> commands, int value) {
        int tens = value / 10 * 10;
        int units = value % 10;
        if (value < 20 || units == 0) {
            commands.add(String.valueOf(value));
        } else {
            commands.add(String.valueOf(tens));
            commands.add(String.valueOf(units));
        }
    }

    protected String one(Gender gender) {
        return gender == Gender.female ? "1f" : "1";
    }

    protected boolean omitsOneBeforeHundreds() {
        return false;
    }
}
