/*
 * Builds the main list of gateways and their sub-units from a list of row maps, inflating one
 * zj_list layout per row into the supplied LinearLayout. Rows that share a gateway name form a
 * group: only the first row of a run shows the gateway header and icon, and the bottom divider is
 * hidden on the last row of each run. Each row's views and key fields are packed into a Zj_bean,
 * which is kept as the row view's tag. Every click handler copies that bean to
 * Tmp_Data.Tmp_Zj_Bean, or passes its fields as extras, before handing off to the owning
 * Create_menu1 or starting another Activity. Most handlers first require Wi-Fi to be enabled and
 * the row not to be of type "4".
 */
package com.callavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callavik.bean.Zj_bean;
import com.callavik.data.Tmp_Data;
import com.callavik.ymt.Addzj;
import com.callavik.ymt.Edit_wg;
import com.callavik.ymt.Edit_zj;
import com.callavik.ymt.Look_zj_dl;
import com.callavik.ymt.R;
import com.callavik.ymt.Zj_Xh_List;

import java.util.ArrayList;
import java.util.HashMap;

public class Create_meun1_list {
	private LayoutInflater inflater;
	private Context context;
	private LinearLayout menu_1_scro_l;
	private Create_menu1 c1;
	private Bitmap bit;
	private WifiManager wifi;// wifi管理员
	private boolean ifwifi;// 是否连接
	/**
	 * The context must be an Activity, because the add and edit handlers cast it to start
	 * activities for a result.
	 */
	public Create_meun1_list(Context c, LinearLayout l, Create_menu1 cc) {
		this.context = c;
		inflater = LayoutInflater.from(context);
		this.menu_1_scro_l = l;
		c1=cc;
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Mutates the caller's list in place and rebuilds every child of menu_1_scro_l. Grouping
	 * compares each row only with the row before it and the row after it, so rows of one gateway
	 * must already be adjacent in Listdata.
	 */
	public void Set_list(ArrayList<HashMap<String, Object>> Listdata) {// 创建主列表
		this.menu_1_scro_l.removeAllViews();
		// tit and dk carry the previous shown row's gateway name and dk value into the next
		// iteration.
		String tit = "";// 暂放网关标题
		String dk = "";
		// 去除掉重复项
		for (int i = 0; i < Listdata.size() - 1; i++) {
			// For each i, this scans from the end down to i+1 and removes any map equal to row i,
			// with HashMap.equals comparing all key and value pairs. Going downward keeps the
			// indices still to visit valid after a removal. For example, [A,B,A] becomes [A,B]
			// when i=0 and j=2.
			for (int j = Listdata.size() - 1; j > i; j--) {
				if (Listdata.get(j).equals(Listdata.get(i))) {
					Listdata.remove(j);
				}
			}
		}
		// ---------------------------创建list------------------------------
		for (int i = 0; i < Listdata.size(); i++) {
			bit = null;
			HashMap<String, Object> map = Listdata.get(i);
			// Skips a row whose gateway name and dk both match the row shown before it, so one
			// sub-unit of a gateway appears once even if other fields differ.
			if (tit.equals(map.get("wgname").toString()) && dk.equals(map.get("dk").toString())) {// 过滤掉重复列表项
				continue;
			}
			if (map.get("dk") != null) {
				dk = map.get("dk").toString();
			} else {
				dk = "";
			}
			LinearLayout ll = (LinearLayout) inflater.inflate(
					R.layout.zj_list, null);
			Zj_bean b=new Zj_bean();
			ImageView zj_list_wico = (ImageView) ll
					.findViewById(R.id.zj_list_wico);
			LinearLayout zj_list_main_l = (LinearLayout) ll
					.findViewById(R.id.zj_list_main_l);
			// A gateway name equal to the previous row's means the row is inside a group. Its
			// header is hidden, and its bean gets no wico fields; only the first row of a group
			// sets them.
			if (tit.equals(map.get("wgname").toString())) {// 判断标题否重复
				LinearLayout zj_list_tit_l = (LinearLayout) ll
						.findViewById(R.id.zj_list_tit_l);
				zj_list_tit_l.setVisibility(View.GONE);
			} else {
				// wico_type "1", or none, means wico holds a drawable resource id. Any other value
				// means wico is a file path to decode.
				if (map.get("wico_type") != null
						&& !map.get("wico_type").toString().equals("1")) {
					bit = BitmapFactory.decodeFile(map.get("wico").toString());// wifi头像地址
					zj_list_wico.setImageBitmap(bit);
				} else {
					zj_list_wico.setImageResource(Integer.valueOf(map.get("wico")
							.toString()));// 默认wifi头像资源
				}
				// A missing wico_type is stored as "1", matching the resource-id branch above.
				b.setWico_type(map.get("wico_type") == null ? "1" : map.get("wico_type").toString());
				b.setWico_str(map.get("wico").toString());
				tit = map.get("wgname").toString();// 替换后下条信息判断是否有重复
			}
			TextView zj_list_tit_z = (TextView) ll
					.findViewById(R.id.zj_list_tit_z);
			zj_list_tit_z.setText(map.get("wgname").toString());
			// Type "4" leaves only the red gateway title visible. The handlers below answer any
			// tap on such a row with the gateway power-loss prompt.
			if (map.get("type") != null
					&& "4".equals(map.get("type").toString())) {
				LinearLayout zj_list_main_l2 = (LinearLayout) ll
						.findViewById(R.id.zj_list_main_l);
				zj_list_main_l2.setVisibility(View.GONE);
				LinearLayout zj_list_b_l2 = (LinearLayout) ll
						.findViewById(R.id.zj_list_b_l);
				zj_list_b_l2.setVisibility(View.GONE);
				zj_list_tit_z.setTextColor(Color.RED);
			}
			//去除下部分线条
				LinearLayout zj_list_b_l = (LinearLayout) ll
						.findViewById(R.id.zj_list_b_l);
				// The divider is hidden on the last row and on any row whose next row belongs to
				// another gateway. For names [G1,G1,G2], only row 0 keeps its divider.
				if(i==(Listdata.size()-1)){
					zj_list_b_l.setVisibility(View.GONE);
				}else{
					HashMap<String, Object> map2=Listdata.get(i+1);
					if(!map.get("wgname").toString().equals(map2.get("wgname").toString())){
						zj_list_b_l.setVisibility(View.GONE);
					}
				}
			b.setZj_list_wico(zj_list_wico);
			ImageView zj_list_tit_btn1 = (ImageView) ll
					.findViewById(R.id.zj_list_tit_btn1);
			ImageView zj_list_tit_btn2 = (ImageView) ll
					.findViewById(R.id.zj_list_tit_btn2);
			ImageView zj_list_tit_btn3 = (ImageView) ll
					.findViewById(R.id.zj_list_tit_btn3);
			final ImageView zj_list_ico = (ImageView) ll
					.findViewById(R.id.zj_list_ico);
			final TextView zj_list_name = (TextView) ll
					.findViewById(R.id.zj_list_name);
			final ImageView zj_list_xl = (ImageView) ll
					.findViewById(R.id.zj_list_xl);
			// 设置子机状态
			ImageView zj_list_powerico = (ImageView) ll
					.findViewById(R.id.zj_list_powerico);
			// A row with no sub-unit name shows only the gateway header. Its bean's ico, type and
			// dk fields stay unset.
			if (map.get("name") == null || "".equals(map.get("name").toString())) {
				zj_list_main_l.setVisibility(View.GONE);
			} else {
				zj_list_name.setText(map.get("name").toString());
				if (map.get("ico_type").toString().equals("1")) {
					zj_list_ico.setImageResource(Integer.valueOf(map
							.get("ico").toString()));
				} else {
					bit = BitmapFactory.decodeFile(map.get("ico").toString());
					zj_list_ico.setImageBitmap(bit);
				}
				// Type "0" shows the off icon and "1" shows the on icon. Any other code, such as
				// "2" or "3", shows the error icon, and the power handler maps those same codes to
				// error prompts.
				if ("0".equals(map.get("type").toString())) {
					zj_list_powerico.setImageResource(R.drawable.power_off);
				} else if ("1".equals(map.get("type").toString())) {
					zj_list_powerico.setImageResource(R.drawable.power_on);
				} else {
					zj_list_powerico.setImageResource(R.drawable.power_error);
				}
				b.setIco_type(map.get("ico_type").toString());
				b.setType(map.get("type").toString());
				b.setDk(map.get("dk").toString());
				b.setIco_str(map.get("ico").toString());
				
			}
			final LinearLayout zj_list_bj_l = (LinearLayout) ll
					.findViewById(R.id.zj_list_bj_l);
			ImageView zj_list_b_btn1 = (ImageView) ll
					.findViewById(R.id.zj_list_b_btn1);
			ImageView zj_list_b_btn2 = (ImageView) ll
					.findViewById(R.id.zj_list_b_btn2);
			ImageView zj_list_b_btn3 = (ImageView) ll
					.findViewById(R.id.zj_list_b_btn3);
			ImageView zj_list_b_btn4 = (ImageView) ll
					.findViewById(R.id.zj_list_b_btn4);
			// -----------------设置参数-----------------------------
			ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			b.setZj_list_b_btn1(zj_list_b_btn1);
			b.setZj_list_b_btn2(zj_list_b_btn2);
			b.setZj_list_b_btn3(zj_list_b_btn3);
			b.setZj_list_b_btn4(zj_list_b_btn4);
			b.setZj_list_bj_l(zj_list_bj_l);
			b.setZj_list_ico(zj_list_ico);
			b.setZj_list_name(zj_list_name);
			b.setZj_list_powerico(zj_list_powerico);
			b.setZj_list_tit_btn1(zj_list_tit_btn1);
			b.setZj_list_tit_btn2(zj_list_tit_btn2);
			b.setZj_list_tit_btn3(zj_list_tit_btn3);
			b.setZj_list_tit_z(zj_list_tit_z);
			b.setZj_list_xl(zj_list_xl);
			// These four keys are read for every row, so every map must carry mac, mac2, macpass
			// and ip.
			b.setMac(map.get("mac").toString());
			b.setMac2(map.get("mac2").toString());
			b.setMacpass(map.get("macpass").toString());
			b.setIp(map.get("ip").toString());
			b.setMap(map);
			ll.setTag(b);
			// Expands or collapses the row's edit panel. The arrow image and the name colour
			// (green or black) follow the panel's state.
			zj_list_main_l.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (zj_list_bj_l.getVisibility() == View.GONE) {
						zj_list_bj_l.setVisibility(View.VISIBLE);
						zj_list_xl.setImageResource(R.drawable.zj_xl2);
						zj_list_name.setTextColor(0xff8fd300);
					} else {
						zj_list_bj_l.setVisibility(View.GONE);
						zj_list_xl.setImageResource(R.drawable.zj_xl1);
						zj_list_name.setTextColor(Color.BLACK);
					}
				}
			});
			// Types "2", "3" and "4" only show an error prompt. A row of type "0" asks OP_CL for
			// "1", and a row of type "1" asks for "0", so the argument is the state opposite to
			// the current one. The bean is stored just before the call so that the target is this
			// row.
			zj_list_powerico.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ifwifi=wifi.isWifiEnabled();
					if(!ifwifi){
						c1.Tc_One(true, "未链接wifi", null, R.drawable.ts_ico_p);
						return ;
					}
					if ("2".equals(map.get("type").toString())) {
						c1.Tc_One(true, "继电器失效！", map.get("name").toString(), R.drawable.ts_ico_p);
					} else if ("3".equals(map.get("type").toString())) {
						c1.Tc_One(true, "RF通讯失败！", map.get("name").toString(), R.drawable.ts_ico_p);
					}else if(map.get("type")!=null&&"4".equals(map.get("type").toString())){
						c1.Tc_One(true, "网关掉电！", map.get("wgname").toString(), R.drawable.ts_ico_p);
					} 
					else if ("0".equals(map.get("type").toString())) {
						Tmp_Data.Tmp_Zj_Bean=b;
						c1.OP_CL("1");
					} else if ("1".equals(map.get("type").toString())) {
						Tmp_Data.Tmp_Zj_Bean=b;
						c1.OP_CL("0");
					}
				}
			});
			// Adds a sub-unit. The limit is checked against the list Tmp_Data.AllData holds under
			// this gateway's mac, and Addzj starts with request code 2 only while that count is
			// below Max_ZJ. startActivityForResult does not run Addzj synchronously, so the bean
			// stored after it is already in place when Addzj runs.
			zj_list_tit_btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ifwifi=wifi.isWifiEnabled();//是否连接wifi
					if(!ifwifi){
						c1.Tc_One(true, "未链接wifi", null, R.drawable.ts_ico_p);
						return ;
					}
					if(map.get("type")!=null&&"4".equals(map.get("type").toString())){
						c1.Tc_One(true, "网关掉电！", map.get("wgname").toString(), R.drawable.ts_ico_p);
						return;
					}
					//获取当前网关的下属子机，看看是否达到上限值了
					ArrayList<HashMap<String, Object>> m=Tmp_Data.AllData.get(b.getMac());
					if(m.size()<Tmp_Data.Max_ZJ){//可以可以在添加新的子机
					Intent i = new Intent();// 意图对象：动作 + 数据
					i.setClass(context, Addzj.class);
					i.putExtra("mac", b.getMac());
					((Activity) context).startActivityForResult(i, 2);
					Tmp_Data.Tmp_Zj_Bean=b;
					}else{
						Toast.makeText(context, "该网关已无法继续添加新的子机", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Opens Edit_zj for this sub-unit with request code 2. The row's data reaches Edit_zj
			// only through Tmp_Data.Tmp_Zj_Bean.
			zj_list_b_btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ifwifi=wifi.isWifiEnabled();//是否连接wifi
					if(!ifwifi){
						c1.Tc_One(true, "未链接wifi", null, R.drawable.ts_ico_p);
						return ;
					}
					if(map.get("type")!=null&&"4".equals(map.get("type").toString())){
						c1.Tc_One(true, "网关掉电！", map.get("wgname").toString(), R.drawable.ts_ico_p);
						return;
					}
					Tmp_Data.Tmp_Zj_Bean=b;
					Intent i2 = new Intent();// 意图对象：动作 + 数据
					i2.setClass(context, Edit_zj.class);
					i2.putExtra("ifadd", true);
					((Activity) context).startActivityForResult(i2, 2);
				}
			});
			// Deletes the sub-unit through Delete_Zj_WG("2"), with the same Wi-Fi and power checks
			// as the other handlers.
			zj_list_b_btn4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ifwifi=wifi.isWifiEnabled();//是否连接wifi
					if(!ifwifi){
						c1.Tc_One(true, "未链接wifi", null, R.drawable.ts_ico_p);
						return ;
					}
					if(map.get("type")!=null&&"4".equals(map.get("type").toString())){
						c1.Tc_One(true, "网关掉电！", map.get("wgname").toString(), R.drawable.ts_ico_p);
						return;
					}
					Tmp_Data.Tmp_Zj_Bean=b;
					c1.Delete_Zj_WG("2");
				}
			});
			// Gateway delete goes through Delete_Zj_WG("1") and, unlike the other handlers, has no
			// Wi-Fi or power check.
			zj_list_tit_btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Tmp_Data.Tmp_Zj_Bean=b;
					c1.Delete_Zj_WG("1");
				}
			});
			// Opens the schedule list, passing name, dk, mac, mac2 and ip as extras rather than
			// through Tmp_Data.
			zj_list_b_btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ifwifi=wifi.isWifiEnabled();//是否连接wifi
					if(!ifwifi){
						c1.Tc_One(true, "未链接wifi", null, R.drawable.ts_ico_p);
						return ;
					}
					if(map.get("type")!=null&&"4".equals(map.get("type").toString())){
						c1.Tc_One(true, "网关掉电！", map.get("wgname").toString(), R.drawable.ts_ico_p);
						return;
					}
					Intent i_xh = new Intent();// 定时任务
					i_xh.putExtra("zjname",map.get("name").toString());
					i_xh.putExtra("dk", map.get("dk").toString());
					i_xh.putExtra("mac", b.getMac());
					i_xh.putExtra("mac2", b.getMac2());
					i_xh.putExtra("ip", b.getIp());
					i_xh.setClass(context, Zj_Xh_List.class);
					context.startActivity(i_xh);
				}
			});
			// Opens gateway editing, which reads the row's data from Tmp_Data.Tmp_Zj_Bean.
			zj_list_tit_btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ifwifi=wifi.isWifiEnabled();//是否连接wifi
					if(!ifwifi){
						c1.Tc_One(true, "未链接wifi", null, R.drawable.ts_ico_p);
						return ;
					}
					if(map.get("type")!=null&&"4".equals(map.get("type").toString())){
						c1.Tc_One(true, "网关掉电！", map.get("wgname").toString(), R.drawable.ts_ico_p);
						return;
					}
					Tmp_Data.Tmp_Zj_Bean=b;
					Intent i3 = new Intent();// 意图对象：动作 + 数据
					i3.setClass(context, Edit_wg.class);
					context.startActivity(i3);
				}
			});
			// Opens Look_zj_dl with the gateway name as an extra, and also stores the bean.
			zj_list_b_btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ifwifi=wifi.isWifiEnabled();//是否连接wifi
					if(!ifwifi){
						c1.Tc_One(true, "未链接wifi", null, R.drawable.ts_ico_p);
						return ;
					}
					if(map.get("type")!=null&&"4".equals(map.get("type").toString())){
						c1.Tc_One(true, "网关掉电！", map.get("wgname").toString(), R.drawable.ts_ico_p);
						return;
					}
					Tmp_Data.Tmp_Zj_Bean=b;
					Intent i3 = new Intent();// 意图对象：动作 + 数据
					i3.putExtra("wgname",map.get("wgname").toString());
					i3.setClass(context, Look_zj_dl.class);
					context.startActivity(i3);
				}
			});
			// Rows are appended in list order, which keeps each group's header above its members.
			this.menu_1_scro_l.addView(ll);
		}
	}
}
