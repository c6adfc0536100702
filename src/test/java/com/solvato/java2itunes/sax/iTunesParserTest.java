/*
 * Tests iTunesParser's error codes for broken, missing and null library files, and how ITrack
 * turns a Location into a local file.
 */
package com.solvato.java2itunes.sax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class iTunesParserTest {

	/**
	 * Parses into fresh data; failures surface through isParsed and getParsingError rather than as
	 * exceptions.
	 */
	private static iTunesParser parse(File file) {
		iTunesParser parser = new iTunesParser(new ITunesData(), file);
		parser.parseFile();
		return parser;
	}

	@Test
	public void errorCodesTellMissingFromUnreadableLibrary() throws Exception {
		File broken = File.createTempFile("broken-library", ".xml");
		broken.deleteOnExit();
		// XML cut off midway, so the file is found but parsing fails.
		Files.writeString(broken.toPath(), "<plist><dict><key>Tracks</key>");

		iTunesParser parser = parse(broken);
		assertFalse(parser.isParsed());
		assertEquals(IMusikParser.ERROR_PARSING_ERROR, parser.getParsingError());
		assertEquals(IMusikParser.ERROR_LIBRARY_FILE_NOT_FOUND, parse(new File("no-such-library.xml")).getParsingError());
		// A null file counts as not found.
		assertEquals(IMusikParser.ERROR_LIBRARY_FILE_NOT_FOUND, parse(null).getParsingError());
	}

	@Test
	public void locationGivesDecodedLocalFileOrNull() throws Exception {
		ITrack track = new ITrack();
		assertNull(track.getLocationAsFile());
		track.setPath("file://localhost/Users/me/Music/My%20Song%231.mp3");
		// %20 and %23 decode to a space and a hash sign.
		assertEquals("/Users/me/Music/My Song#1.mp3", track.getLocationAsFilePath());
		assertEquals(new File("/Users/me/Music/My Song#1.mp3"), track.getLocationAsFile());
		// A non-file URL gives no local path.
		track.setPath("http://radio.example.com/stream");
		assertNull(track.getLocationAsFilePath());
	}
}
