// Stand-in for the closed buy-tracker SDK (com.cs.bd.buytracker, obfuscated name c_2): a.b() resets the
// channel statistics the SDK tracks; this stand-in tracks none, so there is nothing to reset.
package com.cs.bd.buytracker;

public class c_2 {
    public static final c_2 a = new c_2();

    public void b() {
    }
}
