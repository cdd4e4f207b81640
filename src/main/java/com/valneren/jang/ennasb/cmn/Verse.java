/*
 * Holds one reader's verse as plain strings, set one field at a time with no checks or parsing;
 * each field stays null until its setter is called.
 */
package com.valneren.jang.ennasb.cmn;

/**
 * A verse that a reader posted to the site, with its up and down vote counts as text.
 */
public class Verse {

    private String verseId;
    private String verseDescription;
    private String username;
    private String createDate;
    /**
     * Vote counts are text, so comparing or adding them needs parsing first; as strings, "10"
     * sorts before "9".
     */
    private String voteUp;
    private String voteDown;

    public String getVerseId() {
        return verseId;
    }
    public void setVerseId(String verseId) {
        this.verseId = verseId;
    }
    public String getVerseDescription() {
        return verseDescription;
    }
    public void setVerseDescription(String verseDescription) {
        this.verseDescription = verseDescription;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
    public String getVoteUp() {
        return voteUp;
    }
    public void setVoteUp(String voteUp) {
        this.voteUp = voteUp;
    }
    public String getVoteDown() {
        return voteDown;
    }
    public void setVoteDown(String voteDown) {
        this.voteDown = voteDown;
    }
}
