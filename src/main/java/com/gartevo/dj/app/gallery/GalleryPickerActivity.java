/*
 * Lets the user browse one media folder in a grid and return a result: for showType 0, a selection
 * of images of up to max_photoNum, a new camera photo, or (for showType 2) a recorded or tapped
 * video. onCreate runs initData, then init, then initListener. That order matters because init
 * builds the adapter from selectedDataList and the resolver, and initListener needs the adapter
 * and the buttons. Selected items live in selectedDataList and are mirrored in hashMap, keyed by
 * originalPath, to their thumbnails in the bottom strip; removePath keeps the list, the map and
 * the views in step. AlbumActivity sends a new folder back here, and onNewIntent reloads the grid
 * with it.
 */
package com.gartevo.dj.app.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.gallery.GalleryGridViewAdapter;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.DateTimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galrazo.library.model.MediaEntity;
import com.galrazo.library.model.MediaFolderEntity;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.MediaListGetter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GalleryPickerActivity extends Activity  {
    String TAG = GalleryPickerActivity.class.getCanonicalName();
    /**
     * Set at the end of onCreate and cleared in onDestroy only while it still points to this
     * object, so an older picker being destroyed cannot wipe a newer one's reference.
     */
    public static Activity instance;
	private GridView gridView;
	private GalleryGridViewAdapter gridImageAdapter;
	private HorizontalScrollView scrollview;
	private ArrayList<MediaEntity> dataList = new ArrayList<MediaEntity>();

	private ImageLoader imageLoader;
	/**
	 * A key present here means the item is selected; removePath and the toggle handler both test
	 * membership by originalPath.
	 */
	private HashMap<String, ImageView> hashMap = new HashMap<String, ImageView>();

	private LinearLayout selectedImageLayout;
	private ImageButton albumButton;
	private ImageButton albumButton2;
	private ImageButton cancelButton;

	private Button okButton;
	private MediaFolderEntity imgFolder;
	private MediaListGetter getter;
	private ContentResolver mContentResolver;
	/**
	 * Because the field is static, the limit outlives the instance; initData replaces it with the
	 * "max_num" extra, or with 1 when the extras lack it, whenever the intent carries extras.
	 */
	private static int max_photoNum = 3;
	/**
	 * Handed by reference to the grid adapter, so additions and removals here show up in the grid
	 * after notifyDataSetChanged.
	 */
	private ArrayList<MediaEntity> selectedDataList;
	private DisplayImageOptions mDisplayImageOptions;
    private int showType = 0;
    private RelativeLayout bottomLayout;
    private String defaultMediaPath;
    private String defaultMediaFolder = "Camera";
    
    /**
     * Target file of the camera capture; it is saved in onSaveInstanceState and restored in
     * onCreate, so the path survives the activity being recreated while the camera is in front.
     */
    private File picFile;
    /**
     * Most recent load task; onPostExecute drops the result of any task that is no longer this
     * one.
     */
    private AsyncTask<Void, Void, ArrayList<MediaEntity>> loadTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("GalleryPickerActivity", "onCreate");
        // picFile is restored before any view work, so a camera result delivered after recreation
        // still finds its file.
        if (savedInstanceState != null && savedInstanceState.getString("picFile") != null) {
            picFile = new File(savedInstanceState.getString("picFile"));
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.screen_gallery_picker);
        initData();
        init();
        initListener();
        // Published only after setup completes, so AlbumActivity's cancel can finish a picker that
        // is fully built.
        instance = this;
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.w("GalleryPickerActivity", "onNewIntent");
		// When no folder extra comes in, the picker falls back to the camera bucket, with storage
		// type 3 for showType 2 and 1 otherwise, the same rule initData uses.
		imgFolder = (MediaFolderEntity) intent.getSerializableExtra("imgFolder");
    	if (imgFolder == null) {
    		int storageType = 1;
	    	if (showType == 2) {
				storageType = 3;
			}
	    	imgFolder = new MediaFolderEntity(storageType, defaultMediaFolder, MediaListGetter.CAMERA_IMAGE_BUCKET_ID);
    	}
    	// The grid is reset to its single blank entry and redrawn at once, so the old folder's
    	// items disappear before the new load appends its own.
    	initDataList();
    	gridImageAdapter.notifyDataSetChanged();
    	refreshData();
		super.onNewIntent(intent);
	}

    private void init() {
    	albumButton = (ImageButton)findViewById(R.id.album_button);
    	albumButton2 = (ImageButton)findViewById(R.id.album_button2);
		cancelButton = (ImageButton)findViewById(R.id.cancel_button);
    	
    	gridView = (GridView) findViewById(R.id.myGrid);
    	// The adapter receives dataList and selectedDataList by reference, so initData must have
    	// created both lists before this line.
    	gridImageAdapter =  new GalleryGridViewAdapter(this, gridView, showType, dataList, selectedDataList, mContentResolver);
    	gridView.setAdapter(gridImageAdapter);
    	
    	boolean pauseOnScroll = true;
		boolean pauseOnFling = true;
		// Image loading pauses while the grid scrolls or flings and resumes when it stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(
				imageLoader, pauseOnScroll, pauseOnFling);
		gridView.setOnScrollListener(listener);
    	
    	// The load starts here; its callback touches only dataList and the adapter, so the views
    	// looked up below are not needed yet.
    	refreshData();
    	
    	selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
    	okButton = (Button) findViewById(R.id.ok_button);
    	bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
    	scrollview = (HorizontalScrollView) findViewById(R.id.scrollview);
    	// Only showType 0 shows the bottom selection strip and rebuilds the thumbnails of items
    	// that were passed in as preselected.
    	if (showType == 0) {
    		albumButton.setVisibility(View.VISIBLE);
    		albumButton2.setVisibility(View.GONE);
    		bottomLayout.setVisibility(View.VISIBLE);
    		initSelectImage();
    	} else {
    		albumButton.setVisibility(View.GONE);
    		albumButton2.setVisibility(View.VISIBLE);
    		albumButton.setBackgroundResource(R.drawable.media_own);
    		bottomLayout.setVisibility(View.GONE);
    		
    	}
    	
    }

    private void initData() {
    	mContentResolver = getContentResolver();
    	Intent intent = getIntent();
    	if (intent != null) {
	    	Bundle bundle = intent.getExtras();
	    	if (bundle != null) {
	    		showType = bundle.getInt("showType");
	    		max_photoNum = bundle.getInt("max_num", 1);
	    		if (showType == 0) {
	    			// Preselected items are read only for showType 0; the other types start with
	    			// an empty selection.
	    			selectedDataList = bundle
							.getParcelableArrayList("dataList");
	    		}
	    	}
	    	imgFolder = (MediaFolderEntity) intent.getSerializableExtra("imgFolder");
	    }
    	if (selectedDataList == null) {
    		selectedDataList = new ArrayList<MediaEntity>();
    	}
    	if (imgFolder == null) {
    		int storageType = 1;
	    	if (showType == 2) {
				storageType = 3;
			}
	    	imgFolder = new MediaFolderEntity(storageType, defaultMediaFolder, MediaListGetter.CAMERA_IMAGE_BUCKET_ID);
	    	defaultMediaPath = Environment.getExternalStorageDirectory() + "/" + "DCIM/"+ defaultMediaFolder;
	    	Log.w("defaultMediaPath", defaultMediaPath);
	    	// The list is seeded only on the default-folder path; when a folder arrives in the
	    	// intent, dataList starts empty and holds only the loaded items.
	    	initDataList();
    	}

    	imageLoader = ImageLoader.getInstance();
		int defaultImageId = R.drawable.default_picture_icon;
    	// Placeholder images cover the loading, empty and failed cases. Power-of-two subsampling
    	// and RGB_565 decoding (2 bytes per pixel instead of 4 for ARGB_8888) keep the grid
    	// bitmaps small, and memory caching avoids reloading them.
    	mDisplayImageOptions =  new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImageId) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(defaultImageId)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(defaultImageId)  //设置图片加载/解码过程中错误时候显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .build();

    }
        
    /**
     * The existing list object is reused when present, so the adapter's reference stays valid;
     * afterwards dataList always holds exactly one blank MediaEntity at position 0.
     */
    private void initDataList() {
		if (dataList != null) {
			if (!dataList.isEmpty()) {
				dataList.clear();
			}
		} else {
			dataList = new ArrayList<MediaEntity>();
		}
		MediaEntity media = new MediaEntity();
		dataList.add(media);
	}



	private void initSelectImage() {
		if (selectedDataList != null) {
			for (final MediaEntity media : selectedDataList) {
				final ImageView imageView = (ImageView) LayoutInflater.from(
						this).inflate(R.layout.choose_imageview,
						selectedImageLayout, false);
				selectedImageLayout.addView(imageView);
				hashMap.put(media.originalPath, imageView);
								
				ImageLoader.getInstance().displayImage("thumbnailfile://" + media.id, imageView, mDisplayImageOptions, new ImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageLoader.getInstance().displayImage("file://" + media.originalPath, imageView,mDisplayImageOptions);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {}});
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removePath(media.originalPath);
						gridImageAdapter.notifyDataSetChanged();
					}
				});
			}
			okButton.setText("确认\n" + selectedDataList.size() + "/"
					+ max_photoNum);
		}
	}

    private void initListener() {        
        gridImageAdapter.setOnItemClickListener(new GalleryGridViewAdapter.OnItemClickListener() {
        	// Blocks repeat taps on the capture tile for 300 ms after the camera or recorder is
        	// launched.
        	private boolean onClickRunning = false;
            @Override
            public void onItemToggleButtonClick(final ToggleButton toggleButton,
                    int position, final MediaEntity media, final String tag, boolean isChecked) {
            	// At the limit, any toggle is forced off; if the item was already selected,
            	// removePath deselects it and returns true, otherwise the limit toast appears.
            	// With a limit of 3 and 3 selected, tapping a selected item drops the count to 2,
            	// while tapping an unselected one only shows the toast.
            	if (selectedDataList.size() >= max_photoNum) {
                    toggleButton.setChecked(false);
                    if (!removePath(media.originalPath)) {
                    	Toast.makeText(GalleryPickerActivity.this, "最多只能选择" + max_photoNum + "张图片", Toast.LENGTH_SHORT).show();
					}
            	} else {
            		if (isChecked) {
                        // The hashMap check stops the same path from being added twice.
                        if (!hashMap.containsKey(media.originalPath)) {
                            final ImageView imageView = (ImageView) LayoutInflater.from(GalleryPickerActivity.this).inflate(R.layout.choose_imageview, selectedImageLayout, false);
                                selectedImageLayout.addView(imageView);
                                // Delayed 100 ms so the new thumbnail has been laid out. The
                                // offset is the strip width minus the viewport width; for example,
                                // 500 minus 320 scrolls 180 pixels to reveal the newest item.
                                imageView.postDelayed(new Runnable() {
                					@Override
                					public void run() {
                						int offset = selectedImageLayout.getMeasuredWidth() - scrollview.getWidth();
                						if (offset > 0) {
                							scrollview.smoothScrollTo(offset, 0);
                						}
                					}
                				}, 100L);
                            hashMap.put(media.originalPath, imageView);
                            selectedDataList.add(media);
							ImageLoader.getInstance().displayImage("thumbnailfile://" + media.id, imageView, mDisplayImageOptions, new ImageLoadingListener(){
								@Override
								public void onLoadingStarted(String imageUri, View view) {}

								@Override
								public void onLoadingFailed(String imageUri, View view,
															FailReason failReason) {
									ImageLoader.getInstance().displayImage("file://" + media.originalPath, imageView,mDisplayImageOptions);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
															  Bitmap loadedImage) {}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {}});
                            imageView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The grid toggle is found by its tag; if no attached view
                                    // carries that tag, only the selection is removed.
                                    ToggleButton toggleButton = (ToggleButton)gridView.findViewWithTag(tag);
                                    if (toggleButton != null) {
                                        toggleButton.setChecked(false);
									}
                                    removePath(media.originalPath);
                                }
                            });
                            okButton.setText("确认\n" + selectedDataList.size() + "/" + max_photoNum);
                        }
					} else {
						removePath(media.originalPath);
					}
				}
            }

            @Override
            public void onItemImageViewClick(ImageView view, int showType, int viewType, int position,
                    MediaEntity mediaEntity) {
				Log.e("onItemImageViewClick", "onItemImageViewClick");

				// viewType 0 starts a capture; any other tile type acts only for showType 2, where
				// it returns the tapped video directly.
				if (viewType == 0) {
					if (onClickRunning) {
						return;
					}
					// The photo limit is checked before the camera opens, so a capture can never
					// push the selection past max_photoNum.
					if (showType == 0 && selectedDataList.size() >= max_photoNum) {
						Toast.makeText(GalleryPickerActivity.this, "最多只能选择" + max_photoNum + "张图片", Toast.LENGTH_SHORT).show();
						return;
					}
					onClickRunning = true;
					if (showType == 0) {

						File path = new File(FileUtils.getTemporaryFolderPath());

						// Create an image file name
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						String imageFileName = "PIC_" + DateTimeUtils.getTime(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg";
						// picFile is kept in a field so onActivityResult can add the captured file
						// to the selection.
						picFile = new File(path, imageFileName);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(picFile));
						// Request code 0 is matched in onActivityResult to handle the photo
						// result.
						startActivityForResult(cameraIntent, 0);

					} else if(showType == 2){
						Intent intent = new Intent(GalleryPickerActivity.this,
								VideoRecordActivity.class);
						// Request code 2 is matched in onActivityResult, which forwards the
						// recorder's "video" extra.
						startActivityForResult(intent, 2);
					}

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							onClickRunning = false;
						}
					}, 300);

				} else {
					if (showType == 2) {
						Intent intent = new Intent();
						intent.putExtra("video", mediaEntity);
						// -1 is the value of RESULT_OK.
						setResult(-1, intent);
						finish();
					}
				}
            }
        });
        
               
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent intent = new Intent(GalleryPickerActivity.this,AlbumActivity.class);

            	intent.putExtra("showType", showType);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            	startActivity(intent);
            }
        });

        albumButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent intent = new Intent(GalleryPickerActivity.this,AlbumActivity.class);
            	intent.putExtra("showType", showType);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            	startActivity(intent);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The selection is returned under "dataList", the same key initData reads
                        // preselected items from.
                        bundle.putParcelableArrayList("dataList", selectedDataList);
                        intent.putExtras(bundle);
                        setResult(-1, intent);
                        finish();
                        
                    }
                });
    }

	/**
	 * Returns true only when the path was selected. In that case it removes the thumbnail, the map
	 * entry and the matching list entry, and refreshes the count label.
	 */
	private boolean removePath(String path) {
		boolean removed = false;
		if (hashMap.containsKey(path)) {
			selectedImageLayout.removeView(hashMap.get(path));
			hashMap.remove(path);
			removeOneData(selectedDataList, path);
			okButton.setText("确认\n" + selectedDataList.size() + "/" + max_photoNum);
			removed = true;
		}
		return removed;
	}

	/**
	 * Only the first entry with an equal originalPath is removed; the loop stops after one
	 * removal.
	 */
	private void removeOneData(ArrayList<MediaEntity> list, String path) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).originalPath.equals(path)) {
				list.remove(i);
				break;
			}
		}
	}
    
    
    /**
     * Items are appended to dataList rather than replacing it, so callers reset the list first, as
     * onNewIntent does. A null result, or a result from a task that is no longer loadTask, is
     * ignored, so a slow earlier load cannot mix into a newer folder's grid.
     */
    private void refreshData() {

		AsyncTask<Void, Void, ArrayList<MediaEntity>> task = new AsyncTask<Void, Void, ArrayList<MediaEntity>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArrayList<MediaEntity> doInBackground(Void... params) {
				getter = new MediaListGetter(mContentResolver);
				Log.d(TAG, "showType is " + showType);
				return getter.getMediaByBucketID(showType, imgFolder.storageType, imgFolder.bucketId);
			}

			@Override
			protected void onPostExecute(ArrayList<MediaEntity> tmpList) {
				if (tmpList == null || GalleryPickerActivity.this == null || isFinishing()) return;
				if (this != loadTask) return;
				dataList.addAll(tmpList);
				Log.d(TAG, "dataList is : " + String.valueOf(dataList));
				gridImageAdapter.notifyDataSetChanged();
			}
		};

		// loadTask is assigned before execution, so the identity check in onPostExecute recognises
		// this task as current.
		loadTask = task;
		task.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled capture or recording leaves the picker open.
        if (resultCode == Activity.RESULT_OK) {
        	if (requestCode == 0) {
        		Intent intent = new Intent();
            	// If picFile is null, the current selection is returned without a new photo.
            	if(picFile!=null){
            		if (selectedDataList == null) {
                		selectedDataList = new ArrayList<MediaEntity>();
            		}
            		selectedDataList.add(new MediaEntity(picFile.getAbsolutePath()));
            	}
            	Bundle bundle = new Bundle();
            	bundle.putParcelableArrayList("dataList",
            			selectedDataList);
            	
    			intent.putExtras(bundle);
    			setResult(RESULT_OK, intent);
    			finish();
    			
			} else if (requestCode == 2) {
				Intent intent = new Intent();
            	Bundle bundle = new Bundle();
            	// The recorder's "video" parcelable is passed through unchanged to this activity's
            	// caller.
            	bundle.putParcelable("video", data.getParcelableExtra("video"));
            	intent.putExtras(bundle);
            	setResult(-1, intent);
            	finish();
			}
        }

    }

     public void onBackPressed() {
         finish();
     }

     public void finish() {
     	super.finish();
     }

     @Override
     protected void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
         if (picFile != null) {
             outState.putString("picFile", picFile.getAbsolutePath());
         }
     }

     protected void onDestroy() {
         super.onDestroy();
         // The instance check prevents a destroyed older picker from clearing the reference held
         // by a newer one.
         if (instance == this) {
             instance = null;
         }
     }
}
