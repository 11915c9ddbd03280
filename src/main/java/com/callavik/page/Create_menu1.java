/*
 * Builds the gateway and sub-device page inside a parent layout and drives it through main-thread
 * Handlers. The constructor shows a waiting popup and opens a UDP socket on port 48899. It starts
 * one receiver and four sender threads on that socket, and gives the receiver to Kz with a 3000
 * value. menu1_cs then either starts WG_chs, which reports to menu1_cs2, or renders the page
 * directly; both paths end in Create_jm. Create_jm wires the buttons, builds the list and the
 * gateway chooser, and starts Menu1_thread, whose messages redraw both. Delete and switch actions
 * read the shared Tmp_Data.Tmp_Zj_Bean, talk to the gateway on a background thread and post the
 * outcome back to a Handler. All popups reuse the same overlay views.
 */
package com.callavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.order.Order;
import com.callavik.thread.Kz;
import com.callavik.thread.Menu1_thread;
import com.callavik.thread.WG_chs;
import com.callavik.thread.WG_chs_udp_fs;
import com.callavik.thread.WG_chs_udp_js;
import com.callavik.ymt.Addwg;
import com.callavik.ymt.R;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

public class Create_menu1 {

	private Context context;// 上下文

	private LinearLayout main_l;// 父容器

	private View menu_1_l;// 主页面

	public LinearLayout menu_1_gc;// 主背景

	private LinearLayout menu_ts_lr;// 提示窗口里面的布局

	private LinearLayout menu_ts_c;// 提示窗口的中间布局

	private TextView menu_ts_l_z;

	private TextView menu_ts_r_z;

	private TextView menu_ts_c_z;

	private TextView menu_ts_title;

	private TextView menu_ts_nr;

	public LinearLayout menu_1_ts_gc;// 提示窗口的主背景

	private LinearLayout menu_ts_ico_l;// 提示窗口动画的父容器

	private ImageView menu_ts_ico;

	private AnimationDrawable draw = null;// 动画类

	private ImageView menu_1_black;// 返回键

	private Imo_DB db;// 数据库类
	
	/**
	 * Refreshed on every tap of the add button, so the Wi-Fi state is never stale.
	 */
	private boolean ifwifi;
	
	private WifiManager wifi;

	public WG_chs wgth;// 网关巡线线程
	
	private LinearLayout menu_k_l;// 网关选择框的父容器
	
	private LinearLayout menu_1_scro_l;// 重画容器
	
	private ImageView menu1_addbtn;// 添加按钮
	
	private LinearLayout menu1_wg_xl_l;// 网关选择按钮
	
	/**
	 * The gateway chooser opens only while this is above zero.
	 */
	public int WGsun;
	
	private Create_meun1_list create_meun1_list;// 子机列表对象
	
	private DatagramSocket socket;// udp socket
	
	public Menu1_thread mt;// 下端定时线程
	
	public Create_menu1_k c1k;// 网关选择列表
	
//	==================================================================================Handler==========================================
	
	// 网关巡检handler
	private Handler menu1_cs = new Handler() {

		// The socket is closed first in both branches because discovery is over either way.
		// Exceptions are swallowed because the socket is null if binding failed.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;// 标志
			String str = (String) msg.obj;// 指令
			//关闭socket
			try {
				socket.close();
			} catch (Exception e) {
				
			}
			// what 1 hands off to the gateway-check thread, which reports to menu1_cs2; what 2
			// skips it and renders at once.
			if (what == 1) {// 启动网关查询线程
				wgth = new WG_chs(context, menu1_cs2);
				wgth.start();
			}else if(what == 2){// 渲染页面层并取消等待状态
				menu_1_gc.setVisibility(View.GONE);
				menu_1_ts_gc.setVisibility(View.GONE);
				if (draw != null) {
					draw.stop();
				}
				Create_jm();
			}

		}
	};
	
	// 查询网关是否存在并关闭2挂起线程
	private Handler menu1_cs2 = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;// 标志
			String str = (String) msg.obj;// 指令
			// Closing again is harmless if menu1_cs already closed the socket.
			if (what == 1) {
				try {
					socket.close();
				} catch (Exception e) {
					
				}
				menu_1_gc.setVisibility(View.GONE);
				menu_1_ts_gc.setVisibility(View.GONE);
				if (draw != null) {
					draw.stop();
				}
				Create_jm();
			}else if(what == 2){
				// what 2 only updates the waiting popup's text with progress from the check
				// thread.
				menu_ts_nr.setText(str);
			}
		}
	};
	
	
	// 弹出层按钮点击事件handler
	private Handler menu1_h = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;// 标志
			String str = (String) msg.obj;// 指令
			// what 1 comes after a successful delete: the list is redrawn from the cache that the
			// delete thread already trimmed.
			if (what == 1) {// 渲染
				Create_ZJlist(Tmp_Data.Listdata);
				menu_1_gc.setVisibility(View.GONE);
				menu_1_ts_gc.setVisibility(View.GONE);
				if (draw != null) {
					draw.stop();
				}
			} else {
				Tc_One(true, str, null, R.drawable.ts_err);
			}
		}
	};
	
	// 操作弹出窗口按钮点击回调handler , 开关操作
	private Handler menu1_oc_h = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;// 标志
			String str = (String) msg.obj;// 指令
			if (what == 1) {
				// str is the tag given to OP_CL. "1" marks the device on and anything else marks
				// it off, updating its map, bean and power icon together.
				if ("1".equals(str)) {
					Tmp_Data.Tmp_Zj_Bean.getMap().put("type", "1");
					Tmp_Data.Tmp_Zj_Bean.setType("1");
					Tmp_Data.Tmp_Zj_Bean.getZj_list_powerico().setImageResource(R.drawable.power_on);
				} else {
					Tmp_Data.Tmp_Zj_Bean.getMap().put("type", "0");
					Tmp_Data.Tmp_Zj_Bean.setType("0");
					Tmp_Data.Tmp_Zj_Bean.getZj_list_powerico().setImageResource(R.drawable.power_off);
				}
				menu_1_gc.setVisibility(View.GONE);
				menu_1_ts_gc.setVisibility(View.GONE);
				if (draw != null) {
					draw.stop();
				}
			} else {
				Tc_One(true, "操作失败", null, R.drawable.ts_err);
			}
			// Cleared on success and failure alike, so every new delete or switch needs a bean
			// selected again.
			Tmp_Data.Tmp_Zj_Bean = null;
		}
	};
	
	// 重新渲染网关静态列表
	Handler menu1_xc_h = new Handler() {
		// Posted by Menu1_thread; rebuilds both the chooser and the sub-device list.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Set_WGChoose();
			Create_ZJlist(Tmp_Data.Listdata);
		}
	};
//	=========================================================================================Handler=================================
	
	// 构造方法
	public Create_menu1(Context context, LinearLayout parent) {
		Tmp_Data.ThreadGroup_menu1 = new ThreadGroup("menu1");
		this.context = context;
		this.main_l = parent;
		db = new Imo_DB(context);
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);// 获取WifiManager
		menu_1_l = LayoutInflater.from(context).inflate(R.layout.menu_1_l, null);
		menu_1_gc = (LinearLayout) menu_1_l.findViewById(R.id.menu_1_gc);// 弹出窗口背景层
		menu_ts_lr = (LinearLayout) menu_1_l.findViewById(R.id.menu_ts_lr);// 左右布局
		menu_ts_c = (LinearLayout) menu_1_l.findViewById(R.id.menu_ts_c);// 中间布局
		menu_ts_l_z = (TextView) menu_1_l.findViewById(R.id.menu_ts_l_z);// 左边文字
		menu_ts_r_z = (TextView) menu_1_l.findViewById(R.id.menu_ts_r_z);// 右边文字
		menu_ts_c_z = (TextView) menu_1_l.findViewById(R.id.menu_ts_c_z);// 中间文字
		menu_ts_title = (TextView) menu_1_l.findViewById(R.id.menu_ts_title);// 标题
		menu_ts_nr = (TextView) menu_1_l.findViewById(R.id.menu_ts_nr);// 内容
		menu_1_ts_gc = (LinearLayout) menu_1_l.findViewById(R.id.menu_1_ts_gc);// 图层背景
		menu_ts_ico_l = (LinearLayout) menu_1_l.findViewById(R.id.menu_ts_ico_l);// 图标容器
		menu_ts_ico = (ImageView) menu_1_l.findViewById(R.id.menu_ts_ico);// 图表
		menu_1_black = (ImageView) menu_1_l.findViewById(R.id.menu_1_black);// 返回键
		menu_1_l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Replaces whatever page the parent held before.
		main_l.removeAllViews();
		main_l.addView(menu_1_l);
		// The waiting popup stays up until menu1_cs or menu1_cs2 hides it.
		Tc_One_dd("网关初始化");// 等待界面
		// 网关查询
		try {
			// On failure the socket stays null, and the receiver and senders below are handed
			// null.
			this.socket = new DatagramSocket(48899);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// The receiver is started before the senders so early replies are not missed.
		WG_chs_udp_js jsi = new WG_chs_udp_js(context, menu1_cs ,socket);// 接收线程
		jsi.start();
	 new WG_chs_udp_fs(socket).start();
	 new WG_chs_udp_fs(socket).start();
	 new WG_chs_udp_fs(socket).start();
	 new WG_chs_udp_fs(socket).start();
		// Gives the receiver thread, 3000 and menu1_cs to Kz.
		new Kz(jsi, 3000, menu1_cs);// 接收线程超时设定
	}

	// 渲染窗口
	private void Create_jm() {
		// Runs once discovery ends. The list and the chooser must exist before Set_WGChoose, and
		// Menu1_thread is started last because its messages call both.
		menu_1_scro_l = (LinearLayout) menu_1_l.findViewById(R.id.menu_1_scro_l);
		create_meun1_list = new Create_meun1_list(context, menu_1_scro_l, Create_menu1.this);
		menu_k_l = (LinearLayout)menu_1_l.findViewById(R.id.menu_k_l);
		menu1_wg_xl_l = (LinearLayout) menu_1_l.findViewById(R.id.menu1_wg_xl_l);
		menu1_addbtn = (ImageView) menu_1_l.findViewById(R.id.menu1_addbtn);
		// 返回鍵
		menu_1_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// mt is null if the page never rendered; that exception is swallowed. Tmp_Data
					// is reset before the activity finishes.
					mt.interrupt();
					mt.ret();
				} catch (Exception e) {

				}
				Tmp_Data.Cs_Re();
				((Activity) context).finish();
			}
		});
		//添加按键
		menu1_addbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ifwifi = wifi.isWifiEnabled();
				if (!ifwifi) {// 无wifi
					Tc_One(true, "未链接wifi", null, R.drawable.ts_ico_p);
				} else {
					// Addwg is launched only while no overlay is showing, with request code 1.
					if (menu_1_gc.getVisibility() == View.GONE) {
						Intent intent = new Intent();
						intent.setClass(context, Addwg.class);
						((Activity) context).startActivityForResult(intent, 1);
					}
				}
			}
		});
		//网关选择按键
		menu1_wg_xl_l.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Needs at least one gateway and no popup open; the chooser shares the dim layer
				// menu_1_gc.
				if(WGsun>0 && menu_1_ts_gc.getVisibility() == View.GONE){
				menu_k_l.setVisibility(View.VISIBLE);
				menu_1_gc.setVisibility(View.VISIBLE);
				}
			}
			
		});
		//主窗口被点击时关闭网关选择列表
		menu_1_gc.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			//判断网关选择框是否开启
				if(menu_k_l.getVisibility() == View.VISIBLE){
					menu_k_l.setVisibility(View.GONE);
					menu_1_gc.setVisibility(View.GONE);
				}
			}
		});
		//创建网关选择框
		c1k = new Create_menu1_k(context, menu_k_l, Create_menu1.this);
		Set_WGChoose();
		mt = new Menu1_thread(menu1_xc_h,db,context);// 主线开启
		mt.start();
}
	
	
	//选择网关渲染
	public void Set_WGChoose(){
		c1k.Create_list();
	}

	// 渲染列表
	public void Create_ZJlist(ArrayList<HashMap<String, Object>> list) {
		create_meun1_list.Set_list(list);
	}
	
	// 删除设备
		public void Delete_Zj_WG(final String tag) {
			// Tag "2" asks to delete a sub-device; any other tag asks to delete a gateway.
			// Tmp_Data.Tmp_Zj_Bean must already be set.
			menu_ts_lr.setVisibility(View.VISIBLE);
			menu_ts_c.setVisibility(View.GONE);
			menu_ts_ico_l.setVisibility(View.GONE);
			if ("2".equals(tag)) {
				menu_ts_title.setText("删除子机!");
				menu_ts_nr.setText("确认要删除" + Tmp_Data.Tmp_Zj_Bean.getZj_list_name().getText().toString()+"吗？");
			} else {
				menu_ts_title.setText("删除网关!");
				menu_ts_nr.setText("删除" + Tmp_Data.Tmp_Zj_Bean.getZj_list_tit_z().getText().toString() + "网关，将同时删除该网关上链接的子机，请慎重操作。");
			}

			menu_1_gc.setVisibility(View.VISIBLE);
			menu_1_ts_gc.setVisibility(View.VISIBLE);

			// Listeners are replaced on each call, so the buttons always act on the latest tag.
			menu_ts_l_z.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					menu_1_gc.setVisibility(View.GONE);
					menu_1_ts_gc.setVisibility(View.GONE);
				}
			});

			menu_ts_r_z.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Tc_One_dd("删除中...");
					// Network and database work runs off the UI thread, and its results go back
					// through menu1_h.
					new Thread() {
						public void run() {
							// 删除子机
							if ("2".equals(tag)) {
								String mac = Tmp_Data.Tmp_Zj_Bean.getMac();// 子机mac
								String mac2 = Tmp_Data.Tmp_Zj_Bean.getMac2();// 网关mac
								String pass = Tmp_Data.Tmp_Zj_Bean.getMacpass();// mac密码
								String ip = Tmp_Data.Tmp_Zj_Bean.getIp();// 网关ip
								String dk = Tmp_Data.Tmp_Zj_Bean.getDk();// 通道
								// Channel value built with "0", padded to two characters, for
								// example "5" becomes "05".
								String dk2 = Order.getzjtag(dk, "0");// 组合通道值
								if (dk2.length() == 1) {
									dk2 = "0" + dk2;
								}
								// Command "09"; only the reply "00" counts as success. The
								// database row and the cache entry are removed only then.
								String re = Order.Object_fs(ip, "09", mac, mac2, pass, dk2);
								if ("00".equals(re)) {
									db.Delete_zj(mac, dk);
									Tmp_Data.Delete_ZJ(mac, dk);
									menu1_h.sendMessage(menu1_h.obtainMessage(1, "删除成功"));
								} else {
									menu1_h.sendMessage(menu1_h.obtainMessage(2, "删除失败"));
								}
							} else {// 删除网关
								String mac = Tmp_Data.Tmp_Zj_Bean.getMac();
								String ip = Tmp_Data.Tmp_Zj_Bean.getIp();
								// The cache entry is removed before the database delete, whatever
								// that delete returns.
								Tmp_Data.Delete_WG(mac, ip);
								if (db.Del_WG(mac)) {
									menu1_h.sendMessage(menu1_h.obtainMessage(1, "删除成功"));
								} else {
									menu1_h.sendMessage(menu1_h.obtainMessage(2, "删除失败"));
								}
							}
						}
					}.start();

				}
			});

		}

	// 提示弹窗
	public void Tc_One(boolean ico, String tit, String nr, int id) {
		// Shows the one-button layout and stops any waiting animation; ico chooses whether image
		// id is shown.
		menu_ts_lr.setVisibility(View.GONE);
		menu_ts_c.setVisibility(View.VISIBLE);
		menu_ts_c_z.setVisibility(View.VISIBLE);
		if (draw != null) {
			draw.stop();
		}
		if (ico) {
			menu_ts_ico_l.setVisibility(View.VISIBLE);
			menu_ts_ico.setImageResource(id);
		} else {
			menu_ts_ico_l.setVisibility(View.GONE);
		}
		menu_ts_title.setText(tit);
		menu_ts_nr.setText(nr);
		menu_1_gc.setVisibility(View.VISIBLE);
		menu_1_ts_gc.setVisibility(View.VISIBLE);

		// Tapping the middle area closes the popup.
		menu_ts_c.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				menu_1_gc.setVisibility(View.GONE);
				menu_1_ts_gc.setVisibility(View.GONE);
			}
		});
	}

	// 提示动画
	public void Tc_One_dd(String tit) {
		// Hides the middle text and keeps the animation in draw, so callers can stop it later.
		menu_ts_ico_l.setVisibility(View.VISIBLE);
		menu_ts_lr.setVisibility(View.GONE);
		menu_ts_c.setVisibility(View.VISIBLE);
		menu_ts_c_z.setVisibility(View.GONE);
		menu_ts_title.setText(tit);
		menu_ts_nr.setText(null);
		menu_ts_ico.setImageResource(R.drawable.waiting);
		draw = (AnimationDrawable) menu_ts_ico.getDrawable();
		draw.start();
		menu_1_gc.setVisibility(View.VISIBLE);
		menu_1_ts_gc.setVisibility(View.VISIBLE);
	}

	// 操作
	public void OP_CL(final String tag) {
		// Sends command "0B" with the channel combined with tag. On reply "00", menu1_oc_h gets
		// the tag to update the icon.
		Tc_One_dd("操作中...");
		new Thread() {
			public void run() {
				String mac = Tmp_Data.Tmp_Zj_Bean.getMac();// 子机mac
				String mac2 = Tmp_Data.Tmp_Zj_Bean.getMac2();// 网关mac
				String pass = Tmp_Data.Tmp_Zj_Bean.getMacpass();// mac密码
				String ip = Tmp_Data.Tmp_Zj_Bean.getIp();// 网关ip
				String dk = Tmp_Data.Tmp_Zj_Bean.getDk();// 通道
				String oc2 = Order.getzjtag(dk, tag);// 组合通道值和开指令
				String re = Order.Object_fs(ip, "0B", mac, mac2, pass, oc2);// 获取返回信息
				// 判断
				if ("00".equals(re)) {
					menu1_oc_h.sendMessage(menu1_oc_h.obtainMessage(1, tag));
				} else {
					menu1_oc_h.sendMessage(menu1_oc_h.obtainMessage(2));
				}
			}
		}.start();

	}

}
