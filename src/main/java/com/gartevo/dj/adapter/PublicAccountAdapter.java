/*
 * Shows a list of public accounts, one row per PublicAccount with its name and icon. setListData
 * supplies the list, and getView recycles rows through an ObjectHolder tag. Icons load with
 * Universal Image Loader, using display options built once in the constructor. Those options round
 * the image and fall back to the app's default icon.
 */
package com.gartevo.dj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galrazo.library.model.PublicAccount;

import java.util.List;

public class PublicAccountAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PublicAccount> publicAccountArr;
	private DisplayImageOptions displayImageOptions;
	private Context context;

	public PublicAccountAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// Must run after context is assigned, since setImageOptions reads a dimension from its
		// resources.
		displayImageOptions = setImageOptions();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is drawn before setListData.
		return publicAccountArr == null ? 0 : publicAccountArr.size();
	}

	@Override
	public Object getItem(int position) {
		return publicAccountArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PublicAccount publicAccount = publicAccountArr.get(position);
		ObjectHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.screen_public_account_item,
					null);
			holder = new ObjectHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.screenName = (TextView) convertView
					.findViewById(R.id.screen_name);
			convertView.setTag(holder);
		} else {
			holder = (ObjectHolder) convertView.getTag();
		}

		holder.screenName.setText(publicAccount.getName());

		String iconPath = publicAccount.getIconPath();
		// Accounts with no icon path get the default icon set directly, which also replaces any
		// image a recycled row still shows.
		if (iconPath == null || TextUtils.isEmpty(iconPath)) {
			holder.icon.setImageResource(MyApp.defaultIconResId);
		} else {
			// Passes the path as the image URI to the shared ImageLoader instance together with
			// the prebuilt options.
			ImageLoader.getInstance().displayImage(iconPath, holder.icon,
					displayImageOptions);
		}

		return convertView;
	}

	private class ObjectHolder {
		ImageView icon;
		TextView screenName;
	}

	/**
	 * Keeps the caller's list by reference and does not notify the view.
	 */
	public void setListData(List<PublicAccount> list) {
		publicAccountArr = list;
	}

	private DisplayImageOptions setImageOptions() {
		int defaultImageId = MyApp.defaultIconResId;
		// The corner radius is half the icon dimension, which getDimension already gives in pixels.
		float radius = context.getResources().getDimension(
				R.dimen.group_list_item_icon) / 2;

		// The cast truncates: a 45 px dimension gives a radius of 22.5 and a corner of 22 px.
		int iconRound = (int) radius;
		// The default icon serves as the stub, empty-URI and failure image, and loaded bitmaps are
		// kept in the memory cache.
		return new DisplayImageOptions.Builder()
				.showStubImage(defaultImageId)
				.showImageForEmptyUri(defaultImageId).showImageOnFail(defaultImageId)
				.cacheInMemory(true).displayer(new RoundedBitmapDisplayer(iconRound))
				.build();
	}

}
