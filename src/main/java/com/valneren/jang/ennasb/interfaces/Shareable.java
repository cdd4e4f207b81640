/*
 * Contract for sharing the item at an index by mail, Facebook or Twitter.
 */
package com.valneren.jang.ennasb.interfaces;

public interface Shareable {

    public void shareViaMail(int index);
    public void shareViaFacebook(int index);
    public void shareViaTwitter(int index);
}
