/*
 * Remembers the IDs of the last 100 received IM messages in a FIFO queue so that repeats can be
 * detected. findMessageId() both tests and records: an unseen ID is appended, so a second call
 * with the same ID returns true. A null message or an empty ID is never stored and always counts
 * as new.
 */
package com.gartevo.dj.mqtt;

import android.text.TextUtils;

import com.galrazo.library.model.IM;

import java.util.LinkedList;
import java.util.Queue;

public class DuplicateMessageFilter {
	/**
	 * Once 100 IDs are held, each new one evicts the oldest; after 101 distinct IDs the first one
	 * is forgotten and would pass as new again.
	 */
	private static final int INBOUND_MIDQUEUE_SIZE = 100;
	private Queue<String> messageIDQueue;

	public DuplicateMessageFilter() {
		super();
		messageIDQueue = new LinkedList<String>();
	}

	/**
	 * 查找消息ID，是否接收过
	 * @param msg
	 * @return true 找到了，即已经接收过
	 */
	public boolean findMessageId(IM msg) {
		boolean res = false;
		if (msg != null && !TextUtils.isEmpty(msg.getMessageId())) {
			if (messageIDQueue != null) {
				// The check and the insert run under one lock on the queue; pushRecvMid() takes
				// the same lock again, which Java monitors allow for the thread already holding
				// it.
				synchronized (messageIDQueue) {
					// contains() scans the whole queue, at most 100 entries.
					if (messageIDQueue
							!= null
							&& !messageIDQueue.isEmpty()
							&& messageIDQueue.contains(msg.getMessageId()
									+ "")) {
						res = true;
					} else {
						pushRecvMid(msg);
					}
				}
			}
		}
		return res;
	}

	/**
	 * 将消息ID添加到队尾，队列已满时先移除最早的ID
	 * @param msg
	 */
	public void pushRecvMid(IM msg) {
		if (msg != null && !TextUtils.isEmpty(msg.getMessageId())) {
			if (messageIDQueue == null)
				messageIDQueue = new LinkedList<String>();
			synchronized (messageIDQueue) {
				if (messageIDQueue.size() >= INBOUND_MIDQUEUE_SIZE) {
					messageIDQueue.poll();
				}
				messageIDQueue.add(msg.getMessageId() + "");
			}
		}
	}
}
