/*
 * Describes a throwable by its toString, its class and message.
 */
package util;

public class ErrorFormatter {
    public static String format(Throwable th) {
        return th.toString();
    }
}
