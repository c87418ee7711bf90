// Stands in for the obfuscated name android.support.v4.c.e (App's member maps): hands on to support-v4's LongSparseArray.
package android.support.v4.c;

import android.support.v4.util.LongSparseArray;

public class e<E> extends LongSparseArray<E> {
    public E a(long key) {
        return get(key);
    }

    public int b() {
        return size();
    }

    public E b(int index) {
        return valueAt(index);
    }

    public void c() {
        clear();
    }

    public void c(long key, E value) {
        put(key, value);
    }
}
