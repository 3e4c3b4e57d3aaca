/*
 * Supplies the pages of a view pager: getItem builds a new fragment for the requested position and
 * hands it the shared listener. The titles array sets both the page count and each tab label.
 */
package friends.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The two tabs of the recent players screen: recent opponents (page 0) and favourites (page 1),
 * both reporting play and close to the same listener.
 */
public class MatchPagerAdapter extends FragmentStatePagerAdapter {
    private final String[] titles;
    private final RecentMatchFragment.RecentMatchListener listener;

    public MatchPagerAdapter(String[] titles, RecentMatchFragment.RecentMatchListener listener,
                             FragmentManager fm, int behavior) {
        super(fm, behavior);
        this.titles = titles;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Only position 0 gives the recent list. Every other position below titles.length gives a
        // favourites fragment.
        if (position == 0) {
            RecentUserFragment fragment = RecentUserFragment.newInstance(position);
            fragment.setListener(listener);
            return fragment;
        }
        // The position is passed on to newInstance.
        FavoriteUserFragment fragment = FavoriteUserFragment.newInstance(position);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
