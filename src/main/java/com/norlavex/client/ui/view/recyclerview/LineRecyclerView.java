/*
 * Shows a vertical list that wraps any adapter it is given in WrapperRecyclerAdapter, which
 * appends footer rows after the inner adapter's items and forwards the inner adapter's change
 * notices. When the endlessScroll attribute is true, the constructor adds an
 * EndlessScrollListener. Once the first visible row passes a threshold near two thirds of the
 * list, that listener increments a page counter, shows the loading footer and calls
 * OnLoadMoreListener.onLoadMore. The caller then loads that page, adds its rows to the inner
 * adapter and calls dismissLoading. Item taps go through a RecyclerItemClickListener registered as
 * an item touch listener.
 */
package com.norlavex.client.ui.view.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlavex.client.R;

import java.util.ArrayList;
import java.util.List;

public class LineRecyclerView extends RecyclerView {

    /**
     * The same manager is handed to EndlessScrollListener, which reads item counts and the first
     * visible position from it.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Read once in the constructor; setAdapter also checks it to decide whether to add the loading
     * footer.
     */
    private boolean isEndlessScroll;
    /**
     * Stays null unless endlessScroll was true, and the endless-scroll setters use that null to
     * reject calls.
     */
    private EndlessScrollListener endlessScrollListener = null;

    private RecyclerItemClickListener clickListener;
    /**
     * Set only in setAdapter, so dismissLoading and the scroll listener's call to loading need
     * setAdapter to have run first.
     */
    private WrapperRecyclerAdapter adapter;

    public LineRecyclerView(Context context) {
        this(context, null);
    }

    public LineRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineRecyclerView);
        try {
            // When the attribute is missing, endless scrolling is off.
            isEndlessScroll = ta.getBoolean(R.styleable.LineRecyclerView_endlessScroll, false);
        }finally {
            ta.recycle();
        }

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        clickListener = new RecyclerItemClickListener(context);

        setLayoutManager(layoutManager);

        if (isEndlessScroll){
            endlessScrollListener = new EndlessScrollListener(layoutManager);
            addOnScrollListener(endlessScrollListener);
        }
        addOnItemTouchListener(clickListener);
    }

    /**
     * Starts paging again from page 1 and waits for the item count to grow before the next load
     * can fire. Throws when endless scrolling is off.
     */
    public void resetEndlessScroll(){
        throwUnableEndlessScrollException();
        endlessScrollListener.reset();
    }

    /**
     * The next load will request pageNow + 1, because the page is incremented before onLoadMore is
     * called.
     */
    public void setEndlessScrollPageNow(int pageNow){
        throwUnableEndlessScrollException();
        endlessScrollListener.setPage(pageNow);
    }

    public void setEndlessScrollListener(OnLoadMoreListener listener){
        throwUnableEndlessScrollException();
        endlessScrollListener.setListener(listener);
    }

    public void setOnItemClickListener(RecyclerItemClickListener.OnItemClickListener listener){
        clickListener.setOnItemClickListener(listener);
    }

    /**
     * 当加载完该页面数据，调用该方法收起loadingFooter
     */
    public void dismissLoading(){
        // Only hides the footer. The listener stops counting as loading on the next scroll that
        // sees more items than it last recorded.
        adapter.dismissLoading();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call wraps the given adapter in a new wrapper. The loading footer is added before
        // the wrapper is attached, so it is already counted in getItemCount.
        this.adapter = new WrapperRecyclerAdapter(getContext(), adapter);
        if (isEndlessScroll){
            this.adapter.addLoadingFooter();
        }
        super.setAdapter(this.adapter);
    }

    /**
     * Guards every endless-scroll setter with an unchecked exception when the list was built
     * without endlessScroll.
     */
    private void throwUnableEndlessScrollException(){
        if (endlessScrollListener == null){
            throw new RuntimeException("The recyclerview is not able to scroll endless");
        }
    }

    /**
     * Inner items keep their own positions, 0 to the inner count minus 1, and footers follow them.
     * This lets inner change notices be forwarded with unchanged positions.
     */
    public static class WrapperRecyclerAdapter extends Adapter{
        private static final int HEADER = -100;
        private static final int FOOTER = -101;

        private final Context context;
        private final RecyclerView.Adapter adapter;
        private final List<ViewHolder> footers = new ArrayList<>();

        private LoadingFooterViewHolder loadingFooter = null;

        public WrapperRecyclerAdapter(Context context, Adapter adapter) {
            // Stable ids are copied from the inner adapter, and getItemId forwards positions to it
            // unchanged.
            super.setHasStableIds(adapter.hasStableIds());
            this.context = context;
            this.adapter = adapter;
            // Changes in the inner adapter reach the RecyclerView only through this observer.
            adapter.registerAdapterDataObserver(new ForwardingDataSetObserver());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            switch (viewType){
                case FOOTER:
                    // The footer type maps to the holder already built in addLoadingFooter; the
                    // same instance is handed back rather than inflated again.
                    viewHolder = footers.get(0);
                    break;
                default:viewHolder = adapter.onCreateViewHolder(parent, viewType);break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Footer positions have nothing to bind, so only positions inside the inner range are
            // forwarded.
            if (position < adapter.getItemCount()){
                adapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // For example, with 10 inner items, positions 0 to 9 use the inner view types and
            // position 10 returns FOOTER.
            if (position > adapter.getItemCount() - 1){
                return FOOTER;
            }
            return adapter.getItemViewType(position);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            adapter.onViewRecycled(holder);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            adapter.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            adapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemCount() {
            // With the loading footer added, this is the inner count plus 1 even while the footer
            // is GONE.
            return adapter.getItemCount() + footers.size();
        }

        /**
         * The footer fills the list's width and starts hidden unless a visibility is given.
         */
        private class LoadingFooterViewHolder extends ViewHolder {
            public LoadingFooterViewHolder(View itemView) {
                this(itemView, View.GONE);
            }
            public LoadingFooterViewHolder(View itemView, int visibility) {
                super(itemView);
                // The footer view is inflated without a parent and so has no layout params until
                // these are set.
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(layoutParams);
                itemView.setVisibility(visibility);
            }

            public void setVisibilty(int visibility){
                itemView.setVisibility(visibility);
            }
        }

        /**
         * Inserted and removed ranges are passed on as ranges, changed ranges are forwarded as
         * they are, and moves cause a full refresh.
         */
        private class ForwardingDataSetObserver extends AdapterDataObserver {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                WrapperRecyclerAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                WrapperRecyclerAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                WrapperRecyclerAdapter.this.notifyDataSetChanged();
            }
        }

        protected void addLoadingFooter(){
            LayoutInflater inflator = LayoutInflater.from(context);
            // Inflated once per call, with no parent.
            loadingFooter = new LoadingFooterViewHolder(inflator.inflate(R.layout.item_loading_footer, null));
            footers.add(loadingFooter);
        }

        protected void dismissLoading(){
            if (loadingFooter != null) {
                loadingFooter.setVisibilty(View.GONE);
            }
        }

        /**
         * Called by EndlessScrollListener when it requests a new page, so the footer shows while
         * that page loads.
         */
        protected void loading(){
            if (loadingFooter != null) {
                loadingFooter.setVisibilty(View.VISIBLE);
            }
        }
    }

    /**
     * A non-static inner class, so it can reach the outer list's adapter to show the loading
     * footer.
     */
    public class EndlessScrollListener extends RecyclerView.OnScrollListener {

        private static final int INTERVAL = 5;

        private OnLoadMoreListener listener = null;

        private int firstVisibleItem;
        private int totalItems;
        private int privousItems = 0;
        /**
         * Starts true, so the first scroll with any items only records the count and does not
         * trigger a load.
         */
        private boolean loading = true;
        /**
         * Page 1 is treated as already loaded, so the first load requests page 2.
         */
        private int page = 1;

        private LinearLayoutManager layoutManager;

        public EndlessScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            totalItems = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (loading){
                // Loading ends only when the count has grown since the last load, which means a
                // new page has arrived.
                if (totalItems > privousItems){
                    loading = false;
                    privousItems = totalItems;
                }
            }

            // The threshold is (total - 5) * 2 / 3 in integer math, and total includes the footer
            // row. For example, 20 rows give 15 * 2 / 3 = 10, so a load fires once row 10 is the
            // first visible. With 3 rows the result is -1, so any scroll fires a load.
            if (!loading && ((totalItems - INTERVAL) * 2 / 3) <= firstVisibleItem){
                loading = true;
                // The page is incremented before the callback, so onLoadMore receives the page
                // being requested.
                ++page;
                adapter.loading();
                if (listener != null){
                    listener.onLoadMore(page);
                }
            }
        }

        public void reset(){
            page = 1;
            privousItems = 0;
            loading = true;
        }

        public void setPage(int pageNow){
            this.page = pageNow;
            // Clearing the recorded count lets the next scroll over any items end the loading
            // state.
            privousItems = 0;
            loading = true;
        }

        public void setListener(OnLoadMoreListener listener) {
            this.listener = listener;
        }
    }

    public interface OnLoadMoreListener{
        void onLoadMore(int page);
    }
}
