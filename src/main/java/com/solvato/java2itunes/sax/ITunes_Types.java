/*
 * Eight media and playlist types, each pairing a label with an id numbered 1 to 8 in declaration
 * order.
 */
package com.solvato.java2itunes.sax;

public enum ITunes_Types {

    TYPE_MUSIC("Musik",1),
    TYPE_MOVIES("Filme",2),
    TYPE_TV("Fernsehsendungen",3),
    TYPE_PODCASTS("Podcasts",4),
    TYPE_RADIO("Radio",5),
    TYPE_SMART_PLAYLIST("Smart Playlist",6),
    TYPE_USER_PLAYLIST("User Playlist",7),
    TYPE_PARTYJUKEBOX("Party-Jukebox",8);

    /**
     * Holds the label, not the value name() returns.
     */
    public String name;
    public int id;

    private ITunes_Types (String name,int id) {
        this.name=name;
        this.id=id;
    }

}
