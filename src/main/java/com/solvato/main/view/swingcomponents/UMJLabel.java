/*
 * JLabel subclass offering only the empty and icon-only constructors, both passed straight to
 * JLabel.
 */
package com.solvato.main.view.swingcomponents;

import javax.swing.Icon;
import javax.swing.JLabel;

public class UMJLabel extends JLabel
{
    public UMJLabel()
    {
        super();
    }

    public UMJLabel(Icon image)
    {
        super(image);
    }
}
