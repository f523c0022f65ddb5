/*
 * Lists the greetings that ContactActivity passes in an intent extra. On creation it marks each
 * one read, in memory and in the database, so the entry row's unread badge clears when
 * ContactActivity reloads. Row taps, long presses and the confirmed clear-all dialog are handled
 * by separate listener classes that receive this activity.
 */
package com.taldatec.yueta.contact;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.model.ReadStatus;

import java.util.ArrayList;

//打招呼
public class GreetActivity extends BaseActivity {
    ArrayList<Message2> messages = new ArrayList<Message2>();
    LatestContactAdapter adapter = new GreetListAdapter(this, this);
    private ListView greetList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_greet);
        // A missing extra leaves messages empty, so the list shows nothing.
        ArrayList contacts = (ArrayList) getIntent().getSerializableExtra("com.taldatec.yueta.key.contact_list");
        if (contacts != null) {
            messages.clear();
            messages.addAll(contacts);
        }
        adapter.setItems(messages);
        greetList = (ListView) findViewById(R.id.list);
        greetList.setAdapter(adapter);
        greetList.setOnItemLongClickListener(new GreetItemLongClickListener(this));
        greetList.setOnItemClickListener(new GreetItemClickListener(this));
        // Every greeting is marked read as soon as the screen opens, whether or not its row is
        // ever scrolled into view.
        markAllRead();
    }

    @Override
    protected void onResume() {
        // Redraws rows on every return to this screen, picking up changes made to messages in the
        // meantime.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    private void markAllRead() {
        for (Message2 message : (ArrayList<Message2>) messages) {
            message.setHasResponse(ReadStatus.Read);
            YuetaDatabaseHelper.getInstance(this).updateContact(message);
        }
    }

    public void onBtnBackClick(View v) {
        finish();
    }

    public void onBtnClearAllClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("清空全部");
        builder.setMessage("清空后这些消息将无法找回");
        // Only the positive button acts; cancelling just closes the dialog.
        builder.setPositiveButton("清空全部", new GreetClearClickListener(GreetActivity.this));
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
