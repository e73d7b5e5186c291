/*
 * A QQ provider whose login does nothing.
 */
package com.norlavex.client.thirdlogin;

public class QQAPI extends BaseThird{

	@Override
	public void login() {
	}

}
