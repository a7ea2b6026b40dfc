/*
 * On any handler message, a background task connects when the connection is neither up nor being
 * set up, then schedules a recheck in 5 seconds.
 */
package com.mob.mcl.connection;

import android.os.Handler;
import android.os.Message;

import unnamed.TaskExecutor;

/**
 * 消息处理
 */
class MessageHandler implements Handler.Callback {


	MessageHandler(HandlerHost host) {
	}

	public boolean handleMessage(Message msg) {
		TaskExecutor.EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					// 如果没有连接，则连接，并且延时检测是否连接成功
					if (!ConnectionManager.getInstance().isConnected()) {
						if (!ConnectionManager.getInstance().isConnecting()) {
							ConnectionManager.getInstance().connect();
						}
						ConnectionManager.getInstance().scheduleCheck(5 * 1000);
					}
				}catch(Throwable ignored){}
			}
		});
		// Returning false lets the Handler run its own handleMessage too.
		return false;
	}
}
