package com.solvato.java2itunes.sax;

import java.io.File;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Reads an iTunes library like IMusikParser, but each playlist's track list holds positions in
 * data.getITracks() instead of Track IDs, and a playlist without items gets an empty list.
 */
public class iTunesParser extends IMusikParser {

	public iTunesParser(ITunesData data, File xmlFile) {
		super(data, xmlFile);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		for (IPlaylist playlist : data.getIPlaylists()) {
			ArrayList<Integer> tracks = playlist.getTracks();
			if (tracks == null) {
				playlist.setTracks(new ArrayList<Integer>());
			} else {
				for (int i = 0; i < tracks.size(); i++) {
					tracks.set(i, mapper.get(tracks.get(i)));
				}
			}
		}
	}
}
