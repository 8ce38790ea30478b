/*
 * Declares parsers that turn incoming notifications and raw message strings into typed results:
 * GroupNotify for group events, Bundle for key-value updates, and dedicated models for presence,
 * meetings and SIP calls. Most methods take a single NotifyMessage. The presence and SIP-call
 * parsers instead take a raw string plus a second string naming a user, and
 * analysisContactsUpdateNotify maps a list of messages to a list of Bundles.
 */
package com.galrazo.library.interfaces;

import android.os.Bundle;

import com.galrazo.library.model.GroupNotify;
import com.galrazo.library.model.MeetNotify;
import com.galrazo.library.model.MessageContent;
import com.galrazo.library.model.NotifyMessage;
import com.galrazo.library.model.PresencePackage;
import com.galrazo.library.model.SipCallMessage;

import java.util.List;

public interface IMessageAnalysis {

	/**
	 * 解析昵称变更的消息，解析出变更前的值和变更后的值
	 * @param message
	 * @return 返回的Bundle中有变更前的值与变更后的值，变更前为KEY_OLD_VALUE,变更后为KEY_NEW_VALUE
	 */
	public Bundle analysisMyInfoUpdateNotify(NotifyMessage message);

	/**
	 * 解析群组邀请的消息
	 * @param message
	 * @return
	 */
	public GroupNotify analysisInviteNotify(NotifyMessage message);


	/**
	 * Each group event kind has its own parser, and all of them return GroupNotify.
	 */
	public GroupNotify analysisJoinNotify(NotifyMessage message);
	public GroupNotify analysisLeaveNotify(NotifyMessage message);
	public GroupNotify analysisRefuseJoinNotify(NotifyMessage message);
	public GroupNotify analysisForceLeaveNotify(NotifyMessage message);
	public GroupNotify analysisRemoveNotify(NotifyMessage message);
	public GroupNotify analysisTransferNotify(NotifyMessage message);
	/**
	 * 通知群信息更新了
	 * @param message
	 * @return
	 */
	public GroupNotify analysisGroupInfoUpdateNotify(NotifyMessage message);

	public GroupNotify analysisBeTransferNotify(NotifyMessage message);




	/**
	 * 解析Presence报文
	 */
	public PresencePackage analysisGetPresence(String presence, String me);


	/**
	 * 解析更新通讯录的通知消息
	 * @param list
	 * @return
	 */
	public List<Bundle> analysisContactsUpdateNotify(List<NotifyMessage> list);

	/**
	 * 解析会议通知
	 * @param nm
	 * @return
	 */
	public MeetNotify analysisMeetNotify(NotifyMessage nm);

	/**
	 * Parses a raw string rather than a NotifyMessage, with the sipUser string passed in alongside
	 * it.
	 */
	public SipCallMessage analysisSipCallMessage(String message, String sipUser);

	public Bundle analysisTerminalActiveNotify(NotifyMessage notify);

	/**
	 * 解析已读同步通知
	 * @param notify
	 * @return
	 */
	public Bundle analysisSyncReadUpdateNotify(NotifyMessage notify);

	/**
	 * 解析节点更新通知
	 * @param notify
	 * @return
	 */
	public String[] analysisNodeInfoUpdateNotify(NotifyMessage notify);

	/**
	 * Like the SIP-call parser it takes a plain string, but it returns MessageContent.
	 */
	MessageContent analysisMessageContentBookNotify(String message);


}
