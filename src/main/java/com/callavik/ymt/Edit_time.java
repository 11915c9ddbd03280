/*
 * Lets the user pick a time on a 24-hour picker and hands it back to the caller. The picker starts
 * from the "time" extra, an hour and a minute joined by a colon. Tapping the back image and
 * pressing the back key do the same thing: each formats the picker's hour and minute, joins them
 * with a colon, and returns the result under "time" with RESULT_OK.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.callavik.order.Order;

/**
 * 修改定时
 */







public class Edit_time extends Activity{

	private ImageView edit_time_name_black;
	private String[] time;
	private TimePicker edit_time;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xh_time);
		
		edit_time_name_black=(ImageView)findViewById(R.id.edit_time_name_black);
		
		// The extra must be a String with the hour before the first colon and the minute after it,
		// for example "7:05" splits into "7" and "05", so the picker opens at 7 and 5.
		time=((String) getIntent().getSerializableExtra("time")).split(":");
		
		edit_time=(TimePicker)findViewById(R.id.edit_time);
		// The 24-hour view is set before the values, so hours 0 to 23 from the extra show as they
		// are, with no AM/PM step.
		edit_time.setIs24HourView(true);
		
		edit_time.setCurrentHour(Integer.parseInt(time[0]));
		edit_time.setCurrentMinute(Integer.parseInt(time[1]));

		edit_time_name_black.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {

				// Each part goes through Order.addZeroForNum with a length of 2, and the two parts
				// are joined with a colon in the same form the caller sent.
				String time=Order.addZeroForNum(String.valueOf(edit_time.getCurrentHour()), 2)+":"+Order.addZeroForNum(String.valueOf(edit_time.getCurrentMinute()), 2);
				Intent intent=new Intent();
				intent.putExtra("time", time);
				setResult(RESULT_OK, intent);
				finish();
				
			}
			
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean off;
		switch (keyCode) {
		// The back key returns the picked time instead of cancelling, and true is returned so the
		// default back handling does not also run.
		case KeyEvent.KEYCODE_BACK:
			
			String time=Order.addZeroForNum(String.valueOf(edit_time.getCurrentHour()), 2)+":"+Order.addZeroForNum(String.valueOf(edit_time.getCurrentMinute()), 2);
			Intent intent=new Intent();
			intent.putExtra("time", time);
			setResult(RESULT_OK, intent);
			finish();
			
			off=true;
			break;

		default:
			off= super.onKeyDown(keyCode, event);
			break;
		}
		return off;
	
	
	}
	
	
	
}
