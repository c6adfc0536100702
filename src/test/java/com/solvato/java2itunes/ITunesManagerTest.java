/*
 * Tests of the manager from getInstance against the sample library: loading and its recognized
 * flag, playlist and track lookups, the default library file per system, the macOS version check
 * and playlist texts. Tests that depend on the system set os.name and os.version through
 * setSystem, and restoreSystem puts back the values captured when the test instance was built.
 * Each test loads whatever library it reads itself instead of relying on an earlier test's load.
 */
package com.solvato.java2itunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvato.java2itunes.sax.IPlaylist;
import com.solvato.java2itunes.sax.ITrack;
import com.solvato.java2itunes.sax.ITunes_Categories;
import com.solvato.java2itunes.sax.ITunes_Types;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ITunesManagerTest
{
    /**
     * Sample library shared with the chooser tests, resolved against the working directory.
     */
    static final File SAMPLE = new File("example/sample-library.xml");

    /**
     * Captured per test instance before any setSystem call, so the After hook can restore them.
     */
    private final String osName = System.getProperty("os.name");
    private final String osVersion = System.getProperty("os.version");
    private final ITunesManager manager = ITunesManager.getInstance();

    @After
    public void restoreSystem()
    {
        System.setProperty("os.name", osName);
        System.setProperty("os.version", osVersion);
    }

    /**
     * Temp file holding plain text, deleted when the JVM exits, for the unrecognized-format path.
     */
    static File notALibrary() throws Exception
    {
        File file = File.createTempFile("not-a-library", ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "not a library");
        return file;
    }

    private static void setSystem(String name, String version)
    {
        System.setProperty("os.name", name);
        System.setProperty("os.version", version);
    }

    private static List<String> titles(ArrayList<ITrack> tracks)
    {
        List<String> titles = new ArrayList<String>();
        for (ITrack track : tracks)
        {
            titles.add(track.getTitle());
        }
        return titles;
    }

    @Test
    public void loadRecognizesLibraryAndRejectsMissingOrMalformedFile() throws Exception
    {
        assertTrue(manager.loadITunesLibraryXML(SAMPLE));
        assertTrue(manager.isITunesRecognized());

        assertFalse(manager.loadITunesLibraryXML(new File("no-such-library.xml")));
        // A failed load also clears the recognized flag set by the previous successful load.
        assertFalse(manager.isITunesRecognized());

        assertFalse(manager.loadITunesLibraryXML(notALibrary()));
        assertFalse(manager.isITunesRecognized());
    }

    @Test
    public void playlistsAndTracksFollowTheLibrary()
    {
        manager.loadITunesLibraryXML(SAMPLE);

        assertEquals(4, manager.getPlaylists().size());
        // Lookup is by playlist ID; an unknown ID gives null.
        assertEquals("Favourites", manager.getPlayList(1004).getName());
        assertNull(manager.getPlayList(9999));
        // Track IDs 307 and 101, in the playlist's order.
        assertEquals(Arrays.asList("Untitled Demo", "Blue Morning"), titles(manager.getPlayListTracks(1004)));
        // Playlist 1003 has no items, and its track list is empty rather than null.
        assertEquals(0, manager.getPlayListTracks(1003).size());

        ArrayList<ITrack> tracks = manager.getTracks();
        assertEquals(4, tracks.size());
        assertEquals("The Examples", tracks.get(0).getArtist());
        // The third track has no artist, so it keeps ITrack's initial value.
        assertEquals("", tracks.get(2).getArtist());
        // Total Time, not Size
        assertEquals(215000, tracks.get(0).getLength());
    }

    @Test
    public void musikLibraryMatchesTrackIDsFromMacOS1015()
    {
        // Under macOS 10.15 the Musik loader resolves the playlist items to the same two tracks in
        // the same order.
        setSystem("Mac OS X", "10.15.7");

        assertTrue(manager.loadMusikLibraryXML(SAMPLE));
        assertEquals(Arrays.asList("Untitled Demo", "Blue Morning"), titles(manager.getPlayListTracks(1004)));
    }

    @Test
    public void defaultLibraryFileFollowsTheSystem()
    {
        String home = System.getProperty("user.home");

        setSystem("Windows 10", "10.0");
        // Windows and macOS before 10.15 use differently named files under Music/iTunes; from
        // 10.15 on the file is Mediathek.xml under Music/Music.
        assertEquals(new File(home, "Music/iTunes/iTunes Music Library.xml"), manager.getDefaultITunesLibraryXMLFile());

        setSystem("Mac OS X", "10.14.6");
        assertEquals(new File(home, "Music/iTunes/iTunes Library.xml"), manager.getDefaultITunesLibraryXMLFile());

        setSystem("Mac OS X", "10.15.7");
        assertEquals(new File(home, "Music/Music/Mediathek.xml"), manager.getDefaultITunesLibraryXMLFile());

        setSystem("Linux", "6.1");
        // Other systems have no default file, so the argument-free load fails.
        assertNull(manager.getDefaultITunesLibraryXMLFile());
        assertFalse(manager.loadITunesLibraryXML());
    }

    @Test
    public void checkMacOSVersionComparesMajorThenMinor()
    {
        setSystem("Linux", "10.15");
        // A non-Mac system fails whatever its version.
        assertFalse(manager.checkMacOSVersion(10, 15));

        setSystem("Mac OS X", "10.15.7");
        assertTrue(manager.checkMacOSVersion(10, 15));
        setSystem("Mac OS X", "11.2");
        // 11.2 passes on the major number alone, while 10.14.6 fails on the minor.
        assertTrue(manager.checkMacOSVersion(10, 15));
        setSystem("Mac OS X", "10.14.6");
        assertFalse(manager.checkMacOSVersion(10, 15));
        setSystem("Mac OS X", "9.9");
        assertFalse(manager.checkMacOSVersion(10, 15));
        setSystem("Mac OS X", "11");
        // A version without a minor part fails although 11 is above 10.
        assertFalse(manager.checkMacOSVersion(10, 15));
    }

    @Test
    public void playlistsTellCategoryAndValues()
    {
        manager.loadITunesLibraryXML(SAMPLE);

        IPlaylist musik = manager.getPlayList(1002);
        // The Musik playlist is a music type in the Mediathek category, Favourites a user playlist
        // in the playlists category.
        assertEquals(ITunes_Categories.CATEGORY_MEDIATHEK, musik.getCategoryAndType().getCategory());
        assertEquals(ITunes_Types.TYPE_MUSIC, musik.getCategoryAndType().getType());
        IPlaylist favourites = manager.getPlayList(1004);
        assertEquals(ITunes_Categories.CATEGORY_PLAYLISTS, favourites.getCategoryAndType().getCategory());
        assertEquals(ITunes_Types.TYPE_USER_PLAYLIST, favourites.getCategoryAndType().getType());
        assertEquals("Favourites - Tracks: 2", favourites.toString());
        // A playlist without a track list prints a dash in place of the count.
        assertEquals("Party - Tracks: -", playlistNamed("Party").toString());

        // getAllValues joins name, ID, persistent ID and track count of the copied values.
        IPlayList_ holder = new IPlayList_();
        holder.setName(favourites.getName());
        holder.setPlayListID(favourites.getPlayListID());
        holder.setPlaylistPersistentID(favourites.getPlaylistPersistentID());
        holder.setTracks(favourites.getTracks());
        assertEquals("Favourites (ID:1004) - PersistID:1A2B3C4D5E6F0004 - Nr of Tracks:2", holder.getAllValues());
    }

    /**
     * A playlist with only its name set.
     */
    private static IPlaylist playlistNamed(String name)
    {
        IPlaylist playlist = new IPlaylist();
        playlist.setName(name);
        return playlist;
    }
}
