/*
 * Shows the shopping cart as a dialog anchored to the bottom of the screen, over a list the caller
 * passes in and keeps sharing. Each add or reduce click in the rows changes an item's selected
 * count in place and then calls refresh. refresh walks the list, drops items that no longer count,
 * and totals quantity and price. It then either updates the badge and amount or dismisses the
 * dialog when nothing is selected. Changes are reported on App.EVENTBUS_ACTIVITY as a CarEvent
 * carrying the same list, the submit button posts a CarBuyEvent with it, and the clear button
 * empties it after a confirmation dialog.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CarDialog extends Dialog {
    private NewCartAdapter mAdapter;
    private Context mContext;
    /**
     * Held by reference, not copied, so refresh removing entries and dialogDismiss clearing it
     * also change the caller's list.
     */
    private List<ProductsAndService> carList;
    private ListView product_listview;
    private CartCountTextView car_icon;
    private TextView tv_amount;
    private TextView btn_clear;
    private ImageView btn_submit;
    /**
     * When true, refresh keeps items whose selected count is exactly 0 instead of removing them;
     * negative counts are removed either way.
     */
    private boolean canZero;  //是否可以为0

    public CarDialog(Context context, List<ProductsAndService> datas) {
        // Defaults canZero to false, so items reduced to 0 drop out of the cart.
        this(context, datas, false);
    }

    public CarDialog(Context context, List<ProductsAndService> datas, boolean canZero) {
        super(context);
        mContext = context;
        this.carList = datas;
        this.canZero = canZero;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_car);
        Window window = this.getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM;
        int screenWidth = App.getInstance().appData.getWidth();
        // If the stored width is 0, AppUtil.getScreenSize runs and the width is read again; on
        // that path the cast needs the context to be an Activity.
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            screenWidth = App.getInstance().appData.getWidth();
        }
        // Full screen width and content height, kept at the bottom by the gravity set above.
        window.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setWindowAnimations(0); // 立刻显示 不需要动画

        product_listview = (ListView) findViewById(R.id.product_listview);
        mAdapter = new NewCartAdapter(mContext, R.layout.item_cart_dialog, carList);
        product_listview.setAdapter(mAdapter);
        car_icon = (CartCountTextView) findViewById(R.id.car_icon);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        btn_clear = (TextView) findViewById(R.id.btn_clear);
        btn_submit = (ImageView) findViewById(R.id.btn_submit);

        car_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button is labelled cancel and the cancel button is labelled confirm (set
                // below, after show), so the confirming tap reaches onCancel, which empties the
                // cart, while onOK does nothing.
                CurrencyDialog dialog = new CurrencyDialog(mContext, new CurrencyDialog.OnCurrencyEvent() {
                    @Override
                    public void onOK() {
                    }

                    @Override
                    public void onCancel() {
                        dialogDismiss();
                    }
                });
                dialog.show();
                dialog.setContentText("您确定要清空购物车？");
                dialog.setOkText("取消");
                dialog.setCancelText("确定");
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the list with any counts changed in this dialog; nothing here clears
                // it before dismissing.
                EventNotify.CarBuyEvent event = new EventNotify.CarBuyEvent();
                event.data = carList;
                App.EVENTBUS_ACTIVITY.post(event);
                dismiss();
            }
        });
        // Type 0 prunes and totals without posting a CarEvent; if no item has a positive count the
        // dialog dismisses straight away.
        refresh(0);
    }

    private void dialogDismiss() {
        // Empties the shared list in place, resets the badge and amount and redraws the rows, then
        // posts a CarEvent carrying the now empty list before closing.
        carList.clear();
        car_icon.setMessageCount(0);
        tv_amount.setText("");
        mAdapter.notifyDataSetChanged();

        EventNotify.CarEvent event = new EventNotify.CarEvent();
        event.data = carList;
        App.EVENTBUS_ACTIVITY.post(event);
        dismiss();
    }

    /**
     * Any non-zero type posts a CarEvent after pruning, so only the call from onCreate with 0
     * stays silent. Example: counts 2 and 1 at specification prices 3.5 and 10 give count 3 and
     * amount 2*3.5 + 1*10 = 17.0, shown as ViewHelper.getShowPrice(17.0) followed by 元.
     */
    private void refresh(int type) {
        int count = 0;
        double amount = 0;
        // Walks from the end so that remove(i) does not shift the items still to be visited.
        for (int i = carList.size() - 1; i >= 0; i--) {
            if (carList.get(i).getSelect_count() > 0) {
                count += carList.get(i).getSelect_count();
                // A specification price of 0 or less adds to the count but not to the amount.
                if (carList.get(i).getSpecification().getSpecification_price() > 0) {
                    amount += carList.get(i).getSelect_count() * carList.get(i).getSpecification().getSpecification_price();
                }
            } else {
                // A count of exactly 0 is kept only when canZero is set, and then adds 0 to both
                // totals; a negative count is removed regardless.
                if (carList.get(i).getSelect_count() == 0) {
                    if (canZero) {  //是否可以为0
                        count += carList.get(i).getSelect_count();
                        if (StringUtil.isNotEmpty(carList.get(i).getPrice()))
                            amount += carList.get(i).getSelect_count() * Double.parseDouble(carList.get(i).getPrice());
                    } else {
                        carList.remove(i);
                    }
                } else {
                    carList.remove(i);
                }
            }
        }
        if (type != 0) {//type为0相当于onCreate内的refresh
            EventNotify.CarEvent event = new EventNotify.CarEvent();
            event.data = carList;
            App.EVENTBUS_ACTIVITY.post(event);
        }
        // With canZero, zero-count items stay in the list but leave count at 0, so a cart holding
        // only such items still dismisses.
        if (count == 0) {
            dismiss();
        } else {
            car_icon.setMessageCount(count);
            tv_amount.setText(ViewHelper.getShowPrice(amount) + "元");
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Row binding that takes the line total from the item's price string and the stock from
     * pro_inventory. Add caps the count at pro_inventory, while the other button decrements by one
     * and leaves the floor to refresh.
     */
    public class CarAdapter extends CommonAdapter<ProductsAndService> {

        public CarAdapter(Context context, int layoutId, List<ProductsAndService> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, final ProductsAndService t) {
            TextView item_name = (TextView) holder.getView(R.id.item_name);
            TextView item_price = (TextView) holder.getView(R.id.item_price);
            TextView item_count = (TextView) holder.getView(R.id.item_count);
            ImageView item_plus = (ImageView) holder.getView(R.id.item_plus);
            ImageView item_add = (ImageView) holder.getView(R.id.item_add);
            TextView item_change_count = (TextView) holder.getView(R.id.item_change_count);
            item_name.setText(t.getName());
            item_price.setText(ViewHelper.getShowPrice(t.getSelect_count() * Double.parseDouble(t.getPrice())) + "元");
            item_count.setText("" + t.getSelect_count());
            item_change_count.setVisibility(t.isChange_inventory() ? View.VISIBLE : View.GONE);
            item_change_count.setText("(库存" + t.getPro_inventory() + "件)");
            item_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = t.getSelect_count();
                    count++;
                    // Example: pro_inventory 3 and count 3 gives 4, clamped back to 3.
                    if (count >= t.getPro_inventory()) {
                        count = t.getPro_inventory();
                    }
                    t.setSelect_count(count);
                    refresh(-1);
                }
            });

            item_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = t.getSelect_count();
                    count--;
                    t.setSelect_count(count);
                    refresh(1);

                }
            });
        }
    }


    /**
     * Row binding used by this dialog: price and stock come from the item's specification, and
     * adding is capped at the smaller of the specification inventory and 99.
     */
    public class NewCartAdapter extends CommonAdapter<ProductsAndService> {

        public NewCartAdapter(Context context, int layoutId, List<ProductsAndService> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, final ProductsAndService productsAndService) {
            final ImageView item_photo = (ImageView) holder.getView(R.id.item_photo);
            final TextView item_name = (TextView) holder.getView(R.id.item_name);
            final TextView item_spec = (TextView) holder.getView(R.id.item_spec);
            final TextView item_price = (TextView) holder.getView(R.id.item_price);
            final ViewGroup count_reduce_view = (ViewGroup) holder.getView(R.id.count_reduce_view);
            final ViewGroup count_add_view = (ViewGroup) holder.getView(R.id.count_add_view);
            final TextView cart_count = (TextView) holder.getView(R.id.cart_count);
            final ImageView count_add_image = (ImageView) holder.getView(R.id.count_add_image);
            cart_count.setText(productsAndService.getSelect_count() + "");
            // When a row is drawn the grey add icon marks only the 99 cap; a lower stock limit
            // shows only after an add or reduce click.
            if (productsAndService.getSelect_count() >= 99) {
                count_add_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.count_add_gray));
            } else {
                count_add_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.count_add));
            }
            item_name.setText(productsAndService.getName());
            item_spec.setText(productsAndService.getSpecification().getSpecification_name());
            ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + productsAndService.getPic(), item_photo);
            // Row total is selected count times specification price, without the 元 suffix the
            // footer uses.
            item_price.setText(ViewHelper.getShowPrice((productsAndService.getSelect_count() * productsAndService.getSpecification().getSpecification_price())));
            count_add_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = productsAndService.getSelect_count();
                    count++;
                    // Example: inventory 150 gives max 99, so count 98 becomes 99 and the icon
                    // turns grey; inventory 5 with count 4 becomes 5 and also turns grey.
                    int max = productsAndService.getSpecification().getSpecification_inventory();
                    if (max > 99) {
                        max = 99;
                    }
                    // At the limit the count stays the same, but refresh still runs and posts a
                    // CarEvent.
                    if (count >= max) {
                        count = max;
                        count_add_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.count_add_gray));
                    } else {
                        count_add_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.count_add));
                    }
                    productsAndService.setSelect_count(count);
                    refresh(1);
                }
            });

            count_reduce_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = productsAndService.getSelect_count();
                    count--;
                    productsAndService.setSelect_count(count);
                    // Compares against the raw specification inventory, not the 99 cap used when
                    // adding.
                    if (count >= productsAndService.getSpecification().getSpecification_inventory()) {
                        count_add_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.count_add_gray));
                    } else {
                        count_add_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.count_add));
                    }
                    // A count that fell to 0 or below is removed by refresh unless canZero keeps
                    // the 0, and the dialog closes once no positive counts remain.
                    refresh(-1);
                }
            });

        }
    }

}
