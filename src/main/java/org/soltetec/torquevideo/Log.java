package org.soltetec.torquevideo;

public class Log {

    public static void e(String tag, String string, Throwable t) {
	t.printStackTrace();
    }

    public static void d(String tag, String string) {
	System.out.println(tag + "  " +string);
    }
	
}
