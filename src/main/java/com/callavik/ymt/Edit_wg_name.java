/*
 * Lets the user edit a gateway's name, starting from the "wgname" extra. Tapping the back image
 * and pressing the back key both call ret. ret keeps the screen open with a message if the text is
 * blank; otherwise it writes the name to the database with Edit_WG for the shared bean's mac and
 * returns the trimmed name with RESULT_OK.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;

public class Edit_wg_name extends Activity{

	private ImageView edit_wg_name_black;
	private EditText edit_wg_name;
	private String wgname;
private Imo_DB db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_wg_name);
db=new Imo_DB(Edit_wg_name.this);
		wgname=(String) getIntent().getSerializableExtra("wgname");
		
		edit_wg_name_black=(ImageView)findViewById(R.id.edit_wg_name_black);
		edit_wg_name=(EditText)findViewById(R.id.edit_wg_name);
		edit_wg_name.setText(wgname);

		edit_wg_name_black.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {

				ret();
				
			}
			
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean off;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// True is returned even when ret refuses blank text, so the back key cannot leave
			// without a valid name.
			ret();
			off=true;
			break;

		default:
			off= super.onKeyDown(keyCode, event);
			break;
		}
		return off;
	
	
	}
	private void ret(){
		wgname=edit_wg_name.getText().toString();
		// Text made only of spaces counts as empty.
		if(wgname==null || "".equals(wgname.trim())){
			
			Toast.makeText(Edit_wg_name.this, "请输入网关名称", Toast.LENGTH_SHORT).show();
		}else{
			
	
			
			// The database gets the text as typed, while the result holds it trimmed, for example
			// " Hall " is stored as is but comes back as "Hall".
			db.Edit_WG(Tmp_Data.Tmp_Zj_Bean.getMac(), wgname);
			
			Intent intent=new Intent();
			intent.putExtra("wgname", wgname.trim());
			// Edit_wg checks RESULT_OK together with ZJ_NAME.
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	
}
