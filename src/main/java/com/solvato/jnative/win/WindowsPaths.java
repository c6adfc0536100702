package com.solvato.jnative.win;

import java.io.File;

/**
 * Stands in for the native Windows folder lookup: the user's My Music folder is taken, in plain
 * Java, as the Music folder in user.home.
 */
public class WindowsPaths
{
    public static String getCurrentUserMyMusicDirectory()
    {
        return new File(System.getProperty("user.home"), "Music").getPath();
    }
}
