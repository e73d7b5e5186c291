/*
 * Declares an empty public class with no members.
 */
package com.norlavex.client.jsbridge;

public class LightAppJump {
}
