// Stand-in for Getui's internal task base class com.igexin.a.a.d.d, with only what a_2 uses.
package com.igexin.a.a.d;

public abstract class d {
    protected boolean z;

    public d(int type) {}

    public void a_() throws Exception {}

    public void f() {}

    public void d() {}

    public abstract int b();

    protected abstract void e();
}
