package com.solvato.main.view.swingcomponents;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * Panel that builds its content in the background and can show a loading indicator over it.
 */
public class UMLoadingPanel extends JPanel
{
    private static final String LOADING_TEXT = "Loading...";

    private boolean loading;

    /**
     * Runs setupUI in a started worker; get() on it returns once setupUI is done.
     */
    public SwingWorker initGUI()
    {
        SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>()
        {
            @Override
            protected Object doInBackground()
            {
                setupUI();
                return null;
            }
        };
        worker.execute();
        return worker;
    }

    protected void setupUI()
    {
    }

    public void showLoadingPane(boolean show)
    {
        loading = show;
        repaint();
    }

    @Override
    protected void paintChildren(Graphics g)
    {
        super.paintChildren(g);
        if (loading)
        {
            g.setColor(new Color(255, 255, 255, 200));
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(Color.DARK_GRAY);
            int textWidth = g.getFontMetrics().stringWidth(LOADING_TEXT);
            g.drawString(LOADING_TEXT, (getWidth() - textWidth) / 2, getHeight() / 2);
        }
    }
}
