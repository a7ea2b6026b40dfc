/*
 * Schedules broadcast alarms keyed by an integer id and re-arms them after each delivery. The
 * constructor registers an inner receiver for one action string. scheduleAlarm builds a
 * PendingIntent for that action carrying the id, arms it with AlarmManager, and records an
 * AlarmEntry in the shared SparseArray. When the broadcast arrives, the receiver finds the entry
 * by id, re-arms it if it repeats, then passes the id to its listener.
 */
package com.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.SparseArray;

/**
 * 复杂的定时工具 实现原理 利用alarmId作为PendingIntent的requestCode 去进行唯一值的确认
 *
 */
public class AlarmScheduler {
	public Context context;
	public AlarmManager alarmManager = null;
	public AlarmReceiver receiver = null;
	/**
	 * Maps each alarm id to its entry; scheduleAlarm writes it and the receiver reads it, and
	 * scheduling an id again replaces its entry.
	 */
	public SparseArray<AlarmEntry> alarms = new SparseArray<AlarmEntry>();
	// 具体一个Alarm的Entry都在里边给出
	public String action;

	public AlarmScheduler(Context context, String action) {
		this.context = context;
		this.alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		this.receiver = new AlarmReceiver();
		// 此处需要注册广播 广播的事件就是Action 此处需要统一
		this.action = action;
		IntentFilter filter = new IntentFilter();
		filter.addAction(this.action);
		// On API 33 and later the receiver is not exported, so it accepts only this app's
		// broadcasts; the intent in scheduleAlarm names this package explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this.receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this.receiver, filter);
		}
	}

	/*
	 * 在指定的延迟delayMillis过后触发 之后每隔intervalMillis重复触发 每次触发都分发给listener
	 */
	public void scheduleAlarm(int alarmId, long delayMillis, long intervalMillis, boolean wakeup,
			AlarmListener listener) {
		if (listener == null)
			throw new IllegalArgumentException("参数错误！listener不能为null");
		try {
			Intent intent = new Intent(action);
			intent.setPackage(context.getPackageName());
			intent.putExtra("alarmId", alarmId);
			// alarmId is the requestCode, so scheduling an id again reuses the same PendingIntent
			// and replaces its earlier alarm.
			// Android 12 and later require the mutability flag.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					alarmId, intent, flags);
			// 了解PengindIntent 的用法和Intent 的区别 前者是延迟 后者是即刻
			long triggerAtMillis = System.currentTimeMillis() + delayMillis;
			// 触发事件的计算
			int type = wakeup ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
			// 选择RTC唤醒Alarm 还是 RTC正常事件
			alarmManager.set(type, triggerAtMillis, pendingIntent);
			// The entry is stored only after set succeeds, so if arming throws, the catch logs it
			// and later broadcasts for that id are ignored. Every entry created here is repeating.
			alarms.put(alarmId, new AlarmEntry(pendingIntent, listener, true,
					type, intervalMillis));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AlarmScheduler.this.action.equals(action)) {
				// A missing extra gives -1, which finds an entry only if -1 was used as an id.
				int alarmId = intent.getIntExtra("alarmId", -1);
				AlarmEntry alarmEntry = alarms.get(alarmId);
				if (alarmEntry != null) {
					if (!alarmEntry.repeating) {
						AlarmScheduler.this.alarms.remove(alarmId);
						// 如果不需要重新的alarm 则删除
					} else {
						try {
							// The next trigger counts from when this broadcast is handled, so
							// delays add up: with delay 1000 and interval 5000 set at t=0 and
							// handled at t=1200, the next fires at t=6200.
							alarmManager.set(alarmEntry.type,
									System.currentTimeMillis()
											+ alarmEntry.interval,
									alarmEntry.pendingIntent);
						} catch (Throwable throwable) {
							// 忽略重新设置alarm时的异常
						}
					}
					// The listener runs after re-arming, so calling scheduleAlarm with this id
					// from onAlarm replaces the alarm just set.
					alarmEntry.listener.onAlarm(alarmId);
				}
			}
		}
	}

	/**
	 * 一个Alarm 唯一确定 是Pending intent 和 alarmid都是唯一的 只不过将alarmid 放入到Intent action的 Extra
	 * 之中
	 *
	 */
	class AlarmEntry {
		public PendingIntent pendingIntent;
		public AlarmListener listener;
		public boolean repeating;
		public int type;
		public long interval;

		public AlarmEntry(PendingIntent pendingIntent, AlarmListener listener,
				boolean repeating, int type, long interval) {
			this.pendingIntent = pendingIntent;
			this.listener = listener;
			this.repeating = repeating;
			this.type = type;
			this.interval = interval;
		}
	}

	/**
	 * Receives the alarm's id each time that alarm's broadcast is handled.
	 */
	public interface AlarmListener {
		void onAlarm(int alarmId);
	}
}
