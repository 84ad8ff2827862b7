/*
 * Lists the user's orders on one screen and switches between six kinds: product orders, long-rent
 * spaces, short-rent orders, air tickets, meeting-room bookings and event orders. A launch extra
 * or a pick in the title's drop-down sets order_type, shows one list with its swipe-refresh
 * wrapper, hides the rest, and fires the matching CommonHttp request. Each success handler parses
 * the response with Gson into that list's backing collection and notifies its adapter. Paged lists
 * share the index page counter; the product, short-rent and meeting lists also share total_count,
 * while events keep a separate total. The nested adapters render rows and start follow-up calls
 * such as cancel, pay, confirm receipt and meeting check-in or check-out, then reload or patch the
 * list.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.AirOrderAdapter;
import com.melvodor.client.android.adapter.MyCompaignAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.base.GlideRoundTransform;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AirOrder;
import com.melvodor.client.android.entity.CampaignEntity;
import com.melvodor.client.android.entity.DemandFilterEntity;
import com.melvodor.client.android.entity.EnterpriseOrder;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Meeting;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.air.AirOrderDetailAct;
import com.melvodor.client.android.ui.air.AirOrderListAct;
import com.melvodor.client.android.ui.pay.CommonPayAct;
import com.melvodor.client.android.ui.retailer.RetailerOrderDetailAct;
import com.melvodor.client.android.ui.v2.ProductCommentAct;
import com.melvodor.client.android.ui.v2.ResourcePayAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ListViewMore;
import com.melvodor.client.android.widget.SpaceFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Hosts every order list. It implements OnClickListener for the back, title, change and btn_end
 * views. It implements OnRefreshListener so all five SwipeRefreshLayouts share one onRefresh(),
 * which chooses the list to reload from order_type.
 */
public class SapceOrderAct extends BaseAct implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
    @ViewInject(id = R.id.tv_top_title)
	public TextView tv_top_title;
    /**
     * reource_container holds the product, short-rent, air, meeting and event lists;
     * space_container holds the long-rent list. Only the long-rent choice shows space_container.
     * PayResultEvent reads the visibility of both containers to decide which list to reload.
     */
    @ViewInject(id=R.id.reource_container)
    ViewGroup reource_container;
    @ViewInject(id=R.id.space_container)
    ViewGroup space_container;
    @ViewInject(id=R.id.sub_line)
    View sub_line;
	/**
	 * The drop-down over the six entries of itemList. It is created on the first tap on the title
	 * or the change icon and reused afterwards, so its updateData callback is registered exactly
	 * once.
	 */
	SpaceFilter<DemandFilterEntity> filter1;
    @ViewInject(id = R.id.change)
    ImageView change;
    @ViewInject(id= R.id.listView)
    ListViewMore listView;
    /**
     * Visible only while air-ticket orders are listed; a tap opens AirOrderListAct.
     */
    @ViewInject(id= R.id.btn_end)
    private TextView btn_end;
    /**
     * Status filter bars: order_group for product orders and short_order_group for short-rent
     * orders. Every branch that sets them shows at most one of the two.
     */
    @ViewInject(id = R.id.order_group)
    private RadioGroup order_group;
    @ViewInject(id = R.id.short_order_group)
    private RadioGroup short_order_group;
    /**
     * The four lists mlist, shortList, mList and eventList are cleared and refilled in place and
     * never reassigned after their adapters are built; each change is followed by
     * notifyDataSetChanged on the adapter that was given that list.
     */
    SpaceAdapter adapter;
    ShortAdpter shortAdpter;
    private com.melvodor.client.android.ui.user.SapceOrderAct.OrderAdapter mAdapter;
    private MyCompaignAdapter eventAdapter;

    @ViewInject(id = R.id.order_button_1)
    private  RadioButton order_button_1;
    @ViewInject(id = R.id.order_button_2)
    private  RadioButton order_button_2;
    @ViewInject(id = R.id.order_button_3)
    private  RadioButton order_button_3;
    @ViewInject(id = R.id.order_button_4)
    private  RadioButton order_button_4;
    /**
     * Product status filter sent by queryProductOrder. It is "-1" for order_button_1, and "0", "3"
     * and "4" for buttons 2 to 4. The default "-1" matches the first button, which initData
     * checks.
     */
    private String search_order="-1";

    @ViewInject(id = R.id.short_order_button_1)
    private  RadioButton short_order_button_1;
    @ViewInject(id = R.id.short_order_button_2)
    private  RadioButton short_order_button_2;
    @ViewInject(id = R.id.short_order_button_3)
    private  RadioButton short_order_button_3;
    /**
     * Short-rent filter sent as search_type by queryMyOrderList. It is "2" for
     * short_order_button_1, and "0" and "1" for buttons 2 and 3. The default "2" matches the first
     * button, which initData checks.
     */
    private String short_order_status="2";
    /**
     * One pull-to-refresh wrapper per list: refresh_layout for products, refresh_layout1 for short
     * rent, refresh_layout2 for air tickets, refresh_layout3 for meeting rooms and refresh_layout5
     * for events. Each of those requests stops only the spinner of its own wrapper.
     */
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.refresh_layout1)
    private SwipeRefreshLayout refresh_layout1;
    @ViewInject(id = R.id.refresh_layout2)
    private SwipeRefreshLayout refresh_layout2;
    @ViewInject(id = R.id.refresh_layout3)
    private SwipeRefreshLayout refresh_layout3;
    @ViewInject(id = R.id.refresh_layout5)
    private SwipeRefreshLayout refresh_layout5;
    @ViewInject(id = R.id.order_listview)
    private ListViewMore order_listview;
    @ViewInject(id = R.id.short_order_listview)
    ListViewMore short_order_listview;
    @ViewInject(id=R.id.air_order_listview)
    ListView air_order_listview;
    @ViewInject(id=R.id.meeting_order_listview)
    ListViewMore meeting_order_listview;
    /**
     * list_empty_space is the empty view for the long-rent list only. list_empty is shared by the
     * product, short-rent, meeting, event and air lists, so its state reflects whichever of them
     * updated it last.
     */
    @ViewInject(id=R.id.list_empty_space)
    View list_empty_space;
    @ViewInject(id=R.id.list_empty)
    private TextView list_empty;
    /**
     * Zero-based page number shared by the product, short-rent, meeting and event requests. A
     * switch to one of these lists and any pull-to-refresh set it to 0 first, and each load-more
     * adds one. A success at index 0 replaces the list; a success at a later page appends to it.
     */
    private int index=0;
    List<Space> mlist=new ArrayList<>();
    List<ShortOrder>  shortList=new ArrayList<>();
    private List<EnterpriseOrder> mList;
    String type;
    private int order_type;//0：资源订单 1：长租订单 2：短租订单 3：机票订单 4：会议室订单 5：活动订单
    /**
     * The six drop-down entries built by getLocalData, with ids "1" to "6". The position of an
     * entry equals the order_type it selects, so initData reads itemList.get(order_type) for the
     * title text and its tag.
     */
    List<DemandFilterEntity> itemList=new ArrayList<>();
    private AirOrderAdapter airAdapter;
    private List<AirOrder> airList;
    private List<Meeting> meetingList;
    private  @ViewInject(id=R.id.event_order_listview)
    ListViewMore event_order_listview;
    private List<CampaignEntity> eventList=new ArrayList<>();

    private MeetingOrderAdapter meetingAdapter;


    /**
     * Only sets the content view; the adapters, listeners and first request are set up in initData
     * and initEvent.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_space_order);
    }

    @Override
    protected void initData() {
        // The "type" extra chooses the first list. "type" opens short-rent orders, "air" opens air
        // tickets and "event" opens event orders. Any other value, and a missing extra, opens
        // product orders.
        type = getIntent().getStringExtra("type");
        // Must run before the branch below, which calls itemList.get(2), get(3), get(5) or get(0);
        // on an empty itemList those calls throw IndexOutOfBoundsException.
        getLocalData();
        // setRequestInit comes before the first request here and before every retry below. The
        // response handlers later call setRequestSuccess or setRequestFailure.
        setRequestInit();
        // mList is created here, not at its declaration, so it must exist before OrderAdapter
        // receives it on the next line and before any queryProductOrder response adds rows to it.
        mList = new ArrayList<>();
        mAdapter = new OrderAdapter(this, R.layout.item_resource_order2, mList);
        order_listview.addFooterView();
        order_listview.setAdapter(mAdapter);

        //订单--活动
        eventAdapter=new MyCompaignAdapter(this,eventList);
        eventAdapter.setMtype(1);
        event_order_listview.setAdapter(eventAdapter);
        event_order_listview.addFooterView();


        shortAdpter=new ShortAdpter(this,R.layout.item_short_order,shortList);
        short_order_listview.addFooterView();
        short_order_listview.setAdapter(shortAdpter);
        ViewHelper.setRefreshData(refresh_layout, this);
        ViewHelper.setRefreshData(refresh_layout1, this);
        ViewHelper.setRefreshData(refresh_layout2, this);
        ViewHelper.setRefreshData(refresh_layout3, this);
        ViewHelper.setRefreshData(refresh_layout5, this);
        // Defaults set before the branch: the product filter bar is shown, the short-rent bar and
        // btn_end are hidden, and the first button of each bar is checked to match search_order
        // "-1" and short_order_status "2".
        order_group.setVisibility(View.VISIBLE);
        short_order_group.setVisibility(View.GONE);
        btn_end.setVisibility(View.GONE);
        // Because the two status fields already hold the values of these buttons, the early
        // returns in the radio listeners turn these checks into no-ops if the listeners are
        // attached.
        order_button_1.setChecked(true);
        short_order_button_1.setChecked(true);
        airList=new ArrayList<>();
        airAdapter=new AirOrderAdapter(this,R.layout.item_air_order,airList);
        air_order_listview.setAdapter(airAdapter);

        meetingList=new ArrayList<>();
        meetingAdapter=new MeetingOrderAdapter(this,R.layout.meeting_order_item,meetingList);
        meeting_order_listview.addFooterView();
        meeting_order_listview.setAdapter(meetingAdapter);

        listView.addFooterView();
        adapter=new SpaceAdapter(this,R.layout.item_space_order,mlist);
        listView.setAdapter(adapter);
        // A null type also fails TextUtils.equals, so it reaches the final else. Each branch sets
        // order_type, copies the name and id of itemList at that position onto the title, shows
        // one list with its refresh wrapper, and starts the first load. The id kept in the tag is
        // what updateData reads later.
        if( StringUtil.isNotEmpty(type)&& TextUtils.equals(type,"type")) {
            order_type = 2;
            tv_top_title.setText(itemList.get(2).getName());
            tv_top_title.setTag(itemList.get(2).getId());
            order_group.setVisibility(View.GONE);
            short_order_group.setVisibility(View.VISIBLE);
            order_listview.setVisibility(View.GONE);
            short_order_listview.setVisibility(View.VISIBLE);
            air_order_listview.setVisibility(View.GONE);
            refresh_layout.setVisibility(View.GONE);
            refresh_layout1.setVisibility(View.VISIBLE);
            refresh_layout2.setVisibility(View.GONE);
            btn_end.setVisibility(View.GONE);
            // Short-rent orders load page 0 with the default status "2".
            queryMyOrderList(short_order_status, false);
        }else if(StringUtil.isNotEmpty(type)&&TextUtils.equals(type,"air")){//机票
            order_type=3;
            tv_top_title.setText(itemList.get(3).getName());
            tv_top_title.setTag(itemList.get(3).getId());
            order_group.setVisibility(View.GONE);
            short_order_group.setVisibility(View.GONE);
            order_listview.setVisibility(View.GONE);
            short_order_listview.setVisibility(View.GONE);
            air_order_listview.setVisibility(View.VISIBLE);
            refresh_layout.setVisibility(View.GONE);
            refresh_layout1.setVisibility(View.GONE);
            refresh_layout2.setVisibility(View.VISIBLE);
            btn_end.setVisibility(View.VISIBLE);
            // Air orders are not paged; one request fills the whole list, and btn_end becomes
            // visible only in this branch.
            getAirOrderList();
        }else if(StringUtil.isNotEmpty(type)&&TextUtils.equals(type,"event")){//活动
            order_type=5;
            tv_top_title.setText(itemList.get(5).getName());
            tv_top_title.setTag(itemList.get(5).getId());
            order_group.setVisibility(View.GONE);
            short_order_group.setVisibility(View.GONE);
            btn_end.setVisibility(View.GONE);
            space_container.setVisibility(View.GONE);
            reource_container.setVisibility(View.VISIBLE);
            order_listview.setVisibility(View.GONE);
            short_order_listview.setVisibility(View.GONE);
            meeting_order_listview.setVisibility(View.GONE);
            refresh_layout.setVisibility(View.GONE);
            refresh_layout1.setVisibility(View.GONE);
            refresh_layout2.setVisibility(View.GONE);
            refresh_layout3.setVisibility(View.GONE);
            air_order_listview.setVisibility(View.GONE);
            event_order_listview.setVisibility(View.VISIBLE);
            refresh_layout5.setVisibility(View.VISIBLE);
            // Events: order_type 5, with the title taken from itemList.get(5), whose id is "6".
            // Every other list and refresh wrapper is hidden, so only event_order_listview and
            // refresh_layout5 remain visible.
            getEventData();
        }else{
            order_type=0;
            tv_top_title.setText(itemList.get(0).getName());
            tv_top_title.setTag(itemList.get(0).getId());
            order_listview.setVisibility(View.VISIBLE);
            refresh_layout.setVisibility(View.VISIBLE);
            refresh_layout1.setVisibility(View.GONE);
            refresh_layout2.setVisibility(View.GONE);
            short_order_listview.setVisibility(View.GONE);
            btn_end.setVisibility(View.GONE);
            // Product orders load page 0 with search_order "-1", which queryProductOrder sends as
            // no status filter.
            queryProductOrder(search_order,false);
        }
    }


    /**
     * Loads all air-ticket orders in one POST with search_order_status fixed to "1"; no pageNo or
     * pageSize is sent. The rows sit under data.order_list. A success clears airList and refills
     * it. A failure stops the refresh_layout2 spinner and registers a retry.
     */
    private void getAirOrderList(){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("search_order_status","1");
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                ViewHelper.setRefreshing(refresh_layout2, false);
                JSONObject obj = resp.optJSONObject("data");
             
                java.lang.reflect.Type listType = new TypeToken<List<AirOrder>>() {
                }.getType();
                final List<AirOrder> list = new Gson().fromJson(obj.optString("order_list"), listType);
                airList.clear();
                // A null or empty parse result leaves airList empty instead of throwing, and the
                // list then shows list_empty through its empty view.
                if (null != list && !list.isEmpty()) {
                    airList.addAll(list);
                }
                airAdapter.notifyDataSetChanged();
                // setEmptyView makes the ListView switch list_empty itself, showing it while the
                // adapter has no rows and hiding it otherwise. This is why the air handler does
                // not set list_empty's visibility by hand.
                air_order_listview.setEmptyView(list_empty);
            }

            @Override
            public void onConnectError(Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout2, false);
                // The retry listener calls setRequestInit and then this same method again, so a
                // retry repeats the request with unchanged parameters. The business-failure
                // handler below registers the same retry.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getAirOrderList();
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout2, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getAirOrderList();
                    }
                });
                super.onBusinessFail(resp, extras);
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .showDialog(false)
                .sendRequest(Constant.GET_AIR_ORDER_LIST, params);
    }


    /**
     * Loads one page of meeting-room bookings by GET. It uses getHttpParamsV2, which takes an
     * Object map, so pageSize goes in as the Integer 20 while pageNo is a string. The rows and the
     * total arrive under data.page as data and totalCount.
     */
    private void getMeetingList() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", "" + index);
        map.put("pageSize", 20);
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout3, false);
                JSONObject jsonObject = resp.optJSONObject("data");
                setRequestSuccess();
                // A missing data or page object ends handling after the spinner stops and
                // setRequestSuccess runs, so the list and its empty view stay as they were.
                if (jsonObject != null) {
                    JSONObject js = jsonObject.optJSONObject("page");
                    if (js != null) {
                        java.lang.reflect.Type listType = new TypeToken<List<Meeting>>() {
                        }.getType();
                        final List<Meeting> list = new Gson().fromJson(js.optString("data"), listType);
                        // Overwrites the shared total_count with the meeting total. Example with
                        // totalCount 25: page 0 brings 20 rows, and since 20 < 25 the footer keeps
                        // loading. loadNextPage then raises index to 1 and appends 5 rows, and
                        // because 25 is not below 25 the footer hides.
                        total_count = js.optInt("totalCount");
                        if (index == 0) {
                            meetingList.clear();
                        }
                        meetingList.addAll(list);
                        meetingAdapter.notifyDataSetChanged();
                        if (meetingList.size() < total_count) {
                            meeting_order_listview.onLoadingMore();
                        } else {
                            meeting_order_listview.hideFooterView2();
                        }

                        // With no rows the whole refresh_layout3 is hidden and list_empty is
                        // shown, so pull-to-refresh stays unavailable until another load fills the
                        // list.
                        if (meetingList.size() <= 0) {
                            list_empty.setVisibility(View.VISIBLE);
                            refresh_layout3.setVisibility(View.GONE);
                        } else {
                            list_empty.setVisibility(View.GONE);
                            refresh_layout3.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout3, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getMeetingList();
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout3, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getMeetingList();
                    }
                });
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.GET)
                .showDialog(false)
                .showToast(false)
                .sendRequest(Constant.MEETING_ORDER_LIST, params);

    }

	void getLocalData() {
        // Builds the six drop-down entries in a fixed order. The ids "1" to "6" are the values
        // updateData compares, and id n selects order_type n−1, so the entry with id "1" selects
        // order_type 0 and the entry with id "6" selects order_type 5.
        DemandFilterEntity bean=new DemandFilterEntity();
        bean.setId("1");
        bean.setName(getResources().getString(R.string.makerstar_tab4_member_crowd_service));

        DemandFilterEntity bean1=new DemandFilterEntity();
        bean1.setId("2");
        bean1.setName(getResources().getString(R.string.makerstar_tab4_member_crowd_space));

        DemandFilterEntity bean2=new DemandFilterEntity();
        bean2.setId("3");
        bean2.setName(getResources().getString(R.string.makerstar_tab4_member_crowd_space_short));

        DemandFilterEntity bean3=new DemandFilterEntity();
        bean3.setId("4");
        bean3.setName(getResources().getString(R.string.air_use_order));


        DemandFilterEntity bean4=new DemandFilterEntity();
        bean4.setId("5");
        bean4.setName("会议室订单");

        DemandFilterEntity bean5=new DemandFilterEntity();
        bean5.setId("6");
        bean5.setName("活动订单");

        itemList.add(bean);
        itemList.add(bean1);
        itemList.add(bean2);
        itemList.add(bean3);
        itemList.add(bean4);
        itemList.add(bean5);
	}
    /**
     * Wires the header clicks, one item-click handler per list and the load-more paging. Each item
     * click opens a detail screen using the id of the row at the clicked position in that list's
     * backing collection.
     */
    @Override
    protected void initEvent() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        change.setOnClickListener(this);
        btn_end.setOnClickListener(this);
		tv_top_title.setOnClickListener(this);
		// A long-rent row opens BillAct and passes the space's order_id under the extra "id".
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Space s=mlist.get(position);
				Intent in=new Intent(SapceOrderAct.this,BillAct.class);
				in.putExtra("id", s.getOrder_id());
				startActivity(in);
			}
		});

		// Each branch returns early when the tapped status already equals search_order, so
		// checking the current button again does not send a duplicate request. Otherwise the
		// listener stores the new value, resets to page 0 and empties mList at once so old rows
		// disappear before the response, then reloads.
		order_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.order_button_1) {
                    if(TextUtils.equals("-1",search_order))return;
                    search_order="-1";
                } else if (checkedId == R.id.order_button_2) {
                    if(TextUtils.equals("0",search_order))return;
                    search_order="0";
                } else if (checkedId == R.id.order_button_3) {
                    if(TextUtils.equals("3",search_order))return;
                    search_order="3";
                }else if(checkedId==R.id.order_button_4){
                    if(TextUtils.equals("4",search_order))return;
                    search_order="4";
                }
                index = 0;
                mList.clear();
                mAdapter.notifyDataSetChanged();
                setRequestInit();
                queryProductOrder(search_order, false);

            }
        });

        // Same pattern for short-rent orders, with the values "2", "0" and "1" for the three
        // buttons. An unchanged value returns early; otherwise the listener resets to page 0,
        // clears shortList and calls queryMyOrderList.
        short_order_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.short_order_button_1) {
                    if(TextUtils.equals("2",short_order_status))return;
                    short_order_status="2";
                } else if (checkedId == R.id.short_order_button_2) {
                    if(TextUtils.equals("0",short_order_status))return;
                    short_order_status="0";
                } else if (checkedId == R.id.short_order_button_3) {
                    if(TextUtils.equals("1",short_order_status))return;
                    short_order_status="1";
                }
                index = 0;
                shortList.clear();
                shortAdpter.notifyDataSetChanged();
                setRequestInit();
                queryMyOrderList( short_order_status, false);

            }
        });

        // Opens the product order detail with request code 1; onActivityResult reloads the product
        // list when that screen returns RESULT_OK.
        order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SapceOrderAct.this, RetailerOrderDetailAct.class);
                intent.putExtra("order_id", mList.get(position).getOrder_id());
                startActivityForResult(intent, 1);
            }
        });

        // A short-rent row also uses request code 1, and onActivityResult answers code 1 with a
        // product-list reload whichever list started it.
        short_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SapceOrderAct.this, MyShortOrderAct.class);
                intent.putExtra("id", shortList.get(position).getOrder_id());
                startActivityForResult(intent, 1);
            }
        });

        // A booking row opens MeetingDetailReserveAct with the row's meetReserveId under the extra
        // "id".
        meeting_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in=new Intent(SapceOrderAct.this,MeetingDetailReserveAct.class);
                in.putExtra("id",meetingList.get(position).getMeetReserveId());
                startActivity(in);
            }
        });
        // An air row opens AirOrderDetailAct and reads order_id straight from the AirOrder field.
        air_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(SapceOrderAct.this, AirOrderDetailAct.class);
                intent.putExtra("order_id", airList.get(position).order_id);
                startActivity(intent);
            }
        });
        event_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                CampaignEntity item=eventList.get(position);
                Intent in=new Intent(SapceOrderAct.this, EventOrderAct.class);
                in.putExtra("id",item.id);
                startActivity(in);
            }
        });
        // Event paging runs through loadCurrentPage and compares against getTotal_count, the
        // event-only total; loadNextPage is left empty for this list. Below that total, index
        // rises by one and the next page is fetched.
        event_order_listview.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
            }

            @Override
            public void loadCurrentPage() {
                int size = eventAdapter.getCount();
                if (size >= getTotal_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    index++;
                    getEventData();
                }
            }
        });
        // Product paging. size is the adapter's row count; once it reaches total_count nothing is
        // requested, otherwise index moves one page ahead and the next 20 rows are fetched with
        // the current filter. Because total_count is shared, the check relies on the last paged
        // response having come from the product list.
        order_listview.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                int size = mAdapter.getCount();
                if (size >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    index++;
                    queryProductOrder(search_order, false);
                }
            }

            @Override
            public void loadCurrentPage() {
            }
        });
        // Short-rent paging compares the shortAdpter row count with the shared total_count and,
        // below it, fetches the next page with the current short_order_status.
        short_order_listview.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                int size = shortAdpter.getCount();
                if (size >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    index++;
                    queryMyOrderList(short_order_status, false);
                }
            }

            @Override
            public void loadCurrentPage() {
            }
        });
        // Meeting paging works the same way against total_count and calls getMeetingList for the
        // next page.
        meeting_order_listview.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                int size = meetingAdapter.getCount();
                if (size >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    index++;
                    getMeetingList();
                }
            }

            @Override
            public void loadCurrentPage() {
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Back closes the screen. The title and the change icon both open the drop-down. btn_end
        // opens the full air-order list.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_top_title:
            case R.id.change:
                // The filter is built once, from itemList, sub_line and the change icon. Later
                // taps skip this block and only show the existing window again.
                if(filter1==null) {
                    filter1=new SpaceFilter<DemandFilterEntity>(itemList,SapceOrderAct.this,sub_line,this,0, change);
                    filter1.setNotifyDataChange(new SpaceFilter.NotifyDataChange() {
                        @Override
                        public void updateData() {
                            String data = (String) tv_top_title.getTag();
                            setRequestInit();
                            if (TextUtils.equals("1", data)) {//增值服务
                                order_type=0;
                                // Appends a "name|time," record to the shared App.stringBuffer;
                                // only the product, long-rent and short-rent choices add one.
                                App.stringBuffer.append("ResourceOrder" + "|" + ViewHelper.getCurrentTime() + ",");
                                space_container.setVisibility(View.GONE);
                                reource_container.setVisibility(View.VISIBLE);
                                refresh_layout.setVisibility(View.VISIBLE);
                                refresh_layout1.setVisibility(View.GONE);
                                refresh_layout2.setVisibility(View.GONE);
                                refresh_layout3.setVisibility(View.GONE);
                                air_order_listview.setVisibility(View.GONE);
                                order_listview.setVisibility(View.VISIBLE);
                                short_order_listview.setVisibility(View.GONE);
                                meeting_order_listview.setVisibility(View.GONE);
                                order_button_1.setChecked(true);
                                // The filter is reset to "-1" together with checking the first
                                // button, and index goes to 0, so the product list always restarts
                                // unfiltered at page 0.
                                search_order="-1";
                                index=0;
                                order_group.setVisibility(View.VISIBLE);
                                short_order_group.setVisibility(View.GONE);
                                btn_end.setVisibility(View.GONE);
                                refresh_layout5.setVisibility(View.GONE);
                                queryProductOrder(search_order, false);
                            } else if (TextUtils.equals("2", data)) {//空间
                                // Long-rent only swaps the two containers; the lists inside
                                // reource_container keep their visibility. requestData reloads the
                                // whole unpaged space list, and onRefresh has no case for
                                // order_type 1.
                                order_type=1;
                                App.stringBuffer.append("LongRentOrder" + "|" + ViewHelper.getCurrentTime() + ",");
                                space_container.setVisibility(View.VISIBLE);
                                reource_container.setVisibility(View.GONE);
                                btn_end.setVisibility(View.GONE);
                                refresh_layout5.setVisibility(View.GONE);
                                requestData();
                            } else if (TextUtils.equals("3", data)) {//短租订单
                                order_type=2;
                                App.stringBuffer.append("ShortRentOrder" + "|" + ViewHelper.getCurrentTime() + ",");
                                space_container.setVisibility(View.GONE);
                                reource_container.setVisibility(View.VISIBLE);
                                order_listview.setVisibility(View.GONE);
                                short_order_listview.setVisibility(View.VISIBLE);
                                meeting_order_listview.setVisibility(View.GONE);
                                refresh_layout.setVisibility(View.GONE);
                                refresh_layout1.setVisibility(View.VISIBLE);
                                refresh_layout2.setVisibility(View.GONE);
                                refresh_layout3.setVisibility(View.GONE);
                                air_order_listview.setVisibility(View.GONE);
                                btn_end.setVisibility(View.GONE);
                                index = 0;
                                order_group.setVisibility(View.GONE);
                                short_order_group.setVisibility(View.VISIBLE);
                                // The short-rent filter goes back to "2" and the first button is
                                // checked before loading page 0.
                                short_order_status="2";
                                short_order_button_1.setChecked(true);
                                refresh_layout5.setVisibility(View.GONE);
                                queryMyOrderList( short_order_status, false);
                            } else if (TextUtils.equals("4", data)) {//机票订单
                                order_type=3;
                                order_group.setVisibility(View.GONE);
                                short_order_group.setVisibility(View.GONE);
                                btn_end.setVisibility(View.VISIBLE);
                                space_container.setVisibility(View.GONE);
                                reource_container.setVisibility(View.VISIBLE);
                                order_listview.setVisibility(View.GONE);
                                short_order_listview.setVisibility(View.GONE);
                                meeting_order_listview.setVisibility(View.GONE);
                                refresh_layout.setVisibility(View.GONE);
                                refresh_layout1.setVisibility(View.GONE);
                                refresh_layout2.setVisibility(View.VISIBLE);
                                refresh_layout3.setVisibility(View.GONE);
                                air_order_listview.setVisibility(View.VISIBLE);
                                refresh_layout5.setVisibility(View.GONE);
                                getAirOrderList();
                            }else if(TextUtils.equals("5",data)){
                                order_type=4;
                                order_group.setVisibility(View.GONE);
                                short_order_group.setVisibility(View.GONE);
                                btn_end.setVisibility(View.GONE);
                                space_container.setVisibility(View.GONE);
                                reource_container.setVisibility(View.VISIBLE);
                                order_listview.setVisibility(View.GONE);
                                short_order_listview.setVisibility(View.GONE);
                                meeting_order_listview.setVisibility(View.VISIBLE);
                                refresh_layout.setVisibility(View.GONE);
                                refresh_layout1.setVisibility(View.GONE);
                                refresh_layout2.setVisibility(View.GONE);
                                refresh_layout3.setVisibility(View.VISIBLE);
                                refresh_layout5.setVisibility(View.GONE);
                                air_order_listview.setVisibility(View.GONE);
                                // The meeting list restarts at page 0, so its success handler
                                // replaces any earlier rows.
                                index=0;
                                getMeetingList();
                            }else if(TextUtils.equals("6", data)){
                                //活动订单列表
                                order_type=5;
                                index=0;
                                order_group.setVisibility(View.GONE);
                                short_order_group.setVisibility(View.GONE);
                                btn_end.setVisibility(View.GONE);
                                space_container.setVisibility(View.GONE);
                                reource_container.setVisibility(View.VISIBLE);
                                order_listview.setVisibility(View.GONE);
                                short_order_listview.setVisibility(View.GONE);
                                meeting_order_listview.setVisibility(View.GONE);
                                refresh_layout.setVisibility(View.GONE);
                                refresh_layout1.setVisibility(View.GONE);
                                refresh_layout2.setVisibility(View.GONE);
                                refresh_layout3.setVisibility(View.GONE);
                                air_order_listview.setVisibility(View.GONE);
                                event_order_listview.setVisibility(View.VISIBLE);
                                refresh_layout5.setVisibility(View.VISIBLE);
                                getEventData();
                            }
                        }
                    });
                }
                // Runs on every tap, including the first, after the lazy build above; change is
                // then marked selected.
                filter1.showFilterWindow();
                change.setSelected(true);
                break;
            case R.id.btn_end:
                startActivity(AirOrderListAct.class);
                break;
        }
    }


    /**
     * Posts pageNo=index, pageSize "20" and the status filter to MY_PRODUCT_ORDER. flag only
     * controls the blocking dialog, and every caller here passes false. The response's data object
     * carries data (the rows) and totalCount.
     */
    private void queryProductOrder(String status,boolean flag) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", "" + index);
        map.put("pageSize", "20");
        // "-1" stands for all statuses, so the map gets a null value for search_order_status
        // instead of the literal "-1".
        if(TextUtils.equals("-1",status)){
            map.put("search_order_status", null);
        }else{
            map.put("search_order_status", status);
        }

        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                JSONObject obj = resp.optJSONObject("data");
                setRequestSuccess();
                final List<EnterpriseOrder> list;
                java.lang.reflect.Type listType = new TypeToken<List<EnterpriseOrder>>() {
                }.getType();
                list = new Gson().fromJson(obj.optString("data"), listType);
                // Worked paging: with totalCount 45, page 0 gives 20 rows and page 1 gives 40,
                // both below 45, so the footer keeps loading. Page 2 brings the size to 45, which
                // is not below 45, so hideFooterView2 runs.
                total_count = obj.optInt("totalCount");
                if (index == 0) {
                    mList.clear();
                }
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                if (mList.size() < total_count) {
                    order_listview.onLoadingMore();
                } else {
                    order_listview.hideFooterView2();
                }


                // An empty result hides refresh_layout, and with it pull-to-refresh, and shows the
                // shared list_empty instead.
                if (mList.size() <= 0) {
                    list_empty.setVisibility(View.VISIBLE);
                    refresh_layout.setVisibility(View.GONE);
                } else {
                    list_empty.setVisibility(View.GONE);
                    refresh_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        queryProductOrder(search_order, false);
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        queryProductOrder(search_order, false);
                    }
                });
                super.onBusinessFail(resp, extras);
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .showDialog(flag)
                .sendRequest(Constant.MY_PRODUCT_ORDER, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 triggers a reload. Both the product and short-rent
        // detail screens start with code 1, and both lead to a product reload at the current
        // index.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    queryProductOrder(search_order, false);
                    break;
            }
        }
    }

    /**
     * Called by OrderAdapter after a cancel or a confirmed receipt. It restarts at page 0 so the
     * changed status shows and the list holds only the first page again.
     */
    private void refresh() {
        index = 0;
        queryProductOrder(search_order, false);
    }

    @Override
    public void onRefresh() {
        // index is reset before dispatching, so whichever list reloads replaces its rows instead
        // of appending. order_type 1 (long rent) has no case, so a pull there only resets index.
        index = 0;
        switch (order_type){
            case 0:
                queryProductOrder(search_order, false);
                break;
            case 2:
                queryMyOrderList(short_order_status, false);
                break;
            case 3:
                getAirOrderList();
                break;
            case 4:
                getMeetingList();
                break;
            case 5:
                getEventData();
                break;
        }
    }

    /**
     * Reloads products with the current index and filter; unlike refresh() it leaves index as it
     * is.
     */
    public void refreshData(){
        queryProductOrder(search_order, false);
    }

    /**
     * Status-change, write-off and activity-result reloads all keep the current index and
     * search_order.
     */
    public void onEvent(EventNotify.OrderStatusEvent e){
        queryProductOrder(search_order, false);
    }
    /**
     * A cancelled order restarts at page 0. Air orders reload when order_type is 3; every other
     * order_type reloads the event list.
     */
    public void onEvent(EventNotify.CancelOrder event){
        index = 0;
        if(order_type==3){
            getAirOrderList();
        }else{
            getEventData();
        }
    }

    public void onEvent(EventNotify.OrderWriteOffEvent e){
        queryProductOrder(search_order, false);
    }



    /**
     * The reload is chosen by visibility, not by order_type. If reource_container is visible, a
     * visible product list is reloaded, otherwise the short-rent list is, even when the air,
     * meeting or event list is the one on screen. A visible space_container reloads long-rent
     * orders.
     */
    public void onEvent(PayResultEvent e){
        if(reource_container.getVisibility()==View.VISIBLE){
            if(order_listview.getVisibility()==View.VISIBLE){
                queryProductOrder(search_order, false);
            }else{
                queryMyOrderList( short_order_status, false);

            }
        }
        if(space_container.getVisibility()==View.VISIBLE){
            requestData();
        }
    }

    /**
     * A meeting-order event simply closes this screen.
     */
    public  void onEvent(EventNotify.MeetingOrderEvent e){

        finish();
    }



    //空间订单列表
	void requestData() {
        // Long-rent orders: posts an empty parameter map to QUERY_ORDER_LIST with no paging. The
        // array is read directly from data, not from a page object. Every success clears mlist
        // first; a null or empty result hides listView and shows list_empty_space. Failures
        // register a retry but touch no refresh spinner.
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                mlist.clear();
                java.lang.reflect.Type listType = new TypeToken<List<Space>>() {
                }.getType();
                List<Space> list = new Gson().fromJson(resp.optString("data"), listType);
                if (null != list && !list.isEmpty()) {
                    listView.setVisibility(View.VISIBLE);
                    list_empty_space.setVisibility(View.GONE);
                    mlist.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    listView.setVisibility(View.GONE);
                    list_empty_space.setVisibility(View.VISIBLE);
                }
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.QUERY_ORDER_LIST, params);
    }
    //短租订单
    void queryMyOrderList(String status,boolean flag) {
        // Short-rent orders: posts pageNo=index, pageSize "20" and search_type=status. Rows and
        // the total come back under data.page as data and totalCount, and totalCount is written to
        // the shared total_count. flag only controls the blocking dialog.
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", "" + index);
        map.put("pageSize", "20");
        map.put("search_type", status);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                ViewHelper.setRefreshing(refresh_layout1, false);
                JSONObject obj1 = resp.optJSONObject("data");
                // A missing data or page object ends handling quietly after setRequestSuccess and
                // the spinner stop, leaving shortList and the empty view unchanged.
                if (obj1 == null) return;
                JSONObject obj = obj1.optJSONObject("page");
                if (obj == null) return;
                java.lang.reflect.Type listType = new TypeToken<List<ShortOrder>>() {
                }.getType();
                List<ShortOrder> list = new Gson().fromJson(obj.optString("data"), listType);
                total_count = obj.optInt("totalCount");
                // Page 0 replaces shortList and later pages append. The footer state and the
                // empty-view switch follow the same rules as the product list.
                if (index == 0) {
                    shortList.clear();
                }
                shortList.addAll(list);
                shortAdpter.notifyDataSetChanged();

                if (shortList.size() < total_count) {
                    short_order_listview.onLoadingMore();
                } else {
                    short_order_listview.hideFooterView2();
                }
                if (shortList.size() <= 0) {
                    list_empty.setVisibility(View.VISIBLE);
                    refresh_layout1.setVisibility(View.GONE);
                } else {
                    list_empty.setVisibility(View.GONE);
                    refresh_layout1.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout1, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        queryMyOrderList( short_order_status, false);
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout1, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        queryMyOrderList( short_order_status, false);
                    }
                });
                super.onBusinessFail(resp, extras);
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .showDialog(flag)
                .sendRequest(Constant.QUERY_MYORDER_LIST, params);
    }
	/**
	 * Renders long-rent rows. As an inner class it calls getResources() on the activity to read
	 * the label strings.
	 */
	public class SpaceAdapter extends CommonAdapter<Space>{

		public SpaceAdapter(Context context, int layoutId, List<Space> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, Space s) {
			holder.setText(R.id.name, s.getLocation_name());

			// The time line is the rent-date label, "：", the begin time, the "to" string, and the
			// end time, joined directly with no extra spaces.
			holder.setText(R.id.time, getResources().getString(R.string.makerstar_tab4_member_resource_rent_date)+"："+s.getBegin_time()+
					getResources().getString(R.string.makerstar_tab4_member_apartment_to) + s.getEnd_time());
            // Only "1" and "0" set a status label, one string resource each; other values set no
            // text.
            if(StringUtil.isNotEmpty(s.getCheck_has_unpay())) {
                TextView status = holder.getView(R.id.order_status);
                if (TextUtils.equals("1",s.getCheck_has_unpay())) {
                    status.setText(getResources().getString(R.string.makerstar_tab4_member_resource_search_order));
                }
                if(TextUtils.equals("0",s.getCheck_has_unpay())){
                    status.setText(getResources().getString(R.string.makerstar_tab4_member_resource_search));
                }

            }
        }
	}

	/**
	 * Gson model for long-rent rows. Gson matches JSON keys to these field names by default, so a
	 * renamed field stops being filled. Every value is kept as a string.
	 */
	class Space{
		private String location_name,begin_time,end_time;
		private String monthly_rent,deposit_total_price,room_names;
		private String check_has_unpay,order_id;

        public String getLocation_name() {
            return location_name;
        }

        public void setLocation_name(String location_name) {
            this.location_name = location_name;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(String begin_time) {
            this.begin_time = begin_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getMonthly_rent() {
            return monthly_rent;
        }

        public void setMonthly_rent(String monthly_rent) {
            this.monthly_rent = monthly_rent;
        }

        public String getDeposit_total_price() {
            return deposit_total_price;
        }

        public void setDeposit_total_price(String deposit_total_price) {
            this.deposit_total_price = deposit_total_price;
        }

        public String getRoom_names() {
            return room_names;
        }

        public void setRoom_names(String room_names) {
            this.room_names = room_names;
        }

        public String getCheck_has_unpay() {
            return check_has_unpay;
        }

        public void setCheck_has_unpay(String check_has_unpay) {
            this.check_has_unpay = check_has_unpay;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }
    }

    /**
     * Renders product orders and handles their buttons. As a non-static inner class it calls the
     * activity's startActivityForResult and refresh() directly. One instance is the click listener
     * for every button of every row, and it recovers each row's order from the view tag.
     */
    public class OrderAdapter extends CommonAdapter<EnterpriseOrder> implements View.OnClickListener {
        private ImageLoader imageLoader;
        private DisplayImageOptions options;
        private Context mContext;

        public OrderAdapter(Context context, int layoutId, List<EnterpriseOrder> datas) {
            super(context, layoutId, datas);
            mContext = context;
            imageLoader = ImageLoader.getInstance();
            int r = mContext.getResources().getDimensionPixelSize(R.dimen.product_range);
            options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(r))
                    .cacheInMemory(true).showImageForEmptyUri(R.drawable.img_default02)
                    .showImageOnFail(R.drawable.img_default02)
                    .showImageOnLoading(R.drawable.img_default02).cacheOnDisk(true)
                    .build();

        }

        @Override
        public void convert(ViewHolder holder, final EnterpriseOrder t) {
            // Shows "共N件商品", which means "N items in total", built from product_num.
            holder.setText(R.id.item_product_count, "共" + t.getProduct_num() + "件商品");
            TextView item_enterprise_name = holder.getView(R.id.item_enterprise_name);
            ImageView iv_enterprise_name = holder.getView(R.id.iv_enterprise_name);
            item_enterprise_name.setText(t.getEnterprise_name());

            TextView item_order_status = holder.getView(R.id.item_order_status);
            ViewGroup single_product_layout = holder.getView(R.id.single_product_layout);
            ImageView item_product_img = holder.getView(R.id.item_product_img);
            TextView item_product_spec = holder.getView(R.id.item_product_spec);
            ViewGroup multiple_product_layout = holder.getView(R.id.multiple_product_layout);
            ViewGroup product_layout = holder.getView(R.id.product_layout);
            TextView item_total_amount = holder.getView(R.id.item_total_amount);
            ViewGroup item_tool = holder.getView(R.id.item_tool);
            TextView btn_cancel = holder.getView(R.id.btn_cancel);
            TextView btn_pay = holder.getView(R.id.btn_pay);
            TextView btn_confirm = holder.getView(R.id.btn_confirm);
            TextView btn_rebuy = holder.getView(R.id.btn_rebuy);
            TextView btn_comment = holder.getView(R.id.btn_comment);


            // More than one product switches to the thumbnail strip. Two or three products get one
            // thumbnail each. More than three get the first three plus a final images_more tile,
            // so five products show four tiles. One product uses the single layout through get(0),
            // which needs at least one product; an empty list throws there.
            final List<com.melvodor.client.android.entity.EnterpriseOrder.Product> productList = t.getProduct_list();
            if (productList.size() > 1) {
                single_product_layout.setVisibility(View.GONE);
                multiple_product_layout.setVisibility(View.VISIBLE);
                // Rows are reused, so the strip is emptied before thumbnails are added; otherwise
                // tiles from an earlier order would stay in the row.
                product_layout.removeAllViews();
                if (productList.size() > 3) {
                    for (int i = 0; i < 3; i++) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_product, product_layout, false);
                        ImageView item_img = (ImageView) view.findViewById(R.id.item_img);
                        if(mContext!=null) {
                            // Glide loads Config.IMG_URL_PRE plus the picture path, applies the
                            // rounded transform, caches the source image on disk, and shows
                            // img_default02 while loading and on error.
                            Glide.with(mContext).load(Config.IMG_URL_PRE + productList.get(i).getPic()).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .transform(new GlideRoundTransform(mContext))
                                    .error(R.drawable.img_default02)
                                    .placeholder(R.drawable.img_default02)
                                    .into(item_img);
                        }
                        product_layout.addView(view);
                    }

                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_product, product_layout, false);
                    ImageView item_img = (ImageView) view.findViewById(R.id.item_img);

                    item_img.setImageResource(R.drawable.images_more);
                    product_layout.addView(view);
                } else {
                    for (int i = 0; i < productList.size(); i++) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_product, product_layout, false);
                        ImageView item_img = (ImageView) view.findViewById(R.id.item_img);
                        if(mContext!=null) {
                            Glide.with(mContext).load(Config.IMG_URL_PRE + productList.get(i).getPic()).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .transform(new GlideRoundTransform(mContext))
                                    .error(R.drawable.img_default02)
                                    .placeholder(R.drawable.img_default02)
                                    .into(item_img);
                        }

                        product_layout.addView(view);
                    }
                }
                // A tap on the strip opens the order detail with request code 1, so RESULT_OK from
                // that screen reloads the product list.
                product_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, RetailerOrderDetailAct.class);
                        intent.putExtra("order_id", t.getOrder_id());
                        startActivityForResult(intent, 1);

                    }
                });
            } else {
                single_product_layout.setVisibility(View.VISIBLE);
                multiple_product_layout.setVisibility(View.GONE);

                if(mContext!=null) {
                    Glide.with(mContext).load(Config.IMG_URL_PRE + productList.get(0).getPic()).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .transform(new GlideRoundTransform(mContext))
                            .error(R.drawable.img_default02)
                            .placeholder(R.drawable.img_default02)
                            .into(item_product_img);
                }
                item_product_spec.setText(productList.get(0).getProduct_name());
            }
            // Status 0 (pending payment) shows cancel and pay. Status 1 (completed) shows rebuy,
            // plus comment unless is_comment is "1". Statuses 2 (closed) and 3 (awaiting shipment)
            // hide the whole toolbar. Status 4 (awaiting receipt) shows only confirm. The amount
            // prefix is "请支付" (to pay) for 0, "订单金额" (order amount) for 2, and "实付" (paid)
            // otherwise.
            switch (t.getOrder_status()) {
                case 0:
                    item_order_status.setText("待付款");
                    item_order_status.setTextColor(getResources().getColor(R.color.color_fe7437));
                    item_total_amount.setText("请支付:" + ViewHelper.getShowPrice(t.getFavorable_amount()));
                    item_tool.setVisibility(View.VISIBLE);
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_pay.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.GONE);
                    btn_rebuy.setVisibility(View.GONE);
                    btn_comment.setVisibility(View.GONE);
                    break;
                case 1:
                    item_order_status.setText("已完成");
                    item_order_status.setTextColor(getResources().getColor(R.color.text_666));
                    item_total_amount.setText("实付:" + ViewHelper.getShowPrice(t.getFavorable_amount()));
                    item_tool.setVisibility(View.VISIBLE);
                    btn_cancel.setVisibility(View.GONE);
                    btn_pay.setVisibility(View.GONE);
                    btn_confirm.setVisibility(View.GONE);
                    btn_rebuy.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(t.getIs_comment(), "1")) {
                        btn_comment.setVisibility(View.GONE);
                    } else {
                        btn_comment.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    item_order_status.setText("已关闭");
                    item_order_status.setTextColor(getResources().getColor(R.color.text_666));
                    item_total_amount.setText("订单金额:" + ViewHelper.getShowPrice(t.getFavorable_amount()));
                    item_tool.setVisibility(View.GONE);
                    break;
                case 3:
                    item_order_status.setText("待发货");
                    item_order_status.setTextColor(getResources().getColor(R.color.color_fe7437));
                    item_total_amount.setText("实付:" + ViewHelper.getShowPrice(t.getFavorable_amount()));
                    item_tool.setVisibility(View.GONE);
                    break;
                case 4:
                    item_order_status.setText("待收货");
                    item_order_status.setTextColor(getResources().getColor(R.color.color_fe7437));
                    item_total_amount.setText("实付:" + ViewHelper.getShowPrice(t.getFavorable_amount()));
                    item_tool.setVisibility(View.VISIBLE);
                    btn_cancel.setVisibility(View.GONE);
                    btn_pay.setVisibility(View.GONE);
                    btn_confirm.setVisibility(View.VISIBLE);
                    btn_rebuy.setVisibility(View.GONE);
                    btn_comment.setVisibility(View.GONE);
                    break;
            }

            // Every clickable view carries the row's order in its tag, so onClick below acts on
            // the order that was bound last, even in a reused row.
            btn_cancel.setTag(t);
            btn_pay.setTag(t);
            btn_confirm.setTag(t);
            btn_rebuy.setTag(t);
            btn_comment.setTag(t);

            btn_cancel.setOnClickListener(this);
            btn_pay.setOnClickListener(this);
            btn_confirm.setOnClickListener(this);
            btn_rebuy.setOnClickListener(this);
            btn_comment.setOnClickListener(this);

            item_enterprise_name.setTag(t);
            item_enterprise_name.setOnClickListener(this);
            iv_enterprise_name.setTag(t);
            iv_enterprise_name.setOnClickListener(this);
            single_product_layout.setTag(t);
            single_product_layout.setOnClickListener(this);
            multiple_product_layout.setTag(t);
            multiple_product_layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The order comes from the tag of the tapped view, and the view id picks the action.
            // Each action is skipped while AppUtil.isFastClick() returns true.
            EnterpriseOrder order = (EnterpriseOrder) v.getTag();
            switch (v.getId()) {
                case R.id.btn_pay:
                    if (!AppUtil.isFastClick()) {

                        // Opens ResourcePayAct with from_type "2", from_order true, the enterprise
                        // id and name, the favorable amount as mPayMoney, and the order id.
                        Intent intent = new Intent(mContext, ResourcePayAct.class);
                        intent.putExtra("from_type", "2");
                        intent.putExtra("from_order", true);
                        intent.putExtra("enterprise_id", order.getEnterprise_id());
                        intent.putExtra("enterprise_name", order.getEnterprise_name());
                        intent.putExtra("mPayMoney", order.getFavorable_amount());
                        intent.putExtra("order_id", order.getOrder_id());
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_cancel:
                    if (!AppUtil.isFastClick()) {
                        // Cancelling asks for confirmation first; only onConfirm calls
                        // cancelOrder. The dialog text is set after show().
                        final ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmEvent() {

                            @Override
                            public void onConfirm() {
                                cancelOrder(order.getOrder_id());
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        dialog.show();
                        dialog.setContentText("您确定要取消此订单？");
                    }
                    break;
                case R.id.btn_rebuy:
                    if (!AppUtil.isFastClick()) {
                        // Rebuy and taps on the enterprise name or icon all open
                        // ResourceDetailV4Act with the enterprise id.
                        Intent intent = new Intent(mContext, ResourceDetailV4Act.class);
                        intent.putExtra("id", order.getEnterprise_id());
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_comment:
                    if (!AppUtil.isFastClick()) {
                        Intent intent = new Intent(mContext, ProductCommentAct.class);
                        intent.putExtra("order_id", order.getOrder_id());
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_enterprise_name:
                case R.id.iv_enterprise_name:
                case R.id.item_enterprise_name:
                    if (!AppUtil.isFastClick()) {
                        Intent intent = new Intent(SapceOrderAct.this, ResourceDetailV4Act.class);
                        intent.putExtra("id", order.getEnterprise_id());
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_confirm:
                    if (!AppUtil.isFastClick()) {
                        confirmGoodsReceipt(order.getOrder_id());
                    }
                    break;
                case R.id.single_product_layout:
                case R.id.multiple_product_layout:
                    if (!AppUtil.isFastClick()) {
                        Intent intent = new Intent(SapceOrderAct.this, RetailerOrderDetailAct.class);
                        intent.putExtra("order_id", order.getOrder_id());
                        startActivityForResult(intent, 1);
                    }
                    break;

            }
        }

        /**
         * Posts order_id to PRODUCT_CANCEL_ORDER with the dialog and toasts on. On success it
         * shows a toast and calls refresh(), which reloads page 0 so the row shows its new status.
         * Failures get only CommonHttp's default handling.
         */
        private void cancelOrder(String order_id) {
            AjaxParams params = new AjaxParams();
            Map<String, String> map = new HashMap<String, String>();
            map.put("order_id", order_id);
            params.put("params", RequestParamsUtil.getHttpParams(map));
            new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    ToastUtil.show(mContext, R.string.resource_need_pay_order_cancle_success);
                    refresh();
                }
            }).configMethod(CommonHttp.Method.POST)
                    .showDialog(true)
                    .showToast(true)
                    .sendRequest(Constant.PRODUCT_CANCEL_ORDER, params);
        }

        /**
         * Confirms receipt with the same request shape; after success it shows a toast and
         * refresh() reloads page 0.
         */
        private void confirmGoodsReceipt(String order_id) {
            AjaxParams params = new AjaxParams();
            Map<String, String> map = new HashMap<String, String>();
            map.put("order_id", order_id);
            params.put("params", RequestParamsUtil.getHttpParams(map));
            new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    ToastUtil.show(mContext, "您已确认收货");
                    refresh();
                }
            }).configMethod(CommonHttp.Method.POST)
                    .showDialog(true)
                    .showToast(true)
                    .sendRequest(Constant.CONFIRM_GOODS_RECEIPT, params);
        }

    }
    /**
     * Renders meeting-room bookings. As a static class it holds no activity reference, so it
     * reaches the activity only by casting mContext, and it uses the static getReservesTime and
     * getAllDevice.
     */
    public static class MeetingOrderAdapter extends CommonAdapter<Meeting> implements View.OnClickListener {
        String s;
        private Context mContext;
        private List<Meeting> adapterList;

        public MeetingOrderAdapter(Context context, int layoutId, List<Meeting> datas) {
            super(context, layoutId, datas);
            mContext = context;
            adapterList = datas;
        }

        @Override
        public void convert(ViewHolder holder, final Meeting t) {
            final ViewGroup devices_layout = holder.getView(R.id.devices_layout);
            holder.setText(R.id.tv_meeting_time, getReservesTime(t));
            TextView tv_meeting_status = holder.getView(R.id.tv_meeting_status);
            TextView tv_modify_status = holder.getView(R.id.tv_modify_status);
            TextView tv_meeting_cancel = holder.getView(R.id.tv_meeting_cancel);
            View view = holder.getView(R.id.line);
            ViewGroup rl_meeting_handle = holder.getView(R.id.rl_meeting_handle);
            // useStatus "0" and "1" both show the paid label with the handle row and the cancel
            // action. "2" (ended) and "3" (cancelled) hide the handle row and the divider line.
            if (TextUtils.equals("0", t.getUseStatus())) {
                tv_meeting_status.setText(R.string.meeting_order_is_pay);
                rl_meeting_handle.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                tv_meeting_cancel.setVisibility(View.VISIBLE);
                tv_meeting_cancel.setText(mContext.getResources().getString(R.string.meeting_cancle_order));
            } else if (TextUtils.equals("1", t.getUseStatus())) {
                tv_meeting_status.setText(R.string.meeting_order_is_pay);
                rl_meeting_handle.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                tv_meeting_cancel.setVisibility(View.VISIBLE);
                tv_meeting_cancel.setText(mContext.getResources().getString(R.string.meeting_cancle_order));
            } else if (TextUtils.equals("2", t.getUseStatus())) {
                tv_meeting_status.setText(R.string.meeting_order_is_end);
                view.setVisibility(View.GONE);
                rl_meeting_handle.setVisibility(View.GONE);
            } else if (TextUtils.equals("3", t.getUseStatus())) {
                tv_meeting_status.setText(R.string.makerstar_tab4_member_meeting_have_cancel);
                view.setVisibility(View.GONE);
                rl_meeting_handle.setVisibility(View.GONE);
            }

            holder.setText(R.id.tv_meeting_name, t.getMeetName());
            holder.setText(R.id.tv_meeting_hold_num, t.getHoldNum() + mContext.getResources().getString(R.string.people_activity));
            holder.setText(R.id.tv_meeting_devices, t.getDevice());
            // The devices row is hidden when the booking lists no devices.
            devices_layout.setVisibility(StringUtil.isEmpty(t.getDevice()) ? View.GONE : View.VISIBLE);

            // The row position is stored in both tags. onClick turns it back into a booking with
            // getItem(index), and a successful cancel passes it on to cancelMeetingSuccess.
            final int index = holder.getPosition();
            tv_meeting_cancel.setTag(index);
            tv_modify_status.setTag(index);

            tv_meeting_cancel.setOnClickListener(this);
            tv_modify_status.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int index = (Integer) v.getTag();
            final Meeting meeting = getItem(index);

            // Built once before the switch with meetReserveId; the cancel, enter and exit requests
            // all send it.
            final AjaxParams params = HttpParamsBuilder.begin().add("meetReserveId", meeting.getMeetReserveId()).end();
            switch (v.getId()) {
                case R.id.tv_meeting_cancel:
                    ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
                                @Override
                                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                                    // Only a SapceOrderAct context is updated after a cancel; with
                                    // any other context the server call still runs but no row
                                    // changes.
                                    if(mContext instanceof SapceOrderAct){
                                        ((SapceOrderAct) mContext).cancelMeetingSuccess(index);
                                    }
                                }

                            }).configMethod(CommonHttp.Method.POST)
                                    .canCancel(false)
                                    .sendRequest(Constant.MEETING_CANCEL, params);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.show();
                    dialog.setCancelText(mContext.getResources().getString(R.string.makerstar_resource_quit_pay));
                    dialog.setOkText("确认取消");
                    dialog.setContentText(mContext.getResources().getString(R.string.meeting_cancle_order_hint));

                    break;
                case R.id.tv_modify_status:
                    ConfirmDialog dialog1 = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            String url;
                            // useStatus "0" posts to MEETING_ENTER, anything else to MEETING_EXIT.
                            // On success the status moves from "0" to "1" or otherwise to "2"
                            // locally, without reloading the list, and the device cache is
                            // refreshed. Example: a booking at "1" goes to MEETING_EXIT, becomes
                            // "2", and loses its handle row.
                            if (TextUtils.equals("0", meeting.getUseStatus())) {
                                url = Constant.MEETING_ENTER;
                            } else {
                                url = Constant.MEETING_EXIT;
                            }

                            new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
                                @Override
                                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                                    if (TextUtils.equals("0", meeting.getUseStatus())) {
                                        meeting.setUseStatus("1");
                                    } else {
                                        meeting.setUseStatus("2");
                                    }
                                    notifyDataSetChanged();

                                    getAllDevice(mContext);
                                }

                            }).configMethod(CommonHttp.Method.POST)
                                    .canCancel(false)
                                    .sendRequest(url, params);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog1.show();
                    // The confirmation text uses the same "0" test that picks the endpoint, so the
                    // prompt and the action match.
                    if (TextUtils.equals("0", meeting.getUseStatus())) {
                        dialog1.setContentText(mContext.getResources().getString(R.string.makerstar_tab4_member_sure_present));
                    } else {
                        dialog1.setContentText(mContext.getResources().getString(R.string.makerstar_tab4_member_sure_left));
                    }


                    break;

                default:
                    break;
            }
        }


        private String getShowTime(Meeting t) {
            StringBuffer timeBuffer = new StringBuffer();
            String monthFormat = "yyyy-MM-dd HH:mm";
            String timeFormat = "HH:mm";
            try {
                DateTime dt = new DateTime(t.getUseDate());
                DateTime tempDT = dt.withHourOfDay(Integer.parseInt(t.getStart()));
                timeBuffer.append(tempDT.toString(monthFormat));
                tempDT = dt.withHourOfDay(Integer.parseInt(t.getEnd()));
                timeBuffer.append("-").append(tempDT.toString(timeFormat));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

    }


    /**
     * Turns decimal hours into half-hour clock text by doubling and truncating. Start "9.5" gives
     * 19, which is odd, so 19/2 = 9 and the time is "9:30". End "14" gives 28, which is even, so
     * it is "14:00". The result is useDate + " 9:30-14:00". A value such as 9.7 also truncates to
     * 19, so minutes always round down to :00 or :30. A start or end that is not numeric throws
     * NumberFormatException.
     */
    public static String getReservesTime(Meeting t) {

        String start = "", end = "";
        if (((int) (Double.parseDouble(t.getStart()) * 2)) % 2 == 0) {
            start = ((int) (Double.parseDouble(t.getStart()) * 2)) / 2 + ":00";
        } else {
            start = ((int) (Double.parseDouble(t.getStart()) * 2)) / 2 + ":30";
        }
        if (((int) (Double.parseDouble(t.getEnd()) * 2)) % 2 == 0) {
            end = ((int) (Double.parseDouble(t.getEnd()) * 2)) / 2 + ":00";
        } else {
            end = ((int) (Double.parseDouble(t.getEnd()) * 2)) / 2 + ":30";
        }

        return t.getUseDate() + " " + start + "-" + end;
    }

    /**
     * Marks the cancelled booking as "3" in place instead of removing it, so the row stays and
     * shows the cancelled label. index is the row position stored in the tag at bind time.
     */
    private void cancelMeetingSuccess(int index) {
        ToastUtil.show(this, getResources().getString(R.string.makerstar_tab4_member_meeting_cancel));
        meetingList.get(index).setUseStatus("3");
        meetingAdapter.notifyDataSetChanged();
        if (meetingList.isEmpty()) {
            list_empty.setVisibility(View.VISIBLE);
            refresh_layout3.setVisibility(View.GONE);
        }
    }
    /**
     * Reloads the full device data with a 30-second timeout and writes the raw data string into
     * the "device_data" preferences under LoginAct.PRE_DEVICE_KEY. commit() writes synchronously.
     * Failures only run CommonHttp's defaults, so the old cached value stays.
     */
    private static void getAllDevice(final Context context) {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));
        new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                SharedPreferences mPreferences = context.getSharedPreferences("device_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(LoginAct.PRE_DEVICE_KEY, resp.optString("data"));
                editor.commit();
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .showDialog(false)
                .configTimeout(30000)
                .sendRequest(Constant.GET_ALL_DEVICE, params);
    }

    /**
     * Gson model for short-rent rows, with every value kept as a string; field names must equal
     * the response keys.
     */
    class ShortOrder{
        String order_id,location_name,total_amount,reserve_num,settled_time,order_status,pay_status;

        public String getTotal_amount() {
            return total_amount;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setTotal_amount(String total_amount) {
            this.total_amount = total_amount;
        }

        public String getReserve_num() {
            return reserve_num;
        }

        public void setReserve_num(String reserve_num) {
            this.reserve_num = reserve_num;
        }

        public String getSettled_time() {
            return settled_time;
        }

        public void setSettled_time(String settled_time) {
            this.settled_time = settled_time;
        }

        public String getLocation_name() {
            return location_name;
        }

        public void setLocation_name(String location_name) {
            this.location_name = location_name;
        }

        public String getOrder_status() {
            return order_status;
        }

        public void setOrder_status(String order_status) {
            this.order_status = order_status;
        }

        public String getPay_status() {
            return pay_status;
        }

        public void setPay_status(String pay_status) {
            this.pay_status = pay_status;
        }
    }

    /**
     * Renders short-rent rows; as an inner class it starts CommonPayAct from the activity.
     */
    class ShortAdpter extends CommonAdapter<ShortOrder>{

        public ShortAdpter(Context context, int layoutId, List<ShortOrder> datas) {
            super(context, layoutId, datas);
        }
        @Override
        public void convert(ViewHolder holder, final ShortOrder t) {
            holder.setText(R.id.name,t.getLocation_name());
            String s=getResources().getString(R.string.makerstar_short_order_rent_sum);
            // The rent-sum resource is a format string that receives reserve_num as text.
            String s1= String.format(s,""+t.getReserve_num());
            holder.setText(R.id.rent_sum,s1);
            holder.setText(R.id.rent_time,getResources().getString(R.string.makerstar_short_rent_time)+"："+t.getSettled_time());
            holder.setText(R.id.money,getResources().getString(R.string.makerstar_wallet_money)+"："+
                    ViewHelper.getShowPrice(t.getTotal_amount())+getResources().getString(R.string.unit));
            TextView status=holder.getView(R.id.status);
            // Unpaid orders (pay_status "0") with order_status "0" show a plain label. Unpaid
            // orders with any other status become a pay button that opens CommonPayAct with
            // order_id and total_amount. Paid orders show "paid" for status "1" and "end" for
            // status "2". The background and listener are reset in every branch because rows are
            // reused.
            if(TextUtils.equals(t.getPay_status(),"0")){
                if(TextUtils.equals(t.getOrder_status(),"0")){
                    status.setText(getResources().getString(R.string.makerstar_short_order_rent_staus));
                    status.setBackgroundResource(R.drawable.transparent);
                    status.setOnClickListener(null);
                }else{
                    status.setText(getResources().getString(R.string.makerstar_tab4_member_resource_payment));
                    status.setBackgroundResource(R.drawable.shape_resource_bg);
                    status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent in=new Intent(SapceOrderAct.this, CommonPayAct.class);
                            in.putExtra("order_id",t.getOrder_id());
                            in.putExtra("total_amount",t.getTotal_amount());
                            startActivity(in);
                        }
                    });
                }
            }else{
                status.setBackgroundResource(R.drawable.transparent);
                status.setOnClickListener(null);
                if(TextUtils.equals(t.getOrder_status(),"1")){
                    status.setText(getResources().getString(R.string.makerstar_tab4_member_apartment_paid));
                }else if(TextUtils.equals(t.getOrder_status(),"2")){
                    status.setText(getResources().getString(R.string.end));
                }
            }
        }



    }
    /**
     * Holds order fields as strings with a getter and setter for each.
     */
    public class Order {
        private String order_id,order_status;
        private String enterprise_id,enterprise_name;
        private String product_num,product_name;
        private String create_time,favorable_amount,company_picture,is_comment,is_refund,is_write_off;

        public String getIs_write_off() {
            return is_write_off;
        }

        public void setIs_write_off(String is_write_off) {
            this.is_write_off = is_write_off;
        }

        public String getIs_refund() {
            return is_refund;
        }

        public void setIs_refund(String is_refund) {
            this.is_refund = is_refund;
        }

        public String getIs_comment() {
            return is_comment;
        }

        public void setIs_comment(String is_comment) {
            this.is_comment = is_comment;
        }

        public String getEnterprise_id() {
            return enterprise_id;
        }

        public void setEnterprise_id(String enterprise_id) {
            this.enterprise_id = enterprise_id;
        }

        public String getEnterprise_name() {
            return enterprise_name;
        }

        public void setEnterprise_name(String enterprise_name) {
            this.enterprise_name = enterprise_name;
        }

        public String getProduct_num() {
            return product_num;
        }

        public void setProduct_num(String product_num) {
            this.product_num = product_num;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getCompany_picture() {
            return company_picture;
        }

        public void setCompany_picture(String company_picture) {
            this.company_picture = company_picture;
        }

        public String getFavorable_amount() {
            return favorable_amount;
        }

        public void setFavorable_amount(String favorable_amount) {
            this.favorable_amount = favorable_amount;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getOrder_status() {
            return order_status;
        }

        public void setOrder_status(String order_status) {
            this.order_status = order_status;
        }
    }
    /**
     * Total row count of the last response from the product, short-rent or meeting list; the
     * load-more checks of those three lists compare against it.
     */
    private int total_count;
    // 活动订单的总数
    private int getTotal_count;

    /**
     * Event orders: one page by GET with pageNo=index and pageSize "20". The rows come under
     * data.data and the count under data.totalCount, which goes to getTotal_count rather than the
     * shared total_count. Failures stop refresh_layout5 and register a retry.
     */
    private void getEventData(){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNo", "" + index);
        map.put("pageSize", "20");
        params.put(
                "params",
                RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                ViewHelper.setRefreshing(refresh_layout5, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getEventData();
                    }
                });
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout5, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getEventData();
                    }
                });
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                ViewHelper.setRefreshing(refresh_layout5, false);
                    JSONObject obj1 = resp.optJSONObject("data");
                    // Without a data object, handling ends after the spinner stops; eventList and
                    // the empty view keep their state.
                    if (obj1 == null) return;
                    java.lang.reflect.Type listType = new TypeToken<List<CampaignEntity>>() {
                    }.getType();
                    final List<CampaignEntity> list = new Gson().fromJson(obj1.optString("data"), listType);
                getTotal_count = obj1.optInt("totalCount");
                // Page 0 replaces eventList and later pages append. Example with totalCount 30: 20
                // rows keep the footer loading, and the next page brings the list to 30, so the
                // footer hides.
                if (index == 0) {
                    eventList.clear();
                }
                eventList.addAll(list);
                eventAdapter.notifyDataSetChanged();
                if (eventList.size() < getTotal_count) {
                    event_order_listview.onLoadingMore();
                } else {
                    event_order_listview.hideFooterView2();
                }
                // No rows hides refresh_layout5 and shows the shared list_empty; any rows reverse
                // both.
                if (eventList.size() <= 0) {
                    list_empty.setVisibility(View.VISIBLE);
                    refresh_layout5.setVisibility(View.GONE);
                } else {
                    LogUtil.e(TAG,"--------1111-----"+eventList.size());
                    list_empty.setVisibility(View.GONE);
                    refresh_layout5.setVisibility(View.VISIBLE);
                }
            }
        }).configMethod(CommonHttp.Method.GET).showToast(false).showDialog(false)
                .sendRequest(Constant.CAMPAIGN_ORDER_LIST, params);
    }
}
