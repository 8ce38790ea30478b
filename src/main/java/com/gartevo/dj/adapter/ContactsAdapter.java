/*
 * Feeds an expandable list with a mix of organizations and individual contacts held in orgData,
 * where each entry is one top-level row. getGroupType sorts each row into a type code, and
 * getGroupView picks a layout for that type and fills it through a holder object kept in the
 * view's tag. Only organizations without sub-organizations expose children, which are the contacts
 * in their contact list, drawn by getChildView. Contact rows of both kinds go through
 * updateContactItemView, which shows presence and an icon taken from a cache or requested
 * asynchronously at most once per uid through iconRequstMap. orgData, inflater, context and
 * iconRequstMap come from PosExpandableListAdapter.
 */
package com.gartevo.dj.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.utils.SyncImageLoader;
import com.gartevo.dj.utils.setPresent;
import com.gartevo.dj.utils.view.GeneralGroupListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends PosExpandableListAdapter {
	private static final String TAG = ContactsAdapter.class.getCanonicalName();
	/**
	 * Type codes returned by getGroupType that pick a row layout. UNKONE_ORGANIZATION marks a
	 * position past the end of orgData, for which getGroupView returns a null view.
	 */
	public static final int NORMAL_ORGANIZATION = 0;
    public static final int LEAST_ITEM_ORGANIZATION = 1;
    public static final int MEMBER_ORGANIZATION = 2;
    public static final int AFTERMOST_CONTACT = 3;
    public static final int UNKONE_ORGANIZATION = -1;
    
    /**
     * Built once in the constructor by setImageOptions, so that an empty URI or a failed load
     * shows the default icon.
     */
    private DisplayImageOptions displayImageOptions;
    
    public   ContactsAdapter(Context c,GeneralGroupListView view) {
        super(c,view);
        this.displayImageOptions=setImageOptions();
    }
    
	/**
	 * Views of a contact row, found once at inflation and kept as the row's tag, so a recycled row
	 * skips findViewById.
	 */
	private class PersonHolder {
        ImageView userIcon;
        ImageView userIconTransLayer;
        TextView screenName;
        TextView text;
        TextView presence;
    }
	
	/**
	 * Captures the group position when a row is bound; every rebind of a recycled group row
	 * installs a new listener carrying its current position.
	 */
	private class OChatClickListener implements View.OnClickListener {

        private int position;
        
        public OChatClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Organization tempOrg = orgData.get(position);
        }
    }

    /**
     * Views of an organization row, kept as the row's tag the same way PersonHolder is kept for
     * contact rows.
     */
    private class GroupHolder {
        RelativeLayout background;
        ImageView indicator;
        TextView name;
        TextView count;
        ImageView chat;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orgData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

    	Log.d(TAG, "getChild"+ groupPosition+" | "+childPosition);
		// Only a leaf organization has children: element childPosition of its contact list. A null
		// list, a contact row or any other type returns null.
		switch (getGroupType(groupPosition)) {
        case LEAST_ITEM_ORGANIZATION:
            
            Log.w(TAG, "LEAST_ITEM_ORGANIZATION");
            
        	// The list is typed as Organization, but its entries are cast to Contacts by
        	// getChildView.
        	List<Organization> contactsList = (ArrayList<Organization>) orgData
                    .get(groupPosition).getContactsList();
            if (contactsList != null) {
            	Log.w(TAG, "contactsList.size"+ contactsList.size());
            	return contactsList.get(childPosition);
            }else {
            	
            	Log.w(TAG, "contactsList null");
            }
            break;

        case AFTERMOST_CONTACT: 
        
        	break;

        default:
            break;
        }

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they follow reordering of orgData rather than the identity
        // of the entry.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
    	
    	Log.d(TAG, "getGroupView "+groupPosition);
        View v;
        GroupHolder holder = null;
        PersonHolder pHolder = null;
        int groupType = getGroupType(groupPosition);
        // A position outside orgData produces no view at all.
        if (groupType == UNKONE_ORGANIZATION) {
            v = null;
        } else {
            Organization org = orgData.get(groupPosition);

            // A null convertView means a new row: the layout and holder are chosen by type, with
            // the two organization types sharing one layout and the last contact using a variant
            // with a separator line.
            if (convertView == null) {
                v = convertView;

                if (groupType == LEAST_ITEM_ORGANIZATION) {
                    v = inflater.inflate(R.layout.contact_group_list_item,null);
                    holder = new GroupHolder();

                    holder.indicator = (ImageView) v
                            .findViewById(R.id.indicator);
                    holder.name = (TextView) v.findViewById(R.id.name);
                    holder.count = (TextView) v.findViewById(R.id.count);
                    holder.chat = (ImageView) v.findViewById(R.id.o_chat);
                    v.setTag(holder);
                } 
                else if (groupType == NORMAL_ORGANIZATION) {
                	v = inflater.inflate(R.layout.contact_group_list_item, null);
                    holder = new GroupHolder();

                    holder.indicator = (ImageView) v
                            .findViewById(R.id.indicator);
                    holder.name = (TextView) v.findViewById(R.id.name);
                    holder.count = (TextView) v.findViewById(R.id.count);
                    holder.chat = (ImageView) v.findViewById(R.id.o_chat);
                    v.setTag(holder);
                    
                } else if (groupType == MEMBER_ORGANIZATION) {
                	v = inflater.inflate(R.layout.contact_person_list_item, null);
                    pHolder = new PersonHolder();
                    pHolder.userIcon = (ImageView) v.findViewById(R.id.user_icon);
                    pHolder.userIconTransLayer = (ImageView) v.findViewById(R.id.usericon_trans_layer);
                    pHolder.screenName = (TextView) v.findViewById(R.id.screen_name);
                    pHolder.text = (TextView) v.findViewById(R.id.text);
                    pHolder.presence = (TextView) v.findViewById(R.id.presence);
                    v.setTag(pHolder);
                }else if (groupType == AFTERMOST_CONTACT) {
                	v = inflater.inflate(R.layout.contact_person_list_item_line, null);
                    pHolder = new PersonHolder();
                    pHolder.userIcon = (ImageView) v.findViewById(R.id.user_icon);
                    pHolder.userIconTransLayer = (ImageView) v.findViewById(R.id.usericon_trans_layer);
                    pHolder.screenName = (TextView) v.findViewById(R.id.screen_name);
                    pHolder.text = (TextView) v.findViewById(R.id.text);
                    pHolder.presence = (TextView) v.findViewById(R.id.presence);
                    v.setTag(pHolder);
                }
            } else {
            	// A recycled view is assumed to have the same type as this row, which the list
            	// provides by pooling views per getGroupType value, so its tag is cast to the
            	// matching holder class.
            	if(groupType == MEMBER_ORGANIZATION||groupType == AFTERMOST_CONTACT)
            	{
            		pHolder = (PersonHolder) convertView.getTag();
            		 v = convertView;
            	}else{
                v = convertView;
                 holder = (GroupHolder) v.getTag();
            	}
            }

            // Organizations that have sub-organizations never expand here, so their arrow always
            // points right.
            if (groupType == NORMAL_ORGANIZATION) {
                holder.name.setText(org.getName());


                holder.indicator.setBackgroundResource(R.drawable.arrow_right);
                
                holder.chat.setOnClickListener(new OChatClickListener(groupPosition));

                // The count shown is the recursive total from getMemberCount, not the number of
                // direct contacts.
                calculateOrgPresenceNum(org);
                int sum = getMemberCount(org);
                String text = "" + sum;
                holder.count.setText(text);
            } else if (groupType == LEAST_ITEM_ORGANIZATION) {
                holder.name.setText(org.getName());
                // Leaf organizations do have children, so their arrow follows the expanded state.
                if ( !isExpanded) {
                    holder.indicator.setBackgroundResource(R.drawable.arrow_right);
                } else {
                    holder.indicator.setBackgroundResource(R.drawable.arrow_down);
                }
                holder.chat.setOnClickListener(new OChatClickListener(groupPosition));

                calculateOrgPresenceNum(org);
                int sum = getMemberCount(org);
                String text = "" + sum;
                holder.count.setText(text);
            } else {
               // getGroupType gives the contact types only to entries whose class is exactly
               // Contacts, so this cast holds.
               Contacts contacts = (Contacts) org;
                updateContactItemView(contacts, pHolder);
            }
        }
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
    	
    	 Log.d(TAG, "getChildView");
        PersonHolder pHolder;
        View v = convertView;
        // getChild returns null for any group that is not a leaf organization; in that case
        // convertView is returned unchanged, and it may be null.
        Contacts contacts = (Contacts) getChild(groupPosition,childPosition);
        if (contacts == null) {
			Log.w("contacts", "" + contacts);
        }else{
        if (convertView == null) {
            // Child rows always use the plain contact layout, never the variant with a separator
            // line.
            v = inflater.inflate(R.layout.contact_person_list_item, null);
            pHolder = new PersonHolder();
            pHolder.userIcon = (ImageView) v.findViewById(R.id.user_icon);
            pHolder.userIconTransLayer = (ImageView) v.findViewById(R.id.usericon_trans_layer);
            pHolder.screenName = (TextView) v.findViewById(R.id.screen_name);
            pHolder.text = (TextView) v.findViewById(R.id.text);
            pHolder.presence = (TextView) v.findViewById(R.id.presence);
            v.setTag(pHolder);
        } else {
            pHolder = (PersonHolder) convertView.getTag();
        }
            updateContactItemView(contacts, pHolder);
        }
        return v;
    }

    /**
     * Fills a contact row. It sets a default icon first, then tries the image cache, and otherwise
     * starts a one-time icon request. It then sets the presence text and dims the icon for offline
     * users.
     */
    private void updateContactItemView(Contacts contacts,PersonHolder pHolder) {
    	if (contacts != null) {
        String uid = contacts.getUid();
        Log.d(TAG, "updateContactItemView"+contacts.getUid());
        pHolder.screenName.setText(contacts.getName());
        pHolder.text.setText(contacts.getSign());
        Log.d("Contact's icon", contacts.getUid() + "IconPath = "
                + contacts.getIconPath());
        // Tags the icon view with a key for this uid, so that an asynchronously loaded icon can be
        // matched to the row that is showing this contact now.
        pHolder.userIcon.setTag(getIconTag(uid));
       
		String iconUrl = contacts.getIconPath();
        // The default bitmap goes in before any lookup, so a recycled row never keeps the previous
        // contact's icon while a load is pending.
        pHolder.userIcon
                .setImageBitmap(MyApp.defaultOnlineBitmap);//设置默认图标
        if(contacts.getIconPath()!=null){
	        try {
	        	String fileName = FileUtils.getFileNameByUrl(iconUrl);
				Bitmap b = SyncImageLoader.getInstance().loadImgFromCache(fileName);
				if(b == null){
					// A request is started only when the uid has no entry in the map or its entry
					// is false. The entry is set to true before the call, so later binds of the
					// same contact do not start a second request while one is pending.
					if(!iconRequstMap.containsKey(uid) ||
							iconRequstMap.containsKey(uid)&&!iconRequstMap.get(uid).booleanValue() ){
						iconRequstMap.put(uid, true);
		        		 LDAPControler.getInstance().asyncGetUserIconFromSDOrNet(uid,iconUrl,fileName,getGroupListView().getShowIconHandler());
					}
				}else{
					// A cache hit is drawn at once with rounded corners of radius 2.
					pHolder.userIcon.setImageBitmap(FileUtils.getRoundedCornerBitmap(b, 2));
				}
				
			} catch (BaseException e) {
				e.printStackTrace();
			}
        }
        // Online users show the online label at full opacity. Offline users show their icon at 30%
        // opacity, and their label depends on getWxflag(): 1 selects the alternative offline
        // string. The overlay layer is hidden in both cases.
        if (setPresent.checkUserIsPresence(contacts.getUid())) {
            Resources res = context.getResources();
            pHolder.presence.setText(res.getString(R.string.presence,res.getString(R.string.on_line)));
            pHolder.presence.setTextColor(res.getColor(R.color.text_normal));
            pHolder.userIconTransLayer.setVisibility(View.GONE);
            pHolder.userIcon.setAlpha(1.0f);
        } else {
            Resources res = context.getResources();
            if(contacts.getWxflag()==1){
            	 pHolder.presence.setText(res.getString(R.string.presence,res.getString(R.string.wexin_off_line_receive)));
            }else{
            	 pHolder.presence.setText(res.getString(R.string.presence,res.getString(R.string.off_line)));
            }
           
            pHolder.presence.setTextColor(res.getColor(R.color.text_normal));
            pHolder.userIconTransLayer.setVisibility(View.GONE);
            pHolder.userIcon.setAlpha(0.3f);
        }
    }
    }

    @Override
    public int getGroupCount() {

        return (orgData != null) ? orgData.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        List<Organization> contactsList = null;
        // Children are counted only for leaf organizations, and the count is the size of the
        // contact list. Every other type, or a null list, gives 0.
        switch (getGroupType(groupPosition)) {
        case LEAST_ITEM_ORGANIZATION:
            contactsList = orgData
                    .get(groupPosition).getContactsList();
            if (contactsList != null) {
                count = contactsList.size();
                return count;
            }
            break;
            
        default:
            break;
        }
        Log.w("getChildrenCount", "" + count);
        return count;
    }

    @Override
    public int getGroupType(int groupPosition) {
        int type = UNKONE_ORGANIZATION;
        // handle the boundary cases
        if (groupPosition > orgData.size() - 1) {
            type = UNKONE_ORGANIZATION;
        } else {
            Organization organization = orgData.get(groupPosition);
            // The test is exact class equality, so a subclass of Contacts would be treated as an
            // organization.
            if(organization.getClass().equals(Contacts.class))
            {
            	// The contact at groupPosition+1 == getContactsCount() is the last one and gets
            	// the separator layout. For example, with a count of 3, position 2 is
            	// AFTERMOST_CONTACT and positions 0 and 1 are MEMBER_ORGANIZATION.
            	if(getContactsCount()==groupPosition+1)
            	{
            		type = AFTERMOST_CONTACT;
            	}else
            	{
            		type = MEMBER_ORGANIZATION;
            	}
            }else
            {
            List<Organization> itemOrgs = organization.getItemOrgs();
            // A null or empty list of sub-organizations makes the row a leaf, which is the only
            // type that expands into contacts.
            if (itemOrgs == null || itemOrgs.isEmpty()) {
                type = LEAST_ITEM_ORGANIZATION;
            } else {
                type = NORMAL_ORGANIZATION;
            }
            }
        }
        return type;
    }

    @Override
    public int getGroupTypeCount() {
        // Number of view pools the list keeps for recycling group rows.
        return 5;
    }

    @Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// 是否能点击
		return true;
	}
    private DisplayImageOptions setImageOptions(){
    	int defaultImageId=MyApp.defaultIconResId;
    	return new DisplayImageOptions.Builder()
    	.showImageForEmptyUri(defaultImageId)
    	.showImageOnFail(defaultImageId)
    	.cacheInMemory(true)
    	.build();
    }

    /**
     * 递归统计组织及其下级组织的成员数
     */
    private int getMemberCount(Organization org) {
        // Sums the direct contacts and then the recursive counts of each non-null
        // sub-organization. It skips any sub-organization with a null oid whose name equals the
        // literal checked below. For example, 2 contacts plus sub-organization A with 3 contacts
        // plus sub-organization B with 1 contact and its own sub-organization of 4 gives 2 + 3 + 5
        // = 10.
        int memberCount = 0;
        if (org != null) {
            List<Organization> contactsList = org.getContactsList();
            List<Organization> itemOrgs = org.getItemOrgs();

            if (contactsList != null)
                memberCount += org.getContactsList().size();
            if (itemOrgs != null) {
                for (Organization organization : itemOrgs) {
                    if (organization != null
                            && !(organization.getOid() == null &&"其他".equals(organization
                                    .getName()))) {
                        memberCount += getMemberCount(organization);
                    }
                }
            }
        }
        return memberCount;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.d(TAG, "notifyDataSetChanged");
    }

    /**
     * Two-pointer partition that moves present users to the front. head skips present entries,
     * tail skips absent ones, and the pair is swapped. The order within each part is not kept. For
     * example, off,on,off,on becomes on,on,off,off after one swap. Every entry must be a Contacts.
     */
    private void sortContactsList(List<Organization> contactsList) {
        Log.d(TAG, "into sort contacts");
        if (contactsList != null && contactsList.size() > 1) {
            int head = 0;
            int tail = contactsList.size() - 1;
            Contacts headContacts;
            Contacts tailContacts = new Contacts();
            while (tail > head) {
                while (tail > head) {
                    headContacts = (Contacts) contactsList.get(head);
                    if (setPresent.checkUserIsPresence(headContacts.getUid())) {
                        head++;
                    } else {
                        Log.d(TAG, "headContacts is: "
                                + headContacts.getName());
                        break;
                    }
                }
                while (tail > head) {
                    tailContacts = (Contacts) contactsList.get(tail);
                    if (setPresent.checkUserIsPresence(tailContacts.getUid())) {
                        Log.d(TAG, "tailContacts is: "
                                + tailContacts.getName());
                        break;
                    } else {
                        tail--;
                    }
                }
                if (tail > head) {
                    headContacts = (Contacts) contactsList.get(head);
                    tailContacts = (Contacts) contactsList.get(tail);
                    contactsList.set(head, tailContacts);
                    contactsList.set(tail, headContacts);
                    head++;
                    tail--;
                }
            }
        }
    }
}
