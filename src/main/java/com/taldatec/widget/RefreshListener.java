/*
 * Called by the pull-to-refresh list when a refresh starts, by pull or by startRefreshing.
 */
package com.taldatec.widget;

public interface RefreshListener {

	public void onRefresh();
}
