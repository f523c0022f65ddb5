/*
 * Callback the pull-to-refresh list calls when scrolling reaches the end and more items should
 * load.
 */
package com.taldatec.widget;

public interface LoadListener {

	public void onLoadMore();
}
