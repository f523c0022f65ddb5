/*
 * Pairs a session's ImageRequest with a user's BitmapImageHandler; both fields are public and set
 * by the constructor.
 */
package com.taldatec.yueta.model;

import com.taldatec.net.download.BitmapImageHandler;

public class ConversationEntry {

    public ImageRequest session;
    public BitmapImageHandler user;

    public ConversationEntry(ImageRequest session, BitmapImageHandler user) {
        this.session = session;
        this.user = user;
    }
}
