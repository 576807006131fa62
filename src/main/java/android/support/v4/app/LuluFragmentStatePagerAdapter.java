package android.support.v4.app;

/**
 * The app's {@link FragmentStatePagerAdapter}: pages are fragments whose
 * state is saved when they leave the pager.
 */
public abstract class LuluFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	public LuluFragmentStatePagerAdapter(final FragmentManager fm) {
		super(fm);
	}
}
