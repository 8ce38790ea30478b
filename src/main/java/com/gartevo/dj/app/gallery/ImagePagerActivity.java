package com.gartevo.dj.app.gallery;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.gartevo.dj.R;
import com.galrazo.library.model.MediaEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 聊天图片浏览：左右滑动查看（extra "image_urls"为MediaEntity列表，"image_index"为起始位置），点击图片关闭
 */
public class ImagePagerActivity extends Activity {

	private ArrayList<MediaEntity> medias;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		medias = getIntent().getParcelableArrayListExtra("image_urls");
		if (medias == null) {
			medias = new ArrayList<MediaEntity>();
		}
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.broken_picture)
				.showImageOnFail(R.drawable.broken_picture)
				.cacheInMemory(true)
				.cacheOnDisc()
				.build();
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new ImagePagerAdapter());
		setContentView(pager);
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	/**
	 * 本地存在的原图优先，其次是原图地址，最后是中图地址
	 */
	private String getImageUri(MediaEntity media) {
		if (!TextUtils.isEmpty(media.originalPath) && new File(media.originalPath).exists()) {
			return "file://" + media.originalPath;
		}
		if (!TextUtils.isEmpty(media.originalPic)) {
			return media.originalPic;
		}
		return media.bmiddlePic;
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return medias.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(getImageUri(medias.get(position)), imageView, options);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
