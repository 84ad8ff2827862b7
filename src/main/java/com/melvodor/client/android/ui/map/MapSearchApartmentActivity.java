/*
 * Shows housing locations as markers on an AMap map and, when one is tapped, lists the rooms at
 * that location in a paged RecyclerView that slides up under the map. On start the activity
 * fetches the location list, draws a marker per entry and fits the camera around them. Tapping a
 * marker looks up its list index through infoIndexesByMarker, redraws the markers so that one is
 * highlighted, opens the table and loads page 1 of one of two room lists, chosen by the location's
 * type. The selected index, the location list and the Adapter's page numbers and loading flags are
 * state shared by these steps. Room rows and the search button open web pages; the navigation
 * button opens the AMap app.
 */
package com.melvodor.client.android.ui.map;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.service.amap.AMapService;
import com.melvodor.client.android.service.amap.RouteKind;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MapSearchApartmentActivity extends BaseAct {

    /**
     * Layout numbers for the map screen; TABLE_HEIGHT is in dp, since it is always passed through
     * AppUtil.dip2px before use.
     */
    class Config {
        static final int TABLE_HEIGHT = 355;
        /**
         * Pixel padding passed to newLatLngBounds, so markers at the edge of the bounds stay this
         * far from the map border.
         */
        static final int MAP_CAMERA_PADDING = 150;

        /**
         * 标注界面配置
         */
        static final float LABEL_FONT_SIZE = 28.0f;
        static final float LABEL_ICON_HEIGHT = 132;
        static final float LABEL_TITLE_HORIZONTAL_PADDING = 66;
    }

    /**
     * The click handler is named here as a string, so renaming goBack means changing this value
     * too; the same holds for the other click bindings below.
     */
    @ViewInject(click = "goBack", id = R.id.backButton)
    private ImageButton backButton;

    @ViewInject(id = R.id.mapView)
    private MapView mapView;

    @ViewInject(id = R.id.tableTopConstrain)
    private View tableTopConstrain;

    @ViewInject(click = "hideTableViewIfNeeded", id = R.id.closeTableButton)
    private ImageButton closeTableButton;

    @ViewInject(id = R.id.tableHeaderTextView)
    private TextView tableHeaderTextView;

    @ViewInject(click = "navigateToLocation", id = R.id.mapNavigationButton)
    private Button mapNavigationButton;

    @ViewInject(click = "routeToSearch", id = R.id.searchButton)
    private Button searchButton;

    @ViewInject(id = R.id.recyclerView)
    private RecyclerView recyclerView;

    private AMap aMap;

    private Adapter adapter;
    private LinearLayoutManager layoutManager;
    private List<LocationInfo> locationInfos;

    /**
     * Index into locationInfos of the tapped location, or null before any marker is tapped.
     */
    private Integer selectedRoomLocationInfoIndex;

    /**
     * Maps each marker on the map to its position in locationInfos; it is cleared and refilled
     * whenever the markers are redrawn, so a marker's index is only valid until the next refresh.
     */
    private Map<Marker, Integer> infoIndexesByMarker = new HashMap<>();

    private AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            LogUtil.d(TAG, "onMarkerClick");
            onSelectMarker(marker);
            // Returning true marks the click as handled, so the map's own default marker handling
            // is not run.
            return true;
        }
    };

    /**
     * Returns null in three cases: nothing is selected, locations have not loaded, or the stored
     * index is past the end of the current list.
     */
    private LocationInfo selectedLocationInfo() {
        LocationInfo selectedLocationInfo = null;
        if (selectedRoomLocationInfoIndex != null && locationInfos != null && selectedRoomLocationInfoIndex < locationInfos.size()) {
            selectedLocationInfo = locationInfos.get(selectedRoomLocationInfoIndex);
        }
        return selectedLocationInfo;
    }

    @Override
    protected String getUMengPageName() {
        return "地图";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapView must receive the saved state before getMap is called in init, so this call comes
        // before init(); it relies on mapView being bound by the time super.onCreate returns.
        mapView.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_map_search_apartment);
    }

    @Override
    protected void initData() {
        // 获取坐标数据
        getRoomLocations();
    }

    @Override
    protected void initEvent() {

    }

    private void init() {
        // 初始化地图
        initMap();

        // 初始化table
        initRecyclerView();
    }

    private void initMap() {
        if (aMap == null) {
            // The null check makes the setup run once, so the click listener is not attached again
            // and the camera is not reset if initMap is called a second time.
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(onMarkerClickListener);
            aMap.getUiSettings().setZoomControlsEnabled(false);

            LatLng startPosition = new LatLng(34.912330, 104.552502);
            // The camera starts on a fixed coordinate at zoom 3.8; it is moved to fit the markers
            // later, in resetCamera, once the locations arrive.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition, 3.8f));
        }
    }

    private void initRecyclerView() {
        // Row heights differ between room types and the footer, so the size is not declared fixed.
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        // Fires on scroll state changes. When the footer (the last row) is visible and no page is
        // loading, the next page of whichever list is showing is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // The last position is always the footer row, because getItemCount adds one to the
                // list size; the fetch methods check their own guards again, so extra scroll
                // events do not send duplicate requests.
                if (lastVisibleItemPosition == adapter.getItemCount() - 1 && !adapter.isLoading()) {
                    if (adapter.isFocusRooms) {
                        getFocusRoomInfos();
                    } else {
                        getRoomInfos();
                    }
                }
            }
        });
        adapter.roomClickListener = new OnRoomClickListener() {
            @Override
            public void onRoomClick(RoomInfo roomInfo) {
                routeToRoomInfo(roomInfo);
            }
        };
        adapter.focusRoomClickListener = new OnFocusRoomClickListener() {
            @Override
            public void onFocusRoomClick(FocusRoomInfo focusRoomInfo) {
                routeToFocusRoomInfo(focusRoomInfo);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView gets each lifecycle call forwarded so the map can create, pause, save and
        // release its own state in step with the activity.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void getRoomLocations() {
        AjaxParams params = new AjaxParams();
        // The city id is a fixed value, so every launch requests the same set of locations.
        params.put("cityId", "218");
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                // Both loading flags start as true in the Adapter; clearing them here means the
                // footer shows as idle rather than loading while no location is selected.
                adapter.isLoadingRooms = false;
                adapter.isLoadingFocusRooms = false;

                setRequestSuccess();
                LogUtil.d(TAG, resp.toString());
                onGetRoomLocationsSuccess(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                // The retry callback resets the request state and sends the same location request
                // again; the connect-error branch below does the same.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getRoomLocations();
                    }
                });
                LogUtil.d(TAG, "onBusinessFail");
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getRoomLocations();
                    }
                });
                LogUtil.d(TAG, "onConnectError");
            }
        }).configMethod(CommonHttp.Method.GET).showToast(false).showDialog(false).sendRequest(Constant.GET_ROOM_LOCATIONS, params);
    }

    private void reloadFocusRoomInfos() {
        getFocusRoomInfos();
    }

    private void getFocusRoomInfos() {
        // A request is sent only when the focus list is showing, a location is selected and more
        // pages remain. A first-page request is allowed even while the loading flag is set, so a
        // new selection can start at once; later pages wait for the one in flight.
        // hasMoreRoomInfos is checked first, so the page number is never null when intValue is
        // called.
        if (adapter.isFocusRooms && selectedLocationInfo() != null && adapter.hasMoreRoomInfos() && !(adapter.isLoadingFocusRooms && adapter.focusRoomInfosPageNum.intValue() > 1)) {
            AjaxParams params = new AjaxParams();
            // The location is captured so that each callback can tell whether the user has since
            // tapped another marker.
            final LocationInfo requestedLocationInfo = selectedLocationInfo();
            params.put("location_id", selectedLocationInfo().id);
            params.put("pageNum", String.valueOf(adapter.focusRoomInfosPageNum));
            adapter.isLoadingFocusRooms = true;
            // Redrawing here lets the footer row show the loading state before the reply arrives.
            adapter.notifyDataSetChanged();
            new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    // Compares references: if another marker was tapped meanwhile,
                    // selectedLocationInfo returns a different object and the reply is dropped so
                    // it is not mixed into the new list; the loading flag is left as the newer
                    // request set it.
                    if (requestedLocationInfo != selectedLocationInfo()) {
                        return;
                    }
                    adapter.isLoadingFocusRooms = false;
                    setRequestSuccess();
                    LogUtil.d(TAG, resp.toString());
                    onGetFocusRoomsSuccess(resp);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onBusinessFail(JSONObject resp, Bundle extras) {
                    super.onBusinessFail(resp, extras);
                    // The error paths do not check which location is selected; they clear the flag
                    // and redraw so the footer stops showing loading.
                    adapter.isLoadingFocusRooms = false;
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            getFocusRoomInfos();
                        }
                    });
                    adapter.notifyDataSetChanged();
                    LogUtil.d(TAG, "onBusinessFail");
                }

                @Override
                public void onConnectError(Bundle extras) {
                    super.onConnectError(extras);
                    adapter.isLoadingFocusRooms = false;
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            getFocusRoomInfos();
                        }
                    });
                    adapter.notifyDataSetChanged();
                    LogUtil.d(TAG, "onConnectError");
                }
            }).configMethod(CommonHttp.Method.GET).showToast(false).showDialog(false).sendRequest(Constant.GET_FOCUS_ROOMS, params);
        }
    }

    /**
     * Appends the decoded page to the focus list and moves the page cursor.
     */
    private void onGetFocusRoomsSuccess(JSONObject resp) {
        Type listType = new TypeToken<List<FocusRoomInfo>>() {
        }.getType();
        List<FocusRoomInfo> focusRoomInfos = new Gson().fromJson(resp.optString("data"), listType);
        adapter.focusRoomInfos.addAll(focusRoomInfos);
        Log.d(TAG, "onGetFocusRoomsSuccess focusRoomInfos size: " + focusRoomInfos.size());
        // 设置页码
        if (focusRoomInfos.size() < Constant.DEFAULT_PAGE_SIZE) {
            adapter.focusRoomInfosPageNum = null;
        } else {
            adapter.focusRoomInfosPageNum++;
        }
    }

    /**
     * Delegates to getRoomInfos; the caller has already cleared the lists and set the page to 1
     * through resetData.
     */
    private void reloadRoomInfos() {
        getRoomInfos();
    }

    private void getRoomInfos() {
        // Same guard as the focus list, but for the plain room list: it runs only when
        // isFocusRooms is false, there is a selection and pages remain, and it allows page 1 while
        // the flag is set.
        if (!adapter.isFocusRooms && selectedLocationInfo() != null && adapter.hasMoreRoomInfos() && !(adapter.isLoadingRooms && adapter.roomInfosPageNum.intValue() > 1)) {
            AjaxParams params = new AjaxParams();
            final LocationInfo requestedLocationInfo = selectedLocationInfo();
            // This endpoint takes the key locationId, while the focus list sends location_id.
            params.put("locationId", this.selectedLocationInfo().id);
            params.put("pageNum", String.valueOf(adapter.roomInfosPageNum));
            adapter.isLoadingRooms = true;
            adapter.notifyDataSetChanged();
            new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    // Drops a reply that belongs to a location no longer selected, by reference
                    // comparison as in the focus list.
                    if (requestedLocationInfo != selectedLocationInfo()) {
                        return;
                    }
                    adapter.isLoadingRooms = false;
                    setRequestSuccess();
                    LogUtil.d(TAG, resp.toString());
                    onGetRoomsSuccess(resp);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onBusinessFail(JSONObject resp, Bundle extras) {
                    super.onBusinessFail(resp, extras);
                    adapter.isLoadingRooms = false;
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            getRoomInfos();
                        }
                    });
                    adapter.notifyDataSetChanged();
                    LogUtil.d(TAG, "onBusinessFail");
                }

                @Override
                public void onConnectError(Bundle extras) {
                    super.onConnectError(extras);
                    adapter.isLoadingRooms = false;
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            getRoomInfos();
                        }
                    });
                    adapter.notifyDataSetChanged();
                    LogUtil.d(TAG, "onConnectError");
                }
            }).configMethod(CommonHttp.Method.GET).showToast(false).showDialog(false).sendRequest(Constant.GET_ROOMS, params);
        }
    }

    /**
     * Replaces the whole location list, then redraws the markers before fitting the camera,
     * because resetCamera reads positions from the markers in infoIndexesByMarker.
     */
    private void onGetRoomLocationsSuccess(JSONObject resp) {
        Type listType = new TypeToken<List<LocationInfo>>() {
        }.getType();
        List<LocationInfo> locationInfos = new Gson().fromJson(resp.optString("data"), listType);
        this.locationInfos = locationInfos;
        refreshMarkers();
        resetCamera();
    }

    /**
     * Appends the decoded page to the room list; a page shorter than DEFAULT_PAGE_SIZE sets
     * roomInfosPageNum to null, and a full one advances it by one.
     */
    private void onGetRoomsSuccess(JSONObject resp) {
        Type listType = new TypeToken<List<RoomInfo>>() {
        }.getType();
        List<RoomInfo> roomInfos = new Gson().fromJson(resp.optString("data"), listType);
        adapter.roomInfos.addAll(roomInfos);
        Log.d(TAG, "onGetFocusRoomsSuccess onGetRoomsSuccess size: " + roomInfos.size());
        // 设置页码
        if (roomInfos.size() < Constant.DEFAULT_PAGE_SIZE) {
            adapter.roomInfosPageNum = null;
        } else {
            adapter.roomInfosPageNum++;
        }
    }

    /**
     * Removes every marker and rebuilds them all from locationInfos, so the selected state of
     * every marker matches selectedRoomLocationInfoIndex. It does nothing while locations have not
     * loaded.
     */
    private void refreshMarkers() {
        if (this.locationInfos != null) {
            aMap.clear();
            this.infoIndexesByMarker.clear();
            for (int i = 0; i < this.locationInfos.size(); i++) {
                LocationInfo locationInfo = this.locationInfos.get(i);
                // Each marker is built inside its own try, so a location that fails to build is
                // skipped and the rest are still drawn; its index then has no marker.
                try {
                    addMarker(locationInfo, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one marker through RoomLocationInfoViewModel with the selected look if index matches
     * the selection, and records the marker's index for click lookup.
     */
    private void addMarker(LocationInfo locationInfo, int index) throws Exception {
        Boolean isSelected = selectedRoomLocationInfoIndex != null && index == selectedRoomLocationInfoIndex;
        RoomLocationInfoViewModel viewModel = new RoomLocationInfoViewModel(this, locationInfo, isSelected);
        MarkerOptions markerOptions = viewModel.createMarkerOptions();

        Marker addedMarker = aMap.addMarker(markerOptions);
        if (isSelected) {
            // Raises the selected marker above any overlapping markers so it stays visible.
            addedMarker.setToTop();
        }
        this.infoIndexesByMarker.put(addedMarker, index);
        LogUtil.d(TAG, locationInfo.name);
    }

    private void resetCamera() {
        // Skips the camera move when there are no locations or no marker could be built.
        if (this.locationInfos != null && !infoIndexesByMarker.isEmpty()) {
            LatLngBounds bounds;
            // A single point gives bounds of zero size, so a box of 0.01 degrees on each side is
            // built around it instead; with two or more locations the bounds are the smallest box
            // holding every marker.
            if (locationInfos.size() == 1) {
                Marker marker = infoIndexesByMarker.keySet().iterator().next();
                LatLng position = marker.getPosition();
                LatLng southwest = new LatLng(position.latitude - 0.01, position.longitude - 0.01);
                LatLng northeast = new LatLng(position.latitude + 0.01, position.longitude + 0.01);
                bounds = new LatLngBounds(southwest, northeast);
            } else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : infoIndexesByMarker.keySet()) {
                    builder.include(marker.getPosition());
                }
                bounds = builder.build();
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Config.MAP_CAMERA_PADDING));
        }
    }

    /**
     * Scrolls the map so the marker lands at the center of the area left above the open table, not
     * the center of the whole view.
     */
    private void showMarker(Marker marker) {
        Point markerPoint = aMap.getProjection().toScreenLocation(marker.getPosition());
        Point mapCenterPoint = getMinMapCenterPoint();
        // For example, with a 1080 by 1920 px map and a table of 1065 px, the target center is
        // (540, 427); a marker at (700, 1000) gives scrollBy(160, 573).
        int xOffset = markerPoint.x - mapCenterPoint.x;
        int yOffset = markerPoint.y - mapCenterPoint.y;
        aMap.animateCamera(CameraUpdateFactory.scrollBy(xOffset, yOffset));
    }

    // 获取table最小的时候，地图的中心点
    private Point getMinMapCenterPoint() {
        // Uses measured sizes, so this is only meaningful after the layout has been measured.
        int mapWidth = mapView.getMeasuredWidth();
        int mapHeight = mapView.getMeasuredHeight();
        // Subtracting the table height leaves the visible map height when the table is open.
        int minMapHeight = mapHeight - AppUtil.dip2px(this, Config.TABLE_HEIGHT);
        return new Point(mapWidth / 2, minMapHeight / 2);
    }

    /**
     * Order matters: the marker's index must be read before refreshMarkers clears
     * infoIndexesByMarker, and the header and list reload both read the new selection.
     */
    private void onSelectMarker(Marker marker) {
        reloadMapOnSelectMarker(marker);
        showTableViewIfNeeded();
        updateTableHeader();
        reloadInfos();
        showMarker(marker);
    }

    private void reloadInfos() {
        // location_type 0 selects the focus-room list; any other value selects the plain room
        // list.
        Boolean isFocusRooms = selectedLocationInfo().location_type == 0;
        adapter.isFocusRooms = isFocusRooms;
        // Both lists are cleared and set back to page 1, so rows from the previous location never
        // mix with the new ones.
        adapter.resetData();
        if (isFocusRooms) {
            reloadFocusRoomInfos();
        } else {
            reloadRoomInfos();
        }
    }

    private void showTableViewIfNeeded() {
        // The table counts as closed when the constraint view's height converts to 0 dp; only then
        // does it animate open.
        boolean willShow = AppUtil.px2dip(this, tableTopConstrain.getMeasuredHeight()) == 0;
        if (willShow) {
            animateUpdateTableTopConstrain(Config.TABLE_HEIGHT);
        }
    }

    public void hideTableViewIfNeeded(View ignore) {
        // Closes the table only when it has height, so a second tap on the close button starts no
        // animation.
        boolean willHide = AppUtil.px2dip(this, tableTopConstrain.getMeasuredHeight()) != 0;
        if (willHide) {
            animateUpdateTableTopConstrain(0);
        }
    }

    /**
     * The argument is the target height in dp; the animation runs from the current measured height
     * in px to that target converted to px.
     */
    private void animateUpdateTableTopConstrain(int delta) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(tableTopConstrain.getMeasuredHeight(), AppUtil.dip2px(this, delta));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer animatedValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = tableTopConstrain.getLayoutParams();
                // Each animation frame writes the new height into the layout params and sets them
                // back, which makes the view lay itself out again.
                params.height = animatedValue;
                tableTopConstrain.setLayoutParams(params);
            }
        });
        valueAnimator.start();
    }

    private void updateTableHeader() {
        String name = selectedLocationName();
        tableHeaderTextView.setText(name);
    }

    /**
     * Builds the table title from the selected location: for a focus-room location named A with
     * roomTypeCount 3 it is A（3个房型）, otherwise the house count is used, as in A（5套）. It returns an
     * empty string when nothing is selected.
     */
    private String selectedLocationName() {
        String name = "";
        LocationInfo locationInfo = selectedLocationInfo();
        if (locationInfo != null) {
            boolean isFocusRoom = locationInfo.location_type == 0;
            if (isFocusRoom) {
                name = locationInfo.name + "（" + locationInfo.roomTypeCount + "个房型）";
            } else {
                name = locationInfo.name + "（" + locationInfo.houseCount + "套）";
            }
        }
        return name;
    }

    private void reloadMapOnSelectMarker(Marker marker) {
        // The index is looked up by the tapped marker object, which is why this must run before
        // refreshMarkers replaces the markers.
        selectedRoomLocationInfoIndex = infoIndexesByMarker.get(marker);
        refreshMarkers();
    }

    void routeToRoomInfo(RoomInfo roomInfo) {
        LogUtil.d(TAG, "routeToRoomInfo");
        // 在webView中跳转
        String path = com.melvodor.client.android.data.Config.HOME_URL_PRE + "tertiaryHouse/detail/info?id=" + roomInfo.id;
        webViewloadPath(path);
    }

    void routeToFocusRoomInfo(FocusRoomInfo focusRoomInfo) {
        LogUtil.d(TAG, "routeToFocusRoomInfo");
        // 在webView中加载地址
        String path = com.melvodor.client.android.data.Config.HOME_URL_PRE + "house/detail?id=" + focusRoomInfo.getLocationID() + "&room_type_id=" + focusRoomInfo.getID();
        webViewloadPath(path);
    }

    public void navigateToLocation(View ignore) {
        LogUtil.d(TAG, "navigateToLocation");
        // Without the AMap app installed the user is sent to its download page; otherwise a
        // driving route to the selected location is opened, using its name and its latitude and
        // longitude strings.
        boolean isInstalled = AMapService.isInstalled(getPackageManager());
        if (!isInstalled) {
            AMapService.routeToDownloadPage(this);
        } else {
            String destinationName = selectedLocationName();
            String destinationLat = selectedLocationInfo().latitude;
            String destinationLng = selectedLocationInfo().longitude;
            AMapService.openMapAndRoute(this, "示例应用", destinationName, destinationLat, destinationLng, RouteKind.DRIVE);
        }
    }

    public void routeToSearch(View ignore) {
        LogUtil.d(TAG, "routeToSearch");
        // 在webView中加载地址
        String path = com.melvodor.client.android.data.Config.HOME_URL_PRE + "tertiaryHouse/search";
        webViewloadPath(path);
    }

    public void goBack(View ignore) {
        finish();
    }

    void webViewloadPath(String path) {
        WebViewAct.showWeb(this, path);
    }

    /**
     * Backs the table with one of two lists, chosen by isFocusRooms, and always adds a footer row
     * after it. Each list keeps its own page number, where null means no more pages, and its own
     * loading flag. The activity writes these fields directly when it fetches, resets or switches
     * lists.
     */
    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final static int ROOM = 0;
        private final static int FOCUSROOM = 1;
        private final static int FOOTER = 2;

        OnRoomClickListener roomClickListener;
        OnFocusRoomClickListener focusRoomClickListener;

        /**
         * Page number to request next; set to null once a short page shows the list is complete.
         */
        Integer roomInfosPageNum = 1;
        List<RoomInfo> roomInfos = new ArrayList<>();
        boolean isLoadingRooms = true;

        Integer focusRoomInfosPageNum = 1;
        List<FocusRoomInfo> focusRoomInfos = new ArrayList<>();
        boolean isLoadingFocusRooms = true;

        boolean isFocusRooms = false;

        /**
         * Reports the loading flag of whichever list is showing, so the footer and the scroll
         * listener follow the current list only.
         */
        boolean isLoading() {
            boolean isLoading;
            if (isFocusRooms) {
                isLoading = isLoadingFocusRooms;
            } else {
                isLoading = isLoadingRooms;
            }
            return isLoading;
        }

        /**
         * True while the showing list's page number is not null; the fetch methods rely on this
         * check to avoid reading a null page number.
         */
        boolean hasMoreRoomInfos() {
            boolean hasMore;
            if (isFocusRooms) {
                hasMore = adapter.focusRoomInfosPageNum != null;
            } else {
                hasMore = adapter.roomInfosPageNum != null;
            }
            return hasMore;
        }

        /**
         * Clears both lists and sets both cursors back to 1; the loading flags are not touched
         * here.
         */
        void resetData() {
            focusRoomInfos.clear();
            focusRoomInfosPageNum = 1;
            roomInfos.clear();
            roomInfosPageNum = 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions below the list size are room rows; the one extra position at the end is
            // the footer. With 4 rooms, positions 0 to 3 are ROOM and 4 is FOOTER.
            int viewType = FOOTER;
            if (isFocusRooms) {
                int focusRoomCount = focusRoomInfos.size();
                if (position < focusRoomCount) {
                    viewType = FOCUSROOM;
                }
            } else {
                int roomCount = roomInfos.size();
                if (position < roomCount) {
                    viewType = ROOM;
                }
            }
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == FOCUSROOM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_focus_room, parent, false);
                holder = new FocusRoomViewHolder(view, parent.getContext());
            } else if (viewType == ROOM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scattered_room, parent, false);
                holder = new ScatteredRoomViewHolder(view, parent.getContext());
            } else if (viewType == FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_spinner, parent, false);
                holder = new FooterSpinnerViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FocusRoomViewHolder) {
                // The item is held in a final local so the click listener reports the row that was
                // bound, even after the holder is reused.
                final FocusRoomInfo focusRoomInfo = focusRoomInfos.get(position);
                ((FocusRoomViewHolder) holder).bind(focusRoomInfos.get(position));
                ((FocusRoomViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        focusRoomClickListener.onFocusRoomClick(focusRoomInfo);
                    }
                });
            } else if (holder instanceof ScatteredRoomViewHolder) {
                // As for focus rooms, the bound RoomInfo is captured for the click callback, which
                // goes to roomClickListener set by the activity.
                final RoomInfo roomInfo = roomInfos.get(position);
                ((ScatteredRoomViewHolder) holder).bind(roomInfos.get(position));
                ((ScatteredRoomViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        roomClickListener.onRoomClick(roomInfo);
                    }
                });
            } else if (holder instanceof FooterSpinnerViewHolder) {
                ((FooterSpinnerViewHolder) holder).bind(isLoading(), hasMoreRoomInfos());
            }
        }

        @Override
        public int getItemCount() {
            int count;
            if (isFocusRooms) {
                // The extra one is the footer row, so the count is never below 1 even when the
                // list is empty.
                count = focusRoomInfos.size() + 1;
            } else {
                count = roomInfos.size() + 1;
            }
            return count;
        }
    }

    /**
     * Lets the activity decide what opening a plain room does; the Adapter only reports which
     * RoomInfo was tapped.
     */
    public interface OnRoomClickListener {
        void onRoomClick(RoomInfo roomInfo);
    }

    /**
     * Reports which FocusRoomInfo row was tapped; the activity opens its detail page.
     */
    public interface OnFocusRoomClickListener {
        void onFocusRoomClick(FocusRoomInfo focusRoomInfo);
    }

}
