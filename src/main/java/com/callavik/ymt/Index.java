/*
 * Main menu: logs entry to Log.txt, then offers two buttons that both open Main, passing act "1"
 * or "5". The first button opens Main only while Wi-Fi is switched on and otherwise shows a toast.
 * The back key ends the whole process instead of only finishing this activity.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.callavik.order.Order;
import com.umeng.analytics.MobclickAgent;

public class Index extends Activity {

	private ImageView index_m1;
	private ImageView index_m6;
	private boolean ifwifi;
	private WifiManager wifi;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index);
		Order.Write_Log(Order.getdate2()+":进入主菜单", "Log.txt");
		MobclickAgent.onError(this);
       
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
		
		index_m1 = (ImageView) findViewById(R.id.index_m1);
      
		index_m6 = (ImageView) findViewById(R.id.index_m6);

		index_m1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked on each click; isWifiEnabled reports only whether Wi-Fi is switched on,
				// not whether it is connected.
				ifwifi = wifi.isWifiEnabled();
                if(ifwifi){
					Intent intent = new Intent();
					intent.putExtra("act", "1");
					intent.setClass(Index.this, Main.class);
					startActivity(intent);
                }else{
                	Toast.makeText(Index.this, "您没有连上wifi，无法使用该功能", Toast.LENGTH_SHORT).show();
                }
			}
		});
    
		index_m6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("act", "5");
				intent.setClass(Index.this, Main.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// System.exit stops the whole process, so any activities beneath this one end too.
			System.exit(0);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
