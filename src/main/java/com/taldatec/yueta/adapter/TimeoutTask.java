/*
 * Started by WishAdapter.reSendWish with the wish's serial number as its argument. When its Long
 * result arrives, it looks that number up with getWishSendByNumber. If the wish exists with any
 * nonzero sendStatus, it stores status 1 and sends the send-wish broadcast with a null list;
 * WishAdapter.getView shows status 1 at row 0 as the send-failed tag. A null result skips the
 * lookup, and the parent's onPostExecute runs in every case.
 */
package com.taldatec.yueta.adapter;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.util.DelayedTask;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

class TimeoutTask extends DelayedTask {
    final WishAdapter owner;
    TimeoutTask(WishAdapter owner) {
        super();
        this.owner = owner;
    }

    protected void handleResult(Long result) {
        Util.logError("", "TimeOutTask onPostExecute:" + result);
        if(result != null ){
            YuetaDatabaseHelper db = YuetaDatabaseHelper.getInstance(YuetaApp.getInstance());
            WishSummary wish = db.getWishSendByNumber(result.longValue());
            if(wish != null && wish.sendStatus != 0){
                 Util.logError("", "TimeOutTask send_status:"+ wish.sendStatus );
                db.updateWishSendStatus(result.longValue(), 1);
                YuetaApp.getInstance()
                        .sendSendWishWriteBroadcast(
                            (ArrayList<String>) null);
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Long) result);
    }
}
