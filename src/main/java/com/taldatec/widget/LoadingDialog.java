/*
 * Untitled dialog showing a progress layout with one message line, which starts with a default
 * loading text. Its key listener consumes every key, so the back key cannot dismiss it.
 * showMessage calls show first because the message view only exists after onCreate inflates the
 * layout.
 */
package com.taldatec.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldatec.yueta.R;

public class LoadingDialog extends Dialog {

  private Context context;
  private String defaultMessage = "加载中...";
  TextView messageText;

  public LoadingDialog(Context context) {

    super(context, R.style.CustomDialogStyle);
    initDialog(context);
  }

  private void initDialog(Context _context) {
    context = _context;
    setOnKeyListener(new DialogKeyListener(this));

  }

  public void showMessage(String str) {
    show();
    messageText.setText(str);

  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏

    View view = getLayoutInflater().inflate(R.layout.progressbar, null);

    this.setContentView(view);
    messageText = (TextView) view.findViewById(R.id.load_text);
    messageText.setText(defaultMessage);
  }

}
