/*
 * Row adapter for the folder list, where each row is a string map keyed by the three constants. A
 * row shows the name, the count and a thumbnail loaded from the local path through Universal Image
 * Loader. The row whose position equals index gets a visible selection mark.
 */
package com.melvodor.client.android.imagechooser;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ImgFileListAdapter extends CommonAdapter<HashMap<String, String>>{
	public static final String FILE_COUNT="filecount";
	public static final String IMG_PATH="imgpath";
	public static final String FILE_NAME="filename";
	private int index;
	private DisplayImageOptions dio;
	
	public ImgFileListAdapter(Context context, int layoutId, List<HashMap<String, String>> mDatas,int index) {
		super(context, layoutId, mDatas);
		this.index=index;
		// The same placeholder is used while loading, on failure and for an empty URI, and results
		// are cached in memory and on disk.
		dio=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnFail(R.drawable.img_default01)
		.showImageOnLoading(R.drawable.img_default01)
		.showImageForEmptyUri(R.drawable.img_default01)
		.build();
	}
	
	@Override
	public void convert(ViewHolder holder, HashMap<String, String> t) {
		ImageView photo_imgview=holder.getView(R.id.filephoto_imgview);
		TextView filecount_textview=holder.getView(R.id.filecount_textview);
		TextView filename_textView=holder.getView(R.id.filename_textview);
		ImageView image_dir_sel=holder.getView(R.id.image_dir_sel);
		filename_textView.setText(t.get(FILE_NAME));
		filecount_textview.setText(t.get(FILE_COUNT));
		ImageLoader.getInstance().displayImage("file://"+t.get(IMG_PATH), photo_imgview,dio);
		// Checked on every bind, so a reused row view has the mark hidden again when its position
		// differs.
		if (index==holder.getPosition()) {
			image_dir_sel.setVisibility(View.VISIBLE);
		}
		else {
			image_dir_sel.setVisibility(View.GONE);
		}
	}
}
