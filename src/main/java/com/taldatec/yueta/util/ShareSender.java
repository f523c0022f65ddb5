/*
 * Builds a ShareRequester from the client that AuthStore returns for the given context, then
 * passes each share call to it with the listener fixed at construction.
 */
package com.taldatec.yueta.util;

import android.content.Context;

import com.share.sdk.core.api.ShareRequester;

public class ShareSender {
    private com.c.a.a.a_2 shareClient;
    private ShareRequester requester;
    private com.c.a.a.b.h listener;

    public ShareSender(Context context, com.c.a.a.b.h listener) {
        this.shareClient = AuthStore.getSinaToken(context);
        this.requester = new ShareRequester(shareClient);
        this.listener = listener;
    }

    public void share(String title, String content, String thumb, String pic) {
        requester.share(title, content, thumb, pic, listener);
    }
}
