/*
 * Checks that each language engine's createNumberCommand turns a number into the ordered list of
 * cue names to be played. It also checks that the engine reports through a BooleanHolder whether
 * the number is singular. These are plain JUnit tests with no Android runner.
 */
package com.dradatro.android.common.voicefeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.common.util.BooleanHolder;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class TTSEngineTest {

    /**
     * Fixing the other arguments to 0 and SECONDS, with a throwaway holder, leaves only the number
     * and the gender to vary between cases.
     */
    private static List<String> say(TTSEngine engine, double number, TTSEngine.Gender gender) {
        return engine.createNumberCommand(number, gender, 0, TTSEngine.VoiceUsage.SECONDS, new BooleanHolder(false));
    }

    /** Each language builds a number from its own cue files in its own order. */
    @Test
    public void numbersAreComposedInTheLanguagesOrder() {
        assertEquals(Arrays.asList("20", "1"), say(new EnglishTTSEngine(), 21, TTSEngine.Gender.object));
        assertEquals(Arrays.asList("1", "hundred", "20", "5"), say(new EnglishTTSEngine(), 125, TTSEngine.Gender.object));
        // German puts the units before the tens, joined by "und", so 21 becomes "1", "und", "20".
        assertEquals(Arrays.asList("1", "und", "20"), say(new GermanTTSEngine(), 21, TTSEngine.Gender.object));
        // French builds 71 as 60, "et", 11, and 92 below as 80 followed by 12.
        assertEquals(Arrays.asList("60", "et", "11"), say(new FrenchTTSEngine(), 71, TTSEngine.Gender.object));
        assertEquals(Arrays.asList("80", "12"), say(new FrenchTTSEngine(), 92, TTSEngine.Gender.object));
        // Spanish and Italian say a lone hundred with no "1" before it, unlike English at 125.
        assertEquals(Arrays.asList("hundred", "30", "y", "1"), say(new SpainTTSEngine(), 131, TTSEngine.Gender.object));
        assertEquals(Arrays.asList("hundred", "20", "1"), say(new ItalianTTSEngine(), 121, TTSEngine.Gender.object));
        assertEquals(Arrays.asList("2", "thousand", "15"), say(new EnglishTTSEngine(), 2015, TTSEngine.Gender.object));
    }

    /** One takes the noun's gender where the language has two words for it, and is reported singular. */
    @Test
    public void oneFollowsTheGender() {
        BooleanHolder singular = new BooleanHolder(false);
        assertEquals(Arrays.asList("1f"), new GermanTTSEngine().createNumberCommand(1, TTSEngine.Gender.female, 0, TTSEngine.VoiceUsage.SECONDS, singular));
        assertTrue(singular.getValue());
        assertEquals(Arrays.asList("1"), say(new GermanTTSEngine(), 1, TTSEngine.Gender.object));
        assertEquals(Arrays.asList("1"), say(new EnglishTTSEngine(), 1, TTSEngine.Gender.female));
        // The same holder is reused. Saying 3 must set it back to false, so the engine writes
        // false as well as true.
        new GermanTTSEngine().createNumberCommand(3, TTSEngine.Gender.female, 0, TTSEngine.VoiceUsage.SECONDS, singular);
        assertFalse(singular.getValue());
    }
}
