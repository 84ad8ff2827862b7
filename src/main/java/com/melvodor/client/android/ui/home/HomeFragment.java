/*
 * Runs the home screen: it wires the presenter's buttons and list callbacks to private handlers,
 * keeps login and selection results in a HomeState, and turns that state into navigation to web
 * pages, the dialer, login, the door-lock QR screen, the map, parking or QR scanning. Most
 * handlers pass the user's choice to a state method and then read back fields such as requestURL,
 * telRequest, loginRequest, parkRequest and userCheckInError to decide where to go. Home page data
 * is fetched through HomeNetworking on first setup, after a login broadcast and whenever
 * WebViewAct.appRefreshHomePage emits. Each result is stored in the state and redrawn by the
 * presenter. setupRx and every handler use the fields created in initData, so initData must have
 * run before them.
 */
package com.melvodor.client.android.ui.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvodor.client.android.base.RxFragment;
import com.melvodor.client.android.entity.HomeServiceKind;
import com.melvodor.client.android.entity.SessionInfo;
import com.melvodor.client.android.errors.userchekinerror.UserCheckInError;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.networking.HomeNetworking;
import com.melvodor.client.android.networking.data.ComposedHomePageInfo;
import com.melvodor.client.android.networking.data.HomeCommunityInfosResponse;
import com.melvodor.client.android.networking.data.HomePageInfoResponse;
import com.melvodor.client.android.networking.data.HomeStyleInfosResponse;
import com.melvodor.client.android.service.permission.PermissionService;
import com.melvodor.client.android.state.HomeState;
import com.melvodor.client.android.ui.app.FanJianLockQrActivity;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.map.MapSearchApartmentActivity;
import com.melvodor.client.android.ui.parking.parkings.ParkingsActivity;
import com.melvodor.client.android.ui.search.QrCaptureActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.URLProvider;
import com.melvodor.client.android.util.ViewHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class HomeFragment extends RxFragment {
    private HomeState state;
    private HomePresenter presenter;
    private PermissionService permissionService;
    /**
     * Kept so that onDestroy can end the subscription to WebViewAct.appRefreshHomePage. It stays
     * null until setupRx subscribes.
     */
    private Disposable refreshHomePageDisposable;
    /**
     * Request code for launching QrCaptureActivity. onActivityResult handles only results carrying
     * this code and passes all others to super.
     */
    public static final int SCAN_REQUEST_CODE = 111;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.melvodor.client.android.R.layout.activity_home, container, false);
    }

    @Override
    protected void initData() {
        // The state starts without a session. onSyncSessionInfo fills it in during initEvent.
        this.state = new HomeState(URLProvider.shared, null);
        // setupRx reads this presenter's buttons and listener setters, so it must exist before
        // initEvent runs.
        this.presenter = new HomePresenter(getActivity());
        this.permissionService = new PermissionService();
    }

    @Override
    protected void initEvent() {
        // Listeners are attached first, then the stored session is loaded into the state so later
        // isLogin checks see it, and only then is the page data requested.
        this.setupRx();
        this.onSyncSessionInfo();
        this.onTriggerGetHomePageInfo();
    }

    @Override
    protected void setupRx() {
        presenter.openDoorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.onTriggerOpenDoor();
            }
        });

        presenter.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.onRouteToScan();
            }
        });

        // Each selection listener only forwards the chosen item to the matching private handler,
        // so routing logic stays in this class.
        presenter.setOnSelectCellStyleListener(new OnSelectItemListener<HomePresenter.Adapter.CellStyle>() {
            @Override
            public void onSelect(HomePresenter.Adapter.CellStyle cellStyle) {
                HomeFragment.this.onSelectCellStyle(cellStyle);
            }
        });

        presenter.setOnSelectBannerListener(new OnSelectItemListener<HomePageInfoResponse.HomePageInfo.HomePageInfoBean>() {
            @Override
            public void onSelect(HomePageInfoResponse.HomePageInfo.HomePageInfoBean homePageInfoBean) {
                HomeFragment.this.onSelectBanner(homePageInfoBean);

            }
        });

        presenter.setOnSelectServiceKindListener(new OnSelectItemListener<HomeServiceKind>() {
            @Override
            public void onSelect(HomeServiceKind homeServiceKind) {
                HomeFragment.this.onSelectServiceKind(homeServiceKind);
            }
        });

        presenter.setOnSelectStyleInfoListener(new OnSelectItemListener<HomeStyleInfosResponse.HomeStyleInfo>() {
            @Override
            public void onSelect(HomeStyleInfosResponse.HomeStyleInfo styleInfo) {
                HomeFragment.this.onSelectStyleInfo(styleInfo);
            }
        });

        presenter.setOnSelectCommunityInfoListener(new OnSelectItemListener<HomeCommunityInfosResponse.HomeCommunityInfo>() {
            @Override
            public void onSelect(HomeCommunityInfosResponse.HomeCommunityInfo communityInfo) {
                HomeFragment.this.onSelectCommunityInfo(communityInfo);
            }
        });

        // Listens for the login broadcast action. The registration is paired with
        // unregisterReceiver in onDestroy, and removing one without the other leaks the receiver
        // or fails on unregister.
        getActivity().registerReceiver(loginReceiver, new IntentFilter("com.melvodor.client.android.login"));

        // Results are observed on the main thread because the refresh shows progress and redraws
        // views through the presenter.
        refreshHomePageDisposable = WebViewAct.appRefreshHomePage
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<com.melvodor.client.android.base.Void>() {
                    @Override
                    public void accept(com.melvodor.client.android.base.Void aVoid) throws Exception {
                        HomeFragment.this.onTriggerGetHomePageInfo();
                    }
                });

        presenter.onPopOpenDoorButton();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning from another screen re-fetches the user info when
        // logged in.
        this.onRefreshUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration and subscription made in setupRx, so no callback reaches this
        // fragment after it is destroyed.
        this.getActivity().unregisterReceiver(loginReceiver);
        if (refreshHomePageDisposable != null) {
            refreshHomePageDisposable.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards results to the permission service so that the callback passed to
        // requestPermissions in onRouteToScan is invoked.
        this.permissionService.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * After a login broadcast the stored session is re-read and the page reloaded, since the fetch
     * depends on the login flag.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HomeFragment.this.onSyncSessionInfo();
            HomeFragment.this.onTriggerGetHomePageInfo();
        }
    };

    private void onSyncSessionInfo() {
        Log.d(TAG, "onSyncSessionInfo");
        // Reads the session currently stored by LoginAction, which may not be logged in, and
        // copies it into the state.
        SessionInfo sessionInfo = LoginAction.getSessionInfo(getContext());
        this.state.onUpdateSessionInfo(sessionInfo);
    }

    private void onRefreshUserInfo() {
        Log.d(TAG, "onRefreshUserInfo");
        // When the state is logged out, no request is made and the state is left unchanged.
        if (this.state.isLogin()) {
            LoginAction
                    .rxRefreshUserInfo(getContext())
                    .map(new Function<String, SessionInfo>() {
                        @Override
                        public SessionInfo apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                            // The server reply arrives as a JSON string and is parsed into a
                            // SessionInfo with Gson. A parse failure reaches the error consumer
                            // below, which only logs it.
                            return new Gson().fromJson(s, SessionInfo.class);
                        }
                    })
                    .subscribe(new Consumer<SessionInfo>() {
                        @Override
                        public void accept(SessionInfo sessionInfo) throws Exception {
                            HomeFragment.this.onUpdateSessionInfo(sessionInfo);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e(TAG, throwable.getLocalizedMessage());
                        }
                    });
        }
    }

    private void onUpdateSessionInfo(SessionInfo sessionInfo) {
        Log.d(TAG, "onUpdateSessionInfo: " + new Gson().toJson(sessionInfo));
        this.state.onUpdateSessionInfo(sessionInfo);
        // Updating the session may leave a requestURL in the state. If it is non-null, a web page
        // is opened right away.
        this.onTriggerRequestURLIfNeeded(state.requestURL);
    }

    private void onTriggerGetHomePageInfo() {
        // The state is marked as loading before the progress indicator is shown and the request
        // starts.
        this.state.onTriggerGetHomePageInfo();
        presenter.onShowProgress();

        HomeNetworking
                .getComposedHomePageInfo(getContext(), LoginAction.isLogin(getContext()))
                .subscribe(new Consumer<ComposedHomePageInfo>() {
                    @Override
                    public void accept(ComposedHomePageInfo homePageInfo) throws Exception {
                        Log.d(TAG, "onTriggerGetHomePageInfo getComposedHomePageInfo: " + homePageInfo);
                        // On success the state stores the composed info and the presenter redraws
                        // from the whole state, not from the response alone.
                        HomeFragment.this.state.onGetHomePageInfo(homePageInfo);
                        HomeFragment.this.presenter.onRefreshUI(HomeFragment.this.state);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "onTriggerGetHomePageInfo error: " + throwable.getLocalizedMessage());
                        // On failure the error is recorded in the state and its message shown as a
                        // toast. The previously drawn content is not redrawn.
                        HomeFragment.this.state.onGetHomePageInfoError(throwable);
                        HomeFragment.this.presenter.onShowToast(throwable.getLocalizedMessage());
                    }
                });
    }

    private void onTriggerOpenDoor() {
        Log.d(TAG, "onTriggerOpenDoor");
        // A logged-out user is sent to login instead of the door-lock QR screen.
        if (!state.isLogin()) {
            this.startActivity(LoginAct.class);
        } else {
            this.startActivity(FanJianLockQrActivity.class);
        }
    }

    /**
     * Dispatches on the runtime type of the tapped cell. For example, MapFind opens the map, the
     * two section headers open the full list pages, and the Full cells open the detail of the item
     * they carry. Any other cell type is ignored.
     */
    private void onSelectCellStyle(HomePresenter.Adapter.CellStyle cellStyle) {
        if (cellStyle instanceof HomePresenter.Adapter.MapFind) {
            this.onRouteToMap();
        } else if (cellStyle instanceof HomePresenter.Adapter.RoomStyleFull) {
            this.onSelectStyleInfo(((HomePresenter.Adapter.RoomStyleFull) cellStyle).homeStyleInfo);
        } else if (cellStyle instanceof HomePresenter.Adapter.RecommendCommunitieFull) {
            this.onSelectCommunityInfo(((HomePresenter.Adapter.RecommendCommunitieFull) cellStyle).homeCommunityInfo);
        } else if (cellStyle instanceof HomePresenter.Adapter.SectionRoomStyles) {
            this.onShowMoreStyleInfos();
        } else if (cellStyle instanceof HomePresenter.Adapter.SectionRecommendCommunities) {
            this.onShowMoreCommunities();
        }
    }

    private void onSelectBanner(HomePageInfoResponse.HomePageInfo.HomePageInfoBean banner) {
        Log.d(TAG, "onSelectBanner");
        Log.d(TAG, "onSelectBanner:" + new Gson().toJson(banner));
        // The state derives requestURL from the banner. When it yields none, the tap only logs.
        this.state.onSelectedBanner(banner);
        this.onTriggerRequestURLIfNeeded(state.requestURL);
    }

    private void onSelectServiceKind(HomeServiceKind homeServiceKind) {
        Log.d(TAG, "onSelectServiceKind");
        // The state sets several outputs at once, and they are acted on in a fixed order: dial,
        // login, check-in error dialog, parking, then web page. Every non-null or true output
        // fires, so one tap can trigger more than one of them.
        this.state.onSelectServiceKind(homeServiceKind);
        this.onTriggerMakeTelIfNeeded(state.telRequest);
        if (state.loginRequest) {
            this.onRouteToLogin();
        }
        this.onHandleCheckInError(state.userCheckInError);
        if (state.parkRequest) {
            this.onRouteToPark();
        }
        this.onTriggerRequestURLIfNeeded(state.requestURL);
    }

    private void onShowMoreStyleInfos() {
        Log.d(TAG, "onShowMoreStyleInfos");
        // The full list page address comes from the shared URLProvider and is opened in the web
        // view.
        String url = URLProvider.shared.getRoomsURL();
        this.onTriggerRequestURLIfNeeded(url);
    }

    private void onSelectStyleInfo(HomeStyleInfosResponse.HomeStyleInfo styleInfo) {
        Log.d(TAG, "onSelectStyleInfo");
        // Both ids are needed to build the detail address. If either is null, the tap is silently
        // ignored.
        if (styleInfo.id != null && styleInfo.location_id != null) {
            String url = URLProvider.shared.getRoomDetailURL(styleInfo.location_id, styleInfo.id);
            this.onTriggerRequestURLIfNeeded(url);
        }
    }

    private void onShowMoreCommunities() {
        Log.d(TAG, "onShowMoreCommunities");
        String url = URLProvider.shared.getCommunitiesURL();
        this.onTriggerRequestURLIfNeeded(url);
    }

    private void onSelectCommunityInfo(HomeCommunityInfosResponse.HomeCommunityInfo communityInfo) {
        Log.d(TAG, "onSelectCommunityInfo");
        // Without an id no detail address can be built, so the tap does nothing.
        if (communityInfo.id != null) {
            String url = URLProvider.shared.getCommunityDetailURL(communityInfo.id);
            this.onTriggerRequestURLIfNeeded(url);
        }
    }

    private void onRouteToMap() {
        Log.d(TAG, "onRouteToMap");
        this.startActivity(MapSearchApartmentActivity.class);
    }

    private void onRouteToScan() {
        Log.d(TAG, "onRouteToScan");
        // Scanning needs a login. A logged-in user must also grant the camera permission. onFailed
        // is empty, so a denial leaves the screen unchanged.
        if (!state.isLogin()) {
            this.onRouteToLogin();
        } else {
            this.permissionService.requestPermissions(this, Manifest.permission.CAMERA, new PermissionService.Callback() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent(HomeFragment.this.getContext(), QrCaptureActivity.class);
                    // The scan result comes back to onActivityResult tagged with
                    // SCAN_REQUEST_CODE.
                    startActivityForResult(intent, SCAN_REQUEST_CODE);
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    private void onRouteToPark() {
        Log.d(TAG, "onRouteToPark");
        // Parking needs a login. A logged-out user is sent to the login screen instead.
        if (!state.isLogin()) {
            this.onRouteToLogin();
        } else {
            this.startActivity(ParkingsActivity.class);
        }
    }

    private void onTriggerRequestURLIfNeeded(String url) {
        // Every URL route ends here. A null URL means there is nothing to open and is ignored.
        if (url != null) {
            WebViewAct.showWeb(getContext(), url);
        }
    }

    private void onTriggerMakeTelIfNeeded(String phone) {
        // A null phone means the selection asked for no call.
        if (phone != null) {
            ViewHelper.toDialView(getContext(), phone);
        }
    }

    private void onHandleCheckInError(UserCheckInError error) {
        if (error != null) {
            // The check-in error's message is shown in a confirm dialog. A null error shows
            // nothing.
            presenter.onShowConfirmDialog(error.getLocalizedMessage(), null);
        }
    }

    private void onRouteToLogin() {
        this.startActivity(LoginAct.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode is not checked. The result is read only when both data and its extras
        // bundle are present.
        if (requestCode == SCAN_REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    //显示扫描到的内容
                    int resultType = bundle.getInt("result_type");
                    if (resultType == 1) {
                        String result = bundle.getString("result_string");
                        if (result.startsWith("http")) {
                            onTriggerRequestURLIfNeeded(result);
                        }
                    } else if (resultType == 2) {
                        Toast.makeText(getContext(), "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            // Results for other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
