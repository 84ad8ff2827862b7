/*
 * Shows a dropdown grid of product categories, pinned to the top of the screen and pushed 57dp
 * down. setList refills the dialog's own list, and the grid adapter, built in onCreate, shows that
 * same list. Tapping a cell marks only that category selected. If a listener is set, the tap then
 * dismisses the dialog and passes the list and position on. setList may run before onCreate,
 * because the adapter is only notified once it exists.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.ProductCategory;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeDialog extends Dialog {

	private Context mContext;
	private OnTypeClickListener mListener;
	private GridView type_grid_view;
	private ImageView btn_up;
	
	private ProductTypeAdapter mAdapter;
	/**
	 * Created once in the constructor and never replaced; the adapter holds this same instance, so
	 * refilling it and notifying the adapter updates the grid.
	 */
	private List<ProductCategory> mList;

	public ProductTypeDialog(Context context, OnTypeClickListener listener) {
		super(context, R.style.Transparent_Dialog);

		mContext = context;
		mListener = listener;
		mList = new ArrayList<ProductCategory>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_product_type);
		
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		
		wl.gravity = Gravity.TOP;
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		
		// With top gravity, y moves the window 57dp down from the top edge; x stays 0.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = AppUtil.dip2px(mContext, 0);// 新位置X坐标
		lp.y = AppUtil.dip2px(mContext, 57);// 新位置Y坐标
		window.setAttributes(lp);
		
		type_grid_view = (GridView) findViewById(R.id.type_grid_view);
		btn_up = (ImageView) findViewById(R.id.btn_up);
		
		
		mAdapter = new ProductTypeAdapter(mContext, R.layout.item_product_type, mList);
		type_grid_view.setAdapter(mAdapter);
		
		btn_up.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				ProductTypeDialog.this.dismiss();
			}
		});
		
		type_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				for(int i = 0; i < mList.size(); ++i){
					mList.get(i).setSelect((i == position));
				}
				
				// Selection flags change even without a listener, but the dialog is only dismissed
				// when a listener exists.
				if(mListener != null){
					ProductTypeDialog.this.dismiss();
					mListener.onTypeClick(mList, position);
				}
			}
		});
	}
	
	/**
	 * A null or empty argument just clears the list. The given elements are added, but the
	 * argument list itself is not kept.
	 */
	public void setList(List<ProductCategory> list){
		mList.clear();
		if(list != null && !list.isEmpty()){
			mList.addAll(list);
		}
		// The adapter is null before onCreate; items added earlier are shown when it is built.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public static interface OnTypeClickListener{
		void onTypeClick(List<ProductCategory> list,int position);
	}
	
	public class ProductTypeAdapter extends CommonAdapter<ProductCategory>{
		
		private int screenWidth = App.getInstance().appData.getWidth();
		private int w;
		
		public ProductTypeAdapter(Context context, int layoutId,
				List<ProductCategory> datas) {
			super(context, layoutId, datas);
			
			//所有距离总和-可用宽度 3列 
			w = (screenWidth - DensityUtil.dip2px(context, 46))/3;
		}

		@Override
		public void convert(ViewHolder holder, ProductCategory productType) {
			TextView item_name = (TextView) holder.getView(R.id.item_name);
			
			//设置按钮的大小
			LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams(w, DensityUtil.dip2px(mContext, 33));
			item_name.setLayoutParams(ps1);
			
			item_name.setText(productType.getName());
			// Selected cells get white text on the selected shape; all others get black text on
			// the normal shape.
			if(productType.isSelect()){
				item_name.setTextColor(mContext.getResources().getColor(R.color.white));
				item_name.setBackgroundResource(R.drawable.shape_service_btn_select);
			}else{
				item_name.setTextColor(mContext.getResources().getColor(R.color.black));
				item_name.setBackgroundResource(R.drawable.shape_service_btn);
			}
		}
	}
}
