/*
 * Shows a network problem screen whose settings label is drawn underlined. Tapping the back image
 * closes the screen, and the settings handler opens the system wireless settings and closes it
 * too.
 */
package com.taldatec.yueta.abnormals;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;

public class NetworkAbnormalDetailActivity extends BaseActivity implements
        View.OnClickListener {

    ImageView backButton;

    
    TextView settingsText;
    String settingsLabel;

   
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.network_btnBack:
            finish();
            break;
        }
    }

    /**
     * Public, takes one View, and is not registered in onCreate. It restyles the label, launches
     * the wireless settings, then finishes, so leaving settings does not come back to this screen.
     */
    public void onClick_network_Settings(View v) {
       	
    	settingsText.setTextAppearance(this, R.style.networksettings_onclick);
    	Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		startActivity(intent);
		finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_abnormal_detail_activity);
        settingsText = (TextView) this.findViewById(R.id.networksettings);
       
        backButton = (ImageView) this.findViewById(R.id.network_btnBack);
        backButton.setOnClickListener(this);      
        settingsLabel = this.getResources().getString(R.string.network_settings);
        // The underline covers the whole label, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps the span from growing over text inserted at either end.
        SpannableString content = new SpannableString(settingsLabel);
        content.setSpan(new UnderlineSpan(), 0, settingsLabel.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        settingsText.setText(content);       
    } 
}
