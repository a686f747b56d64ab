/*
 * Checks a typed card number by length and Luhn sum, and picks a brand id from the leading digits
 * of a spaced or masked number; no state is kept.
 */
package ua.bridera.clientandroie.utils;

import android.content.Context;

/**
 * Card number checks and the card brand.
 */
public class UtilCreditCard {

    public UtilCreditCard(Context context) {
    }

    /**
     * True for 13 to 19 digits that pass the Luhn check. Anything else, such as the "_" of an
     * unfilled mask slot, fails.
     */
    public boolean validCCNumber(String number) {
        // Java's \d matches only ASCII 0-9 here, so each digit taken below is 0 to 9.
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        // For 4111111111111111, the eight undoubled 1s give 8, the seven doubled 1s give 14 and
        // the leading 4 doubled gives 8; the total of 30 passes.
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * The brand from the first digits of the shown number: 0 Visa (4), 1 MasterCard (51-55,
     * 2221-2720), -1 unknown. Spaces are ignored; masked digits after the prefix do not matter.
     */
    public int getCardNameId(String pan) {
        if (pan == null) {
            return -1;
        }
        String digits = pan.replace(" ", "");
        if (digits.startsWith("4")) {
            return 0;
        }
        if (digits.matches("5[1-5].*")) {
            return 1;
        }
        // Four digits must come before any mask star: "2221 00**" gives 2221, which is in range.
        if (digits.matches("\\d{4}.*")) {
            int prefix = Integer.parseInt(digits.substring(0, 4));
            if (prefix >= 2221 && prefix <= 2720) {
                return 1;
            }
        }
        return -1;
    }
}
