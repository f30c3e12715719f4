/*
 * Small logging helpers that write to standard output and standard error.
 */
package org.soltetec.torquevideo;

public class Log {

    /**
     * Only the stack trace is printed; tag and message are not written.
     */
    public static void e(String tag, String message, Throwable t) {
	t.printStackTrace();
    }

    public static void d(String tag, String message) {
	System.out.println(tag + "  " +message);
    }
	
}
