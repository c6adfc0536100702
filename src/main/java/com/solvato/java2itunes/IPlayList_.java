/*
 * Holds one playlist's name, numeric and persistent IDs, type and list of track numbers as a plain
 * mutable bean whose setters store values without checks; getAllValues joins them into a one-line
 * summary.
 */
package com.solvato.java2itunes;

import java.util.ArrayList;

public class IPlayList_
{

    /**
     * The setter stores the caller's list reference as is, so later changes the caller makes to
     * that list show through getTracks.
     */
    private ArrayList<Integer> tracks;
    private String name;
    private String playlistPersistentID;
    private int playListID;
    private String type;

    public ArrayList<Integer> getTracks()
    {
        return tracks;
    }

    public void setTracks(ArrayList<Integer> tracks)
    {
        this.tracks = tracks;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getPlayListID()
    {
        return this.playListID;
    }

    public void setPlayListID(int playListID)
    {
        this.playListID = playListID;
    }

    public String getPlaylistPersistentID()
    {
        return this.playlistPersistentID;
    }

    public void setPlaylistPersistentID(String playlistPersistentID)
    {
        this.playlistPersistentID = playlistPersistentID;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * setTracks must have been called first, since a null list makes tracks.size() throw; for
     * example name "Mix", ID 5, persistent ID "AB" and three tracks give "Mix (ID:5) -
     * PersistID:AB - Nr of Tracks:3".
     */
    public String getAllValues()
    {
        return getName() + " (ID:" + getPlayListID() + ") - PersistID:" + getPlaylistPersistentID() + " - Nr of Tracks:" + tracks.size();
    }

}
