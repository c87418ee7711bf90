// Stands in for the obfuscated name android.support.v4.app.o (MainPagerAdapter's base): support-v4's
// FragmentPagerAdapter with getItem as a(int) and getCount as b().
package android.support.v4.app;

public abstract class o extends FragmentPagerAdapter {
    public o(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment a(int position);

    public abstract int b();

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }
}
