/*
 * Shows a smart socket's electricity readings and cost estimates. chs reads the socket's address
 * from the shared Tmp_Data.Tmp_Zj_Bean and the price from Imo_DB. load queries the device on a
 * background thread, which stores usage, power and time in fields and posts message 1 or 2 to
 * dl_h. On the UI thread dl_h hides the waiting overlay, then either shows the results and calls
 * js, or clears them and shows an error. A new price from Edit_dj re-runs js on the stored values.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.order.Order;
import com.umeng.analytics.MobclickAgent;

/**
 * 查看电量(智居)
 */
public class Look_zj_dl extends Activity {
	/* 数据库 */
	private Imo_DB db;
	/* UI */
	private ImageView look_dl_black, look_dl_zjico;
	private TextView look_dl_zjname, look_dl_dj, look_dl_et, look_dl_st, look_dl_gl, look_dl_zdf, look_dl_yjdl,
			look_dl_yjtpf;
	private LinearLayout look_dl_dj_l;
	/* 网关信息 */
	private String mac, mac2, ip, dk;

	/* 电价 */
	private float dj;

	/* 执行电量查询 */
	private boolean iftrue = true;
	/* 使用电量/时间/功率 */
	private float power_user, power_time, power_gl;

	/**
	 * Order matters here: Ts_csh must find the overlay views before load calls Ts_loading, the db
	 * must exist before chs reads the price, and chs must fill mac, mac2, ip and dk before load's
	 * thread reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.look_dl);
		MobclickAgent.onError(Look_zj_dl.this);
		this.db = new Imo_DB(this);
		Ts_csh();
		chs();
		load();
	}

	/**
	 * 获取数据
	 */
	public void load() {
		// Results reach the views only through dl_h, because the worker thread cannot touch them.
		// A failure sets iftrue to false, and from then on js computes nothing, even after a price
		// change.
		Ts_loading();
		new Thread() {
			public void run() {
				try {
					// 插座编号的16进制
					int n_dk16 = Integer.valueOf(dk);
					// dk holds a decimal socket number, which is turned into hex text (12 becomes
					// "c") and given to Order.addZeroForNum with width 2 before being sent with
					// command "1C".
					String s_dk16 = Order.addZeroForNum(Integer.toHexString(n_dk16), 2);
					// 执行指令
					String str = Order.Object_fs(ip, "1C", mac, mac2, null, s_dk16);
					// 解析返回结果
					String[] cmds = str.split(" ");
					// 获取结果集
					power_user = Float.valueOf(cmds[1] + cmds[2] + "." + cmds[3]);
					// The reply is split on spaces and token 0 is skipped. Tokens are joined as
					// decimal text, so "00","12","34" give 12.34, and tokens 7 to 10 such as
					// "00","00","01","20" give a time of 120. A null or short reply, or a
					// non-numeric token, throws and ends in message 2.
					power_gl = Float.valueOf(cmds[4] + cmds[5] + "." + cmds[6]);
					power_time = Integer.valueOf(cmds[7] + cmds[8] + cmds[9] + cmds[10]);
					// 放弃本次读取
					if (power_time == 0 && power_gl == 0 && power_user != 0) {
						// A reply with zero time and zero power but nonzero usage counts as a
						// failed read, the same as an exception.
						dl_h.sendMessage(dl_h.obtainMessage(2));
						iftrue = false;
					} else {
						dl_h.sendMessage(dl_h.obtainMessage(1));
					}
				} catch (Exception e) {
					// 处理异常
					dl_h.sendMessage(dl_h.obtainMessage(2));
					iftrue = false;
				}
			};
		}.start();
	}

	/**
	 * 计算
	 */
	private void js() {
		// This needs a successful read and a positive time, which also keeps the division below
		// from dividing by zero. Example: usage 2 and time 64 give 2/64*60*24 = 45 per day, 1350
		// per month and 16425 per year; the 0.785 factor then gives 35, 1059 and 12893 after
		// truncation.
		if (iftrue && this.power_time > 0) {
			// 总电费
			float zdf = Order.sswr(this.power_user * dj, 2);
			this.look_dl_zdf.setText(zdf + "元");
			// 预计用电量(日/月/年)
			int rdl = (int) ((this.power_user / this.power_time) * 60 * 24);
			int ydl = rdl * 30;
			int ndl = rdl * 365;
			this.look_dl_yjdl.setText(rdl + "/" + ydl + "/" + ndl + "千瓦时");
			// 减少碳排放
			rdl = (int) (rdl * 0.785);
			ydl = (int) (ydl * 0.785);
			ndl = (int) (ndl * 0.785);
			this.look_dl_yjtpf.setText(rdl + "/" + ydl + "/" + ndl + "kgCo2");
		}
	}

	/**
	 * 初始化
	 */
	private void chs() {
		// 从上下文获取插座信息
		this.mac = Tmp_Data.Tmp_Zj_Bean.getMac();
		this.mac2 = Tmp_Data.Tmp_Zj_Bean.getMac2();
		this.ip = Tmp_Data.Tmp_Zj_Bean.getIp();
		this.dk = Tmp_Data.Tmp_Zj_Bean.getDk();
		// 电价点击
		this.look_dl_dj_l = (LinearLayout) this.findViewById(R.id.look_dl_dj_l);
		this.look_dl_dj_l.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Look_zj_dl.this, Edit_dj.class);
				// Request code 1 is matched in onActivityResult, which reloads the price when
				// Edit_dj returns RESULT_OK.
				Look_zj_dl.this.startActivityForResult(intent, 1);
			}
		});
		// 返回点击
		this.look_dl_black = (ImageView) this.findViewById(R.id.look_dl_black);
		this.look_dl_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** 智居 **/
		// 智居图标
		this.look_dl_zjico = (ImageView) this.findViewById(R.id.look_dl_zjico);
		String icotype = Tmp_Data.Tmp_Zj_Bean.getIco_type();
		// An icon type of "1" means getIco_str holds a drawable resource id as text; any other
		// type treats it as a file path and decodes a bitmap from it.
		if (icotype.toString().equals("1")) {
			this.look_dl_zjico.setImageResource(Integer.valueOf(Tmp_Data.Tmp_Zj_Bean.getIco_str()));
		} else {
			Bitmap bit = BitmapFactory.decodeFile(Tmp_Data.Tmp_Zj_Bean.getIco_str());
			this.look_dl_zjico.setImageBitmap(bit);
		}
		// 智居名称
		this.look_dl_zjname = (TextView) this.findViewById(R.id.look_dl_zjname);
		this.look_dl_zjname.setText(Tmp_Data.Tmp_Zj_Bean.getZj_list_name().getText());
		// 电价
		this.look_dl_dj = (TextView) this.findViewById(R.id.look_dl_dj);
		this.look_dl_dj.setText(this.db.Get_dj() + "元");
		// dj is parsed from the stored price text, so a non-numeric stored value throws here
		// during onCreate.
		this.dj = Float.valueOf(this.db.Get_dj());
		// 结束时间
		this.look_dl_et = (TextView) this.findViewById(R.id.look_dl_et);
		this.look_dl_et.setText(Order.return_now_time());
		// 感应开始时间
		this.look_dl_st = (TextView) this.findViewById(R.id.look_dl_st);
		// 平均功率
		this.look_dl_gl = (TextView) this.findViewById(R.id.look_dl_gl);
		// 总电费
		this.look_dl_zdf = (TextView) this.findViewById(R.id.look_dl_zdf);
		// 预计用电量
		this.look_dl_yjdl = (TextView) this.findViewById(R.id.look_dl_yjdl);
		// 减少碳排放
		this.look_dl_yjtpf = (TextView) this.findViewById(R.id.look_dl_yjtpf);

	}

	/**
	 * 执行动画对象
	 */
	private AnimationDrawable draw = null;
	/* UI对象 */
	private LinearLayout look_dl_xh_gc, look_dl_xh_ts_gc, look_dl_xh_ts_ico_l, look_dl_xh_ts_c, look_dl_xh_ts_lr;
	private ImageView look_dl_xh_ts_ico;
	private TextView look_dl_xh_ts_title, look_dl_xh_ts_nr, look_dl_xh_ts_c_z;

	/**
	 * 初始化提示
	 */
	private void Ts_csh() {
		this.look_dl_xh_gc = (LinearLayout) this.findViewById(R.id.look_dl_xh_gc);
		this.look_dl_xh_gc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("gc", "g");
			}
		});
		this.look_dl_xh_ts_gc = (LinearLayout) this.findViewById(R.id.look_dl_xh_ts_gc);
		this.look_dl_xh_ts_ico_l = (LinearLayout) this.findViewById(R.id.look_dl_xh_ts_ico_l);
		this.look_dl_xh_ts_title = (TextView) this.findViewById(R.id.look_dl_xh_ts_title);
		this.look_dl_xh_ts_nr = (TextView) this.findViewById(R.id.look_dl_xh_ts_nr);
		this.look_dl_xh_ts_c = (LinearLayout) this.findViewById(R.id.look_dl_xh_ts_c);
		this.look_dl_xh_ts_lr = (LinearLayout) this.findViewById(R.id.look_dl_xh_ts_lr);
		this.look_dl_xh_ts_c_z = (TextView) this.findViewById(R.id.look_dl_xh_ts_c_z);
		this.look_dl_xh_ts_ico = (ImageView) this.findViewById(R.id.look_dl_xh_ts_ico);
	}

	/**
	 * 加载提示显示
	 */
	private void Ts_loading() {
		this.look_dl_xh_ts_title.setText("请稍等");
		this.look_dl_xh_ts_nr.setText(null);
		this.look_dl_xh_ts_lr.setVisibility(View.GONE);
		this.look_dl_xh_ts_c_z.setVisibility(View.GONE);
		this.look_dl_xh_ts_ico_l.setVisibility(View.VISIBLE);
		this.look_dl_xh_ts_ico.setImageResource(R.drawable.waiting);
		// The cast assumes the waiting drawable is an animation. It is kept in draw so that dl_h
		// and Ts_one can stop it.
		this.draw = (AnimationDrawable) this.look_dl_xh_ts_ico.getDrawable();
		this.draw.start();
		this.look_dl_xh_gc.setVisibility(View.VISIBLE);
		this.look_dl_xh_ts_gc.setVisibility(View.VISIBLE);
	}

	/**
	 * 提示显示
	 * 
	 * @param title
	 *            标题
	 * @param txt
	 *            文本
	 * @param did
	 *            图标资源
	 */
	public void Ts_one(String title, String txt, int did) {
		// Reuses the loading overlay as a one-button message. Its confirm label hides the overlay
		// again, and the icon is replaced by the given resource.
		if (this.draw != null) {
			this.draw.stop();
		}
		this.look_dl_xh_ts_title.setText(title);
		this.look_dl_xh_ts_nr.setText(txt);
		this.look_dl_xh_ts_lr.setVisibility(View.GONE);
		this.look_dl_xh_ts_c.setVisibility(View.VISIBLE);
		this.look_dl_xh_ts_c_z.setVisibility(View.VISIBLE);
		this.look_dl_xh_ts_c_z.setText("确定");
		this.look_dl_xh_ts_ico_l.setVisibility(View.VISIBLE);
		this.look_dl_xh_ts_ico.setImageResource(did);
		this.look_dl_xh_ts_c_z.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				look_dl_xh_gc.setVisibility(View.GONE);
				look_dl_xh_ts_gc.setVisibility(View.GONE);
			}
		});
		this.look_dl_xh_gc.setVisibility(View.VISIBLE);
		this.look_dl_xh_ts_gc.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取电量的结果处理
	 */
	private Handler dl_h = new Handler() {
		// Runs on the thread that created the activity. It always hides the overlay first, so on
		// failure only the later Ts_one call makes the error visible.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tag = msg.what;
			// 隐藏loading效果
			look_dl_xh_gc.setVisibility(View.GONE);
			look_dl_xh_ts_gc.setVisibility(View.GONE);
			// 停止动画
			if (draw != null) {
				draw.stop();
			}
			if (tag == 1) {
				// 结果集赋值
				look_dl_st.setText(Order.return_js_time((int) power_time * -1));
				look_dl_gl.setText(power_gl + "瓦");
				// 修正类型
				if (!("1".equals(Tmp_Data.Tmp_Zj_Bean.getType()) || "0".equals(Tmp_Data.Tmp_Zj_Bean
						.getType()))) {
					// A successful read whose type is neither "1" nor "0" rewrites the type in the
					// shared bean and in its map to "1", and sets the bean's power icon view to
					// power_on.
					Tmp_Data.Tmp_Zj_Bean.setType("1");
					// 修正map
					Tmp_Data.Tmp_Zj_Bean.getMap().put("type", "1");
					Tmp_Data.Tmp_Zj_Bean.getZj_list_powerico().setImageResource(R.drawable.power_on);
				}
				// 计算
				js();
			} else if (tag == 2) {
				// 从新设置默认
				look_dl_st.setText(null);
				// Clears every result field so no stale value stays next to the error.
				look_dl_zdf.setText(null);
				look_dl_gl.setText(null);
				look_dl_yjdl.setText(null);
				look_dl_yjtpf.setText(null);
				Ts_one("错误", "读取用电量失败", R.drawable.ts_err);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// Only the price and the figures derived from it are refreshed; the device is not
			// queried again, so js reuses the last usage and time.
			if (resultCode == RESULT_OK) {
				// 设置电价
				this.look_dl_dj.setText(this.db.Get_dj() + "元");
				// 电价
				this.dj = Float.valueOf(this.db.Get_dj());
				// 重新运算
				this.js();

			}
		}
	}
}
