/*
 * Lets the user edit a sub-unit name passed in as the zjname extra, and returns the trimmed text
 * under the same key with RESULT_OK. Both the on-screen back button and the back key go through
 * ret, which refuses to close on a blank name, so the screen can be left only with a non-empty
 * name.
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

public class Edit_zj_name extends Activity {

	private ImageView edit_zj_name_black;
	private EditText edit_zj_name;
	private String zjname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_zj_name);

		// Prefills the field with the current name.
		zjname = (String) getIntent().getSerializableExtra("zjname");

		edit_zj_name_black = (ImageView) findViewById(R.id.edit_zj_name_black);
		edit_zj_name = (EditText) findViewById(R.id.edit_zj_name);

		edit_zj_name.setText(zjname);

		edit_zj_name_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ret();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key follows the same rule as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void ret() {
		zjname = edit_zj_name.getText().toString();
		// Whitespace-only text counts as empty, so the toast is shown and the activity stays open.
		if (zjname != null && !"".equals(zjname.trim())) {
			Intent intent = new Intent();
			intent.putExtra("zjname", zjname.trim());
			// Edit_zj checks RESULT_OK before taking the name.
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(this, "请输入子机名称", Toast.LENGTH_SHORT).show();
		}
	}
}
