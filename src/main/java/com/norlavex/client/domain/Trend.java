/*
 * Holds a trend name and search query read from JSON, with value equality over both fields so
 * trends can be compared or kept in hash-based collections.
 */
package com.norlavex.client.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class Trend implements Serializable {
	private static final long serialVersionUID = 1925956704460743946L;
	private String name;
    private String query = null;

    public Trend(JSONObject json) {
        // optString turns missing keys into empty strings.
        this.name = json.optString("name");
        this.query = json.optString("query");
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Trend)) return false;

        Trend trend = (Trend) obj;

        if (!name.equals(trend.name)) return false;
        if (query != null ? !query.equals(trend.query) : trend.query != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = name.hashCode();
        // Combines the two hashes in the usual way: name's hash times 31 plus query's hash (0 if
        // null). This matches equals, which compares the same two fields.
        result = 31 * result + (query != null ? query.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Trend{"
                + "name='" + name + '\''
                + ", query='" + query + '\''
                + '}';
    }
}
