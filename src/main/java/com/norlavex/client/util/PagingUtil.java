/*
 * Copies the optional fields of a Paging object into OAuth request parameters. The three variants
 * differ only in the names used for the two bounds: max_id/since_id, to/from, or
 * max_time/since_time. A null or empty bound and a page or count of -1 count as unset and are left
 * out, and a null Paging adds nothing.
 */
package com.norlavex.client.util;

import com.norlavex.client.domain.Paging;

import oauth.signpost.http.HttpParameters;

public class PagingUtil {

    /** 设置分页 */
    public static void setpaging(Paging paging, HttpParameters mHttpParameters) {
        if (paging != null) {
            if (paging.getMaxId() != null
                    && !"".equals(paging.getMaxId())) {
                mHttpParameters.put("max_id", String.valueOf(paging.getMaxId()));
            }
            if (paging.getSinceId() != null
                    && !"".equals(paging.getSinceId())) {
                mHttpParameters.put("since_id", String.valueOf(paging.getSinceId()));
            }
            // -1 marks page and count as unset; any other value, 0 included, is sent, so page 2
            // becomes page=2.
            if (-1 != paging.getPage()) {
                mHttpParameters.put("page", String.valueOf(paging.getPage()));
            }
            if (-1 != paging.getCount()) {
                mHttpParameters.put("count", String.valueOf(paging.getCount()));
            }
        }
    }
    
    public static void setGroupPaging(Paging paging, HttpParameters mHttpParameters) {
        if (paging != null) {
            if (paging.getMaxId() != null
                    && !"".equals(paging.getMaxId())) {
                // For this endpoint the upper bound is sent as "to" and the lower bound as "from".
                mHttpParameters.put("to", String.valueOf(paging.getMaxId()));
            }
            if (paging.getSinceId() != null
                    && !"".equals(paging.getSinceId())) {
                mHttpParameters.put("from", String.valueOf(paging.getSinceId()));
            }
            if (-1 != paging.getPage()) {
                mHttpParameters.put("page", String.valueOf(paging.getPage()));
            }
            if (-1 != paging.getCount()) {
                mHttpParameters.put("count", String.valueOf(paging.getCount()));
            }
        }
    }
    
    public static void setTodoPaging(Paging paging, HttpParameters mHttpParameters) {
        if (paging != null) {
            if (paging.getMaxId() != null
                    && !"".equals(paging.getMaxId())) {
                // For this endpoint the same two bounds are sent as time limits.
                mHttpParameters.put("max_time", String.valueOf(paging.getMaxId()));
            }
            if (paging.getSinceId() != null
                    && !"".equals(paging.getSinceId())) {
                mHttpParameters.put("since_time", String.valueOf(paging.getSinceId()));
            }
            if (-1 != paging.getPage()) {
                mHttpParameters.put("page", String.valueOf(paging.getPage()));
            }
            if (-1 != paging.getCount()) {
                mHttpParameters.put("count", String.valueOf(paging.getCount()));
            }
        }
    }

}
