/*
 * Generic JComboBox subclass that adds nothing and keeps the default constructor.
 */
package com.solvato.main.view.swingcomponents;

import javax.swing.JComboBox;

public class UMJComboBox<E> extends JComboBox<E>
{
}
