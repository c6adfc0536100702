/*
 * SwingX table subclass adding getTableModel, which returns the same object as getModel.
 */
package com.solvato.main.view.swingcomponents;

import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

public class UMJTable extends JXTable
{
    public TableModel getTableModel()
    {
        return getModel();
    }
}
