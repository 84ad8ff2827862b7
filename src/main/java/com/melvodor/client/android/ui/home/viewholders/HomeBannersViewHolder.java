/*
 * Shows a list of home-page banner entries in a BGABanner carousel, loading each slide's image
 * with Glide and reporting taps to a listener the caller supplies. bind hands the list to the
 * banner, installs an adapter that fills each ImageView from its entry, then installs a delegate
 * for clicks. Glide loads with the context kept by the constructor.
 */
package com.melvodor.client.android.ui.home.viewholders;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.lambdainterface.OnSelectItemListener;
import com.melvodor.client.android.networking.data.HomePageInfoResponse;
import com.melvodor.client.android.util.QnTool;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.List;

public class HomeBannersViewHolder extends RxViewHolder {

    private Context context;
    private BGABanner bannersView;

    public HomeBannersViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;

        bannersView = itemView.findViewById(R.id.bannersView);
    }

    public void bind(List<HomePageInfoResponse.HomePageInfo.HomePageInfoBean> banners,
                     OnSelectItemListener<HomePageInfoResponse.HomePageInfo.HomePageInfoBean> onSelectBannerListener) {
        // Runs the base-class reset before the banner gets new data.
        prepareForReuse();

        // Builds a string list with exactly one entry per banner, so it matches the model list in
        // size; blockingGet returns at once because fromIterable emits synchronously on the
        // calling thread.
        bannersView.setData(banners, Observable.fromIterable(banners).map(new Function<HomePageInfoResponse.HomePageInfo.HomePageInfoBean, String>() {
            @Override
            public String apply(@NonNull HomePageInfoResponse.HomePageInfo.HomePageInfoBean homePageInfoBeen) throws Exception {
                return "";
            }
        }).toList().blockingGet());

        bannersView.setAdapter(new BGABanner.Adapter<ImageView, HomePageInfoResponse.HomePageInfo.HomePageInfoBean>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable HomePageInfoResponse.HomePageInfo.HomePageInfoBean model, int position) {
                // The entry's image path goes through QnTool.pathFormText before Glide loads it
                // into the slide.
                String imageUrl = QnTool.pathFormText(model.obj_img);
                Glide.with(context).load(imageUrl).into(itemView);
            }
        });
        bannersView.setDelegate(new BGABanner.Delegate<ImageView, HomePageInfoResponse.HomePageInfo.HomePageInfoBean>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, @Nullable HomePageInfoResponse.HomePageInfo.HomePageInfoBean model, int position) {
                // With no listener, taps on a slide do nothing.
                if (onSelectBannerListener != null) {
                    onSelectBannerListener.onSelect(model);
                }
            }
        });
    }

}
