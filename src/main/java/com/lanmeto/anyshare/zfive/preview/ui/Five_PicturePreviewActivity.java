/*
 * Shows pictures in a swipeable pager, starting at the picture passed in the "file" extra and
 * drawing its pages from the static list DocumentNavigator.fileList. initView builds a FileClient
 * from stored preferences, reads the extras, finds the starting index and installs
 * PicturePagerAdapter. The adapter creates one Five_PicturePreviewFragment per position and keeps
 * them in the fragments map until the pager destroys them. Each picture that is shown, including
 * the first, updates the title and is added to the history store.
 */
package com.lanmeto.anyshare.zfive.preview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.history.db.HistoryDbHelper;
import com.lanmeto.anyshare.zfive.customview.viewpager.Five_HackyViewPager;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.util.DocumentNavigator;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Five_PicturePreviewActivity extends BaseActivity {
    @BindView(R.id.rl_top_tab)
    public RelativeLayout rl_top_tab;
	@BindView(R.id.viewpager)
	public Five_HackyViewPager viewPager; // ViewPager
	@BindView(R.id.tv_title)
	public TextView tv_title;

	ArrayList<Five_ANObjectItem> items;
	FileClient requestParams;
	private Five_ANObjectItem item;
	private FileCacheManager pathHelper;
	private HistoryDbHelper offlineStore;
	private String originalPath;
	String from;

	private Map<Integer, Five_PicturePreviewFragment> fragments;

	@Override
	public View createContentView() {
		View view = View.inflate(activityContext, R.layout.zfive_activity_picturepreview, null);
		viewPager = new Five_HackyViewPager(activityContext);
		return view;
	}

	@Override
	public void initView() {
		fragments = new HashMap<Integer, Five_PicturePreviewFragment>();
		
		// One FileClient, built from the stored user id, token id, domain and efast port, is
		// shared by every page fragment.
		requestParams = new FileClient(this, AppPreferences.getUserId(this),AppPreferences.getTokenId(this), AppPreferences.getDomain(this), AppPreferences.getStringValue("efast",TransportConfig.DEFAULT_SECURE_PORT, this));
		offlineStore = new HistoryDbHelper(activityContext);

		Intent intent = getIntent();

		if (null!=intent) {
			Bundle bundle = intent.getExtras();
			item = (Five_ANObjectItem) bundle.getSerializable("file");
			items = DocumentNavigator.fileList;
			from = bundle.getString("from");
			originalPath = bundle.getString("originalPath");
		
			if (null !=items) {
				viewPager.setCurrentItem(items.size());
			}
			// Finds the starting page. List entries whose otag is null are matched on docid and
			// docname; otherwise otag must also match. The last match wins, and 0 is used when
			// nothing matches; for example, a match at index 2 of 3 opens the third page.
			int flag=0;
			for(int i=0;i<items.size();i++){
				Five_ANObjectItem itemj = items.get(i);
				if(itemj.otag==null){
					if(item.docid.equals(itemj.docid) && item.docname.equals(itemj.docname)){
			            flag=i;
					}
				}else{
					if(item.docid.equals(itemj.docid) && item.otag.equals(itemj.otag) && item.docname.equals(itemj.docname)){
			            flag=i;
					}
				}
			}

			viewPager.setAdapter(new PicturePagerAdapter(getSupportFragmentManager()));
			// Only the neighbouring pages on each side are kept; pages further away go through
			// destroyItem.
			viewPager.setOffscreenPageLimit(1);
			viewPager.setCurrentItem(flag);
			tv_title.setText(items.get(flag).docname);
			if (null != items.get(flag))
				offlineStore.insertItem(items.get(flag));
			
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Every page selection, including a return to an earlier picture, sets the
					// title and calls insertItem again.
					tv_title.setText(items.get(position).docname);
					if (null != items.get(position))
						offlineStore.insertItem(items.get(position));
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		}
	}
	/**
	 * The title-bar back button takes the same path as the system back key.
	 */
	@OnClick({R.id.ll_back})
	public void onClickView(View v) {

		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePreviousTransition();
	}

	public class PicturePagerAdapter extends FragmentPagerAdapter {

		public PicturePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			if(null!=fragments.get(position)){
				Glide.with(fragments.get(position)).onDestroy();
				fragments.get(position).onDestroy();
				fragments.remove(position);
			}
		}
		
		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Fragment getItem(int pos) {
			// A new fragment is created for each position the base adapter asks for, and the map
			// keeps it under that position so destroyItem can find it.
			fragments.put(pos, new Five_PicturePreviewFragment(activityContext, pos, items,from,requestParams,rl_top_tab));
			return fragments.get(pos);
		}

	}

	@Override
	protected void onDestroy() {
		item = null;
		pathHelper = null;
		fragments = null;
		super.onDestroy();
	}

	private void removeCachedItem() {
		if (null != item && pathHelper.hasPreviewFile(item)) {
			pathHelper.getPreviewFile(item).delete();
		}
	}
}
