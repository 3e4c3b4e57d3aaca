/*
 * Each method passes its arguments unchanged to StringOps, StringMatch, StringCase, NumberParser,
 * AppendableUtil or the inherited ProgressCategory. Results, exceptions and edge cases are
 * therefore exactly those of the receiving method.
 */
package text;

import java.io.IOException;
import java.util.List;

import functions.Transformer;

/**
 * Static entry points that forward string operations to their implementing classes.
 */
public final class Strings extends ProgressCategory {

    /**
     * Calls the superclass's static lastChar by qualified name. This same-named static hides the
     * inherited one, so an unqualified call here would call itself.
     */
    public static char lastChar(CharSequence sequence)  { return ProgressCategory.lastChar(sequence); }

    /**
     * The trailing int and Object arguments pass straight through; Strings adds no defaults or
     * checks, so callers must supply every value the receiving method expects.
     */
    public static int indexOfChar(
            CharSequence sequence,
            char c,
            int startIndex,
            boolean ignoreCase,
            int index2,
            Object object
    ) { return StringOps.indexOfChar(sequence, c, startIndex, ignoreCase, index2, object); }

    public static int indexOfString(
            CharSequence sequence,
            String s,
            int startIndex,
            boolean ignoreCase,
            int index2,
            Object object
    ) { return StringOps.indexOfString(sequence, s, startIndex, ignoreCase, index2, object); }

    public static int lastIndexOfString(
            CharSequence sequence,
            String s,
            int startIndex,
            boolean ignoreCase,
            int index2,
            Object object
    ) { return StringOps.lastIndexOfString(sequence, s, startIndex, ignoreCase, index2, object); }

    /**
     * The five-argument form passes the extra int and Object through, while the three-argument
     * form below calls a separate method, substringBeforeCharAt.
     */
    public static String substringBeforeChar(
            String s,
            int i,
            char c,
            int index2,
            Object object
    ) { return StringOps.substringBeforeChar(s, i, c, index2, object); }

    public static String substringBeforeCharAt(String s, int i, char c) {
        return StringOps.substringBeforeCharAt(s, i, c);
    }

    /**
     * Declares IOException because appending to a general Appendable can fail; the Transformer is
     * handed on unchanged.
     */
    public static void appendElement(Appendable appendable, Object element, Transformer transform) throws IOException { AppendableUtil.appendElement(appendable, element, transform); }

    public static String removePrefix(String s1, CharSequence s2) { return StringOps.removePrefix(s1, s2); }

    public static String capitalizeFirst(String s) { return StringCase.capitalizeFirst(s); }

    /**
     * Returns a boxed Integer (and toLongOrNull a boxed Long), so unboxing a null result into a
     * primitive would throw NullPointerException.
     */
    public static Integer toIntOrNull(String s) { return NumberParser.toIntOrNull(s); }

    /**
     * Returns a raw List, so the element type is not checked at compile time; the two int limits
     * and the Object go through unchanged.
     */
    public static List splitByChars(
            CharSequence sequence,
            char[] cs,
            boolean ignoreCase,
            int limit,
            int limit2,
            Object object
    ) { return StringOps.splitByChars(sequence, cs, ignoreCase, limit, limit2, object); }

    public static Long toLongOrNull(String s) { return NumberParser.toLongOrNull(s); }

    public static List splitByStrings(
            CharSequence sequence,
            String[] s,
            boolean ignoreCase,
            int limit,
            int limit2,
            Object object
    ) { return StringOps.splitByStrings(sequence, s, ignoreCase, limit, limit2, object); }

    /**
     * Goes to StringMatch rather than StringOps, as do startsWith, endsWith, isBlank,
     * endsWithIgnoreCase and the two ignoreCase replace helpers.
     */
    public static byte[] toByteArray(String s) { return StringMatch.toByteArray(s); }

    public static boolean startsWith(
            String s1,
            String s2,
            boolean ignoreCase,
            int i,
            Object object
    ) { return StringMatch.startsWith(s1, s2, ignoreCase, i, object); }

    public static boolean endsWith(String s1, String s2, boolean ignoreCase) { return StringMatch.endsWith(s1, s2, ignoreCase); }

    public static boolean isBlank(CharSequence sequence) { return StringMatch.isBlank(sequence); }

    /**
     * Plain, once, first and last replacements, for chars and strings, all go to StringOps; only
     * the ignoreCase variants go to StringMatch.
     */
    public static String replaceChar(String s1, char c, String s2, int index2, Object object) {
        return StringOps.replaceChar(s1, c, s2, index2, object);
    }
    public static String replaceString(String s1, String s2, String s3, int index2, Object object) {
        return StringOps.replaceString(s1, s2, s3, index2, object);
    }

    public static String replaceCharOnce(String s1, char c, String s2) {
        return StringOps.replaceCharOnce(s1, c, s2);
    }

    public static String replaceCharFirst(String string, char c, String s, int index2, Object object) { return StringOps.replaceCharFirst(string, c, s, index2, object); }

    public static String replaceCharIgnoreCase(
            String s1,
            char c,
            char c1,
            boolean ignoreCase,
            int index2,
            Object object
    ) { return StringMatch.replaceCharIgnoreCase(s1, c, c1, ignoreCase, index2, object); }

    public static String replaceStringIgnoreCase(
            String s1,
            String s2,
            String s3,
            boolean ignoreCase,
            int index2,
            Object object
    ) { return StringMatch.replaceStringIgnoreCase(s1, s2, s3, ignoreCase, index2, object); }

    public static String replaceCharLast(
            String string,
            char c,
            String s,
            int index2,
            Object object
    ) { return StringOps.replaceCharLast(string, c, s, index2, object); }

    public static boolean endsWithIgnoreCase(
            String s1,
            String s2,
            boolean ignoreCase,
            int i,
            Object object
    ) { return StringMatch.endsWithIgnoreCase(s1, s2, ignoreCase, i, object); }

    public static String replaceStringLast(
            String string,
            String s1,
            String s2,
            int index2,
            Object object
    ) { return StringOps.replaceStringLast(string, s1, s2, index2, object); }

    public static String replaceStringFirst(
            String string,
            String s1,
            String s2,
            int index2,
            Object object
    ) { return StringOps.replaceStringFirst(string, s1, s2, index2, object); }

    public static boolean containsSequence(
            CharSequence sequence1,
            CharSequence sequence2,
            boolean ignoreCase,
            int i,
            Object object
    ) { return StringOps.containsSequence(sequence1, sequence2, ignoreCase, i, object); }

    /**
     * trimSpaces keeps CharSequence in and out, whereas trimChars takes a String and a varargs set
     * of characters, which may be empty.
     */
    public static CharSequence trimSpaces(CharSequence sequence) { return StringOps.trimSpaces(sequence); }

    public static String trimChars(String s, char... cs) { return StringOps.trimChars(s, cs); }
}
