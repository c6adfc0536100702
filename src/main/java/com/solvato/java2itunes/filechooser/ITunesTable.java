/*
 * Builds a sortable, multi-select table over the library. An iTunesSongTableModel reads its rows
 * from the shared ITunesData, and each column gets its own renderer. Each renderer paints its own
 * stripe and selection colours and shows the length column, held in milliseconds, as minutes and
 * seconds.
 */
package com.solvato.java2itunes.filechooser;

import com.solvato.java2itunes.sax.ITunesData;
import com.solvato.main.view.swingcomponents.UMJTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ITunesTable extends UMJTable {
	
	private ITunesData data;
	/**
	 * Kept so getTableModel can return the concrete model type.
	 */
	private iTunesSongTableModel tableModel;

	public ITunesTable(ITunesData data) {
		super();
		this.data = data;		
		
		tableModel = new iTunesSongTableModel(data);
		setModel(tableModel);
		
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setColumnControlVisible(true);
		
		setSortable(true);
		
		TableColumnModel tcm = getColumnModel();
		
		// Columns are looked up by model index, which matches view position here because no column
		// has been moved yet at construction.
		tcm.getColumn(Columns.TITLE.index).setPreferredWidth(140);
		
		// Equal minimum and maximum pin the length column at 50 pixels.
		tcm.getColumn(Columns.LENGTH.index).setMinWidth(50);
		tcm.getColumn(Columns.LENGTH.index).setMaxWidth(50);
		
		// The renderer sets its own colours on every call, so JXTable must not reset them
		// afterwards, or the stripes and the selection colour are lost.
		putClientProperty(USE_DTCR_COLORMEMORY_HACK, null);
		
		for (int i = 0; i < getColumnCount(); i++) {
			// Looks the column up by its header name, so a repeated name would return the first
			// column carrying it.
			TableColumn column = getColumn(getColumnName(i));
			column.setCellRenderer(new iTunesTableRenderer(i));
		}
		
	}
	
	@Override
	public iTunesSongTableModel getTableModel() {
		return this.tableModel;
	}
	
	/**
	 * Cell renderer with alternating row colours that formats the length column as m:ss.
	 */
	private class iTunesTableRenderer extends DefaultTableCellRenderer {
		
		private int columnNum;
		private float fontSize = 10f;
		
		private Color bgColor = new Color(237, 243, 254);
		private Color slColor = new Color(61, 128, 223);
		
		public iTunesTableRenderer(int columnNum) {
			this.columnNum = columnNum;
			
			if (columnNum == Columns.LENGTH.index) {
				setHorizontalAlignment(SwingConstants.RIGHT);	
			} else {
				setHorizontalAlignment(SwingConstants.LEFT);
			}
			setFont(getFont().deriveFont(fontSize));
		}
		
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int col)
			{
				// Converting to the model index keeps the m:ss formatting on the length column
				// after the user drags columns around.
				int colModel = table.convertColumnIndexToModel(col);
				
				
				Component c = this;
				
				if(isSelected) {
					c.setForeground(Color.WHITE);
					c.setBackground(slColor);
				} else {
					c.setForeground(Color.BLACK);
					// Row is the view index, so stripes follow screen position after sorting: rows
					// 1, 3, 5 are tinted.
					if(row % 2 == 1)
						c.setBackground(bgColor);
					else
						c.setBackground(Color.WHITE);
				}
				
				if(colModel == Columns.LENGTH.index) {
					int milli = (Integer)value;
					// For 245000 ms: 245000 / 60000 gives 4 minutes, and 245000 % 60000 is 5000,
					// which divided by 1000 gives 5 seconds, shown as 4:05; a null value fails on
					// unboxing.
					int min =  milli / 60000;
					int sec = milli % 60000 / 1000;
					
					//Leading 0 if seconds < 10
					if(sec < 10) super.setText(min + ":0" + sec);
					else super.setText(min + ":" + sec);
					
					
					return c;
				} else {
					super.setText((String)value);
					return c;
				}
			}
	}
}
