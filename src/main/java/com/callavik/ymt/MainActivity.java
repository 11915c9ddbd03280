/*
 * Acts as a splash screen: a background thread prepares the storage directory and log files and
 * waits three seconds, then the handler opens Index and closes this screen.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;

public class MainActivity extends Activity {

	/** 基础目录 **/
	public static final String Root_Url = "/sdcard/callavik/";
	
	private File dirFile;
	private FileInputStream fis;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The NEW check keeps a later onStart from starting the same thread again, which would
		// throw IllegalThreadStateException.
		if(mThread.getState() == Thread.State.NEW)
			mThread.start();
	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				dirFile = null;
				fis = null;
				// 跳转到首页
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, Index.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				finish();
			}
		}
	};
	private Thread mThread = new Thread(){
		@Override
		public void run() {
			super.run();
			try{
				// 初始化目录
				dirFile = new File(Root_Url);
				if(!(dirFile.exists())){
					dirFile.mkdir();
				}
				// 日志文件过大则重建
				dirFile = new File(Root_Url + "Log.txt");
				if(dirFile.canRead()){
					fis = new FileInputStream(dirFile);
					// A log whose available byte count exceeds 40960 is deleted and recreated
					// empty; an unreadable one is only created.
					if(fis.available() > 40960){
						dirFile.delete();
						dirFile.createNewFile();
					}
					fis.close();
				}else{
					dirFile.createNewFile();
				}
				dirFile = new File(Root_Url + "DataLog.txt");
				if(dirFile.canRead()){
					fis = new FileInputStream(dirFile);
					if(fis.available() > 40960){
						dirFile.delete();
						dirFile.createNewFile();
					}
					fis.close();
				}else{
					dirFile.createNewFile();
				}
				Thread.sleep(3000);
			}catch(Exception e){
				// 出错时仍由下方统一跳转，避免重复启动首页
			}
			// Sent whether or not setup succeeded, so setup errors still lead on to Index.
			mHandler.sendMessage(mHandler.obtainMessage(1));
		}
	};
}
