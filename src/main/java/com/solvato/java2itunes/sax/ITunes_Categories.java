/*
 * Four categories, each pairing a German label with an id from 1 to 4.
 */
package com.solvato.java2itunes.sax;

public enum ITunes_Categories {

    CATEGORY_MEDIATHEK("Mediathek",1),
    CATEGORY_PLAYLISTS("Wiedergabelisten",2),
    CATEGORY_DEVICES("Geräte",3),
    CATEGORY_STORE("Store",4);

    /**
     * Holds the label; name() still returns the constant identifier.
     */
    public String name;
    public int id;

    private ITunes_Categories (String name,int id) {
        this.name=name;
        this.id=id;
    }
}
