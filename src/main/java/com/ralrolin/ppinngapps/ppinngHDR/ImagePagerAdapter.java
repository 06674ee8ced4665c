/*
 * Supplies full-screen pages to a ViewPager over a list of media paths. instantiateItem inflates a
 * page and remembers it in a SparseArray keyed by position. If the file exists it starts a
 * BitmapLoadTask; if not, it shows a progress bar seeded from FusionManager. destroyItem drops the
 * page, while updateProgress and notifyDataSetChanged walk the remembered pages to move bars
 * forward or load images once files appear.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralrolin.ppinngapps.ppinngHDR.customui.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends android.support.v4.view.PagerAdapter{
	private View currentView=null;
	private android.support.v4.util.LruCache bitmapCache=null;
	private LayoutInflater inflater=null;
	/**
	 * Holds only the pages currently attached; each key is a pager position and is also used as an
	 * index into paths.
	 */
	private SparseArray views=new SparseArray();
	private FusionManager manager=null;
	private int currentPosition=0;
	private ImageButton playButton=null;
	
	//This is just here, because we need this reference to implement some callbacks
	GalleryViewActivity galleryActivity=null;
	
	//Context of the gallery activity...
	Activity activity=null;
    /**
     * Package-visible so ImageClickListener can read the path at a position.
     */
    ArrayList paths;

    public ImagePagerAdapter(Activity activity,ArrayList paths, FusionManager manager, android.support.v4.util.LruCache bitmapCache) {
        super();
        this.activity = activity;
        this.paths = paths;
        this.manager = manager;
        this.bitmapCache = bitmapCache;
        int counter=0;
        // For each path, remove is called only when get returns non-null for it; nothing happens when
        // either argument is null.
        if(paths!=null && bitmapCache!=null) {
            for(counter=0;counter< paths.size();counter++) {
                if(bitmapCache!=null && bitmapCache.get(paths.get(counter))!=null) {
                    bitmapCache.remove(paths.get(counter));
                }
            }
        }
    }

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater=(LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		currentView=inflater.inflate(R.layout.layout_fullscreen_image, container,false);
		TouchImageView imgDisplay = (TouchImageView) currentView.findViewById(R.id.imgDisplay);
		ProgressBar progressBar=(ProgressBar) currentView.findViewById(R.id.progressbar);
		int indexOf=0;
		// A position past the end of paths still yields an empty page that is added and
		// remembered.
		if(paths!=null && position< paths.size()) {
			File imageFile=new File((String)paths.get(position));
			//Accept both mp4 and jpg files...
			String ext="";
			indexOf=((String)paths.get(position)).lastIndexOf(".");
			ext=((String)paths.get(position)).substring(indexOf+1);
			playButton=(ImageButton) currentView.findViewById(R.id.video_play);
			//Only for mp4 files...
			if(ext.equalsIgnoreCase("mp4")) {
				playButton.setVisibility(View.VISIBLE);
				playButton.setOnClickListener(new ImageClickListener(this,position));
			}
			if(imageFile!=null && imageFile.exists()) {
				BitmapLoadTask loadTask=new BitmapLoadTask(imgDisplay,bitmapCache);
				if(paths.get(position)!=null) {
					// The thread-pool executor lets several pages decode in parallel instead of
					// queuing on AsyncTask's serial default.
					loadTask.executeOnExecutor(BitmapLoadTask.THREAD_POOL_EXECUTOR,new String[]{(String)paths.get(position)});
				}
			}
			else {
				if(manager!=null) {
					// Only the bare file name is passed, for example "a.jpg" for "/out/a.jpg", so
					// the bar starts above 0 only if the fusion callback reported that same name.
					progressBar.setProgress(manager.getProgressFor(imageFile.getName()));
				}
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		// Records the most recently instantiated page, which need not be the one on screen.
		currentPosition=position;
		((ViewPager) container).addView(currentView);
		if(views!=null) {
			views.put(position, currentView); 
		}
		return currentView;
	}
	/**
	 * fileName must equal the full stored path, and only pages whose bar is visible are touched. A
	 * value of 100 loads the image if the file exists and hides the bar; a value such as 40 just
	 * sets the bar to 40.
	 */
	public void updateProgress(int progress,String fileName) {
		int counter=0,arrayKey=0;
		View arrayView=null;
		TouchImageView imgDisplay=null;
		ProgressBar progressBar=null;
		for(counter=0;counter<views.size();counter++) {
			arrayKey=views.keyAt(counter);
			arrayView=(View)views.get(arrayKey);
			imgDisplay = (TouchImageView) arrayView.findViewById(R.id.imgDisplay);
			progressBar=(ProgressBar) arrayView.findViewById(R.id.progressbar);
			//If it's being displayed, we need to update it's progress...
			if(progressBar!=null && progressBar.getVisibility()==View.VISIBLE && fileName!=null && paths!=null && paths.size()>arrayKey && 
					fileName.equals(paths.get(arrayKey))) {
					if(progress==100 && imgDisplay!=null) {
									File imageFile=new File((String)paths.get(arrayKey));
									if(imageFile!=null && imageFile.exists()) {
										BitmapLoadTask loadTask=new BitmapLoadTask(imgDisplay,bitmapCache);
										loadTask.executeOnExecutor(BitmapLoadTask.THREAD_POOL_EXECUTOR,new String[]{(String)paths.get(arrayKey)});
									}
									progressBar.setVisibility(View.GONE);
					}
					else {
						progressBar.setProgress(progress);
					}
				
			}
		}
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
		// Removing the entry keeps updateProgress and notifyDataSetChanged from reaching a
		// detached view.
		views.remove(position);
	}
	

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==((RelativeLayout)object);
	}
	/**
	 * Before the pager is told, each live page has its bar hidden, then either loads its image
	 * when the file now exists or shows the bar again.
	 */
	@Override
	public void notifyDataSetChanged() {
		int counter=0,arrayKey=0;
		View arrayView=null;
		TouchImageView imgDisplay=null;
		ProgressBar progressBar=null;
		if(views!=null) {
			for(counter=0;counter<views.size();counter++) {
				arrayKey=views.keyAt(counter);
				arrayView=(View)views.get(arrayKey);
				imgDisplay = (TouchImageView) arrayView.findViewById(R.id.imgDisplay);
				progressBar=(ProgressBar) arrayView.findViewById(R.id.progressbar);
				progressBar.setVisibility(View.INVISIBLE);
				if(paths!=null && arrayKey< paths.size()) {
					File imageFile=new File((String)paths.get(arrayKey));
					if(imageFile!=null && imageFile.exists()) {
						BitmapLoadTask loadTask=new BitmapLoadTask(imgDisplay,bitmapCache);
						loadTask.executeOnExecutor(BitmapLoadTask.THREAD_POOL_EXECUTOR,new String[]{(String)paths.get(arrayKey)});
					}
					else {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		super.notifyDataSetChanged();
	}
	/**
	 * The list is the same object the caller passed in, so clearing it empties the caller's list
	 * too; afterwards getCount is 0 and live pages skip the load branch.
	 */
	public void clear() {
		if(paths!=null) {
			paths.clear();
		}
		notifyDataSetChanged();
	}
	public int getCurrentPosition() {
		return currentPosition;
	}
	
}
