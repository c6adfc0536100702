/*
 * JTextField subclass whose constructor passes initial text and column count through.
 */
package com.solvato.main.view.swingcomponents;

import javax.swing.JTextField;

public class UMJTextField extends JTextField
{
    public UMJTextField(String text, int columns)
    {
        super(text, columns);
    }
}
