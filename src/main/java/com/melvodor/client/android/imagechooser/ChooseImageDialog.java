/*
 * Bottom-anchored dialog that lists image folders so the user can switch which folder's images are
 * shown. Each FileTraversal becomes a string map of file count, first image path and folder name,
 * which ImgFileListAdapter renders with the current folder marked. A tap that is not too soon
 * after the previous one hands the tapped position to the host ImageChooseAct and closes the
 * dialog.
 */
package com.melvodor.client.android.imagechooser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.mainv1.ImageChooseAct;
import com.melvodor.client.android.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ChooseImageDialog extends Dialog{
	private List<FileTraversal> mList;
	/**
	 * Position of the folder currently shown, passed to the adapter so that row gets the selection
	 * mark.
	 */
	private int index;
	private Context context;
	public ChooseImageDialog(Context context, List<FileTraversal> list,int index) {
		super(context);
		this.mList=list;
		this.index=index;
		this.context=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose_image);
		Window window = getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		// Height is three quarters of the stored screen height, e.g. 1600 gives 1200.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, App.getInstance().appData.getHeight()*3/4);
		setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setGravity(Gravity.BOTTOM);
		
		List<HashMap<String,String>> listdata=new ArrayList<HashMap<String,String>>();
		for (int i = 0; i <mList.size(); i++) {
			HashMap<String, String> map=new HashMap<String,String>();
			map.put(ImgFileListAdapter.FILE_COUNT, mList.get(i).getFilecontent().size()+"");
			// Assumes every folder holds at least one path; its first path serves as the folder
			// thumbnail.
			map.put(ImgFileListAdapter.IMG_PATH, mList.get(i).getFilecontent().get(0));
			map.put(ImgFileListAdapter.FILE_NAME, mList.get(i).getFilename());
			listdata.add(map);
		}
		
		ListView dialog_image_list=(ListView)findViewById(R.id.dialog_image_list);
		ImgFileListAdapter adapter=new ImgFileListAdapter(getContext(), R.layout.img_list_item, listdata, index);
		dialog_image_list.setAdapter(adapter);
		dialog_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!AppUtil.isFastClick()) {
					// Only an ImageChooseAct host is told of the choice; the dialog still closes
					// for any other context.
					if (context instanceof ImageChooseAct) {
						((ImageChooseAct) context).showImages(position);
					}
					dismiss();
				}
			}
		});
	}
}
