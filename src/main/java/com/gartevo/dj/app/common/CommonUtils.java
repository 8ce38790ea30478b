/*
 * Static helpers shared by the contact, meeting and group member picker screens. Selection state
 * is kept in caller-owned collections: a list of selected uids, a map from organization oid to a
 * selected-member count stored as a decimal string, member lists, and maps from uid to the avatar
 * view shown in a horizontal strip. The add path is addSelected, then addObject, then
 * generateImageViewMap; the remove path mirrors it with removeSelected, removeObject and
 * removeImageView. Calls must pair so the per-organization counts stay consistent. Organization
 * lookups go through the global MyApp.root_org tree and MyApp.root_org_map, and meeting
 * invitations report back through one shared Handler.
 */
package com.gartevo.dj.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.EnterpriseMemberPickerAdapter;
import com.gartevo.dj.adapter.FPickerAdapter;
import com.gartevo.dj.adapter.GroupMembersAdapter;
import com.gartevo.dj.adapter.PhoneMemberPickerAdapter;
import com.gartevo.dj.adapter.PosExpandableListAdapter;
import com.gartevo.dj.adapter.SearchResultAdapter;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.PickerActivity;
import com.gartevo.dj.app.ScreenGroupMain;
import com.gartevo.dj.app.ScreenGroupMemberPicker;
import com.gartevo.dj.app.SearchActivity;
import com.gartevo.dj.app.meet.ScreenMeetDetail;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.GroupMembersFactory;
import com.gartevo.dj.utils.GroupSubmit;
import com.gartevo.dj.utils.view.CircleView;
import com.gartevo.dj.utils.view.CommonToast;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.CommonComparator;
import com.galrazo.library.utils.net.RequestListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CommonUtils {
	/**
	 * ALL, NONE and SOME are the three states checkIsOrgSelect returns for an organization's
	 * checkbox: every member selected, none, or part.
	 */
	public static int ALL = 1; // 全选
	public static int NONE = 0; // 未选
	public static int SOME = 2;
	public static int unkownNumber = 1;
	public static int MEET_MAX_PICK = MyApp.MAX_MEET_PICK_NUM;
	public static int GROUP_MAX_PICK = 100;
	public static int muteTimes = 0;
	/**
	 * Picker location codes that initSelected and addObject compare against; they decide which
	 * member types are preselected and which type a new meeting member gets.
	 */
	public static int LOCATION_PHONE_PICKER = 1;//0000 0001
	public static int LOCATION_ENTERPRISE_PICKER = 0;//0000 0000
	public static int LOCATION_COMBINE_PICKER = 2;//0000 0010
	
	/**
	 * One handler for every invitation; addOneMember overwrites its context field before each
	 * send, so toasts use the context of the latest caller. It is bound to the looper of the
	 * thread that first initializes this class.
	 */
	private static InviteJoinMeetHandler Ihandler = new InviteJoinMeetHandler();

	/**
	 * 公共设置已选中有选中状态的联系人成员列表
	 * 
	 * @param fContacts
	 * @param contactList
	 * @param location
	 * @param selectedMemberListUid
	 */
	public static void initSelected(List<Organization> fContacts,List<?> contactList,int location,ArrayList<String> selectedMemberListUid) {
		// A null uid list leaves everything unchanged. Each branch checks contains before adding,
		// so the list stays free of duplicates.
		if (selectedMemberListUid != null) {
			String uid=null;
			// With an explicit candidate list, a member's uid is only marked when some entry in
			// fContacts has the same uid. The inner loop stops at the first match.
			if (fContacts != null) {// 全匹配显示拼音首字母list
				for (Object member : contactList) {
					if (member instanceof MeetMemberModel) {
						uid = ((MeetMemberModel) member).getMemberuid();
					} else if (member instanceof Contacts) {
						uid = ((Contacts) member).getUid();
					}
					for(Organization fcon:fContacts){
						Contacts con =(Contacts) fcon;
						if(con!=null&&uid!=null){
							if(uid.equals(con.getUid())&&!selectedMemberListUid.contains(uid)){
								selectedMemberListUid.add(uid);
								break;
							}
						}
					}
				}
			} else if((location==LOCATION_PHONE_PICKER)&&!(location==LOCATION_ENTERPRISE_PICKER)){//手机联系人界面
				for (Object member : contactList) {
					if (member instanceof MeetMemberModel) {
						uid = ((MeetMemberModel) member).getMemberuid();
						if (((MeetMemberModel) member).getMemberType()==2||((MeetMemberModel) member).getMemberType()==0
								) {
							if(!selectedMemberListUid.contains(uid)){
								selectedMemberListUid.add(uid);
							}
						}
					} 
				}
			
			} else if((location==LOCATION_ENTERPRISE_PICKER)&&!(location==LOCATION_PHONE_PICKER)){//企业通讯录界面
				for (Object member : contactList) {
					if (member instanceof MeetMemberModel) {
						uid = ((MeetMemberModel) member).getMemberuid();
						if (((MeetMemberModel) member).getMemberType()==1) {
							if(!selectedMemberListUid.contains(uid)){
								selectedMemberListUid.add(uid);
							}
						}
					} else if (member instanceof Contacts) {
						 uid =  ((Contacts) member).getUid();
							if(!selectedMemberListUid.contains(uid)){
								selectedMemberListUid.add(uid);
							}
					}
				}
			}else if((location==LOCATION_COMBINE_PICKER)&&!(location==LOCATION_ENTERPRISE_PICKER)&&!(location==LOCATION_PHONE_PICKER)){//组合选择界面
				for (Object member : contactList) {
					if (member instanceof MeetMemberModel) {
						uid = ((MeetMemberModel) member).getMemberuid();
						if(!selectedMemberListUid.contains(uid)){
							selectedMemberListUid.add(uid);
						}
					}else if (member instanceof Contacts) {
						 uid =  ((Contacts) member).getUid();
							 if(!selectedMemberListUid.contains(uid)){
									selectedMemberListUid.add(uid);
								}
					}
			}
		}}
	}
	
	/**
	 * Rebuilds per-organization counts from a member list: each member adds one to every
	 * organization MyApp.root_org_map lists for its uid. For example, "12" -> "2" becomes "3" when
	 * a member belonging to org 12 is processed.
	 */
	public static void initOrgSelected(Map<String, String> selectedOrgMap,List<?> contactList) {
		String uid = null;
		for (Object member : contactList) {
			if (member instanceof MeetMemberModel) {
				uid = ((MeetMemberModel) member).getMemberuid();
			} else if (member instanceof GroupMember) {
				uid = ((GroupMember) member).getUid();
			}

			Collection<Object> oids = null;
			if(MyApp.root_org_map!=null){
				// The collection is copied while holding the global map's lock, so the loop below
				// works on a snapshot rather than the shared collection.
				synchronized (MyApp.root_org_map) {
					oids=new ArrayList<Object>(MyApp.root_org_map.get(uid));
				}
			}
			if (oids != null) {
				for (Object oidMember : oids) {
					String oid = null;
					if (oidMember instanceof Contacts) {
						oid = String.valueOf(((Contacts) oidMember).getOid());
					}
					if(selectedOrgMap.containsKey(oid)){
						selectedOrgMap.put(oid, String.valueOf(Integer.parseInt(selectedOrgMap.get(oid))+1));
						}else{
							selectedOrgMap.put(oid, "1");
						}
				}
				
			}
		}
	}
	
	/**
	 * 拼接已选成员的头像
	 * 
	 * @param ContactList
	 *            已选中的成员列表
	 * @param context
	 * @param selectedImageViewMap
	 *            保存头像
	 * @param selectedCircleView
	 *            保存圆形头像
	 * @param selectedImageLayout
	 * @param scrollview
	 * @param adapter
	 * @param button
	 * @param max_pick_num
	 */
	public static void initImageView(ArrayList<?> ContactList,Context context,Map<String, ImageView> selectedImageViewMap,Map<String, CircleView> selectedCircleView,
			final LinearLayout selectedImageLayout,final HorizontalScrollView scrollview,Object adapter,Button button,int max_pick_num) {
		// Clears the strip first, so repeated calls rebuild it instead of appending duplicates.
		// Members that are not meeting models get location -1 and therefore the icon-image branch
		// of generateImageViewMap.
		selectedImageLayout.removeAllViews();
		if (ContactList != null) {
			for (Object member : ContactList) {
				int location=-1;
				if (member instanceof MeetMemberModel) {
					location=((MeetMemberModel) member).getMemberType();
				}
				generateImageViewMap((Contacts)member,location,context,
						selectedImageViewMap,selectedCircleView, selectedImageLayout, scrollview,
						adapter, button,max_pick_num);
			}
		}
	}

	public static void generateImageViewMap(Contacts member,int location,Context context,Map<String, ImageView> selectedImageViewMap,Map<String, CircleView> selectedCircleView,
			final LinearLayout selectedImageLayout,final HorizontalScrollView scrollview,final Object adapter,Button button,int max_pick_num) {
		// Member types 2 and 0 get a CircleView with coloured text from the name. Every other type
		// gets an ImageView whose icon is loaded from the organization tree.
		if(location==2||location==0){// 使用圆形头像的成员
			
			String uid;
			String name;
			if (member instanceof MeetMemberModel) {
				uid = ((MeetMemberModel) member).getMemberuid();
				name = ((MeetMemberModel) member).getUsername();
			}else {
				uid = member.getUid();
				name = member.getName();
			}
			final CircleView circleView = (CircleView) LayoutInflater.from(context).inflate(R.layout.choose_circle, selectedImageLayout, false);
			generateCircleView(name, uid, context, circleView);
			final String rmUid = uid;
			// Members already in the meeting or already existing get no click listener, so their
			// avatars cannot be tapped away. This branch casts the context to PickerActivity
			// without checking.
			if(((PickerActivity)context).checkIsMeeting(rmUid)||((PickerActivity)context).checkIsExisted(rmUid)){
				
			}else{
				// Tapping an avatar undoes the selection in the same order it was built: member
				// list, selected uid, avatar view. Then the OK button count is refreshed, and the
				// adapter is notified so list checkboxes update.
				circleView.setOnClickListener(new View.OnClickListener() {//监听头像使头像消失
					@Override
					public void onClick(View v) {
						((PickerActivity)context).removeObject(rmUid);
						((PickerActivity)context).removeSelected(rmUid);
						((PickerActivity)context).removeImageView(rmUid);
						((PickerActivity)context).setOkButton();
						notifyDataSetChanged(adapter);
						
					}
				});
			}
			
			// Runs 100 ms later so the newly added child has been measured. off is content width
			// minus viewport width; for example 500 - 320 = 180 scrolls right so the newest avatar
			// is visible.
			circleView.postDelayed(new Runnable() {

				@Override
				public void run() {
					int off = selectedImageLayout.getMeasuredWidth()
							- scrollview.getWidth();
					if (off > 0) {
						scrollview.smoothScrollTo(off, 0);
					}
				}
			}, 100);

			selectedImageLayout.addView(circleView);// 添加到已选成员的布局中
			selectedCircleView.put(uid, circleView);
		}else{
			// Icon branch. The view is added before its icon is set; asyncGetUserIcon fills it
			// later.
			ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.choose_imageview, selectedImageLayout, false);
			member.getUid();
			String iconUrl = "";
			Contacts con =null;
			selectedImageLayout.addView(imageView);// 添加到已选成员的布局中
			imageView.postDelayed(new Runnable() {

				@Override
				public void run() {
					int off = selectedImageLayout.getMeasuredWidth()
							- scrollview.getWidth();
					if (off > 0) {
						scrollview.smoothScrollTo(off, 0);
					}
				}
			}, 100);
			String memberUid;
			if(member instanceof MeetMemberModel){
				 memberUid = ((MeetMemberModel) member).getMemberuid();
			}else{
				 memberUid = member.getUid();
				 member.getName();
			}
			
			// The icon path comes from the contact found in the global tree by uid. If the tree is
			// null the default icon is used; if no contact is found, no image is set here.
			if (MyApp.root_org != null) {
				con = GlobalOrganizationManager.searchContactsByUid(
						MyApp.root_org, memberUid);
				
				if (con != null) {
					if (con.getIconPath() != null) {
						iconUrl = con.getIconPath();
					}
					LDAPControler.getInstance().asyncGetUserIcon(
							con.getUid(), iconUrl, imageView);
				}
			}else {
				imageView.setImageResource(MyApp.defaultIconResId);
			}
			selectedImageViewMap.put(memberUid, imageView);
			
			final String rmUid = memberUid;
			final Contacts rmcon = con;
		// In the picker, removal also passes the contact's oid when known, so removeSelected can
		// decrement that organization's count.
		if(context instanceof PickerActivity){	
			if(((PickerActivity)context).checkIsMeeting(rmUid)||((PickerActivity)context).checkIsExisted(rmUid)){
				
			}else{
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((PickerActivity)context).removeObject(rmUid);
							if(rmcon!=null&&rmcon.getOid()!=null){
								((PickerActivity)context).removeSelected(rmUid,rmcon.getOid());
							}else{
								((PickerActivity)context).removeSelected(rmUid);
							}
							((PickerActivity)context).removeImageView(rmUid);
							((PickerActivity)context).setOkButton();
							notifyDataSetChanged(adapter);
						}
					});
				}
		}else if(context instanceof ScreenGroupMain){
			if(((ScreenGroupMain)context).checkIsExisted(rmUid)){
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ScreenGroupMain)context).removeObject(rmUid);
						((ScreenGroupMain)context).removeImageViewMap(rmUid);
					}
				});
			}	
		}
		}	
	}

	/**
	 * PickerActivity-only variant that always builds an icon ImageView. A null adapter selects the
	 * default icon; otherwise the icon is looked up in the organization tree.
	 */
	public static void generateImageViewMap(Contacts member,final PickerActivity context,Map<String, ImageView> selectedImageViewMap,
			Map<String, CircleView> selectedCircleView,
			final LinearLayout selectedImageLayout,
			final HorizontalScrollView scrollview,final Object adapter,Button button,int max_pick_num) {
			ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.choose_imageview, selectedImageLayout, false);
			member.getUid();
			String iconUrl = "";
			Contacts con =null;
			selectedImageLayout.addView(imageView);// 添加到已选成员的布局中
			imageView.postDelayed(new Runnable() {

				@Override
				public void run() {
					int off = selectedImageLayout.getMeasuredWidth()
							- scrollview.getWidth();
					if (off > 0) {
						scrollview.smoothScrollTo(off, 0);
					}
				}
			}, 100);
			String memberUid;
			if(member instanceof MeetMemberModel){
				 memberUid = ((MeetMemberModel) member).getMemberuid();
			}else{
				 memberUid = member.getUid();
			}
			
			if(adapter!=null){
				if (MyApp.root_org != null) {
					con = GlobalOrganizationManager.searchContactsByUid(
							MyApp.root_org, memberUid);
					if (con != null) {
						if (con.getIconPath() != null) {
							iconUrl = con.getIconPath();
						}
						LDAPControler.getInstance().asyncGetUserIcon(
								con.getUid(), iconUrl, imageView);
					}
				}
			}else{
				imageView.setImageResource(MyApp.defaultIconResId);
			}
			selectedImageViewMap.put(memberUid, imageView);
			
			final String rmUid = memberUid;
			final Contacts rmcon = con;

			// Same protection as above: meeting or existing members keep their avatar, and others
			// get a listener that removes them in list, uid, view order.
			if(context.checkIsMeeting(rmUid)||context.checkIsExisted(rmUid)){
				
			}else{
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							context.removeObject(rmUid);
							if(rmcon!=null&&rmcon.getOid()!=null){
								context.removeSelected(rmUid,rmcon.getOid());
							}else{
								context.removeSelected(rmUid);
							}
							context.removeImageView(rmUid);
							context.setOkButton();
							notifyDataSetChanged(adapter);
						}
					});
				}
			
		
	}
	/**
	 * Invites one uid into the meeting, sending the user's own SIP number along with the request.
	 * Every outcome is routed to the shared handler. Network errors send what=0 with no data; a
	 * parsed reply uses its "success" value as what; a parse failure uses the exception's status
	 * code.
	 */
	public static  void addOneMember(MeetInfoModel meet,String oneuid,final Context context){
		String echo = MyApp.userInfo.getSipInfo().getNumber();
		MyApp.getIsoapControler().asyncAddOneMember(meet.getConfName(), echo, oneuid, new RequestListener() {

			@Override
			public void onError(BaseException e) {// 这里是网络错误时出现
				Ihandler.context = context;
				Ihandler.sendEmptyMessage(0);
			}

			@Override
			public void onComplete(String response) {

				try {
					Bundle bundle = MyApp.getIsoapResultHandle().analysisAddOneMember(response);
					int success = bundle.getInt("success");
					String errCode = bundle.getString("errCode");
					Message message = new Message();
					bundle.putString("errCode", errCode);
					message.setData(bundle);
					message.what = success;
					Ihandler.context = context;
					Ihandler.sendMessage(message);

				} catch (BaseException e) {
					e.printStackTrace();
					Ihandler.context = context;
					Ihandler.sendEmptyMessage(e.getStatusCode());
				}
			}
		});
	}
	
	/**
	 * Runs each reply on its looper. what == 1 shows the success toast. Any other code shows a
	 * failure toast, using the network wording only when errCode is "-2".
	 */
	protected static class InviteJoinMeetHandler extends Handler {
		public Context context;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 邀请成功
				Bundle bundle = msg.getData();
				if (bundle != null) {
					CommonToast toast = new CommonToast(context, context.getResources().getDrawable(R.drawable.toasticon_success), "发送参与会议的邀请成功");
					toast.show();
					
				}
				break;
			default:
				// getData never returns null here, because Message creates an empty Bundle; a
				// missing errCode is null and gets the generic failure text.
				String errCode = msg.getData().getString("errCode");
				if (errCode != null && errCode.equals("-2")) {
					CommonToast toast = new CommonToast(context, context.getResources().getDrawable(R.drawable.toasticon_fail), "网络连接异常，请检查或重试");
					toast.show();
				} else {
					CommonToast toast = new CommonToast(context, context.getResources().getDrawable(R.drawable.toasticon_fail), "会议成员登记失败");
					toast.show();
				}
				break;
			}
		}
	};
	
	/**
	 * 公共确定按钮功能
	 * 
	 * @param meetMemberList
	 * @param context
	 * @param theme
	 */
	public static void enter(List<MeetMemberModel> meetMemberList,Context context,String theme) {
		
		// Confirm action for the meeting picker. Exceeding MEET_MAX_PICK only shows a toast, and
		// the screen stays open.
		if (meetMemberList.size() > MEET_MAX_PICK) {
			Toast.makeText(context, "人数超过" + MEET_MAX_PICK + "，请重新选择",Toast.LENGTH_SHORT).show();
		} else {
			// Invite mode applies when the picker was opened from a meeting whose global state is
			// "1". Each member whose state is "0" and who is not moderator ("1") is invited as
			// "memberNumber:ownSipNumber". The global member list is then replaced and the screen
			// goes back.
			if (((PickerActivity) context).isMeeting&& MyApp.globalmeet!=null&&MyApp.globalmeet.getState()!=null&&MyApp.globalmeet.getState().equals("1")) {// 如果是邀请人模式则执行接口函数并且回退上一层
				for(MeetMemberModel meetMember:meetMemberList){
					if(meetMember.getState().equals("0")&&!meetMember.getIs_moderator().equals("1")){
						String number = meetMember.getNumber()+":"+MyApp.userInfo.getSipInfo().getNumber();
						
						//邀请该成员进会
						addOneMember(MyApp.globalmeet, number, context);
					}
					
				}
				MyApp.globalmeet.setMeetmemberList(meetMemberList);
				//要求不用传值回退上一层
				((PickerActivity) context).isBacking=false;
				((Activity) context).onBackPressed();
			}else{
				// Adding mode returns without passing data. Otherwise a non-empty list opens the
				// meeting detail screen with the theme and finishes this one; an empty list does
				// nothing.
				if (((PickerActivity) context).isAdding) {// 如果是添加模式则不用传值直接回退上一层
					((PickerActivity) context).isBacking=false;
					((Activity) context).onBackPressed();
				} else {
					if (meetMemberList != null && meetMemberList.size() > 0) {
						Intent intent = new Intent(context,ScreenMeetDetail.class);
						intent.putExtra("isPickered", true);
						intent.putExtra("theme", theme);
						((Activity) context).startActivity(intent);
						((Activity) context).finish();
					}
						}
			}
		}
	}

	/**
	 * 判断是不是自己
	 * 
	 * @param uid
	 * @return
	 */
	public static boolean checkIsMyself(String uid) {
		// TextUtils.equals treats two nulls as equal and null against text as different.
		if (TextUtils.equals(MyApp.userInfo.getUid(), uid)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断是不是参会人员
	 * 
	 * @param uid
	 *            进行登记的成员的Uid
	 * @return
	 */
	public static boolean checkIsMeeting(String uid,ArrayList<MeetMemberModel> meetMemberList) {
		// True only when a member with this uid exists and its state is "1". Members with a null
		// state never count.
		boolean result = false;
			for (MeetMemberModel member : meetMemberList) {
				if (member.getMemberuid().equals(uid)) {
					if (member.getState() != null) {
						if (member.getState().equals("1")) {
							result = true;
							break;
						}
					}
				}
			}
		return result;

	}
	
	/**
			 * 判断是否已经存在
			 * 
			 * @param uid
			 *            进行登记的成员的Uid
			 * @return
			 */
	public static boolean checkIsExisted(String uid,ArrayList<?> existMemberList) {
		// Meeting models are matched by member uid and group members by uid. Elements of any other
		// type never match.
		boolean result = false;
			for (Object member : existMemberList) {
				if (member instanceof MeetMemberModel) {	
					if(((MeetMemberModel) member).getMemberuid().equals(uid)){
						result = true;
						break;
					}
				}else if(member instanceof GroupMember){
					if(((GroupMember)member).getUid().equals(uid)){
						result =true;
						break;
					}
				}
			}
		return result;
	}
	
	public static boolean checkIsSelected(String uid,List<String> selectedMemberListUid) {

		if (selectedMemberListUid.contains(uid)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps an organization's selected count to a checkbox state, where sum is the expected member
	 * count. For example, with sum 10: 10 selected gives ALL, 4 gives SOME, and 0 gives NONE,
	 * which is also the result when sum is 0.
	 */
	public static int checkIsOrgSelect(String oid,int sum,CommonEnterpriseMemberPickerListView listView){
		int someIsCheckOrgSum = 0;
		Organization org = GlobalOrganizationManager.searchOrganizationByOid(MyApp.root_org, oid);
		
		someIsCheckOrgSum = calculateOrgSelectNum(org, oid,listView.selectedOrgMap);
		
		if(someIsCheckOrgSum>=sum&&someIsCheckOrgSum>0){
			return ALL;
		}else if(someIsCheckOrgSum<sum&&someIsCheckOrgSum>0){
			return SOME;
		}else{
			return NONE;
		}
		
	}
	

	/**
	 * @param uid
	 * @param selectedMemberListUid
	 * @param selectedOrgMap
	 */
	public static void addSelected(String uid,ArrayList<String> selectedMemberListUid,Map<String, String> selectedOrgMap) {
		// The uid is appended without a duplicate check, so callers check checkIsSelected first,
		// as AllselectMembersList does. Each organization holding the uid then gets its count
		// raised by one, starting at "1".
		selectedMemberListUid.add(uid);
		Collection<Object> oids = null;
		if(MyApp.root_org_map!=null){
			synchronized (MyApp.root_org_map) {
				oids=new ArrayList<Object>(MyApp.root_org_map.get(uid));
			}
		}
		if (oids != null) {
			for (Object oidMember : oids) {
				String oid = null;
				if (oidMember instanceof Contacts) {
					oid = String.valueOf(((Contacts) oidMember).getOid());
				}
				if (selectedOrgMap != null && oid != null) {
					if(selectedOrgMap.containsKey(oid)){
						selectedOrgMap.put(oid, String.valueOf(Integer.parseInt(selectedOrgMap.get(oid))+1));
					}else{
						selectedOrgMap.put(oid, "1");
					}
					
					for(String key2 : selectedOrgMap.keySet()){
						System.out.println("oid= "+key2+" and sum= "+selectedOrgMap.get(key2));
					}
				}
			}
			
		}
	}

	/**
	 * 将联系人封装在成员实体类表中，并进行重复判断
	 * 
	 * @param contacts
	 * @param meetMemberList
	 * @param groupMemberList
	 * @param location
	 */
	public static void addObject(Contacts contacts,ArrayList<MeetMemberModel> meetMemberList,ArrayList<GroupMember> groupMemberList,int location) {

		// Keeps the current user excluded by default.
		addObject(contacts, meetMemberList, groupMemberList, location, false);
	}

	public static void addObject(Contacts contacts,ArrayList<MeetMemberModel> meetMemberList,ArrayList<GroupMember> groupMemberList,int location, boolean isCancelCheckMyself) {
			// When a meeting list is given, the group list is ignored. The user's own mobile
			// number is skipped, and duplicates are detected by mobile number.
			if (meetMemberList!=null) {
				if(!TextUtils.equals(contacts.getMobileNum(), MyApp.userInfo.getUser().getMobileNum())){//排除自己
					int i;
					for (i = 0; i < meetMemberList.size(); i++) {
						if (contacts.getMobileNum() != null && contacts.getMobileNum().equals(
								meetMemberList.get(i).getNumber())) {
							break;// 判断成员否存在，原有存在则结束，原有不存在则添加该成员
						}
					}
					// i reaches the size only when no existing member had the same number.
					// Combined screens tag the new member type 2 and enterprise screens type 0;
					// other locations keep the constructor's value.
					if (i == meetMemberList.size()) {
						MeetMemberModel member = new MeetMemberModel(
								contacts.getMobileNum(), "0", "0", "1", contacts
										.getName(),contacts.getIconPath(), "0", "tel", contacts
										.getUid(), contacts.getOid());
							if (location==LOCATION_COMBINE_PICKER) {
								member.setMemberType(2);
							} else if(location==LOCATION_ENTERPRISE_PICKER){
								member.setMemberType(0);
							}
						
						meetMemberList.add(member);
						
					}
			}} else if(groupMemberList!=null){
				// For groups, duplicates are detected by uid. The current user is skipped unless
				// isCancelCheckMyself is true.
				if(isCancelCheckMyself || !CommonUtils.checkIsMyself(contacts.getUid())){
					int j;
					for (j = 0; j < groupMemberList.size(); j++) {							
						// Group members are deduplicated by uid.
						if (TextUtils.equals(contacts.getUid(), groupMemberList.get(j).getUid())) {
							break;
						}
					}
					if (j == groupMemberList.size()) {
						GroupMember member = new GroupMember("", contacts.getUid(), 0, contacts.getMobileNum());
						member.setName(contacts.getName());
						groupMemberList.add(member);
					}
				}
			}
		
		}
	/**所选机构与人员互斥
	 * @param org
	 * @param context
	 */
	public static void AllselectMembersList(Organization org,final PickerActivity context) {
		if (org != null) {
			if(context.checkMaxMember(org)){
				Toast.makeText(MyApp.getContext(), MyApp.getStringResources(R.string.maximum_limit_choice),
						Toast.LENGTH_SHORT).show();
			}else{
			if( org.getContactsList() != null){
				List<Organization> itemContacts = org
						.getContactsList();
				if (itemContacts != null) {
					for (int i=0;i<itemContacts.size();i++) {
						final Contacts c= (Contacts) itemContacts.get(i);
						// A contact is added only if it is not the user, not already existing and
						// not yet selected. The steps run in the order uid, member list, avatar,
						// OK button count.
						if(!context.checkIsMyself(c.getUid())){
							if(!context.checkIsExisted(c.getUid())){//判断是否是已经存在的或者是自己
								 if(!context.checkIsSelected(c.getUid())){//判断是否是已经选择的
									 context.addSelected(c);
										context.addObject(c);
										context.generateImageView(c);
										context.setOkButton();
								 }
							}
						}
					}
				}
			}
				// Child organizations without an oid are skipped. Each recursive call repeats the
				// limit check for its own subtree.
				List<Organization> itemOrgs = org
						.getItemOrgs();
				if (itemOrgs != null) {
					for (Organization organization : itemOrgs) {
						if(organization!=null&&organization.getOid()!=null){
						AllselectMembersList(organization,context);
						}
					}
				}
		}
		}
		
	}
	/**取消  所选机构与人员互斥

	 * @param org
	 * @param context
	 */
	public static void CancelAllselectMembersList(Organization org,PickerActivity context) {
		// Reverse of AllselectMembersList, with no limit check. The user and existing members stay
		// selected; only members that are currently selected are removed, together with their org
		// count, member entry and avatar.
		if (org != null) {
		
			if( org.getContactsList() != null){
				List<Organization> itemContacts = org
						.getContactsList();
				if (itemContacts != null) {
					for (int i=0;i<itemContacts.size();i++) {
						final Contacts c= (Contacts) itemContacts.get(i);
						if(!context.checkIsMyself(c.getUid())){
							if(!context.checkIsExisted(c.getUid())){//判断是否是已经存在的或者是自己
								 if(context.checkIsSelected(c.getUid())){//判断是否是已经选择的
									 context.removeSelected(c.getUid(), c.getOid());
										context.removeObject(c.getUid());
										context.removeImageView(c.getUid());
										context.setOkButton();									 
								 }
							}
						}
					}
				}
			}
			List<Organization> itemOrgs = org
					.getItemOrgs();
			if (itemOrgs != null) {
				for (Organization organization : itemOrgs) {
					if(organization!=null&&organization.getOid()!=null){
					CancelAllselectMembersList(organization,context);
					}
				}
			}
		}
		
	}
	
	/**
	 * Resets every piece of selection state and the avatar strip in one call. Null or already
	 * empty arguments are skipped.
	 */
	public static void removeAll(List<String> selectedMemberListUid, Map<String, String> selectedOrgMap, ArrayList<?> memberList, Map<String, ImageView> selectedImageViewMap,Map<String, CircleView> selectedCircleView,LinearLayout selectedImageLayout){
		if (selectedMemberListUid != null && selectedMemberListUid.size() > 0) {// 清空已选成员的UID
			selectedMemberListUid.clear();
		}
		if (selectedOrgMap != null && !selectedOrgMap.isEmpty()) {// 清空已选中的组织结构列表
			selectedOrgMap.clear();
		}
		if (memberList != null && memberList.size() > 0) {// 清空已选择的参会成员
			memberList.clear();
		}
		if (selectedImageViewMap != null&&!selectedImageViewMap.isEmpty()) {// 清空已选择的参会成员头像
			selectedImageViewMap.clear();
		}
		if (selectedCircleView != null&&!selectedCircleView.isEmpty()) {// 清空已选择的参会成员头像
			selectedCircleView.clear();
		}
		if (selectedImageLayout!=null&&selectedImageLayout.getChildCount() > 0) {// 清空已选择头像的view
			selectedImageLayout.removeAllViews();
		}
	}
	/**
	 * 
	 * 移除已选成员的UID，同时将其所在组织的已选数量减一
	 */
	public static void removeSelected(String uid,List<String> selectedMemberListUid,Map<String, String> selectedOrgMap) {
		// After the uid is dropped, every organization holding it that has a count entry is
		// decremented. An entry can fall to "0" but is not deleted, and calculateOrgSelectNum then
		// adds nothing for it.
		if (selectedMemberListUid.contains(uid)) {
			selectedMemberListUid.remove(uid);
		}
		Collection<Object> oids = null;
		if(MyApp.root_org_map!=null){
			synchronized (MyApp.root_org_map) {
				oids=new ArrayList<Object>(MyApp.root_org_map.get(uid));
			}
		}		if (oids != null) {
			for (Object oidMember : oids) {
				String oid = null;
				if (oidMember instanceof Contacts) {
					oid = String.valueOf(((Contacts) oidMember).getOid());
				}
				if (selectedOrgMap != null && oid != null) {
					if(selectedOrgMap.containsKey(oid)){
						selectedOrgMap.put(oid, String.valueOf(Integer.parseInt(selectedOrgMap.get(oid))-1));
					}
				}
			}
			
		}
	}
	

	/**
	 * 移除uid对应的成员，移除后立即结束遍历
	 * 
	 * @param key
	 */
	public static void removeObject(String key,ArrayList<?> memberList) {

		// Removal happens inside the for-each, and the loop stops right after it when no equal
		// element remains in the list.
		for (Object member : memberList) {
			Boolean isMeetMemberModel=true;
			if (member instanceof MeetMemberModel) {
				 isMeetMemberModel = ((MeetMemberModel) member).getMemberuid().equals(key);
			}else if(member instanceof GroupMember) {
				isMeetMemberModel = ((GroupMember) member).getUid().equals(key);
			}
			if (isMeetMemberModel) {
				memberList.remove(member);
				if (!memberList.contains(member)) {
					break;
				}

			}
		}
	}
	
	
	public static void removeImageView(String key,Map<String, ImageView> selectedImageViewMap,Map<String, CircleView> selectedCircleView,LinearLayout selectedImageLayout) {
		// A uid's avatar sits in either the icon map or the circle map. Whichever holds it loses
		// the entry, and the view is taken out of the strip.
		if( selectedImageLayout!=null&& selectedImageViewMap.containsKey(key)){
			ImageView imageView = selectedImageViewMap.get(key);
			selectedImageLayout.removeView(imageView);
			selectedImageViewMap.remove(key);
		}
		if(selectedCircleView!=null&&selectedCircleView.containsKey(key)){
			CircleView circleView = selectedCircleView.get(key);
			selectedImageLayout.removeView(circleView);
			selectedCircleView.remove(key);
		}
		
	}
	
	/**
	 * Toggles one contact through the screen's IHandleItem. A selected contact is removed.
	 * Otherwise it is added while the count is below the limit. With a limit of 1 the current
	 * choice is replaced: a count of 1 is not below 1, so removeAll runs first. Any other full
	 * case shows a toast.
	 */
	public static void handleItemClick(Contacts contacts,IHandleItem handleItem,int membersNumber,int max_pick_num,final Object adapter) {
		String uid = contacts.getUid();
		if (handleItem.isSelected(uid)){
			handleItem.remove(uid,contacts.getOid());
			handleItem.removeImageView(uid);
		}else {
			 
			if(handleItem.setNumber()<max_pick_num){
					handleItem.add();
					handleItem.handleGenerateImageView(contacts);
					
				}else if (max_pick_num == 1) {
					handleItem.removeAll();
					handleItem.add();
					handleItem.handleGenerateImageView(contacts);
				} else {
					Toast.makeText(MyApp.getContext(), MyApp.getStringResources(R.string.maximum_limit_choice),
							Toast.LENGTH_SHORT).show();
				}
			
			}
		handleItem.setOkButton();
		notifyDataSetChanged(adapter);
		}
	
	public static void setOkButtonText(Button okButton,int memberNum,int max_pick_num) {
		// 设置确定按钮的显示(公共设置)
		okButton.setText(new StringBuilder(String.valueOf(MyApp.getStringResources(R.string.finish))).append(memberNum).toString());
			
	}
	@SuppressWarnings("rawtypes")
	public static int setMembersNumber(ArrayList<?> meetMemberList) {
		return meetMemberList.size();
	}
	
	/**
	 * Sums the stored counts for an organization and all its descendants. For example, org A with
	 * "2" and children B with "1" and C with no entry gives 3; a null org gives 0.
	 */
	public static int calculateOrgSelectNum(Organization org, String oid,Map<String, String> selectedOrgMap){
		int sum = 0;
		
		if(org!=null){
			List<Organization> itemOrgs  =org.getItemOrgs();
			if(selectedOrgMap.containsKey(oid)){
				sum += Integer.parseInt(selectedOrgMap.get(oid));
			}
			if(itemOrgs!=null){
				for(Organization organization:itemOrgs){
					if(organization!=null){
						// Child organizations named "其他" that have no oid are left out, the same
						// rule getMemberCount uses, so both totals cover the same subtree.
						if(!(organization.getOid()==null&&"其他".equals(organization.getName()))){//除去无法获取OID的“其他”组织结构
							sum+=calculateOrgSelectNum(organization, organization.getOid(),selectedOrgMap);
						}
					}
				}
			}
		}
		return sum;
	}
	
	/**获取组织结构下的人员数量
	 * @param org
	 * @return
	 */
	public static int getMemberCount(Organization org) {
		// Counts the direct contacts plus those of every descendant, with the same "其他" exclusion
		// as calculateOrgSelectNum.
		int count = 0;
		if (org != null) {
			List<Organization> contactsList = org.getContactsList();
			List<Organization> itemOrgs  =org.getItemOrgs();
			if (contactsList != null) {
				count += org.getContactsList().size();
			}
			if(itemOrgs!=null){
				for(Organization organization:itemOrgs){
					if(organization!=null){
						if(!(organization.getOid()==null&&"其他".equals(organization.getName()))){//除去无法获取OID的“其他”组织结构
							count+=getMemberCount(organization);
						}
					}
				}
			}
		}
		return count;
	}

	public static boolean checkMaxMember(Organization org,int MembersNum,int maxNum,Map<String, String> selectedOrgMap) {
		// Predicts the total if the whole organization were selected: its members, minus those
		// already counted as selected, plus the current total. For example, 30 - 5 + 20 = 45
		// exceeds a limit of 40, so the result is true. org must not be null.
		int sumMember = 0,memberCount=0;
		memberCount = getMemberCount(org);
		sumMember = calculateOrgSelectNum(org, org.getOid(), selectedOrgMap);
		memberCount = memberCount-sumMember+MembersNum;						
		return memberCount>maxNum;
	}
	
	
	
	/**
	 * Refreshes whichever known adapter type is passed. Null or other objects are ignored.
	 */
	protected static void notifyDataSetChanged(final Object adapter) {
		if(adapter!=null){
			if(adapter instanceof EnterpriseMemberPickerAdapter ){
				((EnterpriseMemberPickerAdapter)adapter).notifyDataSetChanged();
			}else if(adapter instanceof FPickerAdapter){
				((FPickerAdapter)adapter).notifyDataSetChanged();
			}else if(adapter instanceof PhoneMemberPickerAdapter){
				((PhoneMemberPickerAdapter)adapter).notifyDataSetChanged();
			}else if(adapter instanceof PosExpandableListAdapter){
				((PosExpandableListAdapter)adapter).notifyDataSetChanged();
				
			}else if(adapter instanceof SearchResultAdapter){
				((SearchResultAdapter)adapter).notifyDataSetChanged();
			}else if(adapter instanceof GroupMembersAdapter){
				((GroupMembersAdapter)adapter).notifyDataSetChanged();
			}
		}
	}
	
	public static RotateAnimation createRotateAnimation() {
		// Full turn from 0 to 360 degrees around the view's centre; pivot type 1 is relative to
		// the view itself, at 0.5 and 0.5.
		RotateAnimation ra = new RotateAnimation(0, 360,
				1, 0.5f, 1, 0.5f);
		//设置动画持续时间 
		ra.setDuration(2000); 
		//无限重复
		ra.setRepeatCount(-1); 
		//设置线性插值器，使旋转匀速
		ra.setInterpolator(new LinearInterpolator()); 
		return ra;
	}

	/**
	 * Seven avatar background colours, indexed by the value generateCircleView derives from the
	 * uid.
	 */
	private static String [] colors = new String[]{"#4884ca","#44b93b","#27b3bc","#27c4b0","#d34c66","#d7664c","#4276b3"};
	/**生成circleView
	 * @param name
	 * @param uid
	 * @param context
	 * @param circleView
	 */
	public static void generateCircleView(String name, String uid,Context context,CircleView circleView){
		// Colour index defaults to 1 and otherwise comes from the digits before "_" in the uid,
		// mod 7. For example, "23_555" gives 23 % 7 = 2. When "_" is at index 4 or later, only the
		// first three characters are used: "12345_9" gives 123 % 7 = 4.
		int num = 1;
		if(!TextUtils.isEmpty(uid)&&uid.contains("_")){
			if(uid.indexOf("_")<4&&uid.indexOf("_")>0){
				num= Integer.parseInt(uid.substring(0, uid.indexOf("_")))%7;;
			}else if(uid.indexOf("_")>=3){
				num = Integer.parseInt(uid.substring(0, 3))%7;;
			}
		}
		circleView.setBackgroundColor(Color.parseColor(colors[num]));
		// Names longer than three characters are cut to their first four; shorter or empty names
		// are shown as they are.
		if (!TextUtils.isEmpty(name)&&name.length()>3) {
			circleView.setText(name.substring(0, 4));
		}else {
			circleView.setText(name);
		}
	}
	/**
	 * @param groupMemberList
	 * @param context
	 * @param group
	 * @param isCreateDisGroup
	 */
	public static void GroupEnter(
			ArrayList<GroupMember> groupMemberList,Activity context,Group group,Boolean isCreateDisGroup){
		// When a discussion group is being created, the master member is dropped from the list
		// before submitting.
		if(isCreateDisGroup){
			if (groupMemberList.contains(GroupMembersFactory.getMaster())) {
				groupMemberList.remove(GroupMembersFactory.getMaster());
			}
		}
		List<String> groupMembersUid = new ArrayList<String>();
		boolean isSelectContact = false;
		// Collects the uids to submit: members that do not already exist, plus
		// ScreenGroupMemberPicker.selectedMember even if it exists. Both screen types apply the
		// same rule.
		for (GroupMember member : groupMemberList) {
			if(ScreenGroupMemberPicker.selectedMember !=null){
				isSelectContact = ScreenGroupMemberPicker.selectedMember.getUid().equals(member.getUid());
			}
			
			if(context instanceof PickerActivity){
				if(((PickerActivity)context).checkIsExisted(member.getUid())&&!isSelectContact){
					
				}else{
					groupMembersUid.add(member.getUid());
				}
			}else if(context instanceof ScreenGroupMain) {
				if(!((ScreenGroupMain)context).checkIsExisted(member.getUid())||isSelectContact){
					groupMembersUid.add(member.getUid());
				}
			}
		}
		// The selected member is cleared before submitting, and the shared factory lists are reset
		// only when submitResult reports success.
		ScreenGroupMemberPicker.selectedMember=null;
		GroupSubmit sumbit = new GroupSubmit(context,groupMemberList,group, groupMembersUid);
		if (sumbit.submitResult(isCreateDisGroup)) {
			GroupMembersFactory.setGroupMemberList(new ArrayList<GroupMember>());
			GroupMembersFactory.setExistGroupMemberList(new ArrayList<GroupMember>());
		}
	}
	
	/**通过联系人实体类   返回  通讯录人员实体类
	 * @param contactBean
	 * @return
	 */
	public static Contacts contactBeanToContacts(ContactBean contactBean){
		// Builds the uid as contactId + "_" + phone number, the format generateCircleView reads
		// its colour index from.
		Contacts contacts = new Contacts();
        contacts.setUid(contactBean.getContactId()+"_"+contactBean.getPhoneNum());
        contacts.setName(contactBean.getDisplayName());
        contacts.setMobileNum(contactBean.getPhoneNum());
		return contacts;
	}
	public static void search(PickerActivity context, String strPicker,int maxPickNum) {
		// Opens search with a boolean flag named by strPicker and the pick limit. The result comes
		// back to the picker under request code 3.
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra(strPicker, true);
		intent.putExtra("max_pick_num", maxPickNum);
		context.startActivityForResult(intent, 3);
	}
	/**
	 * Same as above, but also passes startFor so the search screen knows what it was opened for.
	 */
	public static void search(PickerActivity context, String strPicker,int maxPickNum,int startFor) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra(strPicker, true);
		intent.putExtra("max_pick_num", maxPickNum);
		intent.putExtra("startFor", startFor);
		context.startActivityForResult(intent, 3);
	}
	/**
	 * 按照成员状态和是否是主持的规则对会议成员进行排列
	 */
	public static void meetMemberListSort(List<MeetMemberModel> meetMemberList) {
		// Sorts in place with CommonComparator on is_moderator first and then state. A null list
		// is left alone.
		if(meetMemberList!=null){
			CommonComparator comparator = new CommonComparator();
			comparator.setFields_user(new String[] { "is_moderator", "state" });
			Collections.sort(meetMemberList, comparator);
		}
	}
	
	/**
	 * Callbacks handleItemClick needs from a picker screen. setNumber returns the current selected
	 * count that is compared with the limit, and remove receives the contact's oid so organization
	 * counts can be decremented.
	 */
	public static interface IHandleItem {
		public void add();

		public void remove(String uid,String oid);

		public int setNumber();
		public void setOkButton();
		
		public boolean isSelected(String uidNeedCheck);

		public void removeImageView(String rmUid);

		public void handleGenerateImageView(Contacts contacts);
		
		public void removeAll();
	}
	
}
