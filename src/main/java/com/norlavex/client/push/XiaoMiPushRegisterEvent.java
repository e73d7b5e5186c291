/*
 * Event carrying the Xiaomi registration id, posted after a successful registration.
 */
package com.norlavex.client.push;

public class XiaoMiPushRegisterEvent {
    public String regId;
    public XiaoMiPushRegisterEvent(String aregId){
        this.regId=aregId;
    }
}
