/*
 * Callback receiving a scroll change as two current and two previous coordinates.
 */
package com.valneren.jang.ennasb.interfaces;

public interface ScrollViewMovable {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
