/*
 * Lists months by zero-based numbers from JAN = 0 to DEC = 11, with UNRECOGNIZED = -1.
 */
package com.zoho.desk.ui.datetimepicker.date.data;

/**
 * Represents a month.
 */
public enum Month {
    UNRECOGNIZED(-1),
    JAN(0),
    FEB(1),
    MAR(2),
    APR(3),
    MAY(4),
    JUN(5),
    JUL(6),
    AUG(7),
    SEP(8),
    OCT(9),
    NOV(10),
    DEC(11);

    private final int number;
    public static final MonthLookup Companion = new MonthLookup();

    Month(int number) {
        this.number = number;
    }

    public final int getNumber() {
        return this.number;
    }

    public static final class MonthLookup {
        /**
         * Scans the constants in declaration order and returns the first one whose number matches.
         * For example, 11 gives DEC, while 12 finds no match and gives UNRECOGNIZED. An input of
         * -1 matches UNRECOGNIZED directly.
         */
        public static Month fromNumber(int number) {
            Month[] values = Month.values();
            int length   = values.length;
            Month result = null;
            for (int i = 0; i < length; i++) {
                Month month = values[i];
                if (month.getNumber() == number) {
                    result = month;
                    break;
                }
            }
            return result == null ? Month.UNRECOGNIZED : result;
        }
    }
}
