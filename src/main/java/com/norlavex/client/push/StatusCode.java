/*
 * Declares no fields or methods; it only defines the type.
 */
package com.norlavex.client.push;

public class StatusCode {
}
