/*
 * Groups a user's photos: parse builds the album from a message through Photo.fromUrl, and
 * updatePhoto later merges a changed photo back in by timestamp.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoAlbum implements Serializable {
	public int uid;
	public Photo cover;
	public ArrayList photos = new ArrayList();

	public static PhotoAlbum parse(MsgValues values) {
		PhotoAlbum pa=new PhotoAlbum();
	    pa.uid=values.getIntegerValue("uid");
		String url = values.getText("cover");
		// A missing or empty cover leaves cover null.
		if(url != null && url.length() > 0) {
	        pa.cover=Photo.fromUrl(values.getText("cover"));
		}
	    ArrayList photos=values.getList("photos");
	    if(photos!=null){
	    	for (int i = 0,len=photos.size(); i <len; i++) {
				Photo photo=Photo.fromUrl((String) photos.get(i));
				pa.photos.add(photo);
			}
	    }
		return pa;
	}

	public void updatePhoto(Photo photo) {
		if(photos != null) {
			for(int i=0;i<photos.size();i++) {
				Photo t = (Photo)photos.get(i);
				Util.logError("","I:" + i + " photo.n" + photo.timestamp + " photoT.n:" + t.timestamp);
				// Only the first photo with an equal timestamp changes, and only status and url
				// are copied; thumbUrl stays as it was.
				if(photo.timestamp == t.timestamp) {
					((Photo)photos.get(i)).status = photo.status;
					((Photo)photos.get(i)).url = photo.url;
					break;
				}
			}
		}
	}

}
