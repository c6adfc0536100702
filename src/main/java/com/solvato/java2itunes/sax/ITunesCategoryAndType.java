package com.solvato.java2itunes.sax;

/**
 * Both fields can be changed, and instances from the IPlaylist map are shared by every playlist
 * with that name.
 */
public class ITunesCategoryAndType {

	private ITunes_Categories category;
	private ITunes_Types type;
	
	public ITunesCategoryAndType(ITunes_Categories category, ITunes_Types type) {
		super();
		this.category = category;
		this.type = type;
	}

	/**
	 * @return the category
	 */
	public ITunes_Categories getCategory() {
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(ITunes_Categories category) {
		this.category = category;
	}

	/**
	 * @return the type
	 */
	public ITunes_Types getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(ITunes_Types type) {
		this.type = type;
	}

}
