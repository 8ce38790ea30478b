/*
 * Binds a flat list of Organization entries, each of which must be a Contacts, to
 * contact_person_list_item rows. getView reuses rows through the FHolder tag and passes the
 * contact to updateContactItemView, which sets the name, signature, icon and presence. An icon is
 * taken from the shared image cache or requested once per uid via LDAPControler, and the contacts
 * list view's handler receives the result. setData replaces the backing list without notifying the
 * list.
 */
package com.gartevo.dj.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.utils.SyncImageLoader;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.FileUtils;

import java.util.List;

public class FContactsAdapter extends PosListAdapter
{
    
    /**
     * data may be null, in which case getCount reports zero rows.
     */
    public FContactsAdapter(List<Organization> data,
        Context context,
        GeneralContactsListView lv)
    {
        super(context, lv);
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    private List<Organization> data = null;
    
    private LayoutInflater inflater = null;
    
    private Context context;
    
    public void setData(List<Organization> data)
    {
        this.data = data;
    }
    
    @Override
    public int getCount()
    {
        return data == null ? 0 : data.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        if (data == null)
        {}
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Log.w("FContactsAdapter", "getView" + position);
        Organization org = null;
        // With null or empty data, org stays null and the row is returned without binding.
        if (data == null || data.isEmpty())
        {}
        else
        {
            org = data.get(position);
            Log.w("FContactsAdapter", "data" + data.size());
        }
        FHolder fHolder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.contact_person_list_item,
                null);
            fHolder = new FHolder();
            fHolder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
            fHolder.userIconTransLayer = (ImageView) convertView.findViewById(R.id.usericon_trans_layer);
            // The translucent layer is hidden at inflation and again on every bind, so it never
            // shows in this list.
            fHolder.userIconTransLayer.setVisibility(View.GONE);
            fHolder.screenName = (TextView) convertView.findViewById(R.id.screen_name);
            fHolder.text = (TextView) convertView.findViewById(R.id.text);
            fHolder.presence = (TextView) convertView.findViewById(R.id.presence);
            // Keeps the layout's original presence colors so online rows can restore them after an
            // offline row set typeface_color12 on a reused view.
            fHolder.presenceColors = fHolder.presence.getTextColors();
            convertView.setTag(fHolder);
        }
        else
        {
            fHolder = (FHolder) convertView.getTag();
        }
        if (org != null)
        {
            // The cast requires every entry in data to be a Contacts.
            Contacts con = (Contacts) org;
            updateContactItemView(con, fHolder);
        }
        
        return convertView;
    }
    
    private class FHolder
    {
        
        ImageView userIcon;
        
        ImageView userIconTransLayer;
        
        TextView screenName;
        
        TextView text;
        
        TextView presence;
        
        ColorStateList presenceColors;
    }
    
    private void updateContactItemView(Contacts contacts, FHolder fHolder)
    {
        if (contacts != null)
        {
            String uid = contacts.getUid();
            fHolder.screenName.setText(contacts.getName());
            fHolder.text.setText(contacts.getSign());
            Log.d("Contact's icon", contacts.getUid() + "IconPath = "
                + contacts.getIconPath());
            // The tag comes from the static PosExpandableListAdapter.getIconTag, the same call the
            // expandable adapter uses for its icon views.
            fHolder.userIcon.setTag(PosExpandableListAdapter.getIconTag(uid));
            // The default bitmap is set before any lookup so a recycled row never shows the
            // previous contact's icon.
            fHolder.userIcon.setImageBitmap(MyApp.defaultOnlineBitmap);
            if (contacts.getIconPath() != null)
            {
                String iconUrl = contacts.getIconPath();
                try
                {
                    String fileName = FileUtils.getFileNameByUrl(iconUrl);
                    Bitmap bitmap = SyncImageLoader.getInstance()
                        .loadImgFromCache(fileName);
                    
                    if (bitmap == null)
                    {
                        // Requests the icon only when this uid has no entry or a false one, then
                        // marks it true so rebinding does not queue duplicate loads.
                        if (!iconRequstMap.containsKey(uid)
                            || (iconRequstMap.containsKey(uid) && !iconRequstMap.get(uid)))
                        {
                            iconRequstMap.put(uid, true);
                            LDAPControler.getInstance()
                                .asyncGetUserIconFromSDOrNet(uid,
                                    iconUrl,
                                    fileName,
                                    getContactsListView().getShowIconHandler());
                        }
                        
                    }
                    else
                    {
                        fHolder.userIcon.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap,
                            2.0f));
                    }
                }
                catch (BaseException e)
                {
                    // On failure the row keeps the default bitmap.
                    e.printStackTrace();
                }
            }
            // Online rows restore the saved colors at full opacity; offline rows use
            // typeface_color12 and are dimmed to 0.3.
            if (checkUserIsPresence(contacts.getUid()))
            {
                Resources res = context.getResources();
                fHolder.presence.setText(res.getString(R.string.presence,
                    res.getString(R.string.on_line)));
                fHolder.presence.setTextColor(fHolder.presenceColors);
                fHolder.userIcon.setAlpha(1.0f);
                fHolder.userIconTransLayer.setVisibility(View.GONE);
            }
            else
            {
                Resources res = context.getResources();
                fHolder.presence.setText(res.getString(R.string.presence,
                    res.getString(R.string.off_line)));
                fHolder.presence.setTextColor(res.getColor(R.color.typeface_color12));
                fHolder.userIcon.setAlpha(0.3f);
                fHolder.userIconTransLayer.setVisibility(View.GONE);
            }
        }
    }
}
