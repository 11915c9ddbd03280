/*
 * Hosts the bottom-menu screen, building either the Create_menu1 or the Create_menu6 page inside
 * main_l, depending on the "act" extra. act records which page is shown, so tapping that page's
 * button does nothing. Switching tears the current page down through removeall, resets the icons
 * with reico, highlights the new icon and builds the new page. Results for request codes 1 and 2
 * rebuild the menu1 list from Tmp_Data.Listdata.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callavik.data.Tmp_Data;
import com.callavik.order.Order;
import com.callavik.page.Create_menu1;
import com.callavik.page.Create_menu6;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面activity
 */
public class Main extends Activity {

	// 定义要去的页面标记
	private String act;
	// menu_1
	private Create_menu1 c_m1;
	// menu_6
	private Create_menu6 c_m6;
	/* 控件 */
	private LinearLayout main_l;

	// 5个menu按钮
	private ImageView main_m1, main_m2, main_m3, main_m4, main_m5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		Order.Write_Log(Order.getdate2() + ":开始运行智能电源", "Log.txt");
		MobclickAgent.onError(Main.this);
		// 初始化控件
		main_l = (LinearLayout) this.findViewById(R.id.main_l);
		// menu
		main_m1 = (ImageView) this.findViewById(R.id.main_m1);
		main_m2 = (ImageView) this.findViewById(R.id.main_m2);
		main_m3 = (ImageView) this.findViewById(R.id.main_m3);
		main_m4 = (ImageView) this.findViewById(R.id.main_m4);
		main_m5 = (ImageView) this.findViewById(R.id.main_m5);
		// 获取传入数据
		act = (String) this.getIntent().getSerializableExtra("act");
		setonc();
		// 显示第一个界面
		if (act.equals("1")) {
			// Only "1" and "5" choose a page, and "5" builds Create_menu6.
			main_m1.setImageResource(R.drawable.menu_ico1_on);
			create_m1();
		} else if (act.equals("5")) {
			main_m5.setImageResource(R.drawable.menu_ico5_on);
			create_m6();
		}
	}

	/**
	 * 设置点击
	 */
	protected void setonc() {
		main_m1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"1".equals(act)) {
					removeall();
					reico();
					main_m1.setImageResource(R.drawable.menu_ico1_on);
					create_m1();
					// act is set after the new page is built, so it names the page now shown.
					act = "1";
				}
			}
		});
		main_m5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"5".equals(act)) {
					removeall();
					reico();
					main_m5.setImageResource(R.drawable.menu_ico5_on);
					create_m6();
					act = "5";
				}
			}
		});
	}

	/**
	 * 恢复底部ico未被选中状态
	 */
	protected void reico() {
		main_m1.setImageResource(R.drawable.menu_ico1_off);
		main_m5.setImageResource(R.drawable.menu_ico5_off);
	}

	/**
	 * Create_menu1
	 */
	private void create_m1() {
		c_m1 = new Create_menu1(this, main_l);
	}

	/**
	 * Create_menu6
	 */
	private void create_m6() {
		c_m6 = new Create_menu6(this, main_l);
	}

	/**
	 * 处理返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Result code 1 is compared literally, not against RESULT_OK.
			if (resultCode == 1) {
				// 改变网关选择
				c_m1.Set_WGChoose();
				// 重新创建
				c_m1.Create_ZJlist(Tmp_Data.Listdata);
			}
		} else if (requestCode == 2) {
			// Request 2 ignores the result code and relies on the shared Tmp_Data.if_addzj flag.
			// The flag is cleared before the rebuild so a later result does not rebuild again.
			if (Tmp_Data.if_addzj) {
				// 重置
				Tmp_Data.if_addzj = false;
				// 重新创建
				c_m1.Create_ZJlist(Tmp_Data.Listdata);
			}
		}
	}

	/**
	 * 清理所有数据
	 */
	protected void removeall() {
		if (c_m1 != null) {
			try {
				// Stops the menu1 page's worker threads and swallows any exception, so teardown
				// still goes on to clear c_m1 and the shared Tmp_Data state if one of these calls
				// fails.
				c_m1.mt.interrupt();
				c_m1.mt.ret();
				c_m1.wgth.r = false;
			} catch (Exception e) {
			}
			c_m1 = null;
			Tmp_Data.Cs_Re();
			Tmp_Data.Remove_menu1_thread();
		}
		if (c_m6 != null) {
			c_m6 = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back tears down the current page's threads and shared data before the activity
			// finishes.
			removeall();
			try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
