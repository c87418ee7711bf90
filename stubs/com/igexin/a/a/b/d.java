// Stand-in for Getui's internal dispatcher com.igexin.a.a.b.d, with only what a_2 uses; it does nothing.
package com.igexin.a.a.b;

public class d {
    private static final d instance = new d();

    public static d c() {
        return instance;
    }

    public void a(Object task) {}

    public void d() {}
}
