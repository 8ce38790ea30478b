/*
 * Drives an expandable picker list whose top-level rows are the Organization entries in the
 * inherited orgData list. getGroupType sorts each row into one of three kinds: a Contacts object
 * is a person row, an organization without sub-organizations is an expandable leaf whose children
 * are its contacts, and any other organization is a branch row. getGroupView and getChildView
 * inflate or reuse holder-tagged views for each kind, then read selection state back from the
 * PickerActivity to set every toggle. Tapping an organization row selects or clears all its
 * members through CommonUtils and redraws the whole list from that shared state.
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
import android.widget.ToggleButton;

import com.gartevo.dj.R;
import com.gartevo.dj.app.PickerActivity;
import com.gartevo.dj.app.common.CommonUtils;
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

public class EnterpriseMemberPickerAdapter extends PosExpandableListAdapter
{
    
    private static final String TAG = ContactsAdapter.class.getCanonicalName();
    
    /**
     * Group type codes returned by getGroupType; only LEAST_ITEM_ORGANIZATION groups report
     * children, so only they expand.
     */
    public static final int LEAST_ITEM_ORGANIZATION = 1;
    
    public static final int NORMAL_ORGANIZATION = 0;
    
    public static final int MENBER_ORGANIZATION = 2;
    
    /**
     * Returned for positions past the end of orgData; getGroupView then returns a null view for
     * that position.
     */
    public static final int UNKONE_ORGANIZATION = -1;
    
    /**
     * Built in the constructor: the default icon for empty or failed loads, with in-memory
     * caching.
     */
    private DisplayImageOptions displayImageOptions;
    
    private PickerActivity context;
    
    public EnterpriseMemberPickerAdapter(Context ctx, GeneralGroupListView lv)
    {
        super(ctx, lv);
        displayImageOptions = setImageOptions();
        // The cast means the adapter must be created from a PickerActivity; any other Context
        // throws ClassCastException here.
        this.context = (PickerActivity) ctx;
    }
    
    @Override
    public int getGroupCount()
    {
        return orgData != null ? orgData.size() : 0;
    }
    
    @Override
    public int getChildrenCount(int groupPosition)
    {
        int count = 0;
        // Branch and person rows report zero children, and so does a leaf whose contacts list is
        // null.
        if (getGroupType(groupPosition) == LEAST_ITEM_ORGANIZATION)
        {
            List<Organization> contactsList = orgData.get(groupPosition).getContactsList();
            if (contactsList != null)
            {
                count = contactsList.size();
                return count;
            }
        }
        Log.w("getChildrenCount", count + "");
        return count;
    }
    
    @Override
    public Object getGroup(int groupPosition)
    {
        return orgData.get(groupPosition);
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        Log.d(TAG, "getChild" + groupPosition + " | " + childPosition);
        // Mirrors getChildrenCount: a leaf yields the contact at childPosition, every other case
        // yields null. The cast requires getContactsList to return an ArrayList.
        if (getGroupType(groupPosition) == LEAST_ITEM_ORGANIZATION)
        {
            Log.w(TAG, "LEAST_ITEM_ORGANIZATION");
            ArrayList<Organization> contactsList =
                (ArrayList<Organization>) orgData.get(groupPosition).getContactsList();
            if (contactsList != null)
            {
                Log.w(TAG, "contactsList.size" + contactsList.size());
                return contactsList.get(childPosition);
            }
            else
            {
                Log.w(TAG, "contactsList null");
            }
        }
        return null;
    }
    
    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }
    
    @Override
    public int getGroupType(int groupPosition)
    {
        // With three entries, position 3 gives UNKONE_ORGANIZATION; an empty orgData gives it for
        // position 0, because 0 > -1.
        if (groupPosition > orgData.size() - 1) return UNKONE_ORGANIZATION;
        
        Organization organization = orgData.get(groupPosition);
        // Compares exact runtime classes, so a subclass of Contacts is not a person row and falls
        // through to the organization checks.
        if (organization.getClass().equals(Contacts.class))
        {
            return MENBER_ORGANIZATION;
        }
        
        // A null or empty sub-organization list makes this a leaf whose children are its contacts.
        List<Organization> itemOrgs = organization.getItemOrgs();
        if (itemOrgs == null || itemOrgs.isEmpty())
        {
            return LEAST_ITEM_ORGANIZATION;
        }
        return NORMAL_ORGANIZATION;
    }
    
    @Override
    public int getGroupTypeCount()
    {
        return 4;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids are unique only within one group.
        return childPosition;
    }
    
    @Override
    public View getGroupView(final int groupPosition,
        boolean isExpanded,
        View view,
        ViewGroup parent)
    {
        Log.d(TAG, "getGroupView " + groupPosition);
        final View v;
        int groupType = getGroupType(groupPosition);
        if (groupType == UNKONE_ORGANIZATION)
        {
            v = null;
        }
        else
        {
            GroupHolder holder = null;
            PersonHolder pHolder = null;
            final Organization org = orgData.get(groupPosition);
            
            // On reuse the tag is cast to the holder class for the current type, so this relies on
            // the list recycling views per group type.
            if (view == null)
            {
                // Leaf and branch organizations share one layout and holder; they differ only in
                // the binding further down.
                if (groupType == LEAST_ITEM_ORGANIZATION)
                {
                    view = inflater.inflate(R.layout.picker_enterprise_group_list_item, null);
                    holder = new GroupHolder();
                    holder.indicator = (ImageView) view.findViewById(R.id.indicator);
                    holder.name = (TextView) view.findViewById(R.id.name);
                    holder.count = (TextView) view.findViewById(R.id.count);
                    holder.orgLayout =
                        (RelativeLayout) view.findViewById(R.id.orgselect_layout);
                    holder.orgselect =
                        (ToggleButton) holder.orgLayout.findViewById(R.id.orgselect);
                    view.setTag(holder);
                }
                else if (groupType == NORMAL_ORGANIZATION)
                {
                    view = inflater.inflate(R.layout.picker_enterprise_group_list_item, null);
                    holder = new GroupHolder();
                    holder.indicator = (ImageView) view.findViewById(R.id.indicator);
                    holder.name = (TextView) view.findViewById(R.id.name);
                    holder.count = (TextView) view.findViewById(R.id.count);
                    holder.orgLayout =
                        (RelativeLayout) view.findViewById(R.id.orgselect_layout);
                    holder.orgselect =
                        (ToggleButton) holder.orgLayout.findViewById(R.id.orgselect);
                    view.setTag(holder);
                }
                else
                {
                    Contacts contacts = (Contacts) org;
                    view = inflater.inflate(R.layout.picker_enterprise_person_list_item, null);
                    pHolder = new PersonHolder();
                    pHolder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
                    pHolder.userIconTransLayer =
                        (ImageView) view.findViewById(R.id.usericon_trans_layer);
                    pHolder.screenName = (TextView) view.findViewById(R.id.screen_name);
                    pHolder.text = (TextView) view.findViewById(R.id.text);
                    pHolder.presence = (TextView) view.findViewById(R.id.presence);
                    pHolder.toggleButton = (ToggleButton) view.findViewById(R.id.toggle_button);
                    view.setTag(pHolder);
                }
            }
            else
            {
                if (groupType == MENBER_ORGANIZATION)
                {
                    pHolder = (PersonHolder) view.getTag();
                }
                else
                {
                    holder = (GroupHolder) view.getTag();
                }
            }
            // A new listener is set on every bind so it captures the current org; without it a
            // recycled row would act on whichever organization it showed before.
            if (groupType != MENBER_ORGANIZATION)
            {
            	holder.orgLayout.setOnClickListener(new View.OnClickListener()
    			{
    				@Override
    				public void onClick(View v)
    				{
    					ToggleButton temp = (ToggleButton) v
    							.findViewById(R.id.orgselect);
    					// Unchecked covers both NONE and SOME, so a tap on a partly selected
    					// organization selects all of it; a checked toggle clears all, and
    					// setSelected(false) removes the partial look.
    					if (!temp.isChecked()) 
    					{// all
    						temp.setChecked(true);
    						CommonUtils.AllselectMembersList(org, context);
    					} else { //none
    						temp.setChecked(false);
    						temp.setSelected(false);
    						CommonUtils.CancelAllselectMembersList(org, context);
    					}
    					
    					// Redraws every row so member toggles and other organizations' states
    					// reflect the new selection.
    					notifyDataSetChanged();
    				}
    			});
            }

            if (groupType == NORMAL_ORGANIZATION)
            {
                holder.name.setText(org.getName());
                // Branch rows never expand, so the arrow stays pointing right.
                holder.indicator.setBackgroundResource(R.drawable.arrow_right);
                // The toggle is not clickable itself, so taps fall through to the orgLayout
                // listener above.
                holder.orgselect.setClickable(false);
                holder.orgselect.setVisibility(View.VISIBLE);
                
                int sum = CommonUtils.getMemberCount(org); 
                String countStr = sum+"";
                holder.count.setText(countStr);
                // The member total lets checkIsOrgSelect answer ALL, NONE or SOME; SOME shows as
                // unchecked but selected, e.g. an organization with only some members picked.
                if(context.checkIsOrgSelect(org.getOid(), sum) == CommonUtils.ALL)
                {
                	holder.orgselect.setChecked(true);
                }else if(context.checkIsOrgSelect(org.getOid(), sum) == CommonUtils.NONE)
                {
                	holder.orgselect.setChecked(false);
                	holder.orgselect.setSelected(false);
                }else if(context.checkIsOrgSelect(org.getOid(), sum) == CommonUtils.SOME)
                {
                	holder.orgselect.setChecked(false);
                	holder.orgselect.setSelected(true);
                }
            }
            else if (groupType == LEAST_ITEM_ORGANIZATION)
            {
                holder.orgselect.setVisibility(View.VISIBLE);
                holder.orgselect.setClickable(false);
                holder.name.setText(org.getName());
                // The arrow follows the expanded state, since leaf rows do expand to list their
                // contacts.
                if (!isExpanded)
                {
                    holder.indicator.setBackgroundResource(R.drawable.arrow_right);
                }
                else
                {
                    holder.indicator.setBackgroundResource(R.drawable.arrow_down);
                }
                
                int sum = CommonUtils.getMemberCount(org);
                String countStr = sum+"";
                holder.count.setText(countStr);
                if(context.checkIsOrgSelect(org.getOid(), sum) == CommonUtils.ALL)
                {
                	holder.orgselect.setChecked(true);
                }else if(context.checkIsOrgSelect(org.getOid(), sum) == CommonUtils.NONE)
                {
                	holder.orgselect.setChecked(false);
                	holder.orgselect.setSelected(false);
                }else if(context.checkIsOrgSelect(org.getOid(), sum) == CommonUtils.SOME)
                {
                	holder.orgselect.setChecked(false);
                	holder.orgselect.setSelected(true);
                }
            }
            else
            {
                // A person at the top level is bound exactly like a child contact row.
                final Contacts contacts = (Contacts) org;
                updateContactItemView(contacts, pHolder);
            
            }
            
            v = view;
        }
        return v;
    }
    
    @Override
    public View getChildView(int groupPosition,
        int childPosition,
        boolean isLastChild,
        View convertView,
        ViewGroup parent)
    {
        Log.d(TAG, "getChildView");
        Contacts contacts = (Contacts) getChild(groupPosition, childPosition);
        // A null contact returns convertView unbound, which is null when the list supplied no view
        // to reuse.
        if (contacts == null)
        {
            Log.w("contacts", null + "");
        }
        else
        {
            PersonHolder pHolder;
            if (convertView == null)
            {
                convertView =
                    inflater.inflate(R.layout.picker_enterprise_person_list_item,
                        null);
                pHolder = new PersonHolder();
                pHolder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                pHolder.userIconTransLayer =
                    (ImageView) convertView.findViewById(R.id.usericon_trans_layer);
                pHolder.screenName = (TextView) convertView.findViewById(R.id.screen_name);
                pHolder.text = (TextView) convertView.findViewById(R.id.text);
                pHolder.presence = (TextView) convertView.findViewById(R.id.presence);
                pHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
                convertView.setTag(pHolder);
            }
            else
            {
                pHolder = (PersonHolder) convertView.getTag();
            }
            // The same binding as for person group rows keeps top-level and nested contacts
            // looking alike.
            updateContactItemView(contacts, pHolder);
            
        }
        return convertView;
    }
    
    private void updateContactItemView(Contacts contacts, final PersonHolder pHolder)
    {
        if (contacts != null)
        {
            String uid = contacts.getUid();
            Log.d(TAG, "updateContactItemView" + contacts.getUid());
            pHolder.screenName.setText(contacts.getName());
            // Made non-clickable, so the toggle only reflects the selection state set below.
            pHolder.toggleButton.setClickable(false);
            // 存放uid值
            pHolder.toggleButton.setTag(uid);
            
            // The current user always shows checked and disabled; a selected contact stays enabled
            // only when neither checkIsMeeting nor checkIsExisted holds; anyone else is enabled
            // and unchecked. Every branch sets both checked and enabled, because a recycled holder
            // keeps the previous row's state.
            if (context.checkIsMyself(uid))
            {
                pHolder.toggleButton.setChecked(true);
                pHolder.toggleButton.setEnabled(false);
            }
            else if (context.checkIsSelected(uid))
            {
                pHolder.toggleButton.setChecked(true);

                if (!context.checkIsMeeting(uid) && !context.checkIsExisted(uid))
                {
                    pHolder.toggleButton.setEnabled(true);
                }
                else
                {
                    pHolder.toggleButton.setEnabled(false);
                }
            }
            else
            {
                pHolder.toggleButton.setEnabled(true);
                pHolder.toggleButton.setChecked(false);
            }
            pHolder.text.setText(contacts.getSign());
            Log.d("Contact's icon", contacts.getUid() + "IconPath = " + contacts.getIconPath());
            // The tag records the uid this icon view now shows, and the default bitmap goes in
            // first so a recycled row never keeps another contact's picture while a load is
            // pending.
            pHolder.userIcon.setTag(getIconTag(uid));
            pHolder.userIcon.setImageBitmap(MyApp.defaultOnlineBitmap);
            if (contacts.getIconPath() != null)
            {
                String iconUrl = contacts.getIconPath();
                try
                {
                    String fileName = FileUtils.getFileNameByUrl(iconUrl);
                    
                    Bitmap bitmap = SyncImageLoader.getInstance().loadImgFromCache(fileName);
                    
                    if (bitmap == null)
                    {
                        // Starts a request only when this uid has no entry or a false entry, then
                        // marks it true, so repeated binds while scrolling do not start duplicate
                        // loads; the list view's show-icon handler receives the result.
                        if (!iconRequstMap.containsKey(uid)
                            || (iconRequstMap.containsKey(uid) && !iconRequstMap.get(uid)))
                        {
                            iconRequstMap.put(uid, true);
                            LDAPControler.getInstance()
                                .asyncGetUserIconFromSDOrNet(uid,
                                    iconUrl,
                                    fileName,
                                    getGroupListView().getShowIconHandler());
                        }
                        
                    }
                    else
                    {
                        pHolder.userIcon.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap,
                            2.0f));
                    }
                }
                catch (BaseException e)
                {
                    // If the file name or cache lookup throws, the default bitmap set above stays
                    // in place.
                    e.printStackTrace();
                }
            }
            // Online contacts show full opacity; offline ones are dimmed to 0.3, and the offline
            // text depends on whether getWxflag is 1.
            if (setPresent.checkUserIsPresence(contacts.getUid()))
            {
                Resources res = context.getResources();
                pHolder.presence.setText(res.getString(R.string.presence,
                    res.getString(R.string.on_line)));
                pHolder.presence.setTextColor(res.getColor(R.color.text_normal));
                pHolder.userIconTransLayer.setVisibility(View.GONE);
                pHolder.userIcon.setAlpha(1.0f);
            }
            else
            {
                Resources res = context.getResources();
                if (contacts.getWxflag() == 1)
                {
                    pHolder.presence.setText(res.getString(R.string.presence,
                        res.getString(R.string.wexin_off_line_receive)));
                }
                else
                {
                    pHolder.presence.setText(res.getString(R.string.presence,
                        res.getString(R.string.off_line)));
                }
                pHolder.userIcon.setAlpha(0.3f);
                pHolder.presence.setTextColor(res.getColor(R.color.text_normal));
                pHolder.userIconTransLayer.setVisibility(View.GONE);
            }
            
        }
        
    }
    
    /**
     * Both an empty URI and a failed load fall back to the app's default icon resource.
     */
    private DisplayImageOptions setImageOptions()
    {
        int defaultImageId;// 设置默认头像
        defaultImageId = MyApp.defaultIconResId;
        return new DisplayImageOptions.Builder().showImageForEmptyUri(defaultImageId)
            .showImageOnFail(defaultImageId)
            .cacheInMemory(true)
            .build();
    }
    
    /**
     * Holds an organization row's child views so findViewById runs only once per inflated view.
     */
    private class GroupHolder
    {
        ImageView indicator;
        
        TextView name;
        
        TextView count;
        
        RelativeLayout orgLayout;
        
        ToggleButton orgselect;
    }
    
    /**
     * Holds a contact row's child views; used for person group rows and child rows alike.
     */
    private class PersonHolder
    {
        
        ImageView userIcon;
        
        ImageView userIconTransLayer;
        
        TextView screenName;
        
        TextView text;
        
        TextView presence;
        
        ToggleButton toggleButton;
    }
}
