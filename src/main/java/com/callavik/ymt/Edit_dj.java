/*
 * Screen for editing a stored price value: the field starts with Imo_DB.Get_dj, and leaving by the
 * back arrow or the back key goes through ret. ret saves and returns RESULT_OK only if the text
 * parses as a float; otherwise a toast is shown and the screen stays open.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.callavik.db.Imo_DB;

public class Edit_dj extends Activity{
	private ImageView edit_dj_black;
	private EditText edit_dj_txt;
	private Imo_DB db;
	private String dj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_dj);
		db=new Imo_DB(this);
		edit_dj_black= (ImageView) findViewById(R.id.edit_dj_black);
		edit_dj_txt = (EditText) findViewById(R.id.edit_dj_txt);
		edit_dj_txt.setText(db.Get_dj());
		edit_dj_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ret();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isget = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isget = true;
			ret();
		} else {
			isget = super.onKeyDown(keyCode, event);
		}
		return isget;
	}
	
	private void ret(){
		dj=edit_dj_txt.getText().toString();
		
		// Blank input is rejected; " 1.5 " passes because parseFloat ignores surrounding
		// whitespace.
		if(dj==null||"".equals((dj.trim()))||!isNumber(dj)){
			Toast.makeText(this, "请输入正确的电价", Toast.LENGTH_SHORT).show();
		}else{
			// The stored text is normalized through Float: "1" becomes "1.0", ".5" becomes "0.5",
			// "1e3" becomes "1000.0".
			dj=Float.valueOf(dj).toString();
			db.Set_dj(dj);
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	 /**
	  * Returns true when str parses as a float.
	  */
	 private boolean isNumber(String str){   
	        boolean f = true;  
	        
	        try {
	        	// Any exception from parsing makes the input count as not a number.
	        	Float.parseFloat(str);
			} catch (Exception e) {
				f=false;
				e.printStackTrace();
			}
	        	
	        return f;   
	    } 
}
