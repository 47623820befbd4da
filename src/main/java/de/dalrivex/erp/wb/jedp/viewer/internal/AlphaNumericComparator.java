/*
 * Compares rows by the string in one column in a natural order, so embedded numbers compare by
 * value rather than character by character. Each string is split once into leading text, its first
 * run of digits as a BigInteger, and the rest. The parts are compared in that order, and the rest
 * is compared recursively. The row comparison negates the result for descending order.
 */
package de.dalrivex.erp.wb.jedp.viewer.internal;

import java.math.BigInteger;
import java.util.Comparator;

public class AlphaNumericComparator implements Comparator<ISortable> {
    public final static int SORTORDER_UP = 0;
    public final static int SORTORDER_DOWN = 1;

    private int index = 0;
    private int sortorder = SORTORDER_UP;

    private class AlphaNumericString {
        protected String string;
        protected String preString;
        protected String postString;
        protected boolean hasInt;
        protected BigInteger bigInteger;

        public AlphaNumericString(String string) {
            this.string = string;

            parse();
        }

        /**
         * Splits at the first digit run. For "a10b" the loop counts one leading letter and two
         * digits, then stops at 'b', giving preString "a", bigInteger 10 and postString "b". A
         * string without digits keeps everything in preString and has no number.
         */
        private void parse() {
            int preTextLength = 0;
            int postTextLength = 0;
            int intLength = 0;
            int length = string.length();

            this.preString = "";
            this.postString = null;
            this.hasInt = false;

            for (int i = 0; i < length; i++) {
                if (!Character.isDigit(string.charAt(i))) {
                    if (this.hasInt) {
                        break;
                    }

                    preTextLength = preTextLength + 1;

                } else {
                    this.hasInt = true;
                    intLength = intLength + 1;
                }
            }

            // From here intLength is the end index of the digit run, not its length.
            intLength = intLength + preTextLength;
            postTextLength = length - intLength;

            if (preTextLength > 0) {
                this.preString = string.substring(0, preTextLength);
            }

            if (postTextLength > 0) {
                String postTextString = string.substring(intLength);
                this.postString = postTextString;
            }

            if (this.hasInt) {
                String theIntString = string.substring(preTextLength, intLength);
                this.bigInteger = new BigInteger(theIntString);
            }
        }
    }

    public AlphaNumericComparator(int index, int sortorder) {
        this.index = index;
        this.sortorder = sortorder;
    }

    @Override
    public int compare(ISortable sortable1, ISortable sortable2) {

        // Both rows must have a value at index, the column picked by the clicked header.
        int result = compare(sortable1.get(this.index), sortable2.get(this.index));

        if (this.sortorder == SORTORDER_UP) {
            return result;
        }

        return result * -1;
    }

    /**
     * Vergleicht zwei Strings in einer natürlich Sortierfolge
     * Beispiel: a1, a2, a3, a10, a11 ...
     */
    public int compare(String value1, String value2) {
        int result = 0;

        AlphaNumericString v1 = new AlphaNumericString(value1);
        AlphaNumericString v2 = new AlphaNumericString(value2);

        // kein int, wir vergleichen einfach die strings
        if (!v1.hasInt && !v2.hasInt) {
            result = v1.string.compareToIgnoreCase(v2.string);

        } else {
            // pre strings müssen gleich sein
            if (v1.preString.compareToIgnoreCase(v2.preString) != 0) {
                result = v1.preString.compareToIgnoreCase(v2.preString);

                return result;
            }

            // With equal leading text, the string without a number sorts first, so "abc" comes
            // before "abc1".
            if (v1.bigInteger == null) {
                return -1;
            }

            if (v2.bigInteger == null) {
                return 1;
            }

            // größere int sind größer
            int intCompare = v1.bigInteger.subtract(v2.bigInteger).compareTo(new BigInteger("0"));

            // For "a10b" against "a2c", 10 - 2 = 8 gives 1, so "a10b" sorts after "a2c".
            if (intCompare != 0) {
                return intCompare;
            }

            if ((v1.postString == null) && (v2.postString == null)) {
                return 0;
            }

            if (v1.postString == null) {
                return -1;
            }

            if (v2.postString == null) {
                return 1;
            }

            // The rest is compared the same way, so "x1y2" sorts before "x1y10".
            result = compare(v1.postString, v2.postString);
        }

        return result;
    }

}
