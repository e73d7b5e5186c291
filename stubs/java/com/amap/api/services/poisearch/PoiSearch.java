// Stand-in for the AMap search SDK (not served in a matching version): nearby POI search.
// searchPOIAsyn answers on the main looper with rCode 0: page 0 holds one item at the bound's centre, titled
// with the query keyword (the coordinates "lat,lon" when the keyword is empty); later pages are empty. No server is asked.
package com.amap.api.services.poisearch;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        final String keyword;
        final String category;
        int pageNum;
        int pageSize = 20;

        public Query(String keyword, String category) {
            this.keyword = keyword;
            this.category = category;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener target = listener;
        final SearchBound searchBound = bound;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                if (searchBound != null && query.pageNum == 0 && query.pageSize > 0) {
                    LatLonPoint center = searchBound.center;
                    String title = TextUtils.isEmpty(query.keyword) ? center.toString() : query.keyword;
                    pois.add(new PoiItem(center.toString(), center, title, center.toString()));
                }
                target.onPoiSearched(new PoiResult(query, pois), 0);
            }
        });
    }
}
