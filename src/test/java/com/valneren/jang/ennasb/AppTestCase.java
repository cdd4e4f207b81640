package com.valneren.jang.ennasb;

import standin.Device;

/**
 * Starts the site stand-in (through Device) before any app class reads its address.
 */
public abstract class AppTestCase {

    static {
        Device.waitFor(() -> true);
    }
}
