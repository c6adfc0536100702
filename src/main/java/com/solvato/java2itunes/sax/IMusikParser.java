/*
 * Parses a library plist XML file with SAX into tracks and playlists, and hands both lists to the
 * shared ITunesData when the document ends. Each element is pushed on elemStack, and the
 * slash-joined stack is compared with fixed paths. /plist/dict/dict/dict opens and closes a track,
 * /plist/dict/array/dict a playlist, its nested array the playlist's track list, and each dict
 * inside that array one track entry. Values are paired with their keys through lastTagContent, the
 * text of the element read before the current value. parseFile builds the TrackMap, so it must run
 * before any track closes.
 */
package com.solvato.java2itunes.sax;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class IMusikParser extends DefaultHandler {

	private static Logger logger = Logger.getLogger(IMusikParser.class.getName());
	
	private static final String T_KEY = "key";
	private static final String T_ARRAY = "array";
	private static final String T_DICT = "dict";
	private static final String T_INTEGER = "integer";
	private static final String T_STRING = "string";
	private static final String T_Date = "date";
	
	/**
	 * Codes stored in parsingError; parseFile itself only ever sets the two failure codes.
	 */
	public static final int ERROR_NO_ERROR = 0;
	public static final int ERROR_PARSING_ERROR = 1;
	public static final int ERROR_LIBRARY_FILE_NOT_FOUND = 2;

	private int parsingError;

	/**
	 * Each flag is set when its path opens and cleared when it closes, and the flags choose which
	 * object receives the next value.
	 */
	private boolean isPlaylists = false;
	private boolean isPlaylistData = false;
	private boolean isPL_TIDEntry = false;
	private boolean isTrackData = false;
	private boolean isCreateTracksIDList = false;

	private ArrayList<ITrack> tracklist = new ArrayList<ITrack>();
	private ArrayList<IPlaylist> playlists = new ArrayList<IPlaylist>();
	/**
	 * Track ID values of the playlist being read, replaced by a new list at each playlist track
	 * array.
	 */
	private ArrayList<Integer> PlayListTracksIDs = new ArrayList<Integer>();
	private ITrack iTrack = new ITrack();
	private IPlaylist iPlaylist = new IPlaylist();
	/**
	 * Track ID of the playlist entry currently open, added to PlayListTracksIDs when that entry's
	 * dict closes.
	 */
	private int currentTrackID = 0;

	private boolean isParsed = false;
	private File xmlFile = new File("");

	protected ITunesData data;
	protected TrackMap mapper;

	/**
	 * Text of the current key or value element, restarted at each key, integer, string or date
	 * start.
	 */
	private StringBuilder elementValue;
	
	/**
	 * Text of the element read before the current value, normally its key, such as Name or Total
	 * Time.
	 */
	private String lastTagContent = "";
	
	private final Stack<String> elemStack = new Stack<String>();

	private final SortedSet<String> nameSet = new TreeSet<String>();

	public IMusikParser(ITunesData data, File xmlFile) {
		super();
		this.data = data;
		this.xmlFile = xmlFile;		
		logger.info(String.format("Use Mac Musik Library XML File: '%s' ", xmlFile));
	}

	public boolean isParsed() {
		return isParsed;
	}

	public int getParsingError() {
		return parsingError;
	}

	public void setXmlFile(File xmlFile) {
		this.xmlFile = xmlFile;
	}

	public SortedSet<String> getNames() {
		return nameSet;
	}

	private void printWayNames(SortedSet<String> nameSet, PrintStream out) {
		for (String name : nameSet) {
			out.println(name);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		System.out.println("Start Document");
	}

	@Override
	public void endDocument() throws SAXException {
		data.setIPlaylists(playlists);
		data.setITracks(tracklist);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		
		// Pushed before the path is built, so the path includes the element just opening.
		elemStack.push(qName);
				
		String startXmlPath = getCurrentXmlPath();
		
		if (startXmlPath.equalsIgnoreCase("/plist/dict/array/dict/array")) {			
			PlayListTracksIDs = new ArrayList<Integer>();
			isCreateTracksIDList = true;			
		}
		else if (startXmlPath.equalsIgnoreCase("/plist/dict/dict/dict")) {			
			iTrack = new ITrack();
			isTrackData = true;			
		}		
		else if(startXmlPath.equalsIgnoreCase("/plist/dict/array/dict")) {
			iPlaylist = new IPlaylist();
			isPlaylistData = true;
		}
		
		else if (startXmlPath.equalsIgnoreCase("/plist/dict/array/dict/array/dict")) {
			isPL_TIDEntry = true;
		}
		
		// Only key and value elements restart the buffer; text found between other tags, such as
		// dict or array, is appended to the last one.
		switch (qName) {
			case T_KEY :
			case T_INTEGER :
			case T_STRING :
			case T_Date:
				resetValue();
				break;
		}
	}
	
	/**
	 * Example: for <key>Name</key><string>Veteran</string>, the string's start moves Name into
	 * lastTagContent and opens a new buffer, so the string's end sees the pair Name and Veteran;
	 * any text between the two tags would join the key and stop it matching.
	 */
	private void resetValue() {
		if(elementValue != null)
			lastTagContent = elementValue.toString();
		
		elementValue = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		// The closing element is still on the stack here and is popped only at the end, so this
		// path equals the one built at its start.
		String endXmlPath = getCurrentXmlPath();

		if (isCreateTracksIDList && endXmlPath.equalsIgnoreCase("/plist/dict/array/dict/array")) {
			this.iPlaylist.setTracks(this.PlayListTracksIDs);
			isCreateTracksIDList = false;
		}
		
		else if (isTrackData && endXmlPath.equalsIgnoreCase("/plist/dict/dict/dict")) {
		    // The current size is the index the track is about to take, so the map links its Track
		    // ID to its position in tracklist.
		    this.mapper.put(Integer.valueOf(this.iTrack.getTrackID()), this.tracklist.size());
		    this.tracklist.add(this.iTrack);
			isTrackData = false;
		}
		else if(isPlaylistData && endXmlPath.equalsIgnoreCase("/plist/dict/array/dict")) {
			this.playlists.add(this.iPlaylist);
			isPlaylistData = false;
		}
		else if (isPL_TIDEntry && endXmlPath.equalsIgnoreCase("/plist/dict/array/dict/array/dict")) {
			// The entry's Track ID value arrives inside its dict, so it is stored only once that
			// dict closes.
			this.PlayListTracksIDs.add(currentTrackID);
			isPL_TIDEntry = false;
		}
		
		switch (qName) {
			case T_STRING :
				// Track fields are checked first; playlist fields apply only outside a track dict.
				if (isTrackData) {					
					if (lastTagContent.equalsIgnoreCase("Name")) {
						iTrack.setTitle(elementValue.toString());
					}
					else if (lastTagContent.equalsIgnoreCase("Artist")) {
						iTrack.setArtist(elementValue.toString());
					}
					else if (lastTagContent.equalsIgnoreCase("Album")) {
						iTrack.setAlbum(elementValue.toString());
					}
					else if (lastTagContent.equalsIgnoreCase("Work")) {
					}
					else if (lastTagContent.equalsIgnoreCase("Genre")) {
						iTrack.setGenre(elementValue.toString());
					}
					else if (lastTagContent.equalsIgnoreCase("Kind")) {
					}
					else if (lastTagContent.equalsIgnoreCase("Comments")) {
						iTrack.setComments(elementValue.toString());
					}
					else if (lastTagContent.equalsIgnoreCase("Persistent ID")) {
					}
					else if (lastTagContent.equalsIgnoreCase("Track Type")) {
						iTrack.setTrackType(elementValue.toString());
					}
					else if (lastTagContent.equalsIgnoreCase("Location")) {
						iTrack.setPath(elementValue.toString());
					}
				}
				//<key>Name</key><string>Veteran</string>
				else if(isPlaylistData) {
					if (lastTagContent.equalsIgnoreCase("Name")) {
						iPlaylist.setName(elementValue.toString());
					}
					else if(lastTagContent.equalsIgnoreCase("Description")) {
						// playlist description
					}
					else if (lastTagContent.equalsIgnoreCase("Playlist Persistent ID")) {
						iPlaylist.setPlaylistPersistentID(elementValue.toString());
					}
				}
				break;
			case T_Date:
				if (isTrackData) {					
					if (lastTagContent.equalsIgnoreCase("Date Modified")) {
						iTrack.setDateModified(elementValue.toString());
					}
					else if (lastTagContent.equalsIgnoreCase("Date Added")) {
					}
				}
				break;
			case T_INTEGER :
				if (isTrackData) {					
					if (lastTagContent.equalsIgnoreCase("Track ID")) {
						iTrack.setTrackID(elementValue.toString());
					}
					else if (lastTagContent.equalsIgnoreCase("Size")) {
					}
					else if (lastTagContent.equalsIgnoreCase("Total Time")) {
						// parseInt throws on a non-numeric value, and parseFile catches that and
						// reports ERROR_PARSING_ERROR.
						iTrack.setLength(Integer.parseInt(elementValue.toString()));
					}
					else if (lastTagContent.equalsIgnoreCase("Track Number")) {
					}
					else if (lastTagContent.equalsIgnoreCase("Year")) {
						iTrack.setYear(elementValue.toString());
					}
					else if (lastTagContent.equalsIgnoreCase("BPM")) {
						iTrack.setBpm(Integer.parseInt(elementValue.toString()));
					}
					else if (lastTagContent.equalsIgnoreCase("Bit Rate")) {
						iTrack.setBitrate(Integer.parseInt(elementValue.toString()));
					}
					else if (lastTagContent.equalsIgnoreCase("Rating")) {
						iTrack.setRating(Integer.parseInt(elementValue.toString()));
					}					
					else if (lastTagContent.equalsIgnoreCase("Sample Rate")) {
						
					}
					else if (lastTagContent.equalsIgnoreCase("File Folder Count")) {
						
					}
					else if (lastTagContent.equalsIgnoreCase("Library Folder Count")) {
						
					}	
				}
				else if(isPlaylistData) {
					if (lastTagContent.equalsIgnoreCase("Playlist ID")) {
						iPlaylist.setPlayListID(Integer.parseInt(elementValue.toString()));
					}
					else if (lastTagContent.equalsIgnoreCase("Track ID")) {
						// Inside a playlist's entries the Track ID key names a library track;
						// isPlaylistData is still true there because it clears only when the
						// playlist dict closes.
						currentTrackID = Integer.parseInt(elementValue.toString());
					}
				}
				break;
		}
		// Popped last so every check above sees the full path of the closing element.
		elemStack.pop();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(elementValue == null) elementValue = new StringBuilder();
		else elementValue.append(ch, start, length);
	}	

	@SuppressWarnings("null")
	public synchronized boolean parseFile() {

		try {
			// A new TrackMap for each parse, filled by endElement as each track closes.
			mapper = new TrackMap();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities or fetch external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();

			XMLReader parser = saxParser.getXMLReader();
			parser.setContentHandler(this);

			// A missing or null file reports ERROR_LIBRARY_FILE_NOT_FOUND and leaves data untouched.
			if (xmlFile != null && xmlFile.exists()) {
				// The file is passed as a URL string; this call drives all the callbacks above,
				// ending with endDocument.
				parser.parse(xmlFile.toURI().toURL().toString());
				isParsed = true;

				return isParsed;
			} else {
				this.parsingError = ERROR_LIBRARY_FILE_NOT_FOUND;
				isParsed = false;
				return isParsed;				
			}

		} catch (SAXParseException spe) {
			// Malformed XML is logged and reported as ERROR_PARSING_ERROR.
			logger.log(Level.WARNING, "", spe);
			this.parsingError = ERROR_PARSING_ERROR;
			isParsed = false;
			return isParsed;
		} catch (Exception e) {
			logger.log(Level.WARNING, "", e);
			isParsed = false;
			this.parsingError = ERROR_PARSING_ERROR;
			return isParsed;
		}
	}
	
	/**
	 * Joins the stack from bottom to top: for example, [plist, dict, dict, dict] gives
	 * /plist/dict/dict/dict, and an empty stack gives an empty string.
	 */
	private String getCurrentXmlPath() {
		Iterator<String> it = elemStack.iterator();
		StringBuilder stringBuilder = new StringBuilder();
		
		while(it.hasNext()) {
			stringBuilder.append("/");
			stringBuilder.append(it.next());
		}
		
		return stringBuilder.toString();
	}
}
