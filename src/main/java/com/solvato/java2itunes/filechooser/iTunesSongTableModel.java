package com.solvato.java2itunes.filechooser;

import com.solvato.java2itunes.sax.ITrack;
import com.solvato.java2itunes.sax.ITunesData;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Contains the table model of the music library.
 * Library data is passed in through the constructor.
 */
public class iTunesSongTableModel extends AbstractTableModel {
	
	private ITunesData data;
	
	/**
	 * Convnience constructor to create the model to be used in the table.
	 * Since column names are being passed in, the names are obtained from
	 * the array and added to the Colum enum's data dynamically.
	 * This prevent the caller of this model having to possibily know about
	 * contents of the Columns enum.
	 * @param data
	 * @param columnNames
	 */
	public iTunesSongTableModel(ITunesData data, String[] columnNames) {
		// This writes into the shared enum constants, so every table using Columns gets the new
		// names; more names than columns throws an index exception.
		for(int i = 0; i < columnNames.length; i++) {
			Columns.values()[i].name = columnNames[i];
		}
		
		this.data = data;		
	}
	
	/**
	 * Convenience constructor to create the model to be used in the table.
	 * This assumes that when created via this constructor that the
	 * Columns enum has been setup correctly 
	 * 
	 * @param data - the ITunesData object holding all the library information.
	 */
	public iTunesSongTableModel(ITunesData data) {
		
		this.data = data;		
	}

	@Override
	public int getColumnCount() {
		return Columns.values().length;
	}

	@Override
	public int getRowCount() {
		int length = 0;
		
		// A null table is shown as zero rows.
		if(data.getTable() != null)
			length = data.getTable().length;
		
		return length;
	}
	
	public String getColumnName(int col) {
		return Columns.values()[col].name;
	}

	public Class getColumnClass(int col) {
		return Columns.values()[col].className;
	}
	
	private ITrack getTrack(int row) {
		ITrack iTrack;
		// Get reference to the tracks
		ArrayList<ITrack> dataTracks = data.getITracks();
		// The table holds positions in the track list, one per row in model order.
		iTrack = dataTracks.get(data.getTable()[row]);
		return iTrack;		
	}
	
	@SuppressWarnings("boxing")
	public Object getValueAt(int row, int col) {
		ITrack iTrack = getTrack(row);
			
		// LENGTH is returned as an Integer to match its column class and the renderer's cast.
		if(Columns.TITLE.index == col)
			return iTrack.getTitle();
		else if(Columns.ARTIST.index == col)
			return iTrack.getArtist();
		else if(Columns.LENGTH.index == col)
			return iTrack.getLength();
		else if(Columns.GENRE.index == col)
			return iTrack.getGenre();
		
		// Only reached for a column outside the four constants.
		return "";
	}

}
