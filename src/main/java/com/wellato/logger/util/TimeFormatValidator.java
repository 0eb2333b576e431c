/*
 * Reports whether a string is a pattern SimpleDateFormat accepts; a rejected or null pattern is
 * logged as an unflagged exception and gives false.
 */
package com.wellato.logger.util;

import com.wellato.logger.exceptions.FlaggedKonyLoggerException;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TimeFormatValidator {
    public static Boolean isValidFormat(String format) {

        try {
            new SimpleDateFormat(format, Locale.US);
            return true;
        } catch (Exception ex) {
            LogPrinter.log(new FlaggedKonyLoggerException(212,
                                                            "Invalid time format"+format,ex,false));
        }

        return false;
    }

}
