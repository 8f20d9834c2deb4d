/*
 * Checks how LocalizedText picks its language from the default Locale, and what it returns for ids
 * that have no text.
 */
package com.ralmeto.timtomtiagooblyne.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalizedTextTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        // language is static, so the default locale is restored and detected again; otherwise the
        // next test would start in the language this one left behind.
        Locale.setDefault(saved);
        LocalizedText.detectLanguage(RuntimeEnvironment.getApplication());
    }

    @Test
    public void hungarianLocaleChoosesHungarianAndAnyOtherEnglish() {
        Locale.setDefault(new Locale("hu", "HU"));
        LocalizedText.detectLanguage(RuntimeEnvironment.getApplication());
        assertEquals(2, LocalizedText.language);
        String hungarian = LocalizedText.getMessage(1);

        Locale.setDefault(Locale.GERMANY);
        LocalizedText.detectLanguage(RuntimeEnvironment.getApplication());
        // Message 1 must differ between the two languages, which shows that switching the language
        // really changed the text.
        assertEquals(1, LocalizedText.language);
        assertNotEquals(hungarian, LocalizedText.getMessage(1));
    }

    @Test
    public void unknownIdsGiveEmptyText() {
        assertEquals("", LocalizedText.getMessage(0));
        assertEquals("", LocalizedText.getMessage(53));
        assertEquals("", LocalizedText.getObjectName(133));
    }
}
