package com.solvato.main.view.swingcomponents;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Dialog whose subclasses say what ok and cancel do; the dialog itself calls neither.
 */
public abstract class UMJDialog extends JDialog
{
    public UMJDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }

    public abstract void ok();

    public abstract void cancel();
}
