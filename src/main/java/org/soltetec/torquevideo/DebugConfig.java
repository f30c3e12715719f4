/*
 * Prints stack traces of swallowed errors only while DEBUG is true.
 */
package org.soltetec.torquevideo;

public class DebugConfig {
	public static final boolean DEBUG = false;
	
	public static final void debug(Throwable t) {
		if ( DEBUG ) {
			t.printStackTrace();
		}
	}
}
