package com.solvato.java2itunes.example;

import com.solvato.java2itunes.ITunesFileChooser;
import com.solvato.java2itunes.ITunesManager;
import com.solvato.java2itunes.sax.IPlaylist;
import com.solvato.java2itunes.sax.ITrack;

import java.io.File;

/**
 * Does a host program's part: lists the library through ITunesManager, then lets the user pick
 * files with ITunesFileChooser. Takes a library file as its argument, else the shipped sample.
 */
public class ChooserExample
{
    public static void main(String[] args)
    {
        File library = new File(args.length > 0 ? args[0] : "example/sample-library.xml");

        ITunesManager manager = ITunesManager.getInstance();
        if (manager.loadITunesLibraryXML(library))
        {
            for (IPlaylist playlist : manager.getPlaylists())
            {
                System.out.println(playlist);
                for (ITrack track : manager.getPlayListTracks(playlist.getPlayListID()))
                {
                    System.out.println("    " + track.getTitle());
                }
            }
        }

        ITunesFileChooser chooser = new ITunesFileChooser();
        chooser.setXmlPath(library);
        int option = chooser.showOpenDialog(null);
        System.out.println("Option: " + option);
        System.out.println("Selected files: " + chooser.getSelectedFiles());
        System.exit(0);
    }
}
