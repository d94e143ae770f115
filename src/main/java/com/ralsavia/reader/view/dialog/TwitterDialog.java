/*
 * A full-width dialog where the user edits a prefilled tweet, sees how many of 140 characters
 * remain, and then sends it or cancels. onCreate builds the view and wires both buttons to
 * onClick, and the text watcher keeps the counter in step with each edit. A send with at most 140
 * characters starts a PostTweetTask with the stored url and callback, and the dialog closes after
 * either button.
 */
package com.ralsavia.reader.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.social.twitter.PostTweetTask;
import com.ralsavia.reader.share.ShareResultListener;
import com.ralsavia.reader.view.PPButtonFilled;

public class TwitterDialog extends Dialog implements OnClickListener{
	
	public final Activity activity;
	private final String text;
	private final String url;
	private final ShareResultListener callback;
	private TextView chatCount;
	private EditText editText;
	public PPButtonFilled sendPostBtn;
	public PPButtonFilled cancelBtn;
	
	private final TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows the characters remaining, which goes negative once the text passes 140; 150
			// characters shows -10.
			chatCount.setText(String.valueOf(140 - s.length()));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
    public TwitterDialog(Activity activity, String text, String url, ShareResultListener callback) { 
        super(activity, R.style.PPTheme_TwitterDialog); 
        this.activity = activity;
        this.text = text;
        this.url = url;
        this.callback =  callback;
    }

    protected void onCreate(Bundle savedInstanceState) { 
       super.onCreate(savedInstanceState); 
       requestWindowFeature(Window.FEATURE_NO_TITLE); 
       setContentView(R.layout.twitter_dialog); 
       WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    
       Window window = getWindow();
       // Copying the current attributes first keeps everything but the width as the theme set it.
       lp.copyFrom(window.getAttributes());
       // This makes the dialog take up the full width
       lp.width = WindowManager.LayoutParams.MATCH_PARENT;
       window.setAttributes(lp);
       
       sendPostBtn = (PPButtonFilled) findViewById(R.id.btn_send_tweet);
       cancelBtn = (PPButtonFilled) findViewById(R.id.btn_no);
       sendPostBtn.setOnClickListener(this);
		
		PPConfiguration config = PPConfiguration.getInstance();
		int color = config.getColor("css-basic-color", Color.WHITE);
	    // The pressed colour falls back to the base colour when css-glow is not configured.
	    int pressedColor = config.getColor("css-glow", color);
	    int fontColor = config.getColor("css-box-text",Color.BLACK);
	    sendPostBtn.setColors(color,pressedColor,fontColor);
		cancelBtn.setOnClickListener(this);
		
		editText = (EditText) findViewById(R.id.edittext_twitter);
       editText.setText(text);
       chatCount = (TextView) findViewById(R.id.edittext_twitter_number_of_chars);
       // The initial count is set here because the watcher is only attached afterwards. text must
       // not be null.
       chatCount.setText(String.valueOf(140 - text.length()));
       editText.addTextChangedListener(textWatcher);
   } 
    
    @Override
	public void onClick(View v) {
    	int id = v.getId();
    	if(id == R.id.btn_send_tweet) {
    		String text = String.valueOf(editText.getText());
    		// Over-long text is not posted and nothing is reported to the callback here; the
    		// dialog still closes below.
    		if (text.length() <= 140) {
    			new PostTweetTask(activity, text, url, callback).execute();
    		}
    	}
    	dismiss();
	}
}
