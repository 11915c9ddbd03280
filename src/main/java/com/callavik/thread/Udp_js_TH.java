/*
 * Base for the receiving threads: every instance joins Tmp_Data.ThreadGroup_menu1, and subclass
 * loops run while r stays true until ret clears it.
 */
package com.callavik.thread;

import com.callavik.data.Tmp_Data;

/**
 * 闸机udp接收数据基类
 */
public class Udp_js_TH extends Thread {
	public boolean r = true;

	public Udp_js_TH() {
		super(Tmp_Data.ThreadGroup_menu1, "");
	}

	/**
	 * 传入的线程组不使用，线程始终加入Tmp_Data.ThreadGroup_menu1
	 * 
	 * @param g
	 */
	public Udp_js_TH(ThreadGroup g) {
		super(Tmp_Data.ThreadGroup_menu1, "");
	}

	public void ret() {
		r = false;
	}
}
