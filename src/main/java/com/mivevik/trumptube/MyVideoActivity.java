/*
 * Shows the user's media as four swipeable tabs for downloads, music, video and playlists, each
 * backed by its own fragment. setupViews builds matching title and fragment lists, hands both to
 * MyFragmentAdapter on a ViewPager, and links a TabLayout to that pager. The activity listens for
 * page changes only between onResume and onPause, and all three of its page callbacks are empty.
 */
package com.mivevik.trumptube;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mivevik.trumptube.adapter.MyFragmentAdapter;
import com.mivevik.trumptube.base.BaseActivity;
import com.mivevik.trumptube.fragment.DownloadFragment;
import com.mivevik.trumptube.fragment.MusicFragment;
import com.mivevik.trumptube.fragment.PlayListFragment;
import com.mivevik.trumptube.fragment.VideoFragment;
import com.mivevik.trumptube.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class MyVideoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = AppLog.tagFor(MyVideoActivity.class);

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MyFragmentAdapter pagerAdapter;
    /**
     * titles and fragments run in parallel: index i pairs a tab title with its fragment, so adding
     * or moving a tab means changing both lists at the same position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * One instance of each fragment is created along with every instance of this activity.
     */
    private DownloadFragment downloadFragment = new DownloadFragment();
    private MusicFragment musicFragment = new MusicFragment();
    private VideoFragment videoFragment = new VideoFragment();
    private PlayListFragment playListFragment = new PlayListFragment();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
        this.setupViews();
    }

    private void setupViews() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, this.getString(R.string.nav_my_video));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String downloads = this.getString(R.string.myvideo_activity_fragment_title_download);
        String music = this.getString(R.string.myvideo_activity_fragment_title_music);
        String video = this.getString(R.string.myvideo_activity_fragment_title_video);
        String playlist = this.getString(R.string.myvideo_activity_fragment_title_playlist);

        titles.add(downloads);
        titles.add(music);
        titles.add(video);
        titles.add(playlist);
        fragments.add(downloadFragment);
        fragments.add(musicFragment);
        fragments.add(videoFragment);
        fragments.add(playListFragment);
        viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        // The adapter receives both lists in the order they were filled: downloads, music, video,
        // playlist.
        pagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(), this.titles, this.fragments);
        viewPager.setAdapter(this.pagerAdapter);

        tabLayout = (TabLayout) this.findViewById(R.id.tab_layout);
        // GRAVITY_FILL spreads the four tabs evenly across the full width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Called after setAdapter, because setupWithViewPager builds its tabs from the pager's
        // adapter and page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so repeated resumes never register this listener
        // more than once.
        viewPager.addOnPageChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops page callbacks while the activity is not in the foreground.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                // Up acts like Back and reports the item as handled; every other item goes to
                // super.
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
