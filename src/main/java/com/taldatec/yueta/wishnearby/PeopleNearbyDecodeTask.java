/*
 * Parses a nearby-people list response off the UI thread, then merges the rows into the shared
 * adapter and the local store. doInBackground takes three arguments in order: the response,
 * whether a pull to refresh was running, and the request type. onPostExecute either replaces or
 * appends the rows and uses the row count to decide whether more pages may exist.
 */
package com.taldatec.yueta.wishnearby;

import android.os.AsyncTask;
import android.view.View;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

class PeopleNearbyDecodeTask extends AsyncTask {
    final PeopleNearbyActivity activity;

    /**
     * Both fields are written in doInBackground and read in onPostExecute, and AsyncTask makes
     * those background writes visible on the UI thread.
     */
    boolean refreshing;
    int status;

    PeopleNearbyDecodeTask(PeopleNearbyActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... values) {
        Util.logError("PeopleNearbyActivity", "=======decodeDataTask  doInBackground=======");
        ArrayList data = null;
        // With fewer than three arguments nothing is parsed and null is returned, so onPostExecute
        // only hides the loading layout.
        if (values.length >= 3) {
            MsgValues msg = (MsgValues) values[0];
            refreshing = (Boolean) values[1];
            status = (Integer) values[2];
            data = activity.parseList(msg, refreshing);
        }
        return data;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            ArrayList data = (ArrayList) result;
            int count = data.size();
            // A pull to refresh or request type 1 or 2 asks for offset 0, so the stored list is
            // cleared and replaced; any other type is a following page and is appended.
            if (refreshing || status == 1
                    || status == 2) {
                activity.dataManager.clearPeopleNearby();
                activity.dataManager.insertPeopleNearbyList(data);
                PeopleNearbyActivity.adapter.people = data;
            } else {
                Util.logError("PeopleNearbyActivity", "status :" + status);
                if (status == 4) {
                    Util.logError("PeopleNearbyActivity", "ERR status == STATE_DONE");
                }
                activity.dataManager.insertPeopleNearbyList(data);
                PeopleNearbyActivity.adapter.addPeople(data);
            }
            // Pages are requested with a limit of 6, so a full page of 6 means more may follow
            // while 4 rows means the end was reached.
            if (count >= 6) {
                activity.listView.onLoadComplete(true);
                PeopleNearbyActivity.adapter.hasMore = true;
            } else {
                activity.listView.onLoadComplete(false);
                PeopleNearbyActivity.adapter.hasMore = false;
            }
            PeopleNearbyActivity.adapter.notifyDataSetChanged();
        }
        activity.loadingLayout.setVisibility(View.GONE);
        super.onPostExecute(result);
    }
}
