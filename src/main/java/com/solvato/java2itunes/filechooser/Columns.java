package com.solvato.java2itunes.filechooser;

/**
 * Enum type for the iTunes song table column names.
 */
public enum Columns {
	
	ARTIST(0, "Artist", String.class),
	TITLE(1, "Title", String.class),
	LENGTH(2, "Length", Integer.class),
	GENRE(3, "Genre", String.class);

	/**
	 * Each index must equal the constant's position in values(), because the table model and the
	 * renderer look columns up by this number.
	 */
	public int index;
	public String name;
	public Class className;
	
	 Columns(final int index, final String name, final Class className) {
		this.className = className;
		this.index = index;
		this.name = name;
	}

}
