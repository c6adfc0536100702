package com.solvato.java2itunes.sax;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * One track of the library, filled by the parser. Title and artist start empty, because many
 * tracks have no artist and their readers use them unchecked.
 */
public class ITrack {

	private String trackID;
	private String title = "";
	private String artist = "";
	private String album;
	private String genre;
	private String comments;
	private String trackType;
	private String dateModified;
	private String year;
	/**
	 * The library's Location, a URL such as file://localhost/Users/me/Music/My%20Song.mp3.
	 */
	private String path;
	/**
	 * The library's Total Time in milliseconds.
	 */
	private int length;
	private int bpm;
	private int bitrate;
	private int rating;

	/**
	 * The decoded local path of the Location, e.g. /Users/me/Music/My Song.mp3; null when there is
	 * no Location or it is not a file URL, as for a radio stream.
	 */
	public String getLocationAsFilePath() throws URISyntaxException {
		if (path == null) {
			return null;
		}
		URI uri = new URI(path);
		if (!"file".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		return uri.getPath();
	}

	public File getLocationAsFile() throws URISyntaxException {
		String filePath = getLocationAsFilePath();
		return filePath == null ? null : new File(filePath);
	}

	public String getTrackID() {
		return trackID;
	}

	public void setTrackID(String trackID) {
		this.trackID = trackID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setTrackType(String trackType) {
		this.trackType = trackType;
	}

	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setBpm(int bpm) {
		this.bpm = bpm;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

}
