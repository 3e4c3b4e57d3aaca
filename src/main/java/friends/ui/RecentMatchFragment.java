/*
 * Hosts a ViewPager with two pages, titled recent and favorite, whose adapter receives the
 * listener given to newInstance. The close button calls the listener's onClose; the play request
 * from the favorites page reaches onPlay.
 */
package friends.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvolio.king.R;

public class RecentMatchFragment extends Fragment {


    private RecentMatchListener listener;


    public static RecentMatchFragment newInstance(RecentMatchListener listener) {
        RecentMatchFragment fragment = new RecentMatchFragment();
        // Kept only in the field, so it is lost if the system recreates the fragment.
        fragment.listener = listener;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recentmatchplayedlist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = view.findViewById(R.id.viewpager_recentmatch);
        String[] titles = {getString(R.string.recent), getString(R.string.fevorite)};

        // Child fragment manager ties the pages to this fragment's lifecycle; only the visible
        // page is resumed.
        MatchPagerAdapter matchPagerAdapter = new MatchPagerAdapter(titles,
                listener, getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);


        viewPager.setAdapter(matchPagerAdapter);

        ((ImageView) view.findViewById(R.id.closebtn)).setOnClickListener(this::onCloseClicked);

    }

    /**
     * Does nothing when no listener was supplied.
     */
    private void onCloseClicked(View view) {
        if (listener != null)
            listener.onClose();
    }


    /**
     * Implemented by the host: onPlay gets the bundle built by the favorites play button.
     */
    public interface RecentMatchListener {
        void onPlay(Bundle bundle);

        void onClose();

    }

}
