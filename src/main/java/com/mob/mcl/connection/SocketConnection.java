/*
 * Wraps one socket. Construction registers it with its ConnectionManager listener and starts a
 * daemon reader thread, which buffers incoming bytes, parses them into messages and dispatches
 * them. Messages of type 9001 and up go to the manager, while lower types complete the pending
 * request whose stored id matches. Closing the socket makes the blocked read fail, so the reader
 * then reports the disconnect and calls close itself.
 */
package com.mob.mcl.connection;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Logger;
import unnamed.TaskExecutor;

/**
 * socket 连接
 */
public class SocketConnection {
	final Socket socket;
	public final ConnectionListener listener;
	public SocketAddress remoteAddress;
	public final AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * Weak keys drop requests that are no longer referenced elsewhere; each value is the request
	 * id being awaited.
	 */
	final Map<PendingRequest, Long> pendingRequests = Collections.synchronizedMap(new WeakHashMap<PendingRequest, Long>());


	public SocketConnection(Socket socket, ConnectionListener listener) {
		this.socket = socket;
		this.listener = listener;
		running.getAndSet(true);
		// 添加到连接列表
		((ConnectionManager)listener).addConnection(this);
		new ReaderThread("mlp-worker").start();
	}


	void dispatchMessages(List<Message2> messages) {
		for (Message2 message : messages) {
			// 回调连接监听器
			if (listener != null && message.type >= 9001) {
				((ConnectionManager)listener).onMessage(this, message);
			}
			// 类型小于9001的消息，按请求id通知对应的等待器
			if (message.type < 9001) {
				// Iterating a synchronized map needs the map's own lock, and only the first
				// matching request gets the message.
				synchronized (pendingRequests) {
					for (Map.Entry<PendingRequest, Long> pendingRequest : pendingRequests.entrySet()) {
						if (pendingRequest.getValue().equals(message.requestId)) {
							PendingRequest request = pendingRequest.getKey();
							synchronized (request.latch) {
								request.response.set(message);
								request.latch.countDown();
							}
							break;
						}
					}
				}
			}
		}
	}


	/**
	 * 关闭连接，直接socket关闭后，reader thread就会在读取时报错，然异常后断开连接
	 */
	public void close(boolean needBlock) {
		// Only the first caller gets past this check, so the reader's close(true) after an outside
		// close does nothing and schedules no CloseTask.
		if (!running.getAndSet(false)) {
			return;
		}
		try {
			socket.close();
			ConnectionManager manager = (ConnectionManager) listener;
			Logger.getInstance().logDebug("sc " + needBlock);
			if (needBlock) {
				TaskExecutor.EXECUTOR.execute(new CloseTask(manager));
			}
		} catch (Throwable ignored) {
		} finally {
			running.getAndSet(false);
			pendingRequests.clear();
		}
	}


	/**
	 * 读取消息
	 */
	class ReaderThread extends Thread {

		public ReaderThread(String name) {
			super(name);
			setDaemon(true);
		}

		public void run() {
			try {
				InputStream is = socket.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len = 0;
				byte[] buf = new byte[8096];
				while (true) {
					len = is.read(buf);
					if (-1 != len) {
						bos.write(buf, 0, len);
						// A full 8096-byte read suggests more data is waiting, so reading
						// continues before parsing.
						if (len < buf.length) {
							bos.flush();
						} else {
							continue;
						}
					} else {
						// End of stream: disconnect and close as on a read error.
						throw new EOFException();
					}
					byte[] data = bos.toByteArray();
					ByteBuffer byteBuffer = ByteBuffer.wrap(data);
					// 跳过数据前的垃圾数据
					int startPos = 0;
					// Parsing starts at the first byte equal to 1; if there is none, all buffered
					// data is skipped.
					while (byteBuffer.hasRemaining() && byteBuffer.get() != 1) {
						startPos++;
					}
					((Buffer) byteBuffer).position(startPos);
					List<Message2> messages = Message2.parse(byteBuffer);

					int pos = startPos;
					// 已经接收到的消息，减去之后，剩下不完整的消息数据
					for (Message2 message : messages) {
						// Each parsed message used its length plus 17 bytes. For example, 40 bytes
						// with startPos 2 and one message of length 10 give pos 29, so 11 bytes
						// are kept for the next read.
						pos += message.length + 17;
					}
					dispatchMessages(messages);
					bos.reset();
					if (data.length - pos > 0) {
						bos.write(data, pos, data.length - pos);
					}
				}
			} catch (Throwable t) {
				((ConnectionManager) listener).onDisconnected(SocketConnection.this, t);
				close(true);
			}
		}
	}
}
