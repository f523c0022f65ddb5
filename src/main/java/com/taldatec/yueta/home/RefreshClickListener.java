/*
 * Click handler held by a PhotoGalleryAdapter that toggles the photo panel of the adapter's
 * activity.
 */
package com.taldatec.yueta.home;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final PhotoGalleryAdapter parent;
	
	RefreshClickListener(PhotoGalleryAdapter parent) {
		this.parent = parent;
	}
			
	
			public void onClick(View v)
			{
				parent.activity.togglePhotoPanel();
			}
			
		}
