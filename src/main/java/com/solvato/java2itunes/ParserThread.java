package com.solvato.java2itunes;

import com.solvato.java2itunes.filechooser.iTunesSearcher;

/**
 * Parses the iTunes Library file in a background thread.
 *
 */
 class ParserThread implements Runnable
{
    final ITunesFileChooser chooser;

    ParserThread(ITunesFileChooser chooser)
    {
        this.chooser = chooser;
    }

    /**
     * The searcher is created after parsing whether or not parsing succeeded, so it exists once
     * this returns.
     */
    public void run()
    {
        chooser.parser.parseFile();
        chooser.searcher = new iTunesSearcher(chooser.data);
    }
}
