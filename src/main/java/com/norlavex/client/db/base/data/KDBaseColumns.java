/*
 * Column names for KD tables; "id" is a separate column from BaseColumns' "_id".
 */
package com.norlavex.client.db.base.data;

import android.provider.BaseColumns;

public interface KDBaseColumns extends BaseColumns {

    static final String ID = "id";

    static final String NETWORK = "network";

    static final String CATEGORY = "category";

    static final String JSON = "json";
}
