/*
 * Builds a photo from a URL and a derived thumbnail URL; PhotoAlbum.updatePhoto matches photos on
 * timestamp and copies status.
 */
package com.taldatec.yueta.model;

import java.io.Serializable;

public class Photo implements Serializable {

    public long timestamp;
    public int status = 0;

    public int id;

    public String url;

    public String thumbUrl;

    public static Photo fromUrl(String url) {
        Photo p = new Photo();
        p.url = url;
        // A null, empty or dot-less URL serves as its own thumbnail.
        if(url == null || url.length() == 0 || p.url.lastIndexOf(".") < 0) {
            p.thumbUrl = url;
        } else {
            // The suffix goes before the last dot: a/b.jpg becomes a/b_120_120.jpg.
            p.thumbUrl = p.url.substring(0, p.url.lastIndexOf(".")) + "_120_120" + p.url.substring(p.url.lastIndexOf("."));
        }
        p.status = 0;
        return p;
    }
}
