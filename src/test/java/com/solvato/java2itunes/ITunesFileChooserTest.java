/*
 * Tests of ITunesFileChooser that open its modal dialog from a single-thread executor, keep the
 * returned Future as the dialog's result, and reach its components by walking the Swing tree on
 * the event dispatch thread. open stores the playlist combo, table, search field, clear icon and
 * status label in fields that the later helpers read, so open must run before any of them. Every
 * read or change of a component goes through onEdt or run, and waitFor polls on that thread until
 * the library load or focus handling has caught up. After each test all windows are disposed and
 * the executor is stopped.
 */
package com.solvato.java2itunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvato.java2itunes.filechooser.Columns;
import com.solvato.java2itunes.filechooser.ITunesTable;
import com.solvato.main.view.swingcomponents.UMJButton;
import com.solvato.main.view.swingcomponents.UMJDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the dialog as a host program does: showOpenDialog runs on its own thread and the
 * dialog's components are found through its window. Needs a display (Xvfb).
 */
public class ITunesFileChooserTest
{
    /**
     * Single worker thread standing in for the host; showOpenDialog blocks it until the dialog
     * closes, which leaves the test thread free to drive the dialog.
     */
    private final ExecutorService host = Executors.newSingleThreadExecutor();
    /**
     * Result of the latest showOpenDialog call; get with a timeout both waits for the dialog to
     * close and yields the chosen option.
     */
    private Future<Integer> option;
    private JDialog dialog;
    private JComboBox<?> playlists;
    private ITunesTable table;
    private JTextField search;
    private JLabel clear;
    private JLabel status;

    /**
     * Disposes every window, including a leftover message box, so a failing test cannot leave a
     * modal dialog behind for the next one; shutdownNow then stops the host thread if it is still
     * blocked.
     */
    @After
    public void closeDialogs() throws Exception
    {
        run(() ->
        {
            for (Window window : Window.getWindows())
            {
                window.dispose();
            }
        });
        host.shutdownNow();
    }

    /**
     * Runs call on the event dispatch thread and waits for it; the one-element arrays carry the
     * result and any exception out of the lambda, and the exception is rethrown on the calling
     * thread.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception
    {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                result[0] = call.call();
            }
            catch (Exception e)
            {
                error[0] = e;
            }
        });
        if (error[0] != null)
        {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, such as the BadLocationException of
     * document edits.
     */
    private interface Step
    {
        void run() throws Exception;
    }

    /**
     * Runs a void step through onEdt, returning null as the required value.
     */
    private static void run(Step step) throws Exception
    {
        onEdt(() ->
        {
            step.run();
            return null;
        });
    }

    /**
     * Checks the condition on the event dispatch thread every 20 ms and fails with "timed out"
     * once 10 seconds pass without it turning true.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition))
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first collection of every descendant of root that is an instance of type, in component
     * order; root itself is not tested, and recursing into each Container reaches nested panels
     * and scroll-pane views.
     */
    private static <T> List<T> find(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component child : root.getComponents())
        {
            if (type.isInstance(child))
            {
                found.add(type.cast(child));
            }
            if (child instanceof Container)
            {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /**
     * Waits until a showing JDialog contains a component of the given class and returns it, the
     * last match in Window.getWindows order winning; ITunesTable finds the chooser, JOptionPane a
     * message box.
     */
    private static JDialog showingDialog(Class<? extends Component> holding) throws Exception
    {
        JDialog[] found = new JDialog[1];
        waitFor(() ->
        {
            for (Window window : Window.getWindows())
            {
                if (window.isShowing() && window instanceof JDialog
                        && !find((JDialog) window, holding).isEmpty())
                {
                    found[0] = (JDialog) window;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Opens the dialog on the host thread and finds its components.
     */
    private void open(ITunesFileChooser chooser) throws Exception
    {
        // Submitted rather than called, because showOpenDialog does not return until the dialog
        // closes.
        option = host.submit(() -> chooser.showOpenDialog(null));
        dialog = showingDialog(ITunesTable.class);
        // The first combo box, table and text field in the tree are taken as the playlist
        // selector, track table and search field.
        playlists = find(dialog, JComboBox.class).get(0);
        table = find(dialog, ITunesTable.class).get(0);
        search = find(dialog, JTextField.class).get(0);
        // The label with an icon is taken as the clear control and a right-aligned one as the item
        // count; other labels are ignored.
        for (JLabel label : find(dialog, JLabel.class))
        {
            if (label.getIcon() != null)
            {
                clear = label;
            }
            else if (label.getHorizontalAlignment() == JLabel.RIGHT)
            {
                status = label;
            }
        }
    }

    /**
     * Waits for the placeholder, then focuses the field and waits for it to be emptied, so typed
     * text does not get appended to the placeholder.
     */
    private void focusSearch() throws Exception
    {
        waitFor(() -> "Search".equals(search.getText()));
        onEdt(() -> search.requestFocusInWindow());
        waitFor(() -> search.getText().isEmpty());
    }

    /**
     * The status label stays empty until the library is loaded, so its first text means the table
     * is filled.
     */
    private void waitForLibrary() throws Exception
    {
        waitFor(() -> !status.getText().isEmpty());
    }

    private String statusText() throws Exception
    {
        return onEdt(() -> status.getText());
    }

    /**
     * One document insert per character at the end, so each character triggers its own filter
     * update as a keystroke would.
     */
    private void type(String text) throws Exception
    {
        for (char c : text.toCharArray())
        {
            run(() -> search.getDocument().insertString(search.getDocument().getLength(), "" + c, null));
        }
    }

    /**
     * Removes the last character count times, one edit each; the field must hold at least count
     * characters.
     */
    private void deleteLast(int count) throws Exception
    {
        for (int i = 0; i < count; i++)
        {
            run(() -> search.getDocument().remove(search.getDocument().getLength() - 1, 1));
        }
    }

    /**
     * Texts of the dialog's UMJButtons in component order.
     */
    private List<String> buttonLabels()
    {
        List<String> labels = new ArrayList<String>();
        for (JButton button : find(dialog, UMJButton.class))
        {
            labels.add(button.getText());
        }
        return labels;
    }

    /**
     * Clicks each UMJButton whose text equals label.
     */
    private void press(String label) throws Exception
    {
        run(() ->
        {
            for (JButton button : find(dialog, UMJButton.class))
            {
                if (label.equals(button.getText()))
                {
                    button.doClick();
                }
            }
        });
    }

    /**
     * Text the renderer would paint in a view cell, which shows the formatting applied on top of
     * the raw model value.
     */
    private String cellText(int row, int column) throws Exception
    {
        return onEdt(() -> ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText());
    }

    @Test
    public void hostPicksFilesFromPlaylistsAndSearch() throws Exception
    {
        ITunesFileChooser chooser = new ITunesFileChooser();
        chooser.setXmlPath(ITunesManagerTest.SAMPLE);
        open(chooser);
        waitForLibrary();

        assertEquals("Add iTunes songs...", dialog.getTitle());
        // Status reads visible rows of all rows of the selected playlist; the library entry lists
        // all four tracks.
        assertEquals("4 of 4 items", statusText());
        // Entries are a leading space, the playlist name and its track count, in library order,
        // with the empty playlist included by default.
        assertEquals(Arrays.asList(" Library (4)", " Musik (3)", " Empty (0)", " Favourites (2)"),
                onEdt(() -> Arrays.asList(playlists.getItemAt(0), playlists.getItemAt(1), playlists.getItemAt(2), playlists.getItemAt(3))));
        assertEquals(4, (int) onEdt(() -> table.getRowCount()));
        // Length is shown as minutes and seconds: the first track's 215000 ms are 215 s, that is
        // 3:35.
        assertEquals("3:35", cellText(0, Columns.LENGTH.index));
        assertEquals("1:05", cellText(1, Columns.LENGTH.index));
        // Rows alternate between white and light blue, starting white at row 0.
        assertEquals(Color.WHITE, onEdt(() -> table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground()));
        assertEquals(new Color(237, 243, 254), onEdt(() -> table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0).getBackground()));

        // playlist
        run(() -> playlists.setSelectedIndex(3));
        assertEquals("2 of 2 items", statusText());
        // Favourites lists its tracks in playlist order, so Untitled Demo comes first.
        assertEquals("Untitled Demo", table.getValueAt(0, Columns.TITLE.index));
        focusSearch();
        type("e");
        run(() -> playlists.setSelectedIndex(0));
        // After the switch back the list is unfiltered again, and focusSearch below waits for the
        // Search placeholder before typing.
        assertEquals("4 of 4 items", statusText());

        // search: title or artist, any case, each word narrows, deleting widens, also to a text
        // not searched in this playlist yet
        focusSearch();
        // Matching ignores case, so eX keeps the two tracks whose title or artist contain ex.
        run(() -> search.getDocument().insertString(0, "eX", null));
        assertEquals("2 of 4 items", statusText());
        // Every space-separated word must match, so adding rad leaves only Example Radio.
        type(" rad");
        assertEquals("1 of 4 items", statusText());
        assertEquals("Example Radio", table.getValueAt(0, Columns.TITLE.index));
        // Removing the space and rad widens back to two matches; removing X leaves e, which
        // matches all four although e was never searched in this playlist.
        deleteLast(4);
        assertEquals("2 of 4 items", statusText());
        deleteLast(1);
        assertEquals("4 of 4 items", statusText());
        deleteLast(1);
        assertEquals("4 of 4 items", statusText());

        // clear icon
        type("rain");
        assertEquals("1 of 4 items", statusText());
        // A release at 20,20 leaves the filter as it was, while one at 3,3 empties the field and
        // shows all four rows again.
        run(() -> clear.dispatchEvent(new MouseEvent(clear, MouseEvent.MOUSE_RELEASED, 0, 0, 20, 20, 1, false)));
        assertEquals("1 of 4 items", statusText());
        run(() -> clear.dispatchEvent(new MouseEvent(clear, MouseEvent.MOUSE_RELEASED, 0, 0, 3, 3, 1, false)));
        assertEquals("", onEdt(() -> search.getText()));
        assertEquals("4 of 4 items", statusText());

        // placeholder back when the empty field loses focus
        onEdt(() -> playlists.requestFocusInWindow());
        // The placeholder appears after the focus change has been handled, hence the wait.
        waitFor(() -> "Search".equals(search.getText()));
        assertEquals(Color.GRAY, search.getForeground());

        // add after sorting by title: Blue Morning, Example Radio, Rain, Untitled Demo
        assertNull(chooser.getSelectedFiles());
        assertEquals(new File(""), chooser.getSelectedFile());
        run(() ->
        {
            // Selection uses view rows, so after the title sort rows 1 to 3 are Example Radio,
            // Rain and Untitled Demo.
            table.toggleSortOrder(Columns.TITLE.index);
            table.setRowSelectionInterval(1, 3);
        });
        press("Add...");
        assertEquals(ITunesFileChooser.APPROVE_OPTION, (int) option.get(10, TimeUnit.SECONDS));
        // Three rows were selected but only two files come back, in view order; the Example Radio
        // row contributes none.
        assertEquals(Arrays.asList(new File("/Users/me/Music/Rain.mp3"), new File("/Users/me/Music/Demo.m4a")),
                chooser.getSelectedFiles());
        // getSelectedFile follows the current table selection even after approval, giving the file
        // of the first selected row.
        run(() -> table.setRowSelectionInterval(2, 3));
        assertEquals(new File("/Users/me/Music/Rain.mp3"), chooser.getSelectedFile());
    }

    @Test
    public void optionsChangeEntriesAndLabelsAndCancelReturnsCancel() throws Exception
    {
        ITunesFileChooser chooser = new ITunesFileChooser();
        chooser.setXmlPath(ITunesManagerTest.SAMPLE);
        // Without empty playlists the Empty entry is gone, leaving three entries with Favourites
        // at index 2.
        chooser.setIncludeEmptyPlaylists(false);
        chooser.setI18n_dialogTitle("Lieder");
        chooser.setI18n_searchLabel("Suche");
        chooser.setI18nButtonOpenLabel("Hinzu");
        chooser.seti18nButtonCancelLabel("Abbruch");
        // $length and $numTracks are placeholders for the two counts that the default status text
        // shows.
        chooser.setI18nStatusTextNoOfItems("$length / $numTracks");
        open(chooser);
        waitForLibrary();

        assertEquals("Lieder", dialog.getTitle());
        assertEquals("4 / 4", statusText());
        assertEquals(3, (int) onEdt(() -> playlists.getItemCount()));
        run(() -> playlists.setSelectedIndex(2));
        assertEquals(" Favourites (2)", playlists.getSelectedItem());
        assertEquals("2 / 2", statusText());
        assertEquals("Untitled Demo", table.getValueAt(0, Columns.TITLE.index));
        // The custom search label also serves as the placeholder.
        waitFor(() -> "Suche".equals(search.getText()));

        // Cancel comes before the open button in component order.
        assertEquals(Arrays.asList("Abbruch", "Hinzu"), onEdt(() -> buttonLabels()));
        press("Abbruch");
        assertEquals(ITunesFileChooser.CANCEL_OPTION, (int) option.get(10, TimeUnit.SECONDS));

        // the same chooser opens again with its library; the dialog's own ok and cancel
        open(chooser);
        waitForLibrary();
        // The reopened dialog keeps the include-empty setting, so there are still three entries.
        assertEquals(3, (int) onEdt(() -> playlists.getItemCount()));
        // Calling the dialog's cancel directly ends showOpenDialog just as the cancel button does.
        run(() -> ((UMJDialog) dialog).cancel());
        assertEquals(ITunesFileChooser.CANCEL_OPTION, (int) option.get(10, TimeUnit.SECONDS));
        open(chooser);
        // ok needs no loaded library or selection to return the approve option.
        run(() -> ((UMJDialog) dialog).ok());
        assertEquals(ITunesFileChooser.APPROVE_OPTION, (int) option.get(10, TimeUnit.SECONDS));
    }

    /**
     * Reads the message of the showing option pane and disposes it so the chooser behind can be
     * closed.
     */
    private String closeMessage() throws Exception
    {
        JDialog message = showingDialog(JOptionPane.class);
        String text = (String) find(message, JOptionPane.class).get(0).getMessage();
        run(() -> message.dispose());
        return text;
    }

    /**
     * A window-closing event, as from the title-bar close control, ends with ERROR_OPTION rather
     * than cancel.
     */
    private void closeWindowReturnsError() throws Exception
    {
        run(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertEquals(ITunesFileChooser.ERROR_OPTION, (int) option.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void missingOrUnknownLibraryIsReportedAndClosingReturnsError() throws Exception
    {
        // With no setXmlPath the chooser finds no library here and shows its default English
        // message.
        open(new ITunesFileChooser());
        assertEquals("Unfortunatly there was no iTunes found on your system.", closeMessage());
        closeWindowReturnsError();

        ITunesFileChooser missing = new ITunesFileChooser();
        missing.setXmlPath(new File("no-such-library.xml"));
        // A missing file is the same no-library case, shown with the customised text.
        missing.setI18n_errorNoITunesFound("Keine Bibliothek");
        open(missing);
        assertEquals("Keine Bibliothek", closeMessage());
        closeWindowReturnsError();

        ITunesFileChooser unknown = new ITunesFileChooser();
        unknown.setXmlPath(ITunesManagerTest.notALibrary());
        open(unknown);
        // A file that exists but is not a library gets the separate format message.
        assertEquals("Unfortunatly the format of the iTunes library file could not be recognized.", closeMessage());
        closeWindowReturnsError();
    }
}
