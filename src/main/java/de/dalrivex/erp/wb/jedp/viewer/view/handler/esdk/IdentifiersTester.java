package de.dalrivex.erp.wb.jedp.viewer.view.handler.esdk;

public class IdentifiersTester {


    private static final String PATTERN = "[,a-zA-Z0-9]";


    /**
     * checks if string is only numbers, letter, and commas.
     * @param toTest the string to check
     * @return true if nothing but letters, digits and commas remain
     */
    public static boolean containsCharactersNumbersAndCommas(String toTest) {
        // Deletes every allowed character, so anything left is not allowed: "a,b1" becomes ""
        // (true), "a b" leaves " " (false). Empty input gives true; null throws.
        String strippedString = toTest.replaceAll(PATTERN, "");

        if(strippedString.length() == 0) {
            return true;
        }
        return false;
    }

}
