/*
 * Renders a list of timed tasks into a LinearLayout, with one xh_list row per entry showing the
 * start and end time plus a summary of the task type and the selected weekdays. Each row keeps a
 * selection flag in its delete icon's tag ("1" selected, "0" not), and the delete area calls
 * parent.delete_xh only when that flag is "1". The edit area passes the row's values to the parent
 * Zj_Xh_List through goto_edit.
 */
package com.callavik.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callavik.ymt.R;
import com.callavik.ymt.Zj_Xh_List;

import java.util.ArrayList;
import java.util.HashMap;

public class Create_xh_list {
	private Context context;
	private LinearLayout edit_zj_xh_list_l;
	private LayoutInflater inflater;
	private Zj_Xh_List parent;
	private String dk;
	
	public Create_xh_list(Context ct,LinearLayout l,Zj_Xh_List zz,String d){
		this.context=ct;
		this.edit_zj_xh_list_l=l;
		this.parent=zz;
		dk=d;
		inflater = LayoutInflater.from(context);
	}
	public void Create_list(ArrayList<HashMap<String, Object>> Listdata) {
		edit_zj_xh_list_l.removeAllViews();
		for(int i=0;i<Listdata.size();i++){
			// Gives goto_edit a descending index: 20 for the first row, 19 for the second, and so
			// on.
			final int xx=(20-i);
			LinearLayout ll = (LinearLayout) inflater
					.inflate(R.layout.xh_list, null);
			HashMap<String, Object> map = Listdata.get(i);
			// 用于标识要删除的任务
			final String act = map.get("xq").toString() + " "
					+ map.get("st").toString().replaceAll(":", " ")+" "+map.get("et").toString().replaceAll(":", " ");
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
					"fonts/al.ttf");

			final TextView xh_list_time = (TextView) ll
					.findViewById(R.id.xh_list_time);
			xh_list_time.setTypeface(typeFace);
			// subSequence(0, 5) keeps hours and minutes, so "08:30:00" shows as "08:30". Both st
			// and et must be at least five characters long.
			xh_list_time.setText(map.get("st").toString()
					.subSequence(0, 5)
					+ "-"
					+ map.get("et").toString()
							.subSequence(0, 5));
			TextView xh_list_xq = (TextView) ll
					.findViewById(R.id.xh_list_xq);
			// Every "0" in xhtype becomes the single-task label and every "1" the multi-task
			// label; the weekday summary follows after a colon.
			String qxz=map.get("xhtype").toString().replaceAll("0", "单次任务")
					.replaceAll("1", "多次任务")+":"+getqxz((String[])map.get("xqarr"));
			xh_list_xq.setText(qxz);

			final LinearLayout xh_list_ch_l = (LinearLayout) ll
					.findViewById(R.id.xh_list_ch_l);

			LinearLayout xh_list_main_l = (LinearLayout) ll
					.findViewById(R.id.xh_list_main_l);
			
			LinearLayout xh_list_edit_l = (LinearLayout) ll
					.findViewById(R.id.xh_list_edit_l);

			LinearLayout xh_list_del = (LinearLayout) ll
					.findViewById(R.id.xh_list_del);

			final ImageView xh_list_del_ico=(ImageView)ll.findViewById(R.id.xh_list_del_ico);
			
			xh_list_del_ico.setTag("0");
			
			LinearLayout xh_list_time_l=(LinearLayout)ll.findViewById(R.id.xh_list_time_l);
			// Every row except the last gets a bottom-border background.
			if(i!=(Listdata.size()-1)){
				xh_list_time_l.setBackgroundResource(R.drawable.bk_b_b);
			}
			

			// Tapping the cover area hides it and marks the row selected (green time, on icon, tag
			// "1"). Tapping the main area reverses this.
			xh_list_ch_l.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					xh_list_ch_l.setVisibility(View.GONE);
					xh_list_time.setTextColor(0xff8fd300);
					xh_list_del_ico.setImageResource(R.drawable.xh_on);
					xh_list_del_ico.setTag("1");

				}
			});
			xh_list_main_l.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					xh_list_ch_l.setVisibility(View.VISIBLE);
					xh_list_time.setTextColor(Color.BLACK);
					xh_list_del_ico.setImageResource(R.drawable.xh_off);
					xh_list_del_ico.setTag("0");
				}
			});
			xh_list_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if ("1".equals(xh_list_del_ico.getTag().toString())) {
						Log.e("要删除的是", act);
						parent.delete_xh(act);
					}
				}
			}

			);

			xh_list_edit_l.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					parent.goto_edit(xx, map.get("st")
							.toString().subSequence(0, 5)
							.toString(), map.get("et")
							.toString().subSequence(0, 5)
							.toString(), (String[]) map
							.get("xqarr"), map.get("xq")
							.toString());
				}
			});
			edit_zj_xh_list_l.addView(ll);
		}
	}
	
	
	/**
	 * Collects the indices of "1" entries as "星期" plus the index. Seven selected days become
	 * "一整周", and none become "当天". Digits are then mapped 0 to 一 through 6 to 日, so index 0 is
	 * Monday: {1,0,1,0,0,0,0} gives "星期0 星期2", which becomes "星期一 星期三".
	 */
	private String getqxz(String[] arr){
		String str=null;
		int num=0;
		for(int i=0;i<arr.length;i++){
			if("1".equals(arr[i])){
				num++;
				if(str==null){
					str="星期"+i;
				}else{
					str=str+" 星期"+i;
				}
			}
		}
		if(num==7){
			str="一整周";
		}
		if(str==null){
			str="当天";
		}
		
		str = str.replaceAll("0", "一").replaceAll("1", "二").replaceAll("2", "三")
				.replaceAll("3", "四").replaceAll("4", "五").replaceAll("5", "六")
				.replaceAll("6", "日");
		return str;
		
	}

}
