// Stand-in for the closed com.cs.bd ad SDK: the AB-test server's answer.
package com.cs.bd.ad.abtest;

public class AbBean {
    private final String jsonStr;

    public AbBean(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getJsonStr() {
        return jsonStr;
    }
}
