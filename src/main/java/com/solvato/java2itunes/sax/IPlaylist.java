/*
 * Holds one playlist read by the parser: its name, its IDs and the list of Track ID values it
 * contains. A static table links a few fixed playlist names to a library category and media type.
 * Any other name falls back to the user playlist category and type.
 */
package com.solvato.java2itunes.sax;

import java.util.ArrayList;
import java.util.HashMap;

public class IPlaylist {
	
	private String name;
	private ArrayList<Integer> tracks;
	private int playListID;	
	private String playlistPersistentID;
	private String type;
	
	/**
	 * Shared by all playlists and keyed on the exact, case-sensitive name.
	 */
	private static HashMap<String, ITunesCategoryAndType> categoryAndTypeMap = new HashMap<String, ITunesCategoryAndType>();

	static {
		categoryAndTypeMap.put("Musik", new ITunesCategoryAndType(ITunes_Categories.CATEGORY_MEDIATHEK, ITunes_Types.TYPE_MUSIC));
		categoryAndTypeMap.put("Filme", new ITunesCategoryAndType(ITunes_Categories.CATEGORY_MEDIATHEK, ITunes_Types.TYPE_MOVIES));
		categoryAndTypeMap.put("Fernsehsendungen", new ITunesCategoryAndType(ITunes_Categories.CATEGORY_MEDIATHEK, ITunes_Types.TYPE_TV));
		categoryAndTypeMap.put("Podcasts", new ITunesCategoryAndType(ITunes_Categories.CATEGORY_MEDIATHEK, ITunes_Types.TYPE_PODCASTS));
		categoryAndTypeMap.put("Radio", new ITunesCategoryAndType(ITunes_Categories.CATEGORY_MEDIATHEK, ITunes_Types.TYPE_RADIO));
	}
	

	
	public String toString() {
		// tracks stays null until setTracks is called, so a playlist without a track array prints
		// a dash instead of a count.
		if(this.tracks != null)
			return name + " - Tracks: " + this.tracks.size();
		else
			return name + " - Tracks: -";
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the tracks
	 */
	public ArrayList<Integer> getTracks() {
		// Returns the stored list itself, so changes made by a caller show up in this playlist.
		return tracks;
	}

	/**
	 * @param tracks the tracks to set
	 */
	public void setTracks(ArrayList<Integer> tracks) {
		this.tracks = tracks;
	}

	/**
	 * @return the playListID
	 */
	public int getPlayListID() {
		return playListID;
	}

	
	public String getPlaylistPersistentID() {
		return playlistPersistentID;
	}

	public void setPlaylistPersistentID(String playlistPersistentID) {
		this.playlistPersistentID = playlistPersistentID;
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param playListID the playListID to set
	 */
	public void setPlayListID(int playListID) {
		this.playListID = playListID;
	}
	
	
	public ITunesCategoryAndType getCategoryAndType() {
		// A null or unlisted name misses the map and gets the default below.
		ITunesCategoryAndType catAndType = categoryAndTypeMap.get(name);
		
		if(catAndType == null) {
			// A fresh object is made on each call here, whereas listed names share the one
			// instance in the map, so changing that instance through its setters affects every
			// playlist with that name.
			catAndType = new ITunesCategoryAndType(ITunes_Categories.CATEGORY_PLAYLISTS, ITunes_Types.TYPE_USER_PLAYLIST);
		}
		
		return catAndType;
	}

}
