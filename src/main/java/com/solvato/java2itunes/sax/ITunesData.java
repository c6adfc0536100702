package com.solvato.java2itunes.sax;

import java.util.ArrayList;

/**
 * ITunesData class is to provide easy access to important iTunes library types.
 * All members should be reference types.
 */
public class ITunesData {

	private ArrayList<ITrack> ITracks;
	private ArrayList<IPlaylist> iPlaylists;
	/**
	 * Positions in ITracks for the rows currently shown, in display order; null shows an empty
	 * table. All three members are stored by reference.
	 */
	private Integer[] table;
	
	
	public ArrayList<ITrack> getITracks() {
		return ITracks;
	}
	public void setITracks(ArrayList<ITrack> iTracks) {
		ITracks = iTracks;
	}
	public ArrayList<IPlaylist> getIPlaylists() {
		return iPlaylists;
	}
	public void setIPlaylists(ArrayList<IPlaylist> iPlaylists) {
		this.iPlaylists = iPlaylists;
	}
	public Integer[] getTable() {
		return table;
	}
	public void setTable(Integer[] table) {
		this.table = table;
	}
	
}
