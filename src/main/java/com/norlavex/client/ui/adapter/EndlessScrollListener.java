/*
 * Calls an OnLoadMoreListener with the next page number when a RecyclerView using a
 * LinearLayoutManager scrolls near the end of its items. The loading flag blocks new requests
 * until the item count grows past the last recorded count, which is taken as the previous page
 * having arrived. reset and setPage rearm the flag for a new list.
 */
package com.norlavex.client.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    private LinearLayoutManager layoutManager;

    private OnLoadMoreListener listener = null;

    /**
     * privousItems is the item count recorded when the last load was seen to finish.
     */
    private int firstVisibleItem, totalItems, privousItems =0;

    private boolean loading = true;

    private static final int INTERVAL = 5;

    private int page = 1;

    public EndlessScrollListener(LinearLayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        totalItems = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // 条目数增加，说明上一轮加载已完成
        if(loading && (totalItems > privousItems)){
            loading = false;
            /*记录本轮已加载的条目数*/
            privousItems = totalItems;
        }



        // 滚动到接近列表末尾时加载下一页
        if(!loading && ((totalItems - INTERVAL)*2/3) <= firstVisibleItem){
            // Set before the callback so that further scroll events cannot request the same page
            // again while it loads.
            loading = true;
            page = page + 1;
            if(listener!=null)
                listener.onLoadMore(page);
        }
    }

    public void reset(){
        /*page重置为第一页*/
        page = 1;
        /*已加载的条目数清零*/
        privousItems = 0;
        /*等待首轮加载完成*/
        loading = true;
    }

    /**
     * Sets the current page number, so the next load requests currentPage + 1.
     */
    public void setPage(int currentPage){
        // With privousItems at 0, the next scroll over any items clears loading, and the next
        // request then asks for currentPage + 1.
        page = currentPage;
        privousItems = 0;
        loading = true;
    }

    public void setListener(OnLoadMoreListener listener){
        this.listener = listener;
    }

}
