package com.solvato.util;

/**
 * Tells the operating system from the os.name property, read anew at each call.
 */
public class HC_OS
{
    public static boolean isWindows()
    {
        return System.getProperty("os.name").startsWith("Windows");
    }

    public static boolean isMacOSX()
    {
        return System.getProperty("os.name").startsWith("Mac");
    }
}
