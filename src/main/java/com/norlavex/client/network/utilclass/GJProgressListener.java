/*
 * Upload progress callback: num is the number of bytes written so far and sum is the expected
 * total.
 */
package com.norlavex.client.network.utilclass;

public interface GJProgressListener
{
    void transferred(long num,long sum);
}
