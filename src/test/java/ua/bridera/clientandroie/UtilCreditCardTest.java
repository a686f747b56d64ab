/*
 * Checks validCCNumber's length and Luhn rules, and getCardNameId's brand ids on spaced, masked
 * and plain numbers, including both ends of the 2221-2720 range.
 */
package ua.bridera.clientandroie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.bridera.clientandroie.utils.UtilCreditCard;

/**
 * Card number rules of the add-card form and the brand icon choice of the card lists.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilCreditCardTest {

    private final UtilCreditCard util = new UtilCreditCard(RuntimeEnvironment.getApplication());

    @Test
    public void numberRules() {
        assertTrue(util.validCCNumber("4111111111111111"));
        assertTrue(util.validCCNumber("5555555555554444"));
        // Thirteen digits, the shortest length accepted.
        assertTrue(util.validCCNumber("4222222222222"));
        // Luhn failure.
        assertFalse(util.validCCNumber("4111111111111112"));
        // Unfilled mask slots.
        assertFalse(util.validCCNumber("411111111111____"));
        // Luhn-valid but 12 and 20 digits.
        assertFalse(util.validCCNumber("411111111117"));
        assertFalse(util.validCCNumber("41111111111111111115"));
    }

    @Test
    public void brandChoice() {
        assertEquals(0, util.getCardNameId("4111 11** **** 1111"));
        assertEquals(1, util.getCardNameId("5168 75** **** 1234"));
        assertEquals(1, util.getCardNameId("2221 00** **** 1234"));
        // 2720 is the inclusive top of the range; no spaces are needed.
        assertEquals(1, util.getCardNameId("2720991234567890"));
        // 2721 is one past the top of the range.
        assertEquals(-1, util.getCardNameId("2721001234567890"));
        // 56 is outside 51-55, and 5612 is outside the four-digit range.
        assertEquals(-1, util.getCardNameId("5612 34** **** 1234"));
        // The digits start with 3782, which matches none of the rules.
        assertEquals(-1, util.getCardNameId("3782 822463 10005"));
    }
}
