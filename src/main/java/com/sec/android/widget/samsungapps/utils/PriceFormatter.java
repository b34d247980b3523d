/*
 * Turns a numeric price string into display text in three steps: optional two-decimal formatting,
 * optional thousands grouping, then the currency unit placed before or after the number. The flags
 * and unit are fixed at construction, so each instance formats one currency style.
 */
package com.sec.android.widget.samsungapps.utils;

import java.text.DecimalFormat;

public class PriceFormatter {
    private boolean _CurrencyUnitHasPenny;
    private boolean _CurrencyUnitDivision;
    private boolean _CurrencyUnitPrecedes;
    private String _currencyUnit;

    public PriceFormatter(boolean currencyUnitHasPenny, boolean currencyUnitDivision,
            boolean currencyUnitPrecedes, String currencyUnit) {
        _CurrencyUnitHasPenny = currencyUnitHasPenny;
        _CurrencyUnitDivision = currencyUnitDivision;
        _CurrencyUnitPrecedes = currencyUnitPrecedes;
        _currencyUnit = currencyUnit;
    }

    public String getFormattedPrice(String price) {
        String strPrice = price;
        // A non-numeric price makes parseDouble throw before any formatting; with no flags set,
        // the original string is kept rather than the parsed value.
        double value = Double.parseDouble(price);

        if(_CurrencyUnitHasPenny == true) {
            strPrice = " ";

            DecimalFormat format;
            try {
                format = new DecimalFormat("0.00");
                strPrice = format.format(value);
            } catch (IllegalArgumentException e) {
            }
        }

        if(_CurrencyUnitDivision == true) {
            // The length check runs on the text after the penny step, so without pennies "999"
            // stays as is while "1000" becomes "1,000". DecimalFormat uses the default locale's
            // separators.
            if(strPrice.length() > 3) {
                strPrice = " ";

                DecimalFormat format;
                try {
                    format = new DecimalFormat("#,###");
                    if(_CurrencyUnitHasPenny == true) {
                        // This gives, for example, 1234.5 as "1,234.50" and 0.5 as "0.50".
                        format = new DecimalFormat("#,##0.00");
                    }
                    strPrice = format.format(value);
                } catch (IllegalArgumentException e) {
                }
            }
        }

        // With unit "$" placed first, "1,000" becomes "$1,000".
        if(_CurrencyUnitPrecedes == true) {
            price = String.format("%s%s", _currencyUnit, strPrice);
        } else {
            price = String.format("%s%s", strPrice, _currencyUnit);
        }
        
        return price;
    }
}
