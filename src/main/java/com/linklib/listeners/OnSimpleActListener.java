package com.linklib.listeners;

import java.io.File;

/**
 * Callbacks of the account manager. Every method does nothing, so a listener overrides only what
 * it needs.
 */
public class OnSimpleActListener {

    /** A notice text and how long to show it. */
    public void onInfo(String info, long time) {
    }

    /** An upgrade apk was downloaded. */
    public void onUpdate(File file, String txt) {
    }

    /** The activation result and the server's message. */
    public void onAct(boolean acted, String msg) {
    }

    /** The card payment result and the server's message. */
    public void onPay(boolean paid, String msg) {
    }

    /** A new token is available. */
    public void onToken() {
    }
}
