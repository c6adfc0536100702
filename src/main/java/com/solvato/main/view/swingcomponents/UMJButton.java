/*
 * Plain JButton subclass whose only constructor passes its text through.
 */
package com.solvato.main.view.swingcomponents;

import javax.swing.JButton;

public class UMJButton extends JButton
{
    public UMJButton(String text)
    {
        super(text);
    }
}
