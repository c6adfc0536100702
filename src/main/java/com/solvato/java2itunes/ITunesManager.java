/*
 * Lazily created singleton that finds the library XML for the current OS, parses it into a fresh
 * ITunesData with either iTunesParser or IMusikParser, and answers playlist and track lookups from
 * that data. A load method must run before any query, because data stays null until then. Each
 * load replaces both the data and the recognized flag, so whichever loader ran last decides what
 * the queries see.
 */
package com.solvato.java2itunes;

import com.solvato.java2itunes.sax.IMusikParser;
import com.solvato.java2itunes.sax.IPlaylist;
import com.solvato.java2itunes.sax.ITrack;
import com.solvato.java2itunes.sax.ITunesData;
import com.solvato.java2itunes.sax.iTunesParser;
import com.solvato.jnative.win.WindowsPaths;
import com.solvato.util.HC_OS;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class ITunesManager
{
    
    private Logger logger = Logger.getLogger(this.getClass().getName());
    
    private iTunesParser parser;
    private IMusikParser musikparser;
    private ITunesData data;

    /**
     * Singleton.
     *
     */
    private static ITunesManager instance;

    /**
     * Indicates if iTunes Library could be recognized.
     * 
     */
    private boolean itunesRecognized;

    /**
     * Default construction.
     *
     */
    private ITunesManager()
    {
        
    }

    /**
     * Returns null on an OS that is neither Windows nor macOS, and the returned file may not
     * exist.
     */
    public File getDefaultITunesLibraryXMLFile()
    {
        File file = null;
        
        if (HC_OS.isWindows())
        {
            file =
                new File(
                WindowsPaths.getCurrentUserMyMusicDirectory(),
                "iTunes"
                .concat(File.separator)
                .concat("iTunes Music Library.xml"));
        }
        else if (HC_OS.isMacOSX())
        {
            String userHome = System.getProperty("user.home");
            String libraryPath = "Music/iTunes/iTunes Library.xml";
            
            // True for 10.15 and every later release, e.g. "11.2" passes because its major 11
            // exceeds 10.
            if (checkMacOSVersion(10, 15))
            {
                // Version 10.15 (Catalina) changed Itunes xml location slightly!
                libraryPath = "Music/Music/Mediathek.xml";
            }

            File possFile1 = new File(userHome, libraryPath);

            file = possFile1;
            
            if (!possFile1.exists())
            {
                File possFile2 = new File(userHome, libraryPath);
                
                if (possFile2.exists())
                {
                    file = possFile2;
                }
            }
        }
        
        return file;
    }

    /**
     * Loads the iTunes Library XML.
     *
     * @return success status
     */
    public synchronized boolean loadITunesLibraryXML()
    {
        // On an unsupported OS this passes null, and parse falls back to the same default, which
        // is again null.
        return loadITunesLibraryXML(getDefaultITunesLibraryXMLFile());
    }

    /**
     * Loads the iTunes Library XML.
     *
     * @param file File to iTunes Library XML
     * @return success status
     */
    public synchronized boolean loadITunesLibraryXML(File file)
    {
        // A failed reload clears the flag, so getPlayList and getPlayListTracks return null
        // afterwards.
        itunesRecognized = parse(file);
        return itunesRecognized;
    }
    
    
    /**
     * Loads the Musik Library XML.
     *
     * @param file File to library XML
     * @return success status
     */
    public synchronized boolean loadMusikLibraryXML(File file)
    {
        // Shares the flag and data with the iTunes loader, so a Musik load also counts as
        // recognized.
        itunesRecognized = musikParse(file);
        return itunesRecognized;
    }

    /**
     * Get singleton.
     *
     * @return Returns the instance.
     */
    public synchronized static ITunesManager getInstance()
    {
        // The static synchronized method locks on the class, so concurrent first calls still
        // create only one instance.
        if (instance == null)
        {
            instance = new ITunesManager();
        }
        return instance;
    }
    
    public ArrayList<IPlaylist> getPlaylists()
    {
        // Calling this before any load throws NullPointerException because data is still null.
        return getPlaylistsNew();
    }
    
    private ArrayList<IPlaylist> getPlaylistsNew()
    {
        return data.getIPlaylists();
    }
    
    /**
     * Linear scan returning the first playlist whose numeric ID matches, or null when no library
     * is recognized, the list is null or nothing matches.
     */
    public IPlaylist getPlayList(int playlistID)
    {

        if (!isITunesRecognized())
        {
            return null;
        }
        
        ArrayList<IPlaylist> ipls = this.getPlaylists();
        if (ipls == null)
        {
            return null;
        }
        
        Iterator<IPlaylist> iterator = ipls.iterator();
        while (iterator.hasNext())
        {
            IPlaylist playlist = iterator.next();
            if (playlist.getPlayListID() == playlistID)
            {
                return playlist;
            }
        }
        return null;
    }

    public ArrayList<ITrack> getPlayListTracks(int playlistID)
    {

        if (!isITunesRecognized())
        {
            return null;
        }

        IPlaylist playlist = this.getPlayList(playlistID);
        if (playlist == null)
        {
            return null;
        }

        ArrayList<Integer> trackIDs = playlist.getTracks();
        ArrayList<ITrack> trackObjects = new ArrayList<ITrack>(trackIDs.size());
        Iterator<Integer> iterator = trackIDs.iterator();

        ArrayList<ITrack> itracks = this.getTracks();
        // On macOS 10.15 or later each ID is matched against the tracks' own IDs and unmatched IDs
        // are skipped; otherwise the ID is used directly as a list index, so ID 3 yields the
        // fourth track and any ID at or past the list size throws IndexOutOfBoundsException.
        if (checkMacOSVersion(10, 15))
        {
            while (iterator.hasNext())
            {
                Integer trackID = iterator.next();
                ITrack itrack = this.getTrackByTrackID(trackID);        
                if (itrack != null)
                {
                    trackObjects.add(itrack);
                }
            }        
        }
        else
        {
            while (iterator.hasNext())
            {
                Integer trackID = iterator.next();
                ITrack itrack = itracks.get(trackID);
                trackObjects.add(itrack);
            }
        }
        
        return trackObjects;
    }

    /**
     * Each call parses every track's string ID with Integer.parseInt, so a non-numeric ID throws
     * NumberFormatException, and a playlist of n IDs costs n full scans.
     */
    private ITrack getTrackByTrackID(int trackID)
    {
        ArrayList<ITrack> itracks = this.getTracks();
        Iterator<ITrack> iterator = itracks.iterator();
        while (iterator.hasNext())
        {
            ITrack ipt = iterator.next();
            int currentID = Integer.parseInt(ipt.getTrackID());
            if (currentID == trackID)
            {
                return ipt;
            }
        }
        return null;
    }

    /**
     * Indicates if iTunes Library could be found.
     *
     * @return boolean indicates if iTunes Library could be recognized
     */
    public boolean isITunesRecognized()
    {
        return itunesRecognized;
    }

    /**
     * Parse the iTunes file.
     * @param path
     */
    private synchronized boolean parse(File path)
    {
        if (path == null)
        {
            path = this.getDefaultITunesLibraryXMLFile();
        }

        // A new data container per parse discards results from any earlier load, even if this
        // parse fails.
        data = new ITunesData();
        parser = new iTunesParser(data, path);
        return parser.parseFile();
        
    }
    
    /**
     * Parse the Musik library file.
     * @param path
     */
    private synchronized boolean musikParse(File path)
    {
        if (path == null)
        {
            path = this.getDefaultITunesLibraryXMLFile();
        }
        
        data = new ITunesData();
        musikparser = new IMusikParser(data, path);
        return musikparser.parseFile();
    }
    
    
    /**
     * Compares only the first two dot-separated parts of os.version: "10.14.6" against (10, 15)
     * has an equal major and minor 14 < 15, so it is false. A version without a dot returns false,
     * and non-numeric parts throw NumberFormatException.
     */
    public boolean checkMacOSVersion(int majorversion, int minorversion)
    {
        boolean result = false;
        
        if (!HC_OS.isMacOSX())
        {
            return false;
        }
        else
        {
            String versionNumber = System.getProperty("os.version").toLowerCase();

            System.out.println("VersionNumber: " + versionNumber);

            String[] versionSplits = versionNumber.split("\\.");
            if (versionSplits.length < 2)
            {
                return false;
            }
            
            int major = Integer.parseInt(versionSplits[0]);
            int minor = Integer.parseInt(versionSplits[1]);

            if (major > majorversion)
            {
                result = true;
            }
            else if (major == majorversion)
            {
                if (minor >= minorversion)
                {
                    result = true;
                }
            }
            else
            {
                result = false;
            }
        }
        return result;
    }    

    public ArrayList<ITrack> getTracks()
    {
        // Like getPlaylists, this needs a prior load because data starts null.
        return data.getITracks();
    }
    
}
