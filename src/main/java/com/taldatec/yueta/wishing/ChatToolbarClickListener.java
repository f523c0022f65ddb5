/*
 * Routes clicks from the comment input toolbar to the matching handler on CommentController,
 * chosen by the clicked view's id. Each handler is given the clicked view.
 */
package com.taldatec.yueta.wishing;

import android.view.View;

import com.taldatec.yueta.R;

class ChatToolbarClickListener implements View.OnClickListener {
    final CommentController panel;

    ChatToolbarClickListener(CommentController panel2) {
        this.panel = panel2;
    }

    @Override
    public void onClick(View v) {
        // Each case returns right after its call, so only one handler runs per click. Ids that are
        // not listed are ignored.
        switch (v.getId()) {
            case R.id.btn_switch_exp_text:
                this.panel.onBtnSwitchExpTextClick(v);
                return;
            case R.id.btn_audio:
                this.panel.onBtnAudioClick(v);
                return;
            case R.id.btn_text:
                this.panel.onBtnTextClick(v);
                return;
            case R.id.btn_send_picture:
                this.panel.onBtnSendPictureClick(v);
                return;
            case R.id.btn_send_camera:
                this.panel.onBtnSendCameraClick(v);
                return;
            case R.id.btn_send_location:
                this.panel.onBtnSendLocationClick(v);
                return;
            // Both resource buttons share one handler, so either id starts the same action.
            case R.id.btn_send_resource:
            case R.id.btn_send_resource2:
                this.panel.onBtnSendResourceClick(v);
                return;
            default:
                return;
        }
    }
}
