package com.solvato.java2itunes;

import com.solvato.java2itunes.filechooser.ITunesTable;
import com.solvato.java2itunes.filechooser.iTunesSearcher;
import com.solvato.java2itunes.sax.IMusikParser;
import com.solvato.java2itunes.sax.IPlaylist;
import com.solvato.java2itunes.sax.ITrack;
import com.solvato.java2itunes.sax.ITunesData;
import com.solvato.java2itunes.sax.iTunesParser;
import com.solvato.main.view.swingcomponents.UMJButton;
import com.solvato.main.view.swingcomponents.UMJComboBox;
import com.solvato.main.view.swingcomponents.UMJDialog;
import com.solvato.main.view.swingcomponents.UMJLabel;
import com.solvato.main.view.swingcomponents.UMJScrollPane;
import com.solvato.main.view.swingcomponents.UMJTextField;
import com.solvato.main.view.swingcomponents.UMLoadingPanel;
import com.solvato.util.HC_OS;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * ITunesFileChooser allows the user to select a media file from iTunes. The
 * user must have iTunes installed for this to work.
 * 
 */
public class ITunesFileChooser
{
    /**
     * These are the same values as JFileChooser's ERROR_OPTION, CANCEL_OPTION and APPROVE_OPTION.
     * ERROR_OPTION is also what showOpenDialog returns when the window is closed without pressing
     * a button.
     */
    final public static int ERROR_OPTION = -1;

    final public static int CANCEL_OPTION = 1;

    final public static int APPROVE_OPTION = 0;

    /**
     * Dialog's content.
     * 
     */
    private UMJDialog dialog;

    private int dialogStatus;
    
    /**
     * Combo box with iTunes playlists.
     * 
     */
    private UMJComboBox cb_playlists;
    
    /**
     * Model for table with tracks loaded from iTunes.
     * 
     */
    private AbstractTableModel tableModel;

    /**
     * Scrollpane containing the track table.
     * 
     */
    private UMJScrollPane scrollPane;

    /**
     * Track table.
     * 
     */
    private ITunesTable table;

    /**
     * Search field for filtering tracks in the table.
     * 
     */
    private JTextField search;
    
    /**
     * Clear search field button.
     * 
     */
    private JLabel clear;

    /**
     * Clear image icon.
     * 
     */
    private ImageIcon clearImage;

    /**
     * Label for displaying status of track table (#tracks)
     * 
     */
    private JLabel status;

    /**
     * Number of tracks in the currently selected playlist/search.
     * 
     */
    private int numTracks;
    
    /**
     * Dialog's open button.
     * 
     */
    private JButton b_open;
    
    /**
     * Dialog's cancel button.
     * 
     */
    private JButton b_cancel;
    
    /**
     * Flag to maintain the search field content.
     * 
     */
    private boolean searchEmpty;

    /**
     * Data container for the iTunes data.
     * 
     */
    ITunesData data;

    /**
     * XML parser.
     * 
     */
    iTunesParser parser;

    /**
     * Searcher for the playlist and search field.
     * 
     */
    iTunesSearcher searcher;
    
    /**
     * Center content panel.
     * 
     */
    private JPanel centerPanel;

    /**
     * Main panel into which all other components are added.
     * 
     */
    private UMLoadingPanel mainPanel;

    /**
     * Label for open button.
     * 
     */
    private String i18n_b_openLabel = "Add...";
    
    /**
     * Label for cancel button.
     * 
     */
    private String i18n_b_cancelLabel = "Cancel";

    /**
     * Title for dialog.
     * 
     */
    private String i18n_dialogTitle = "Add iTunes songs...";
    
    /**
     * Status text template for no of items in table.
     * 
     */
    private String i18n_statusTextNoOfItems = "$length of $numTracks items";
    
    /**
     * iTunes library label.
     * 
     */
    private String i18n_iTunesLibrary = "iTunes Library";

    /**
     * Track search label.
     * 
     */
    private String i18n_searchLabel = "Search";

    /**
     * Error text if no iTunes was found.
     * 
     */
    private String i18n_errorNoITunesFound = 
        "Unfortunatly there was no iTunes found on your system.";

    /**
     * Error text if the library file format was not recognized.
     * 
     */
    private String i18n_errorUnknownLibraryFormat = 
        "Unfortunatly the format of the iTunes library file could not be recognized.";

    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * When false, playlists with no tracks are left out of the combo box.
     */
    private boolean includeEmptyPlaylists = true;

    /**
     * Index in getIPlaylists of each combo box entry.
     */
    private ArrayList<Integer> comboPlaylistIndexes;

    /**
     * @return the includeEmptyPlaylists
     */
    public boolean isIncludeEmptyPlaylists()
    {
        return includeEmptyPlaylists;
    }

    /**
     * @param includeEmptyPlaylists the includeEmptyPlaylists to set
     */
    public void setIncludeEmptyPlaylists(boolean includeEmptyPlaylists)
    {
        this.includeEmptyPlaylists = includeEmptyPlaylists;
    }

    /**
     * Initialize the class.
     */
    public ITunesFileChooser()
    {
        // The parser starts on the default library file. setXmlPath must replace it before
        // showOpenDialog, because parsing starts during dialog setup and is skipped once the
        // parser reports parsed.
        data = new ITunesData();
        System.out.println("ITunesManager.getInstance().getDefaultITunesLibraryXMLFile() = " + ITunesManager.getInstance().getDefaultITunesLibraryXMLFile());
        parser = new iTunesParser(data, ITunesManager.getInstance().getDefaultITunesLibraryXMLFile());
    }

    /**
     * Set the title of the dialog.
     * 
     * @param i18n_dialogTitle
     */
    public void setI18n_dialogTitle(String i18n_dialogTitle)
    {
        this.i18n_dialogTitle = i18n_dialogTitle;
    }

    /**
     * Set the label for the iTunes library.
     * 
     * @param i18n_iTunesLibrary
     */
    public void setI18n_iTunesLibrary(String i18n_iTunesLibrary)
    {
        this.i18n_iTunesLibrary = i18n_iTunesLibrary;
    }

    /**
     * Set the search label.
     * 
     * @param i18n_searchLabel
     */
    public void setI18n_searchLabel(String i18n_searchLabel)
    {
        this.i18n_searchLabel = i18n_searchLabel;
    }

    /**
     * Returns the error text to display.
     * when the format of the iTunes library file could not be recognized.
     * 
     * @return value of error text
     */
    public String getI18n_errorUnknownLibraryFormat()
    {
        return i18n_errorUnknownLibraryFormat;
    }

    /**
     * Sets the error text to display
     * when the format of the iTunes library file could not be recognized.
     * 
     * @param errorUnknownLibraryFormat
     */
    public void setI18n_errorUnknownLibraryFormat(String errorUnknownLibraryFormat)
    {
        this.i18n_errorUnknownLibraryFormat = errorUnknownLibraryFormat;
    }

    /**
     * Returns the currently selected file.
     * 
     * @return selected file
     */
    public File getSelectedFile()
    {
        // When nothing is selected, this returns an empty File rather than null.
        int index = table.getSelectedRow();

        if (index < 0)
        {
            return new File("");
        }
        // getTable maps a table row to an index into getITracks, so the row number itself is not a
        // track index.
        String path = data.getITracks().get(data.getTable()[table.convertRowIndexToModel(index)]).getPath();

        // decode URL-encoded spaces
        path = path.replaceAll("%20", " ");

        // cut off file://localhost from path
        path = path.substring(16);

        return new File(path);
    }

    /**
     * Returns null, not an empty list, when no row is selected. Rows whose path is null or whose
     * location throws URISyntaxException are left out, so the result can be shorter than the
     * selection.
     */
    public ArrayList<File> getSelectedFiles()
    {
        int[] index = table.getSelectedRows();

        if ((null == index) || (0 == index.length))
        {
            return null;
        }

        ArrayList<File> files = new ArrayList<File>(index.length);

        for (int viewRow : index)
        {
            // The table may be sorted, so the view row is turned into a row of data.getTable().
            int i = table.convertRowIndexToModel(viewRow);
            try
            {
                String path = data.getITracks().get(data.getTable()[i]).getLocationAsFilePath();
                // file is only printed; the list is built from path alone.
                File file = data.getITracks().get(data.getTable()[i]).getLocationAsFile();
                
                System.out.println("file = " + file);
                System.out.println("path = " + path);

                if (null != path)
                {
                    files.add(new File(path));
                }
            }
            catch (URISyntaxException ex)
            {
                logger.log(Level.INFO, "", ex);
            }
        }
        
        return files;
    }

    /**
     * Update table status.
     *
     */
    private void postTableUpdate()
    {
        // The model is refreshed before the text so both show the same search result. With the
        // default template, a table of 12 rows from a 40-track playlist reads "12 of 40 items".
        tableModel.fireTableDataChanged();
        String txt = i18n_statusTextNoOfItems.replace("$length", data.getTable().length + "");
        txt = txt.replace("$numTracks", numTracks + "");
        status.setText(txt);
    }

    /**
     * Sets the text for the open button.
     * 
     * @param label
     */
    public void setI18nButtonOpenLabel(String label)
    {
        i18n_b_openLabel = label;
    }

    /**
     * Sets the text used in the tracks status.
     * 
     * @param status
     */
    public void setI18nStatusTextNoOfItems(String status)
    {
        this.i18n_statusTextNoOfItems = status;
    }

    /**
     * Set the path to the iTunes XML file.
     * 
     * @param path
     */
    public void setXmlPath(File path)
    {
        parser.setXmlFile(path);
    }
    
    /**
     * Sets the text for the cancel button.
     * 
     * @param label
     */
    public void seti18nButtonCancelLabel(String label)
    {
        i18n_b_cancelLabel = label;
    }

    /**
     * Show the open dialog, centered relative to its owner.
     * 
     * @param owner
     * @return selected option
     */
    public int showOpenDialog(Frame owner)
    {
        // Builds a new dialog and new components on every call, then returns the dialogStatus set
        // by the button or window listener.
        setupDialog(owner);
        dialog.setSize(400, 400);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);

        return dialogStatus;
    }

    /**
     * Sets up the dialog.
     */
    private void setupDialog(Frame owner)
    {
        dialog = new UMJDialog(owner, i18n_dialogTitle, true)
        {
            @Override
            public void cancel()
            {
                dialogStatus = CANCEL_OPTION;
                closeDialog();
            }

            @Override
            public void ok()
            {
                dialogStatus = APPROVE_OPTION;
                closeDialog();
            }

        };
        // Starts as ERROR_OPTION, so a dialog that closes without a button press reports an error.
        dialogStatus = ERROR_OPTION;
        mainPanel = new UMLoadingPanel()
        {
            @Override
            protected void setupUI()
            {
                setLayout(new BorderLayout());
            }
        };
        
        mainPanel.showLoadingPane(true);
        
        // get() waits for the panel's GUI worker before any components are added. An interruption
        // or failure is only logged, and setup continues.
        SwingWorker sw = mainPanel.initGUI();
        try
        {            
            sw.get();
            mainPanel.showLoadingPane(true);
        }
        catch (InterruptedException ex)
        {
            logger.log(Level.WARNING, "", ex);
        }
        catch (ExecutionException ex)
        {
            logger.log(Level.WARNING, "", ex);
        }
        dialog.add(mainPanel);

        // playlist
        cb_playlists = new UMJComboBox();
        cb_playlists.addActionListener(new ComboListener());

        // table
        table = new ITunesTable(data);
        tableModel = table.getTableModel();

        scrollPane = new UMJScrollPane(table);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Give the pane's corner component some background.
        if (HC_OS.isMacOSX())
        {
            ImageIcon cornerImage = new ImageIcon(getClass().getResource(
                    "/com/solvato/java2itunes/res/pics/Corner.png"));
            JLabel cornerLabel = new JLabel(cornerImage);
            scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, cornerLabel);
        }

        // search
        searchEmpty = true;
        // The field starts with the label shown as grey placeholder text. searchEmpty keeps that
        // text from being used as a search.
        search = new UMJTextField(i18n_searchLabel, 10);
        search.setForeground(Color.GRAY);

        SearchFieldListener searchListener = new SearchFieldListener();
        search.getDocument().addDocumentListener(searchListener);
        search.addFocusListener(searchListener);

        clearImage = new ImageIcon(getClass().getResource(
                "/com/solvato/java2itunes/res/pics/Clear.png"));
        clear = new UMJLabel(clearImage);
        clear.addMouseListener(new ClearListener());

        // status
        status = new UMJLabel();
        status.setFont(status.getFont().deriveFont(10f));
        status.setHorizontalAlignment(JLabel.RIGHT);

        // buttons
        b_open = new UMJButton(i18n_b_openLabel);
        b_cancel = new UMJButton(i18n_b_cancelLabel);
        
        ActionListener buttonListener = new ButtonListener();

        b_open.addActionListener(buttonListener);
        b_cancel.addActionListener(buttonListener);

        // searchpanel
        JPanel searchPanel = new JPanel(new MigLayout("ins 0", "push[][][]push", "[]"));
        searchPanel.add(search, "");
        searchPanel.add(clear, "");
        searchPanel.add(status, "");

        // buttonpanel
        JPanel buttonPanel = new JPanel(new MigLayout("ins 0", "push[]push", "[]"));
        // Both buttons share one cell. The ok and cancel tags let MigLayout order them according
        // to the platform's button convention.
        buttonPanel.add(b_cancel, "cell 0 0, tag cancel");
        buttonPanel.add(b_open, "cell 0 0, tag ok");

        // flowy stacks the four components vertically. Only the table row grows, with 10-pixel
        // gaps above the table and above the button panel.
        mainPanel.setLayout(new MigLayout("flowy", "[fill,grow, center]", "[]10[grow][]10[]"));
        mainPanel.add(cb_playlists, "wmin 10, gap 5,w 10:pref:");
        mainPanel.add(scrollPane, "grow");
        mainPanel.add(searchPanel, "grow, gaptop 8");
        mainPanel.add(buttonPanel, "grow");

        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                dialogStatus = ERROR_OPTION;
                closeDialog();
            }
        });

        // Parsing starts last, after the combo box, table, status label and panel exist, because
        // done() fills them in.
        parse();
    }

    /**
     * Close the dialog.
     */
    private void closeDialog()
    {
        dialog.hide();
    }

    /**
     * Parse the iTunes Library file in a background thread.
     */
    private synchronized void parse()
    {
        // A parser that reports parsed is not run again; done() still fills in this dialog's
        // playlists and status.
        SwingWorker task = new SwingWorker()
        {
            @Override
            protected Object doInBackground() throws Exception
            {
                // The parse runs on its own minimum-priority thread. Joining it keeps done()
                // from running before the data and the searcher are in place.
                if (!parser.isParsed())
                {
                    Thread bgParser = new Thread(new ParserThread(ITunesFileChooser.this));
                    bgParser.setPriority(Thread.MIN_PRIORITY);
                    bgParser.start();
                    bgParser.join();
                }
                return true;
            }

            @Override
            protected void done()
            {
                // done() runs on the event dispatch thread, so Swing components may be touched
                // here.
                if (parser.isParsed())
                {
                    // works in EDT
                    setupPlaylistCB();

                    // The whole library is shown first, so both placeholders get the full
                    // track count, e.g. "250 of 250 items".
                    numTracks = data.getITracks().size();
                    String txt = i18n_statusTextNoOfItems.replace("$length", numTracks + "");
                    txt = txt.replace("$numTracks", numTracks + "");
                    status.setText(txt);
                    // Fixing the preferred size at the full-count text keeps the label from
                    // resizing as shorter counts appear during searches.
                    status.setPreferredSize(status.getPreferredSize());
                    searcher.setPlaylist(0);   // forces rebuild of current table
                    mainPanel.setEnabled(true);
                }
                else
                {
                    // iTunes parsing failed
                    int error = parser.getParsingError();

                    // A parsing error means an unrecognized file format. Any other code is
                    // reported as iTunes not found.
                    if (IMusikParser.ERROR_PARSING_ERROR == error) // iTunes file format not recognized
                    {
                        String msg = i18n_errorUnknownLibraryFormat;
                        JOptionPane.showMessageDialog(dialog, msg);
                    }
                    else // no iTunes found
                    {
                        String msg = i18n_errorNoITunesFound;
                        JOptionPane.showMessageDialog(dialog, msg);
                    }
                }

                // This runs on success and on failure alike, so the loading pane is always
                // removed.
                mainPanel.showLoadingPane(false);
                table.packAll();
            }
        };

        // The panel stays disabled until a successful parse re-enables it in done().
        mainPanel.setEnabled(false);
        mainPanel.showLoadingPane(true);
        task.execute();
    }

    /**
     * Sets the error text to display
     * when iTunes has not been found.
     * 
     * @param errorNoITunes
     */
    public void setI18n_errorNoITunesFound(String errorNoITunes)
    {
        this.i18n_errorNoITunesFound = errorNoITunes;
    }

    /**
     * Show all playlists in the playlist combo box.
     * 
     */
    private void setupPlaylistCB()
    {
        ArrayList<IPlaylist> iPlaylists = data.getIPlaylists();
        comboPlaylistIndexes = new ArrayList<Integer>();
        for (IPlaylist playList : iPlaylists)
        {
            // Items read like " Rock (12)", with a leading space and the track count.
            String plstName = " " + playList.getName() + " (" + playList.getTracks().size()+ ")";

            if (!includeEmptyPlaylists)
            {
                if (playList.getTracks().size() > 0)
                {
                    comboPlaylistIndexes.add(iPlaylists.indexOf(playList));
                    cb_playlists.addItem(plstName);
                }
            }
            else
            {
                comboPlaylistIndexes.add(iPlaylists.indexOf(playList));
                cb_playlists.addItem(plstName);
            }
        }
    }

//////////////////////////////////////////////////////////////////////////
// listeners
//////////////////////////////////////////////////////////////////////////

    /**
     * Listen to ok and cancel button.
     *
     */
    private class ButtonListener implements ActionListener
    {
        private String title = "Invalid File";
        private String message1 = 
                "The file appears to be a radio stream.\n" +
                "Please select a local file.";
        private String message2 = 
                "The file appears to be missing.\n" +
                "Please select another file.";
        private String message3 = "Please select a file.";

        /**
         * Any source other than the cancel button counts as approval, and the dialog closes either
         * way.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == b_cancel)
            {
                dialog.cancel();
            }
            else
            {
                dialog.ok();
            }
        }

    }

    /**
     * Listen to clear button.
     *
     */
    private class ClearListener implements MouseListener
    {
        /**
         * Read once when the listener is built, so clearImage must be loaded first. Clicks are
         * tested against the icon's size, not the label's.
         */
        private final int iconWidth = clearImage.getIconWidth();
        private final int iconHeight = clearImage.getIconHeight();

        public void mouseClicked(MouseEvent e)
        {
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        public void mousePressed(MouseEvent e)
        {
        }

        public void mouseReleased(MouseEvent e)
        {
            // clear the search field only when released over the icon
            if (e.getX() < iconWidth && e.getY() < iconHeight)
            {
                search.setText("");
                search.requestFocus();
            }
        }

    }

    /**
     * Listen to document changes in the search field. This handles searching
     * of tracks as well as maintaining of the search field content.
     * 
     */
    private class SearchFieldListener implements DocumentListener, FocusListener
    {
        public void changedUpdate(DocumentEvent e)
        {
        }

        /**
         * While the placeholder is shown, document changes are ignored so the label text is never
         * searched for.
         */
        public void insertUpdate(DocumentEvent e)
        {
            if (!searchEmpty)
            {
                searcher.setSearchCriteria(e, search.getText());
                postTableUpdate();
            }
        }

        public void removeUpdate(DocumentEvent e)
        {
            if (!searchEmpty)
            {
                searcher.setSearchCriteria(e, search.getText());
                postTableUpdate();
            }
        }

        public void focusGained(FocusEvent e)
        {
            // The placeholder is removed before searchEmpty is cleared, so this removal is not
            // treated as a search.
            if (searchEmpty)
            {
                search.setText("");
                search.setForeground(Color.BLACK);
                searchEmpty = false;
            }
        }

        public void focusLost(FocusEvent e)
        {
            // searchEmpty is set before the placeholder goes back in, so the resulting insert
            // event is ignored.
            if (search.getText().equals(""))
            {
                searchEmpty = true;
                search.setText(i18n_searchLabel);
                search.setForeground(Color.GRAY);
            }

        }

    }

    /**
     * Switches the table to the chosen playlist, the one in getIPlaylists that the combo entry
     * was made from.
     */
    private class ComboListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            int plIndex = comboPlaylistIndexes.get(cb_playlists.getSelectedIndex());
            searcher.setPlaylist(plIndex);
            numTracks = data.getIPlaylists().get(plIndex).getTracks().size();
            // When no placeholder is shown, clearing the field reapplies an empty search to the
            // new playlist.
            search.setText("");
            // Passing focus through the search field and back to the combo lets focusLost restore
            // the placeholder on the empty field.
            search.requestFocus();
            cb_playlists.requestFocus();
            postTableUpdate();
        }
        
    }

}
