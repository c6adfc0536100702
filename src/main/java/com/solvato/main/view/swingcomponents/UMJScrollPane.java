/*
 * JScrollPane subclass whose sole constructor scrolls the given view component.
 */
package com.solvato.main.view.swingcomponents;

import java.awt.Component;

import javax.swing.JScrollPane;

public class UMJScrollPane extends JScrollPane
{
    public UMJScrollPane(Component view)
    {
        super(view);
    }
}
