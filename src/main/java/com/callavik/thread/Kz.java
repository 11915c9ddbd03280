/*
 * Watches another receiving thread. It sleeps for the given number of milliseconds on its own
 * thread. If the watched thread is still alive, it logs a timeout, interrupts that thread, clears
 * its run flag and sends message 1 to the handler.
 */
package com.callavik.thread;

import android.os.Handler;
import android.util.Log;

import com.callavik.order.Order;

/**
 * 判断网关处理指令时是否超时
 */

public class Kz extends Thread {

	private int time;// 设定的超时时间
	private Handler handler;
	private Udp_js_TH udpThread;

	public Kz(Udp_js_TH udpThread, int time, Handler handler) {
		this.udpThread = udpThread;
		this.time = time;
		this.handler = handler;
		// The constructor starts the thread itself, so callers must not call start again.
		this.start();
	}

	@Override
	public void run(){
		super.run();
		try {
			sleep(time);// 休眠,不阻塞其他线程
			if (udpThread.isAlive()) {//判断启动的线程是否还在工作，接收返回值的线程
				Log.e("ee", "upd接收超时");
				Order.Write_Log(Order.getdate2() + "upd接收超时", "Log.txt");
				//中断一个正在运行的线程，并且关闭退出运行的线程
				udpThread.interrupt();
				udpThread.ret();
				if (handler != null)
					handler.sendMessage(handler.obtainMessage(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(1));
		}
	}

}
