/*
 * Fills the footer row at the end of a paged list, switching between a spinner with loading text
 * and plain status text.
 */
package com.melvodor.client.android.ui.map;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvodor.client.android.R;

public class FooterSpinnerViewHolder extends RecyclerView.ViewHolder {

    private ProgressBar progressBar;
    private TextView textView;

    FooterSpinnerViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        textView = (TextView) itemView.findViewById(R.id.textView);
    }

    /**
     * A true isLoading wins over hasMoreData and shows the spinner with next-page text; otherwise
     * the spinner hides and the text is the pull-up prompt or the all-loaded message.
     */
    void bind(boolean isLoading,boolean hasMoreData){
        if (!isLoading && hasMoreData){
            progressBar.setVisibility(View.GONE);
            textView.setText("上拉加载更多");
            return;
        }
        if (!isLoading && !hasMoreData){
            progressBar.setVisibility(View.GONE);
            textView.setText("已经全部加载完毕");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        textView.setText("正在加载下一页...");
    }
}
