/*
 * A Weibo provider whose login does nothing.
 */
package com.norlavex.client.thirdlogin;

public class WeiboAPI extends BaseThird{

	@Override
	public void login() {
	}

}
