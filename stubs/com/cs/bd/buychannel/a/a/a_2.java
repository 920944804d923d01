// Stand-in for the buy-channel SDK's bean (com.cs.bd.buychannel, obfuscated name a.a.a_2):
// c() the buy channel, a() whether it is a bought (ad) user, b() the user type, d() the second-level channel.
package com.cs.bd.buychannel.a.a;

public class a_2 {
    private final String channel;
    private final boolean bought;
    private final int userType;
    private final String extra;

    public a_2(String channel, boolean bought, int userType, String extra) {
        this.channel = channel;
        this.bought = bought;
        this.userType = userType;
        this.extra = extra;
    }

    public String c() {
        return channel;
    }

    public boolean a() {
        return bought;
    }

    public int b() {
        return userType;
    }

    public String d() {
        return extra;
    }
}
