package com.solvato.java2itunes.filechooser;

import com.solvato.java2itunes.sax.IPlaylist;
import com.solvato.java2itunes.sax.ITrack;
import com.solvato.java2itunes.sax.ITunesData;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.event.DocumentEvent;

public class iTunesSearcher {

	/**
	 * One Integer[] per letter, slot 0 for 'a', listing track positions whose title or artist
	 * contains that letter in either case.
	 */
	private Object[] db;
	private ITunesData data;
	private Cache searchCache;
	private int playlistIndex;

	public iTunesSearcher(ITunesData data) {
		db = new Object[26]; // Init array size
		this.data = data;
		setupData();
		// Remembers recent searches in a ring of 20 slots, so the oldest is overwritten.
		searchCache = new Cache(20); // Set cache size
	}

	/**
	 * Iterate through library and add all the songs whose title or artist
	 * contains the letters A-Z to a Vector then convert to an Integer[] and
	 * store it in db for future use.
	 */
	private void setupData() {
		Vector temp = new Vector();
		
		int index = 0;
		
		// Check if we have a nothing track list
		ArrayList<ITrack> dataTracks = data.getITracks();
		// With no tracks loaded every db slot stays null.
		if(dataTracks == null) return;
		
		// For each index of db, go through the library and look for songs
		// matching the corresponding character
		for (int i = 0; i < 26; i++) {
			// 97 + i and 65 + i give the lower and upper case letter, so i = 2 checks 'c' and 'C'.
			char c1 = (char) (97 + i); // Encode lowercase letters
			char c2 = (char) (65 + i); // Encode uppercase letters
			for (int j = 0; j < dataTracks.size(); j++) {
				// When a playlist exists, its first entry supplies the values used as positions in
				// the track list, and the letters end with it; without one j itself is the position.
				ArrayList<IPlaylist> iplst = data.getIPlaylists();
				index = j;
				if (iplst.size() > 0) {
					ArrayList<Integer> tracks = iplst.get(0).getTracks();
										
					if (j < tracks.size() && tracks.size() > 0)
						index = tracks.get(j);
					else
						break;
				}								
				
				if (dataTracks.get(index).getTitle().indexOf(c1) >= 0)
					temp.addElement(new Integer(index));
				else if (dataTracks.get(index).getTitle().indexOf(c2) >= 0)
					temp.addElement(new Integer(index));
				else if (dataTracks.get(index).getArtist().indexOf(c1) >= 0)
					temp.addElement(new Integer(index));
				else if (dataTracks.get(index).getArtist().indexOf(c2) >= 0)
					temp.addElement(new Integer(index));
			}
			Integer[] array = new Integer[temp.size()];
			for (int k = 0; k < temp.size(); k++)
				array[k] = (Integer) temp.elementAt(k);
			db[i] = array;
			// temp is reused for the next letter, so it is emptied once this slot is filled.
			temp.removeAllElements();
		}
	}

	public void setPlaylist(int index) {
		this.playlistIndex = index;
		// Switching playlist at once replaces the shown rows with that playlist's tracks, and the
		// searches cached for the old playlist are forgotten.
		searchCache = new Cache(20);
		resetPlaylist();

	}

	private void resetPlaylist() {
		// An index past the last playlist leaves the table as it is.
		if (data.getIPlaylists().size() > playlistIndex) {
			ArrayList<Integer> tracks = data.getIPlaylists().get(playlistIndex).getTracks();
			data.setTable(tracks.toArray(new Integer[tracks.size()]));
		}
	}

	/**
	 * Search library based on event type and string. Insertion updates table
	 * based on the added character. Removal just actually performs a search
	 * against the library or displays the right table data based off the cache.
	 * The cache is to prevent performing searches of the entire table unless
	 * there isn't a cached search available to the used.
	 * 
	 * @param e
	 * @param s
	 */
	public void setSearchCriteria(DocumentEvent e, String s) {
		if (e.getType() == DocumentEvent.EventType.INSERT) {
			if (s.length() == 1) {
				// The single-letter shortcut is only taken for playlist 0, the order db was built
				// from; other playlists filter the rows already shown.
				if (playlistIndex == 0) {
					// For "B" this is 'b' = 98, which selects slot 1.
					int index = s.toLowerCase().charAt(0);
					// db array starts with 'a' at index 0
					if (index >= 97 && index <= 122)
						data.setTable((Integer[]) db[index - 97]);
					else
						fullSearch(s);
				} else
					fullSearch(s);
			} else
				fullSearch(new StringTokenizer(s));
			// Every insert result is cached under the full search text.
			searchCache.addSearch(s, data.getTable());
		} else {
			// On removal, empty text restores the whole playlist; otherwise a cached result for
			// the text is reused, else the whole playlist is searched again.
			if (s.length() == 0)
				resetPlaylist();
			else {
				Object temp = searchCache.getSearch(s);
				if (temp != null)
					data.setTable((Integer[]) temp);
				else {
					resetPlaylist();
					fullSearch(new StringTokenizer(s));
				}
			}
		}
	}

	/**
	 * Searches whole library. For each song in library get the Library index,
	 * and check to see if the song titles or artist names contain the search
	 * string. If it does match the song, the index gets added to a temporary
	 * vector. Once everything contains the string is added to the vector, the
	 * vector is converted to an Integer[] and the table is updated.
	 * 
	 * @param s
	 */
	private void fullSearch(String s) {
		// Filters the rows currently shown, not the whole library, so repeated calls narrow the
		// result further.
		Vector temp = new Vector(data.getTable().length);
		s = s.toLowerCase();
		for (int i = 0; i < data.getTable().length; i++) {
			int index = data.getTable()[i];
			if (data.getITracks().get(index).getTitle().toLowerCase().indexOf(s) >= 0)
				temp.addElement(new Integer(index));
			else if (data.getITracks().get(index).getArtist().toLowerCase().indexOf(s) >= 0)
				temp.addElement(new Integer(index));
		}
		// Convert vector to Integer[]
		Integer[] array = new Integer[temp.size()];
		for (int j = 0; j < temp.size(); j++)
			array[j] = (Integer) temp.elementAt(j);
		data.setTable(array);
	}
	
	private void fullSearch(StringTokenizer tok) {
		// The count is taken first because nextToken consumes tokens; each token narrows the
		// previous result, so "foo bar" keeps tracks matching both.
		int total = tok.countTokens();
		for (int i = 0; i < total; i++)
			fullSearch(tok.nextToken());
	}

	/**
	 * Cache of previous searches
	 */
	private class Cache {

		private String[] searches;
		private Object[] data;
		private int size;
		/**
		 * rear is the next slot to write and front the oldest entry; rear equals front only when
		 * the cache is empty.
		 */
		private int front, rear;

		/**
		 * Creates an array of Strings and Objects with the given array size
		 * (Object[] will be used as Integer[]) Also creates front and rear for
		 * this circular array
		 * 
		 * @param size
		 */
		public Cache(int size) {
			this.searches = new String[size];
			this.data = new Object[size];
			this.size = size;
			this.front = this.rear = 0;
		}

		/**
		 * Add a search. Data added to rear of circular array. If the search
		 * increments the rear to the frontt of the cache will be overwritten as
		 * this is the oldest search.
		 * 
		 * @param s
		 * @param d
		 */
		public void addSearch(String s, Integer[] d) {
			searches[rear] = s;
			data[rear] = d;
			// When rear catches up with front the oldest entry is dropped, so a cache of size 20
			// holds at most 19 searches.
			rear = ++rear % size;
			if (rear == front)
				front = ++front % size;
		}

		/**
		 * Iterate through cache to see if the string is stored. If it is found,
		 * the data is returned, otherwise we return null and flag the search to
		 * be performed through the library.
		 * 
		 * @param s
		 * @return
		 */
		public Object getSearch(String s) {
			int index = rear;
			boolean found = false;
			// Walks from newest to oldest, so the most recent match wins; text is compared
			// ignoring case.
			while (index != front && !found) {
				// Index 0 wraps round to size - 1.
				index = --index < 0 ? size - 1 : index;
				if (searches[index].equalsIgnoreCase(s)) { 
					found = true;
				}
			}
			if (found)
				return data[index];
			else
				return null;
		}
	}

}
