/*
 * Lets the user edit the text to share alongside a wish. It shows the image whose file path
 * arrives in the "imageFilePath" extra and gives the text field a limit of 2000 through
 * Utils.limitInputLength. On save it returns the trimmed text to the caller as the "shareContent"
 * extra with RESULT_OK; onCanel closes the screen without setting a result.
 */
package com.taldatec.yueta.wishing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.util.Utils;

public class ShareEdActivity extends BaseActivity {

    private EditText contentEdit;
    private ImageView imageView;
    private String imagePath;

    public void onCanel(View view) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wishing_share_ed);
        imagePath = this.getIntent().getStringExtra("imageFilePath");
        imageView = (ImageView) findViewById(R.id.image);
        contentEdit = (EditText) findViewById(R.id.content);
        // If the path is null or the file cannot be decoded, the bitmap is null and the image view
        // stays empty.
        Bitmap background = BitmapFactory.decodeFile(imagePath);
        imageView.setImageBitmap(background);
        Utils.limitInputLength(contentEdit, 2000);
    }
    
    public void onSave(View view) {

        // Whitespace-only input counts as empty, so the screen stays open with a prompt instead of
        // returning a blank share text.
        if(contentEdit.getText() == null || contentEdit.getText().toString().trim().length() == 0){
            Toast.makeText(this, "请输入你要同步的内容", 2000).show();
        }else{
            Intent intent = new Intent();
            intent.putExtra("shareContent", contentEdit.getText().toString().trim());
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

}
