/*
 * Lists the scheduled switch tasks for one port, identified by the mac, mac2, ip and dk extras,
 * and lets the user add, edit or delete them. load fetches the list through Order on a background
 * thread and posts to xh_h, which updates the counts and gives the list to Create_xh_list to draw.
 * Deleting goes through a confirm dialog, a second background request and delete_xh_h, which
 * reloads on success. Adding and editing open Add_zj_xh with request code 1, and a RESULT_OK
 * return reloads. One overlay serves as both the loading screen and the dialog, and while it
 * shows, back does not close the screen.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callavik.order.Order;
import com.callavik.page.Create_xh_list;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class Zj_Xh_List extends Activity{
	private Create_xh_list clist;
	private String mac,mac2,ip,dk,zjname;
	private LinearLayout edit_zj_xh_list_l,edit_zj_xh_add;
	private TextView edit_zj_xh_zjname,edit_zj_xh_txt1,edit_zj_xh_txt2;
	private ArrayList<HashMap<String,Object>> list;
	private ImageView edit_zj_xh_black;
	/**
	 * The running waiting animation; each handler stops it before showing the result.
	 */
	private AnimationDrawable draw=null;
	/**
	 * Free task slots, set only after a successful load; it stays 0 until then, so the add button
	 * refuses before the list arrives.
	 */
	private int pz=0;
	// 提示窗口
	private LinearLayout edit_zj_xh_ts_ico_l,edit_zj_xh_ts_c,edit_zj_xh_ts_lr,edit_zj_xh_gc,edit_zj_xh_ts_gc;
	private ImageView edit_zj_xh_ts_ico;
	private TextView edit_zj_xh_ts_title,edit_zj_xh_ts_nr,edit_zj_xh_ts_c_z,edit_zj_xh_ts_l_z,edit_zj_xh_ts_r_z;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_zj_xh);
		MobclickAgent.onError(this);
		mac=(String)getIntent().getSerializableExtra("mac");
		mac2=(String)getIntent().getSerializableExtra("mac2");
		ip=(String)getIntent().getSerializableExtra("ip");
		dk=(String)getIntent().getSerializableExtra("dk");
		zjname=(String)getIntent().getSerializableExtra("zjname");
		
		edit_zj_xh_list_l=(LinearLayout)findViewById(R.id.edit_zj_xh_list_l);
		edit_zj_xh_add=(LinearLayout)findViewById(R.id.edit_zj_xh_add);
		
		edit_zj_xh_add.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// pz is 0 both before the first load succeeds and when all 20 slots are used.
				if(pz==0){
					Toast.makeText(Zj_Xh_List.this, "该子机无法已无法添加预约开关任务", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent();
					intent.setClass(Zj_Xh_List.this, Add_zj_xh.class);
					intent.putExtra("ifnew", true);
					intent.putExtra("pz", pz);
					intent.putExtra("mac", mac);
					intent.putExtra("mac2", mac2);
					intent.putExtra("ip", ip);
					intent.putExtra("dk", dk);
					
					// Request code 1 is shared with goto_edit, so onActivityResult reloads after
					// either an add or an edit.
					startActivityForResult(intent,1);
				}
			}
			
		});
		
		edit_zj_xh_zjname=(TextView)findViewById(R.id.edit_zj_xh_zjname);edit_zj_xh_zjname.setText(zjname);
		edit_zj_xh_txt1=(TextView)findViewById(R.id.edit_zj_xh_txt1);
		edit_zj_xh_txt2=(TextView)findViewById(R.id.edit_zj_xh_txt2);
		edit_zj_xh_txt1.setText(null);edit_zj_xh_txt2.setText(null);
		// Must run before load, because Ts_loading and both handlers use the overlay views it
		// finds.
		Ts_csh();
		
		// Built before load so that xh_h can pass it the list.
		clist=new Create_xh_list(this,edit_zj_xh_list_l,this,dk);
		
		edit_zj_xh_black=(ImageView)findViewById(R.id.edit_zj_xh_black);
		edit_zj_xh_black.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Ignored while the overlay shows, so a load or dialog cannot be skipped by
				// leaving.
				if(edit_zj_xh_gc.getVisibility()==View.GONE)finish();
			}
			
		});
		
		load();
	}
	/**
	 * Created as a field on the UI thread, so handleMessage runs there; what 1 means the list was
	 * read, 2 means the request failed.
	 */
	private Handler xh_h=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			int tag=msg.what;
			if(draw!=null)draw.stop();
			if(tag==1){ // 列表内容读取成功
				// Example: 5 tasks give pz 15 and the texts "…现在5个，" and "还可以添加15个".
				pz=20-list.size();
				edit_zj_xh_txt1.setText("可以管理20个开关任务，现在"+list.size()+"个，");
				edit_zj_xh_txt2.setText("还可以添加"+pz+"个");
				clist.Create_list(list);
				// The overlay is hidden only on success; on failure Ts_one turns it into an error
				// dialog instead.
				edit_zj_xh_gc.setVisibility(View.GONE);edit_zj_xh_ts_gc.setVisibility(View.GONE);
			}else if(tag==2){
				Ts_one("错误","读取预约开关信息失败");
			}
		}
	};
	private void load(){
		Ts_loading();
		new Thread(){
			@Override
			public void run(){
				// dk must be a decimal integer string; for example, "12" becomes toHexString "c"
				// before Order.addZeroForNum is called with width 2.
				int n_dk16=Integer.valueOf(dk);
				String s_dk16=Order.addZeroForNum(Integer.toHexString(n_dk16), 2);
				String re=Order.Object_fs(ip, "0F", mac, mac2, null, s_dk16);
				// list is assigned before the message is sent, so xh_h reads the new list.
				if(re==null){
					xh_h.sendMessage(xh_h.obtainMessage(2));
				}else{
					list=Order.get_xh_list(re);
					xh_h.sendMessage(xh_h.obtainMessage(1));
				}
			}
		}.start();
	}
	private Handler delete_xh_h=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			int tag=msg.what;
			if(draw!=null)draw.stop();
			if(tag==1){ // 删除预约开关成功
				load();
			}else if(tag==2){
				Ts_one("错误","删除预约开关失败");
			}
		}
	};
	/**
	 * Shows a two-button confirm dialog; act is appended, after a space, to the port hex in the
	 * delete request.
	 */
	public void delete_xh(final String act){
		edit_zj_xh_ts_ico_l.setVisibility(View.GONE);
		edit_zj_xh_ts_title.setText("提示");edit_zj_xh_ts_nr.setText("确定要删除该任务吗？");
		edit_zj_xh_ts_lr.setVisibility(View.VISIBLE);
		edit_zj_xh_ts_c.setVisibility(View.GONE);edit_zj_xh_ts_c_z.setVisibility(View.GONE);
		edit_zj_xh_ts_l_z.setVisibility(View.VISIBLE);edit_zj_xh_ts_r_z.setVisibility(View.VISIBLE);
		
		// Both button listeners are replaced on each call, so the current act is the one deleted.
		edit_zj_xh_ts_l_z.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				edit_zj_xh_gc.setVisibility(View.GONE);edit_zj_xh_ts_gc.setVisibility(View.GONE);
			}

		});
		
		edit_zj_xh_ts_r_z.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Ts_loading();
				new Thread(){
					@Override
					public void run(){
						int n_dk16=Integer.valueOf(dk);
						String s_dk16=Order.addZeroForNum(Integer.toHexString(n_dk16), 2);
						
						String re=Order.Object_fs(ip, "0E", mac, mac2, null, s_dk16+" "+act);
						// Only the exact reply "00" counts as success; a null or any other reply
						// sends message 2.
						if("00".equals(re)){
							delete_xh_h.sendMessage(delete_xh_h.obtainMessage(1));
						}else{
							delete_xh_h.sendMessage(delete_xh_h.obtainMessage(2));
						}
					}
				}.start();
			}

		});
		
		edit_zj_xh_gc.setVisibility(View.VISIBLE);edit_zj_xh_ts_gc.setVisibility(View.VISIBLE);
	}
	/**
	 * Opens the same editor as the add button, but with ifnew false and the task's current values,
	 * so it can change the existing task.
	 */
	public void goto_edit(int pz,String st,String et,String[] arr,String old_obj){
		Intent intent=new Intent();
		intent.setClass(this, Add_zj_xh.class);
		intent.putExtra("ifnew", false);
		intent.putExtra("pz", pz);
		intent.putExtra("mac", mac);
		intent.putExtra("mac2", mac2);
		intent.putExtra("ip", ip);
		intent.putExtra("dk", dk);
		intent.putExtra("old_obj", old_obj);
		intent.putExtra("st", st);
		intent.putExtra("et", et);
		intent.putExtra("arr", arr);
		startActivityForResult(intent,1);
	}
	private void Ts_csh(){
		edit_zj_xh_gc=(LinearLayout)findViewById(R.id.edit_zj_xh_gc);
		// The listener makes the layer clickable, so it swallows taps that land on it while it is
		// visible.
		edit_zj_xh_gc.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.e("gc","g");
			}

		});
		
		edit_zj_xh_ts_gc=(LinearLayout)findViewById(R.id.edit_zj_xh_ts_gc);
		edit_zj_xh_ts_ico_l=(LinearLayout)findViewById(R.id.edit_zj_xh_ts_ico_l);
		edit_zj_xh_ts_title=(TextView)findViewById(R.id.edit_zj_xh_ts_title);
		edit_zj_xh_ts_nr=(TextView)findViewById(R.id.edit_zj_xh_ts_nr);
		edit_zj_xh_ts_c=(LinearLayout)findViewById(R.id.edit_zj_xh_ts_c);
		edit_zj_xh_ts_lr=(LinearLayout)findViewById(R.id.edit_zj_xh_ts_lr);
		
		edit_zj_xh_ts_c_z=(TextView)findViewById(R.id.edit_zj_xh_ts_c_z);
		edit_zj_xh_ts_l_z=(TextView)findViewById(R.id.edit_zj_xh_ts_l_z);
		edit_zj_xh_ts_r_z=(TextView)findViewById(R.id.edit_zj_xh_ts_r_z);
		
		edit_zj_xh_ts_ico=(ImageView)findViewById(R.id.edit_zj_xh_ts_ico);
	}
	private void Ts_loading(){
		edit_zj_xh_ts_title.setText("请稍等");edit_zj_xh_ts_nr.setText(null);
		edit_zj_xh_ts_lr.setVisibility(View.GONE);edit_zj_xh_ts_c_z.setVisibility(View.GONE);
		
		edit_zj_xh_ts_c.setVisibility(View.VISIBLE);edit_zj_xh_ts_ico_l.setVisibility(View.VISIBLE);
		edit_zj_xh_ts_ico.setImageResource(R.drawable.waiting);
		// The cast needs the waiting drawable to be an animation-list resource.
		draw=(AnimationDrawable)edit_zj_xh_ts_ico.getDrawable();
		draw.start();
		
		edit_zj_xh_gc.setVisibility(View.VISIBLE);edit_zj_xh_ts_gc.setVisibility(View.VISIBLE);
	}
	public void Ts_one(String title,String txt){
		edit_zj_xh_ts_title.setText(title);edit_zj_xh_ts_nr.setText(txt);
		edit_zj_xh_ts_lr.setVisibility(View.GONE);edit_zj_xh_ts_c.setVisibility(View.VISIBLE);
		edit_zj_xh_ts_c_z.setVisibility(View.VISIBLE);edit_zj_xh_ts_c_z.setText("确定");
		// The single button only hides the overlay; no retry is made.
		edit_zj_xh_ts_c_z.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				edit_zj_xh_gc.setVisibility(View.GONE);edit_zj_xh_ts_gc.setVisibility(View.GONE);
			}
			
		});
		edit_zj_xh_gc.setVisibility(View.VISIBLE);edit_zj_xh_ts_gc.setVisibility(View.VISIBLE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean issuper;
		// Back is always reported as handled, even when the overlay blocks finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(edit_zj_xh_gc.getVisibility()==View.GONE)finish();
			issuper=true;
		}else{
			issuper=super.onKeyDown(keyCode, event);
		}
		return issuper;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed editor leaves the list as it was.
		if(requestCode==1 && resultCode==RESULT_OK){
			load();
		}
	}
}
