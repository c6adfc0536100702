package com.solvato.java2itunes.sax;

import java.util.HashMap;

/**
 * Maps a track's Track ID to its position in the parsed track list.
 */
public class TrackMap extends HashMap<Integer, Integer> {

}
