/*
 * Robolectric tests for IdNumberChecker. Validity hinges on the final check character, a 15-digit
 * number is widened to 18 digits with a 19 century prefix, and impossible, future or malformed
 * input is rejected.
 */
package com.alnovia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class IdNumberCheckerTest {

    @Test
    public void checkCharacterDecidesValidity() {
        assertTrue(new IdNumberChecker("11010519491231002X").isValid());
        // Surrounding spaces are ignored.
        assertTrue(new IdNumberChecker(" 11010519491231002X ").isValid());
        // The same digits with a different last character fail, so the check character is really
        // compared.
        assertFalse(new IdNumberChecker("110105194912310021").isValid());
        // Changing the body without a matching check character also fails.
        assertFalse(new IdNumberChecker("11010519491231003X").isValid());
    }

    @Test
    public void fifteenDigitNumberIsWidenedWithNineteenAndCheckCharacter() throws Exception {
        IdNumberChecker checker = new IdNumberChecker("110105491231002");
        assertTrue(checker.isValid());
        // The six-digit birth field 491231 is read as 31 December 1949.
        assertEquals(new SimpleDateFormat("yyyyMMdd").parse("19491231"), checker.getBirthDate());
    }

    @Test
    public void impossibleFutureOrMalformedNumbersAreInvalid() {
        // 30 February, with a matching check character: the lenient date parse is caught.
        assertFalse(new IdNumberChecker("110105202302300016").isValid());
        // Born in 2099.
        assertFalse(new IdNumberChecker("110105209901010012").isValid());
        // A letter inside the body is rejected.
        assertFalse(new IdNumberChecker("11010519491231A02X").isValid());
        assertFalse(new IdNumberChecker("1101051949").isValid());
        assertFalse(new IdNumberChecker(null).isValid());
        // A null number gives no birth date rather than throwing.
        assertNull(new IdNumberChecker(null).getBirthDate());
    }
}
