/*
 * Declares an empty public class with no fields or methods.
 */
package com.norlavex.client.network;

public class HttpClientKDPacket$
{
}
