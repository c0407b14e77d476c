/*
 * Replaces quote characters with placeholder tokens and restores them. Escaping null gives an
 * empty string, while unescaping null gives null.
 */
package com.fenvolio.wxapp.frame.escape;

public class SqlEscape {
    public static String escapeQuotes(String input){
        if(input == null) return "";
        return input.replace("\"", "&9184").replace("'", "&9185");
    }

    public static String unescapeQuotes(String input){
        if(input == null) return null;
        return input.replace("&9184", "\"").replace("&9185", "'");
    }
}
