/*
 * Presents a contact list as a member picker: tapping a row either selects the person or removes
 * them from the selection, within an optional cap. Each selection is kept in three places that are
 * updated together: the uid map and uid list, an avatar in the bottom strip, and a MeetMemberModel
 * appended to the shared member list. The OK button shows the running count against the cap.
 * Before any selection is made, the caller must supply the context, the bottom layout and scroll
 * view, the member list and the button.
 */
package com.gartevo.dj.utils.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gartevo.dj.R;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.MeetMemberModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于通信录视图的人员选择
 */
public class PhoneMemberPickerListView extends ListView{

	/**
	 * Neither constructor assigns this field, so setContext must be called before
	 * generateImageViewMap inflates an avatar with it.
	 */
	private Context context;
	private ListAdapter adapter;
	private boolean hasMaxPickNum = false;
	private int max_pick_num = -1;
	private int exist_pick_num = 0;
	/**
	 * The caller's list is stored by reference, so the adds and removals made here change that
	 * list directly; it must be set before addSelected runs.
	 */
	private List<MeetMemberModel> memberData;
	private List<Contacts> contactsmemberData = new ArrayList<Contacts>();
	private LinearLayout selectedImageLayout;
	private HorizontalScrollView scrollview;
	private Button OKButton;
	
	/**
	 * Holds the member list size plus one; it is only used for the OK button label.
	 */
	private int meetMemberNum = 0;
	private Map<String,ImageView> imageViewMap = new HashMap<String, ImageView>();
	/**
	 * The map and the list below hold the same uids; addSelected, prepareSelected and
	 * removeSelected each update both of them.
	 */
	private Map<String,Contacts> selectedMembersMap = new HashMap<String, Contacts>();
	private ArrayList<String> selectedMembersList = new ArrayList<String>();

	public List<MeetMemberModel> getMemberData() {
		return memberData;
	}

	public void setBottomLayout(LinearLayout selectedImageLayout,HorizontalScrollView scrollview) {
		this.selectedImageLayout = selectedImageLayout;
		this.scrollview = scrollview;
	}

	public PhoneMemberPickerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneMemberPickerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public void setMemberData(List<MeetMemberModel> memberData) {
		this.memberData = memberData;
	}
	
	public Button getOKButton() {
		return OKButton;
	}

	public void setOKButton(Button oKButton) {
		OKButton = oKButton;
	}

	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * 添加备选项到显示框内
	 * @param data
	 */
	public void addSelected(Contacts data) {
		// A contact with no uid is ignored, because the uid keys every structure touched below.
		if (data == null || data.getUid() == null)
			return;
		String uid = data.getUid();
		generateImageViewMap(2,null, uid);
		selectedMembersMap.put(uid, data);
		selectedMembersList.add(uid);
		// The current user (matched by mobile number) still gets an avatar and a selection entry,
		// but no MeetMemberModel is added for them.
		if (!TextUtils.equals(data.getMobileNum(), MyApp.userInfo.getUser().getMobileNum())) {
			MeetMemberModel member = new MeetMemberModel(data.getMobileNum(), "0", "0", "1", 
					data.getName(), data.getIconPath(), "0", "tel", data.getUid(), data.getOid());
			member.setMemberType(2);
			memberData.add(member);
		}
		// For example, with three models in memberData and a cap of 5, the button reads "完成" over
		// "4/5".
		meetMemberNum = memberData.size() + 1;
		if (OKButton != null)
			OKButton.setText("完成\n" + meetMemberNum + "/" + max_pick_num);
	}
	
	/**
	 * 设置最大可选数量以及已选项内个数
	 * @param maxNum
	 * @param existNum
	 */
	public void setMaxPickNum(int maxNum, int existNum) {
		// Invalid pairs are ignored and the previous values stay. For example, (0, 3) changes
		// nothing, while (5, 0) turns the cap on at 5.
		if (existNum >= 0 && maxNum > 0) {
			hasMaxPickNum = true;
			max_pick_num = maxNum;
			exist_pick_num = existNum;
		}
	}
	
	/**
	 * 获得已选列表
	 */
	public Map<String, Contacts> getSelectedMembersMap() {
		return selectedMembersMap;
	}
	
	/**
	 * 删除已选项
	 * @param uid
	 */
	public void removeSelected(String uid) {
		if (selectedMembersMap.get(uid) != null) {
			selectedMembersMap.remove(uid);
			selectedMembersList.remove(uid);
		}

		// 去掉member的数据
		for (MeetMemberModel memberModel : memberData) {
			if (memberModel.getMemberuid().equals(uid)) {
				memberData.remove(memberModel);
				break;
			}
		}
		if (imageViewMap.containsKey(uid)) {
			ImageView tmpImage = imageViewMap.get(uid);
			imageViewMap.remove(uid);
			selectedImageLayout.removeView(tmpImage);
		}
		// Unlike addSelected, this uses OKButton without a null check, so setOKButton must have
		// been called first.
		meetMemberNum = memberData.size() + 1;
		OKButton.setText("完成\n" + meetMemberNum + "/" + max_pick_num);
	}
	
	/**
	 * 判断某人是否已被选中
	 * @param uid
	 */
	public boolean checkIsSelected(String uid) {
		return selectedMembersList.contains(uid);
	}
	
	/**
	 * 生成图标列表
	 * @param uid
	 */
	@SuppressWarnings("deprecation")
	public void generateImageViewMap(int memberType, final MeetMemberModel tmpMemberModel, final String uid) {
		// Requires context, selectedImageLayout and scrollview to be set already. The avatar is
		// attached to the strip straight away and is also recorded in imageViewMap under the uid.
		ImageView tmpImage = (ImageView) LayoutInflater.from(context).inflate(R.layout.choose_imageview,
				selectedImageLayout, false);
		selectedImageLayout.addView(tmpImage);
		// The delay lets the strip measure the new child before scrolling to its end. For example,
		// a 600px strip in a 400px viewport scrolls to x=200; if the content fits, nothing
		// scrolls.
		tmpImage.postDelayed(new Runnable() {
			@Override
			public void run() {
				int scrollx = selectedImageLayout.getMeasuredWidth()
						- scrollview.getWidth();
				if (scrollx > 0) {
					scrollview.smoothScrollTo(scrollx, 0);
				}
			}
		}, 100L);
		//如果是联系人
		if(memberType==2){
			// Type 2 (the value addSelected passes) always uses the default icon. Type 1 looks the
			// uid up in the organisation tree and loads its icon asynchronously when a path
			// exists. Any other type keeps the layout's own image.
			tmpImage.setImageResource(MyApp.defaultIconResId);
		}
		//如果是用户
		else if (memberType==1) {
			Contacts mObject = GlobalOrganizationManager.searchContactsByUid(MyApp.root_org,uid);
			
			if (mObject.getIconPath() != null) {
				String strPath = mObject.getIconPath();
				LDAPControler.getInstance().asyncGetUserIcon(mObject.getUid(), strPath, tmpImage);
			} else {
				tmpImage.setImageResource(MyApp.defaultIconResId);
			}
		}

		imageViewMap.put(uid, tmpImage);

		// addSelected passes a null model, so its avatars are always removable by tap. Only a
		// model whose state is "1" gets an avatar without this listener.
		if (tmpMemberModel == null
				|| !"1".equals(tmpMemberModel.getState())) {
			tmpImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除存储的元素，并且设置联系人列表的鉴别
					ToggleButton tmpToggleButton = (ToggleButton)findViewWithTag(uid);
					if(null != tmpToggleButton){

					tmpToggleButton = (ToggleButton) findViewWithTag(uid);
					tmpToggleButton.setChecked(false);
					}
					// The tap clears the matching row toggle, found through a view tagged with the
					// uid, and then drops the selection in every structure.
					removeSelected(uid);
				}
			});
		}
	}
	
	/**
	 * 判断某人是否已经是通话成员，检查备选列表
	 * @param uid
	 */
	public boolean checkIsSelectBeMember(String uid) {
		return selectedMembersMap != null
				&& selectedMembersMap.containsKey(uid);
	}
	
	/**
	 * Marks a uid as selected only when it appears in contactsmemberData. No avatar or
	 * MeetMemberModel is created, and an unknown uid changes nothing.
	 */
	public void prepareSelected(String uid){
		for (Contacts contacts : contactsmemberData) {
			if(uid.equals(contacts.getUid())){
				selectedMembersMap.put(uid, contacts);
				selectedMembersList.add(uid);
				break;
			}
		}
		
	}
	
	public void handleItemClick(Contacts contacts){
		if (contacts == null)
			return;
		String uid = contacts.getUid();
		// The row's toggle is looked up by its uid tag and made non-clickable; its checked state
		// is then set here to match the selection.
		ToggleButton tb = ((ToggleButton)findViewWithTag(uid));
		if (tb != null)
			tb.setClickable(false);
		// The cap check below adds only while memberData.size() + 1 is under the cap. With a cap
		// of 5, four models give 5 < 5, which is false, so a toast is shown instead of adding.
		if (checkIsSelected(uid)) {
			// 从列表删除
			removeSelected(uid);
			
			if (tb != null && tb.isChecked())
				tb.setChecked(false);
		} else {
			// 如果超过了最大允许人数，不能再添加
			if (!hasMaxPickNum
					|| memberData.size() + 1 < max_pick_num) {
				
				if (tb != null && !tb.isChecked())
					tb.setChecked(true);
				// 添加到列表
				addSelected(contacts);
			} else {

				Toast.makeText(MyApp.getContext(), "达到最大人数限制",
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	
	
	/**
	 * 判断某人是否已经是通话成员
	 * @param uid
	 */
	public boolean checkIsAlreadyBeMember(String uid) {
		// Gives the same answer as checkIsSelected: true exactly when the uid is in the selection
		// list.
		boolean isexit = false;
		if ((selectedMembersList != null && !selectedMembersList.isEmpty())) {
			for (String string : selectedMembersList) {
				if (TextUtils.equals(string, uid)) {
					isexit = true;
					return isexit;
				}
			}
		}
		return isexit;
	}

	/**
	 * Replaces the candidate list that prepareSelected searches.
	 */
	public void setContactsmemberData(List<Contacts> contactsmemberData) {
		this.contactsmemberData = contactsmemberData;
	}
}
