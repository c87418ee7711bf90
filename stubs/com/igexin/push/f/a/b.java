// Stand-in for Getui's internal HTTP request object com.igexin.push.f.a.b, with only what a_2 uses:
// URL, byte body, stream body and its length; the result and error callbacks do nothing.
package com.igexin.push.f.a;

import java.io.InputStream;

public class b {
    public String e;
    public byte[] f_2;
    public InputStream g_2;
    public long h;

    public void a(Exception e) {}

    public void a(byte[] data) {}
}
