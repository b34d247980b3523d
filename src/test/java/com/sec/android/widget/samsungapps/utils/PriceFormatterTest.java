/*
 * Checks PriceFormatter's output for combinations of the penny, grouping and unit-position flags,
 * and checks that a price which does not parse as a number is refused.
 */
package com.sec.android.widget.samsungapps.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PriceFormatterTest {

    /**
     * The arguments keep the constructor's order, and each case builds a new formatter.
     */
    private static String format(boolean _hasPenny, boolean _division, boolean _precedes, String _unit, String _price) {
        return new PriceFormatter(_hasPenny, _division, _precedes, _unit).getFormattedPrice(_price);
    }

    @Test
    public void penniesGroupingAndThePlaceOfTheUnitFollowTheCountryFlags() {
        // Penny adds two decimals (1099 becomes 1,099.00), grouping adds thousands commas, and the
        // last flag puts the unit before or after.
        assertEquals("$1,099.00", format(true, true, true, "$", "1099"));
        assertEquals("$1.99", format(true, true, true, "$", "1.99"));
        assertEquals("$0.99", format(true, true, true, "$", "0.99"));
        assertEquals("2,587KRW", format(false, true, false, "KRW", "2587"));
        assertEquals("650KRW", format(false, true, false, "KRW", "650"));
        assertEquals("1234.50EUR", format(true, false, false, "EUR", "1234.5"));
        // Without pennies a decimal is not rounded away: 12.5 stays 12.5.
        assertEquals("12.5EUR", format(false, false, false, "EUR", "12.5"));
    }

    @Test(expected = NumberFormatException.class)
    public void aPriceThatIsNoNumberIsRefused() {
        format(true, true, true, "$", "free");
    }
}
