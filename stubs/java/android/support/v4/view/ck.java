// Stand-in for an obfuscated page-change listener of an outside support library (ViewPager.OnPageChangeListener), accepted by support-v4's ViewPager.
package android.support.v4.view;

public interface ck extends ViewPager.OnPageChangeListener {
	/* onPageScrolled */
	void a(int position, float positionOffset, int positionOffsetPixels);

	/* onPageSelected */
	void a(int position);

	/* onPageScrollStateChanged */
	void b(int state);

	@Override
	default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		a(position, positionOffset, positionOffsetPixels);
	}

	@Override
	default void onPageSelected(int position) {
		a(position);
	}

	@Override
	default void onPageScrollStateChanged(int state) {
		b(state);
	}
}
