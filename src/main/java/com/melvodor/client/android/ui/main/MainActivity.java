/*
 * Hosts the three-page main screen and leaves the pager and tab bar to MainPresenter, which
 * initView builds after the layout is set. initEvent then installs a tab-selection gate and
 * schedules a delayed app version check. The gate sends logged-out users to login and hides the
 * tab bar when the third tab is chosen. A page listener keeps is_main in step with the pager. Back
 * and key events go to the current page when it is a WebFragment, and onWebFragmentAppBack
 * restores the tab bar and the home page.
 */
package com.melvodor.client.android.ui.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxBaseAct;
import com.melvodor.client.android.service.AppOutdatedException;
import com.melvodor.client.android.service.AppUpdateService;
import com.melvodor.client.android.ui.app.HasMethodSuperOnBackPressed;
import com.melvodor.client.android.ui.app.WebFragment;
import com.melvodor.client.android.ui.circle.FeedIssueAct;
import com.melvodor.client.android.ui.mainv4.MeetingList2Act;
import com.melvodor.client.android.ui.property.RepairSelectTypeAct;
import com.melvodor.client.android.ui.search.QrCaptureActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.LockHelper;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ConfirmDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends RxBaseAct implements HasMethodSuperOnBackPressed {

    private MainPresenter presenter;

    /** True while the home tab is showing. */
    public boolean is_main = true;

    private LockHelper lockHelper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because the presenter finds the pager and tab buttons by id
        // in the inflated layout; setupRx later relies on the presenter existing.
        this.presenter = new MainPresenter(this, getSupportFragmentManager());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        setupRx();
        onTriggerAppUpdateRequest();
    }

    @Override
    protected void setupRx() {
        // 底部Tab栏点击事件
        final MainActivity activity = this;
        // Example: logged out, a tap on index 1 opens LoginAct and returns false, so the selection
        // stays put; logged in, a tap on index 2 hides the tab bar and returns true.
        this.presenter.setOnTabSelectHandler(new MainTabPresenter.OnTabSelectHandler() {
            @Override
            public boolean shouldSelectTabAt(int index) {
                boolean isLogin = LoginAction.isLogin(activity);
                if (isLogin) {
                    if (index == 2) {
                        // Hidden while the third page is shown; onWebFragmentAppBack shows the bar
                        // again.
                        presenter.mainTabPresenter.setTabsShow(false);
                    }
                } else {
                    if (index != 0) {
                        activity.startActivity(LoginAct.class);
                    }
                    // Index 0 is refused too while logged out, so no tap changes the selection
                    // until the user logs in.
                    return false;
                }
                return true;
            }
        });
        // Fires for swipes and for setCurrentItem calls alike, but only when the page actually
        // changes.
        this.presenter.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                is_main = position == 0;
            }
        });
        test();
    }

    private void test() {
        Log.d(TAG, "test");

	}

	/** 检查应用版本并触发更新提示 */
    private void onTriggerAppUpdateRequest () {
        // The check waits two seconds on the main thread before it subscribes. A successful result
        // is ignored, errors other than AppOutdatedException are dropped, and only an outdated app
        // leads to the dialog.
        AppUpdateService.validAppVersion(this)
            .delaySubscription(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(new Consumer<com.melvodor.client.android.base.Void>() {
                @Override
                public void accept(com.melvodor.client.android.base.Void aVoid) throws Exception {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (throwable instanceof  AppOutdatedException) {
                        onTriggerShowAppOutdatedDialog(throwable.getLocalizedMessage());
                    }
                }
            });
    }

    private void onTriggerShowAppOutdatedDialog (String message) {
        // Kept as a Context for the anonymous listener, where this would mean the listener.
        final Context activity = this;
        ConfirmDialog confirmDialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
            @Override
            public void onConfirm() {
                AppUpdateService.routeToAppDownloadPage(activity);
            }

            @Override
            public void onCancel() {

            }
        });
        // Outside taps are disabled and the cancel button is hidden, so confirming, which opens
        // the download page, is the only visible action.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
        confirmDialog.setContentText(message);
        confirmDialog.setOkText("去更新");
        confirmDialog.setCancelVisible(View.GONE);
        confirmDialog.shouldDismiss = false;
    }

    public void onWebFragmentAppBack() {
        // setSelect is called directly so the bar updates even when the pager is already on page
        // 0, where no page-change event fires.
        this.presenter.mainTabPresenter.setTabsShow(true);
        this.presenter.mainTabPresenter.setSelect(0);
        this.presenter.viewPager.setCurrentItem(0, false);
    }

    /** Moves the pager to the main tab at index; the tab bar follows the page. */
    public void setMainTab(int index) {
        // Bypasses the login gate, since only tab-button taps consult the select handler.
        this.presenter.viewPager.setCurrentItem(index, false);
    }

    /** The home page here has no inner tabs, so any of them shows the home tab. */
    public void setTab(int index) {
        setMainTab(0);
    }

    /** Door-lock list; without login the login screen opens instead. */
    public void showLockListDialog(List<LockHelper.Lock> list) {
        if (LoginAction.isLogin(this)) {
            // Created once on first use and reused afterwards; onDestroy releases it.
            if (lockHelper == null) {
                lockHelper = new LockHelper(this);
            }
            lockHelper.showLockListDialog(list);
        } else {
            startActivity(LoginAct.class);
        }
    }

    /** A tap in FunDialog's grid: scan, door locks, meeting rooms, post, repair, print. */
    public void dialogClick(int position) {
        // Login is checked before the position. Positions 0 to 4 each open a screen, and any other
        // value, such as 5, only shows a toast.
        if (!LoginAction.isLogin(this)) {
            startActivity(LoginAct.class);
        } else if (position == 0) {
            startActivity(QrCaptureActivity.class);
        } else if (position == 1) {
            // Passes a null list and goes back through showLockListDialog, which repeats the login
            // check.
            showLockListDialog(null);
        } else if (position == 2) {
            startActivity(MeetingList2Act.class);
        } else if (position == 3) {
            startActivity(FeedIssueAct.class);
        } else if (position == 4) {
            startActivity(RepairSelectTypeAct.class);
        } else {
            ToastUtil.show(this, "敬请期待");
        }
    }

    @Override
    protected void onDestroy() {
        if (lockHelper != null) {
            lockHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void superOnBackPressed() {
        // Gives callers the default back behaviour that the override below replaces.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // currentFragment follows the tab bar's selectedIndex, not the pager position directly.
        Fragment fragment = this.presenter.currentFragment();
        if (fragment instanceof WebFragment) {
            WebFragment webFragment = (WebFragment)fragment;
            webFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = this.presenter.currentFragment();
        if (fragment instanceof WebFragment) {
            WebFragment webFragment = (WebFragment)fragment;
            // For a WebFragment page, its result is returned and the activity's default key
            // handling is skipped.
            return webFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
