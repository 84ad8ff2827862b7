/*
 * Lets the user pick local images folder by folder, up to a limit, and returns the chosen file
 * paths to the caller. initData reads the limit and starts a background scan, and showImages fills
 * the grid with one folder's images. The UI refresh goes through a handler, so the scan thread
 * never touches views itself. Grid taps toggle entries in a shared selection set that lasts across
 * folder switches. The folder label opens a folder-choice dialog, the preview label opens
 * ViewImageAct, and the complete button finishes with the paths under "imgs".
 */
package com.melvodor.client.android.ui.mainv1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.imagechooser.ChooseImageDialog;
import com.melvodor.client.android.imagechooser.FileTraversal;
import com.melvodor.client.android.imagechooser.Image;
import com.melvodor.client.android.imagechooser.ImgsAdapter;
import com.melvodor.client.android.imagechooser.Util;
import com.melvodor.client.android.imagechooser.ViewImageAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CustomHandler;
import com.melvodor.client.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.annotation.view.ViewInject;

public class ImageChooseAct extends BaseAct implements View.OnClickListener {
	@ViewInject(id = R.id.image_choose_dir)
	private TextView image_choose_dir;
	@ViewInject(id = R.id.top_complete)
	private TextView top_complete;
	@ViewInject(id = R.id.image_choose_grid)
	private GridView image_choose_grid;
	@ViewInject(id = R.id.image_choose_view)
	private TextView image_choose_view;

	/**
	 * One entry per folder holding images, produced by the Util scan; showImages reads from it by
	 * folder index.
	 */
	private List<FileTraversal> localList;
	/**
	 * Selected paths from every folder; LinkedHashSet keeps tap order and ignores a duplicate add,
	 * so choices survive switching folders.
	 */
	private Set<String> filelist;
	private List<Image> mList;
	private ImgsAdapter mAdapter;
	/**
	 * Folder currently shown, handed to the folder dialog so it knows the current choice.
	 */
	private int index;
	private int max_count;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_image_choose);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("选择图片");
		// Without a "count" extra the limit is 9.
		max_count = getIntent().getIntExtra("count", 9);
		filelist = new LinkedHashSet<String>();
		mList = new ArrayList<Image>();
		mAdapter = new ImgsAdapter(this, R.layout.img_grid_item, mList);
		image_choose_grid.setAdapter(mAdapter);
		// scan local images off the UI thread
		new Thread(new Runnable() {

			@Override
			public void run() {
				getImageList();
			}
		}).start();
	}
	
	/**
	 * Runs on the worker thread started in initData; when the scan returns null the grid stays
	 * empty and no message is sent.
	 */
	private void getImageList() {
		localList = new Util(this).localImgFileList();
		if (localList != null) {
			showImages(0);
		}
	}

	/**
	 * Rebuilds the grid items for one folder and marks any path already in filelist as selected;
	 * for example, two images picked in folder A show as selected again when A is reopened. The
	 * view update is left to mHandler because this method can run off the UI thread.
	 */
	public void showImages(int index) {
		mList.clear();
		FileTraversal fileTraversal = localList.get(index);
		for (int i = 0; i < fileTraversal.getFilecontent().size(); i++) {
			Image image = new Image();
			String path = fileTraversal.getFilecontent().get(i);
			image.setPath(path);
			image.setSelect(filelist.contains(path));
			mList.add(image);
		}
		this.index = index;
		// The folder name travels as msg.obj; handleCustomMessage then refreshes the grid and sets
		// the label on the handler's thread.
		Message msg = mHandler.obtainMessage();
		msg.obj = fileTraversal.getFilename();
		msg.sendToTarget();
	}

	private CustomHandler mHandler = new CustomHandler(this) {
		@Override
		protected void handleCustomMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
			image_choose_dir.setText(msg.obj.toString());
		}
	};

	@Override
	protected void initEvent() {
		image_choose_dir.setOnClickListener(this);
		top_complete.setVisibility(View.VISIBLE);
		top_complete.setOnClickListener(this);
		image_choose_view.setOnClickListener(this);
		image_choose_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Image image = mList.get(position);
				// Only adding is blocked at the limit, and deselecting is always allowed; with
				// max_count 9 and 9 chosen, tapping an unselected image shows a toast, while
				// tapping a selected one removes it.
				if(!image.isSelect()&&filelist.size()>=max_count){
					ToastUtil.show(ImageChooseAct.this, "最多只能选择"+max_count+"张图片");
				}else{
					image.setSelect(!image.isSelect());
					// getChildAt counts only visible children, so the adapter position is shifted
					// by the first visible position; position 14 with first visible 12 gives child
					// 2. The background is set directly, without notifyDataSetChanged.
					int i = position - image_choose_grid.getFirstVisiblePosition();
					View childView = image_choose_grid.getChildAt(i);
					if(image.isSelect()){
						filelist.add(image.getPath());
						childView.setBackgroundResource(R.drawable.img_select_bg);
					}else{
						filelist.remove(image.getPath());
						childView.setBackgroundResource(R.drawable.transparent);
					}
					// The preview label shows the selection count and is hidden whenever nothing
					// is selected.
					image_choose_view.setText("预览("+filelist.size()+")");
					if(filelist.isEmpty()){
						image_choose_view.setVisibility(View.GONE);
					}else{
						image_choose_view.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_choose_dir: // 选择文件夹
			ChooseImageDialog dialog = new ChooseImageDialog(this, localList, index);
			dialog.show();
			break;
		case R.id.image_choose_view:
			// isFastClick drops rapid repeat taps, so only one preview screen opens.
			if(!AppUtil.isFastClick()){
				Bundle bundle = new Bundle();
				// The array follows selection order, because it comes from the LinkedHashSet.
				String[] imgs = new String[filelist.size()];
				filelist.toArray(imgs);
				bundle.putStringArray("imgs",imgs);
				startActivity(ViewImageAct.class, bundle);
			}
			break;
		// Finishes with RESULT_OK even when nothing is selected; an empty "imgs" array is returned
		// in that case.
		case R.id.top_complete:
			Bundle bundle = new Bundle();
			String[] imgs = new String[filelist.size()];
			filelist.toArray(imgs);
			bundle.putStringArray("imgs",imgs);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}

}
