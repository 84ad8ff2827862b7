/*
 * Shows a bottom-anchored sheet where the user picks one specification from a list and a quantity
 * from 1 to 99, then adds it to the cart. Which specification is chosen lives in the selected
 * flags of the list's items. refreshSpecView rebuilds the option chips from those flags and
 * records the chosen one in mSpecification. refreshCount clamps the quantity and enables or
 * disables the plus and minus buttons. Both end in refreshPrice, which reports the spec and count
 * to the listener and shows the total. The add-to-cart button checks login, selection and stock
 * before it dismisses the dialog and calls onAddCart.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.ProductDetailEntity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductSpecDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * onChangeSpec fires from refreshPrice whenever a spec is selected and the count field is
	 * non-empty. onAddCart fires only after every add-to-cart check has passed and the dialog has
	 * been dismissed.
	 */
	public static interface OnClickEvent{
		public void onAddCart(ProductDetailEntity.Specification specification, int count,String id);
		public void onChangeSpec(ProductDetailEntity.Specification specification, int count);
	}
	
	private Context mContext;
	/**
	 * Last item with its selected flag set, found during refreshSpecView. It is null when none is
	 * selected, which blocks add-to-cart and blanks the total price.
	 */
	private ProductDetailEntity.Specification mSpecification;
	
	private EditText edit_count;
	private ViewGroup count_reduce_view, count_add_view;
	private ImageView count_reduce_image, count_add_image, btn_add_cart, btn_close;
	private FlowLayout product_spec_layout;
	private ImageView spec_photo;
	private TextView spec_price, spec_inventory;
	private TextView total_price;
	private OnClickEvent mListener;
	/**
	 * Seeds the count field in onCreate; afterwards refreshPrice and the add-to-cart click
	 * overwrite it with the value from the field.
	 */
	private int last_select_count;
	private String pic;
	/**
	 * Items are not copied, so setSelected calls here change the same objects the caller passed
	 * in.
	 */
	private List<ProductDetailEntity.Specification> mList;
	private String product_id;
	
	/**
	 * One placeholder drawable covers loading, an empty URI and a failed load; images are cached
	 * in memory and on disk.
	 */
	private DisplayImageOptions dio=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.img_default01).showImageOnFail(R.drawable.img_default01)
            .showImageOnLoading(R.drawable.img_default01).build();
	
	public ProductSpecDialog(Context context, List<ProductDetailEntity.Specification> list,String pic,String product_id,int count,OnClickEvent listener) {
		super(context);
		
		mContext=context;
		mListener=listener;
		last_select_count=count;
		
		this.pic=pic;
		mList=list;
		this.product_id=product_id;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_product_spec);
		
		Window window = getWindow();

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		// A stored width of zero makes the code call AppUtil.getScreenSize with the context cast
		// to Activity, then read the width again.
		int screenWidth = App.getInstance().appData.getWidth(); // dialog窗口的宽度
		
		if(screenWidth == 0){
			LogUtil.i("app", "app force close...");
			AppUtil.getScreenSize((Activity) mContext);
			screenWidth = App.getInstance().appData.getWidth();
		}
		// Full stored width, height wrapping the content, and bottom gravity make the dialog a
		// bottom sheet.
		window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setWindowAnimations(R.style.mystyle);
		
		//底部按键避免遮挡布局
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		edit_count = (EditText) findViewById(R.id.edit_count);
		count_reduce_view = (ViewGroup) findViewById(R.id.count_reduce_view);
		count_add_view = (ViewGroup) findViewById(R.id.count_add_view);
		count_reduce_image = (ImageView) findViewById(R.id.count_reduce_image);
		count_add_image = (ImageView) findViewById(R.id.count_add_image);

		product_spec_layout = (FlowLayout) findViewById(R.id.product_spec_layout);
		spec_photo = (ImageView) findViewById(R.id.spec_photo);
		spec_price = (TextView) findViewById(R.id.spec_price);
		spec_inventory = (TextView) findViewById(R.id.spec_inventory);
		
		total_price = (TextView) findViewById(R.id.total_price);
		
		btn_add_cart = (ImageView) findViewById(R.id.btn_add_cart);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		
		ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + pic, spec_photo, dio);
		// Until a spec is selected, this shows the lowest to highest current price across all
		// specs; refreshSpecView overwrites it with the selected price.
		spec_price.setText(getPrice(1));
		
		btn_close.setOnClickListener(this);
		btn_add_cart.setOnClickListener(this);
		edit_count.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A typed value above 99 is replaced by "99", which re-enters this watcher;
				// refreshCount(0) then raises values below 1 and updates the buttons.
				if(!StringUtil.isEmpty(s) && Integer.parseInt(s.toString()) > 99){
					edit_count.setText("99");
					edit_count.setSelection(2);
				}
				refreshCount(0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		
		edit_count.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Log.i("---","完成操作执行");
					}
				return false;
			}
		});
		// Setting the text fires the watcher, which already calls refreshCount(0); the explicit
		// call below repeats that check once the cursor is placed.
		String count=""+last_select_count;
		edit_count.setText(count);
		edit_count.setSelection(count.length());
		
		refreshCount(0);
		// Runs after every view is bound, because it writes to spec_price, spec_inventory and
		// total_price.
		refreshSpecView();
	}
	
	/**
	 * Removes all chips and inflates one per spec. The selected chip is highlighted and its price
	 * and stock are shown; other chips look normal when in stock and greyed out otherwise.
	 * Out-of-stock chips still get a click listener, so stock is only enforced at add-to-cart.
	 */
	public void refreshSpecView(){
		product_spec_layout.removeAllViews();
		spec_inventory.setText("");
		// Cleared before the loop so it stays null when no item is selected; if several are
		// flagged, the last one wins.
		mSpecification=null;
		for(int i = 0; i < mList.size(); ++i){
			final int index=i;
			View item_spec = LayoutInflater.from(mContext).inflate(R.layout.item_spec, product_spec_layout, false);
			TextView item_spec_name = (TextView) item_spec.findViewById(R.id.item_spec_name);
			item_spec_name.setText(mList.get(i).getSpecification_name());
			
			if(mList.get(i).isSelected()){
				mSpecification=mList.get(i);
				
				item_spec_name.setBackgroundResource(R.drawable.shape_spec_sel);
				item_spec_name.setTextColor(mContext.getResources().getColor(R.color.white));
				
				spec_price.setText(ViewHelper.getShowPrice(mList.get(i).getSpecification_price()));
				spec_inventory.setText("剩余" + mList.get(i).getSpecification_inventory() + "份");
			}else{
				if(mList.get(i).getSpecification_inventory() > 0){
					item_spec_name.setBackgroundResource(R.drawable.shape_spec_nor);
					item_spec_name.setTextColor(mContext.getResources().getColor(R.color.black));
				}else{
					item_spec_name.setBackgroundResource(R.drawable.shape_spec_disable);
					item_spec_name.setTextColor(mContext.getResources().getColor(R.color.text_999));
				}
			}
			
			product_spec_layout.addView(item_spec);
			
			// Marks only this index selected, then rebuilds the whole layout, which re-reads the
			// flags and refreshes the price.
			item_spec.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					for(int j = 0; j < mList.size(); ++j){
						mList.get(j).setSelected((j == index));
					}
					
					refreshSpecView();
				}
			});
		}
		
		refreshPrice();
	}

	
	/**
	 * One pass finds the minimum and maximum of the current price (type 1) or the old price (any
	 * other type). -1 means unset, so the first item seeds all four values. Equal bounds give one
	 * formatted price, otherwise "min - max". For example, prices 30, 25 and 40 give 25 and 40.
	 * With an empty list all values stay -1.
	 */
	private String getPrice(int type){
		double old_price_max=-1,old_price_min=-1,new_price_max=-1,new_price_min=-1;
		for(int i=0;i<mList.size();i++){
			if(old_price_max==-1){
				old_price_max=mList.get(i).getSpecification_old_price();
			}
			if(old_price_min==-1){
				old_price_min=mList.get(i).getSpecification_old_price();
			}
			
			if(new_price_max==-1){
				new_price_max=mList.get(i).getSpecification_price();
			}
			if(new_price_min==-1){
				new_price_min=mList.get(i).getSpecification_price();
			}
			
			if(mList.get(i).getSpecification_old_price()>old_price_max){
				old_price_max=mList.get(i).getSpecification_old_price();
			}
			if(mList.get(i).getSpecification_old_price()<old_price_min){
				old_price_min=mList.get(i).getSpecification_old_price();
			}
			
			if(mList.get(i).getSpecification_price()>new_price_max){
				new_price_max=mList.get(i).getSpecification_price();
			}
			if(mList.get(i).getSpecification_price()<new_price_min){
				new_price_min=mList.get(i).getSpecification_price();
			}
			
		}
		
		if(type==1){
			return new_price_max==new_price_min?ViewHelper.getShowPrice(new_price_max):ViewHelper.getShowPrice(new_price_min)+" - "+ViewHelper.getShowPrice(new_price_max);
		}else{
			return old_price_max==old_price_min?ViewHelper.getShowPrice(old_price_max):ViewHelper.getShowPrice(old_price_min)+" - "+ViewHelper.getShowPrice(old_price_max);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			// The keyboard is hidden through the owning activity before dismissing, so it does not
			// stay open over the screen below.
			ViewHelper.hideSoftInputFromWindow((Activity) mContext);
			dismiss();
			break;
		case R.id.btn_add_cart:
			// When the user is not logged in, this opens the login screen and leaves the dialog
			// open without reading the count.
			if(!LoginAction.isLogin(mContext)){
				Intent intent = new Intent(mContext,LoginAct.class);
				mContext.startActivity(intent);
				break;
			}
			String editCount=edit_count.getText().toString().trim();
			// An empty field counts as 1.
			last_select_count=StringUtil.isNotEmpty(editCount)?Integer.parseInt(editCount):1;
			
			if(mSpecification==null){
				ToastUtil.show(mContext, "请选择规格");
				break;
			}
			// For example, a stock of 3 with a count of 5 shows the shortage toast, and the dialog
			// stays open.
			if(mSpecification.getSpecification_inventory()<last_select_count){
				ToastUtil.show(mContext, "该商品库存不足");
				break;
			}
			
			ViewHelper.hideSoftInputFromWindow((Activity) mContext);
			
			// The dialog is dismissed before the callback, so the listener runs after it closes.
			dismiss();
			
			if(mListener != null){
				mListener.onAddCart(mSpecification, last_select_count,product_id);
			}
			break;
		case R.id.count_reduce_view:
			refreshCount(-1);
			break;
		case R.id.count_add_view:
			refreshCount(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * count is a step: -1 or 1 from the buttons, or 0 to re-check the typed value. An empty field
	 * counts as 1. The result is clamped to 1..99, and at either limit that button is greyed out
	 * and its click listener removed.
	 */
	public void refreshCount(int count){
		int totalCount = 1;
		String editCount=edit_count.getText().toString().trim();
		if(StringUtil.isNotEmpty(editCount)){
			int parseInt = Integer.parseInt(editCount);
			totalCount=parseInt;
		}
		
		if(count == -1){
			totalCount-=1;
		}else if(count == 1){
			totalCount+=1;
		}
		
		// For example, "1" with step -1 gives 0, which becomes 1 and disables the minus button.
		if(totalCount <= 1){
			totalCount=1;
			count_reduce_image.setImageResource(R.drawable.count_reduce_gray);
			count_add_image.setImageResource(R.drawable.count_add);
			
			count_reduce_view.setOnClickListener(null);
			count_add_view.setOnClickListener(this);
		}else if(totalCount >= 99){
			totalCount=99;
			count_reduce_image.setImageResource(R.drawable.count_reduce);
			count_add_image.setImageResource(R.drawable.count_add_gray);
			
			count_reduce_view.setOnClickListener(this);
			count_add_view.setOnClickListener(null);
		}else{
			count_reduce_image.setImageResource(R.drawable.count_reduce);
			count_add_image.setImageResource(R.drawable.count_add);
			
			count_reduce_view.setOnClickListener(this);
			count_add_view.setOnClickListener(this);
		}
		
		// Text is written back for button presses and for a clamped typed value, so a typed empty field is left empty.
		if(count!=0 || (StringUtil.isNotEmpty(editCount) && totalCount != Integer.parseInt(editCount))){
			// setText re-enters the watcher, which calls refreshCount(0); the text now equals the
			// clamped value, so that nested call does not write again and the recursion stops.
			edit_count.setText(String.valueOf(totalCount));
			edit_count.setSelection(String.valueOf(totalCount).length());
		}
		
		refreshPrice();
	}
	
	/**
	 * An empty field leaves the previous total unchanged. Otherwise, with a spec selected, this
	 * reports it and the count to the listener and shows count times price, for example 3 × 12.5 =
	 * 37.5 before formatting. With no spec selected, it clears the total.
	 */
	private void refreshPrice(){
		String count=edit_count.getText().toString().trim();
		if(StringUtil.isNotEmpty(count)){
			int countInt = Integer.parseInt(count);
			if(mSpecification != null){
				if(mListener!=null){
					String editCount=edit_count.getText().toString().trim();
					last_select_count=Integer.parseInt(editCount);
					mListener.onChangeSpec(mSpecification, last_select_count);
				}
				
				total_price.setText("价格:" + ViewHelper.getShowPrice(countInt * mSpecification.getSpecification_price()));
			}else{
				total_price.setText("");
			}
		}
	}
}
