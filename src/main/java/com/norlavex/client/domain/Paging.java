/*
 * Constructors chain from four arguments to three to two, each adding one field. The no-arg form
 * leaves page and count at -1 and both ids null, so nothing is set. Page, count and maxId have
 * setters. sinceId can only be given through a constructor.
 */
package com.norlavex.client.domain;

import java.io.Serializable;

/**
 * Paging values for list requests. -1 (page, count) and null/"" (ids) are left out of the
 * request by PagingUtil.
 */
public class Paging implements Serializable {

    private static final long serialVersionUID = -3285857427993796670L;

    /**
     * -1 marks a value as not set; any other number, 0 included, is kept as given.
     */
    private int page = -1;
    private int count = -1;
    private String sinceId;
    private String maxId;

    public Paging() {
    }

    public Paging(int page, int count) {
        this.page = page;
        this.count = count;
    }

    /**
     * Example: new Paging(2, 20, "abc") gives page 2, count 20, sinceId "abc" and maxId null.
     */
    public Paging(int page, int count, String sinceId) {
        this(page, count);
        this.sinceId = sinceId;
    }

    public Paging(int page, int count, String sinceId, String maxId) {
        this(page, count, sinceId);
        this.maxId = maxId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSinceId() {
        return sinceId;
    }

    public String getMaxId() {
        return maxId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }
}
