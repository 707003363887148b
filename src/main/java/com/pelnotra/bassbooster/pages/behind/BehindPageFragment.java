/*
 * Drives the playback screen: onCreateView inflates the layout and runs bindViews, setupViews,
 * initExtras and bindListeners in that order, because setupViews already calls refreshUi, which
 * writes to the bound duration text and seek bar. refreshUi, run again by onMetaChanged, redraws
 * the repeat and shuffle icons, starts an async lookup of the favorites playlist, loads album art
 * into the background and restarts the progressUpdater loop. A slide-up queue panel is filled by
 * LoadSongsTask and reordered by dragging, with each move copied into MusicPlayer's queue; the
 * static isPlaylistVisible flag tells onPlaylistChanged whether to reload it. setupViews registers
 * the page with the host MusicActivity and onDestroyView removes it.
 */
package com.pelnotra.bassbooster.pages.behind;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.activities.MusicActivity;
import com.pelnotra.bassbooster.adapter.QueueAdapter;
import com.pelnotra.bassbooster.adapter.TabFragmentAdapter;
import com.pelnotra.bassbooster.callbacks.FragmentCallback;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongQuery;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.pages.BackHandledFragment;
import com.pelnotra.bassbooster.pages.LoadingFragment;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.MusicUtils;
import com.pelnotra.bassbooster.util.ToastUtils;
import com.pelnotra.bassbooster.view.DragHelper;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import wetc.mylibrary.BroadcastActions;

/**
 * 播放界面
 */
public class BehindPageFragment extends BackHandledFragment implements FragmentCallback {


    public static final String TAG = "b";

    private ViewPager contentViewPager;
    private TabFragmentAdapter pagerAdapter;
    /**
     * Pixel distance between the left edges of the first two indicator dots, measured once by
     * globalLayoutListener; it stays 0 until that first layout pass, so the red dot does not move
     * before then.
     */
    private int tabOffset;
    /**
     * Page titles read from R.array.art_tab and handed to TabFragmentAdapter.
     */
    private String[] tabTitles;
    /**
     * 红点
     */
    private View redPoint;
    /**
     * Receives the album art as its background, and a click on it opens the queue panel.
     */
    private RelativeLayout behindBg;

    private View rootView;

    private SeekBar songProgress;

    private TextView elapsedTime, durationText;

    /**
     * Static, so it is shared by every instance: showPlaylist sets it, hidePlaylist clears it, and
     * onPlaylistChanged reads it to decide whether to reload the panel.
     */
    public static boolean isPlaylistVisible = false;

    private ImageView playlistButton, shadowImage;

    private RelativeLayout backButton, playListLayout;


    private ImageView forwardModeButton, loopModeButton; // 随机播放模式按钮，循环播放模式按钮

    //底部栏开启关闭相关
    private ImageView playlistBackButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private QueueAdapter playlistAdapter;
    /**
     * Backing list for playlistAdapter; showSongs clears and refills this same list and then
     * notifies the adapter that was built from it.
     */
    private List<Song> songs;
    private MaterialProgressBar loadingProgress;
    private LinearLayout pointGroup;
    /**
     * Id of the playlist whose name matches R.string.favorites, stored by
     * FindFavoritePlaylistTask; it keeps its default of 0 until a match is found.
     */
    private long playlistId;

    @Override
    public boolean onBackPressed() {
        // Returns true and does no other work.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout_* attributes are not turned
        // into layout params against the container.
        rootView = inflater.inflate(R.layout.fragment_behind_page, null);
        // bindViews must run first, since refreshUi inside setupViews reads durationText and
        // songProgress.
        bindViews();
        setupViews();
        initExtras();
        bindListeners();
        return rootView;
    }

    private void bindViews() {
        behindBg = (RelativeLayout) rootView.findViewById(R.id.behind_bg);
        songProgress = (SeekBar) rootView.findViewById(R.id.song_progress);
        elapsedTime = (TextView) rootView.findViewById(R.id.song_elapsed_time);
        durationText = (TextView) rootView.findViewById(R.id.song_duration);
        backButton = (RelativeLayout) rootView.findViewById(R.id.back);
        loopModeButton = (ImageView) rootView.findViewById(R.id.ivLoopBackMode);
        forwardModeButton = (ImageView) rootView.findViewById(R.id.ivForwardMode);
        playlistButton = (ImageView) rootView.findViewById(R.id.ivPlaylist);
		
        playListLayout = (RelativeLayout) rootView.findViewById(R.id.playListLayout);
        shadowImage = (ImageView) rootView.findViewById(R.id.shadowIma);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        loadingProgress = (MaterialProgressBar) rootView.findViewById(R.id.loading_progress);
        titleView = (TextView) rootView.findViewById(R.id.title);
        playlistBackButton = (ImageView) rootView.findViewById(R.id.playlist_back);

        contentViewPager = (ViewPager) rootView.findViewById(R.id.contentView);
        pointGroup = (LinearLayout) rootView.findViewById(R.id.guid_point_group);
        redPoint = rootView.findViewById(R.id.guid_point_red);
    }

    private void setupViews() {
        initState();
        refreshUi();

        songs = new ArrayList<>();
        playlistAdapter = new QueueAdapter(getActivity(), songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // No item animations are used.
        recyclerView.setItemAnimator(null);
        // One DragHelper serves as item decoration, touch listener and scroll listener; only a
        // touch on the view with id R.id.drag starts a drag, and each move is reported to
        // moveListener.
        DragHelper helper = new DragHelper();
        helper.setDragHandleId(R.id.drag);
        helper.setOnItemMoveListener(moveListener);
        recyclerView.addItemDecoration(helper);
        recyclerView.addOnItemTouchListener(helper);
        recyclerView.addOnScrollListener(helper.getScrollListener());
        recyclerView.setAdapter(playlistAdapter);

        initViewPager();
        addPointIndicators();
        ((MusicActivity) getActivity()).addListener(this);

    }


    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
        loopModeButton.setOnClickListener(loopModeClickListener);
        forwardModeButton.setOnClickListener(forwardModeClickListener);
        playlistButton.setOnClickListener(playlistButtonListener);
        playlistBackButton.setOnClickListener(closePlaylistListener);
        behindBg.setOnClickListener(openPlaylistListener);
        bindSeekBarListener();
    }

    /**
     * Adds three gray 3dp dots, one for each pager page, giving a left margin of dpToPxInt(10) to
     * every dot after the first, so the spacing measured later is one dot width plus that margin.
     */
    private void addPointIndicators() {
        for (int i = 0; i < 3; i++) {
            View point = new View(AppUtils.getAppContext());
            point.setBackgroundResource(R.drawable.pointgray);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    AppUtils.dpToPxInt(3), AppUtils.dpToPxInt(3));
            if (i > 0) {
                params.leftMargin = AppUtils.dpToPxInt(10);
            }
            point.setLayoutParams(params);
            pointGroup.addView(point);
        }
        // Child positions are known only after layout, so the spacing is read in a global layout
        // callback.
        pointGroup.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }


    /**
     * A track change refreshes icons, duration, artwork and the progress loop.
     */
    @Override
    public void onMetaChanged() {
        refreshUi();
    }

    @Override
    public void onRefresh() {

    }

    /**
     * The open queue panel reloads on each queue change, so its rows and count stay those of the
     * queue.
     */
    @Override
    public void onPlaylistChanged() {
        // A closed panel is skipped here; showPlaylist loads the songs when it next opens.
        if (isPlaylistVisible) {
            loadSongs();
        }
    }

    /**
     * 监听布局完成，来拿到两个point之间的距离
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Removing itself on the first call means tabOffset is measured once, and later
            // relayouts do not change it.
            pointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            // 两个点之间偏移的距离
            tabOffset = pointGroup.getChildAt(1).getLeft() - pointGroup.getChildAt(0).getLeft();
        }
    };

    /**
     * 初始化{@link ViewPager}
     */
    private void initViewPager() {
        tabTitles = getActivity().getResources().getStringArray(R.array.art_tab);
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager(), tabTitles);
        contentViewPager.setAdapter(pagerAdapter);
        // A limit of 2 with three pages keeps every page within reach of whichever one is shown,
        // so none of them is destroyed while swiping.
        contentViewPager.setOffscreenPageLimit(2);
        contentViewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Moves the red dot along with the swipe and reloads the page that becomes selected.
     */
    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            ((LoadingFragment) FragmentFactory.getFragment(position)).reloadPage();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // 得到当前位置的在x轴方向的偏移
            int locationx = (int) (tabOffset * positionOffset + position * tabOffset);
            // 进行位置移动
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) redPoint
                    .getLayoutParams();
            param.leftMargin = locationx;
            redPoint.setLayoutParams(param);
        }

    };

    /**
     * Reorders the panel's rows and MusicPlayer's queue with the same two indices so they stay
     * aligned; dragging row 0 to 2 removes that song, shifts the others up, and inserts it at
     * index 2.
     */
    DragHelper.OnItemMoveListener moveListener = new DragHelper.OnItemMoveListener() {

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            Song song = playlistAdapter.getSong(fromPosition);
            playlistAdapter.removeSong(fromPosition);
            playlistAdapter.addSong(toPosition, song);
            playlistAdapter.notifyDataSetChanged();
            MusicPlayer.moveQueueItem(fromPosition, toPosition);
        }
    };

    /**
     * 循环播放模式点击切换
     */
    private View.OnClickListener loopModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicPlayer.toggleRepeat(); // 循环播放模式改变
            // The icons and the toast are updated after the toggle, so both read the new mode.
            updatePlayModeIcons();
            showPlayModeToast();
        }
    };

    /**
     * 随机播放模式点击切换
     */
    private View.OnClickListener forwardModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same order as the repeat button: toggle first, then refresh the icons and show the
            // toast for the new combination.
            MusicPlayer.toggleShuffle(); // 随机播放模式改变
            updatePlayModeIcons();
            showPlayModeToast();
        }
    };

    private final View.OnClickListener openPlaylistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPlaylist();

        }
    };

    private final View.OnClickListener playlistButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPlaylist();

        }
    };
    
    private final View.OnClickListener closePlaylistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePlaylist();
        }
    };
    /**
     * Does nothing when the activity's back stack is empty; otherwise it pops one entry and tells
     * the host MainActivity, which the casts require, that the page is gone.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                ((MainActivity) getActivity()).backHandledFragment = null;
                ((MainActivity) getActivity()).onFragmentHidden();
            }
        }
    };


    private final SimpleTarget<Bitmap> backgroundTarget = new SimpleTarget<Bitmap>() {

        @Override
        @SuppressWarnings("deprecation")
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // Uses the deprecated Bitmap-only constructor, hence the suppression; the same
            // drawable object is set on both the page and the queue panel.
            BitmapDrawable drawable = new BitmapDrawable(resource);

            behindBg.setBackground(drawable);
            playListLayout.setBackground(drawable);
        }
    };
    /**
     * Polls the player: position is in milliseconds, matching the seek bar's max set by refreshUi,
     * and the elapsed label gets whole seconds, so 83500 ms shows as 83 seconds.
     */
    public Runnable progressUpdater = new Runnable(){
        @Override
        public void run() {

            if(songProgress != null){
                long position = MusicPlayer.getPosition();
                songProgress.setProgress((int) position);
                if(elapsedTime != null && AppUtils.getAppContext() != null) {
                    elapsedTime.setText(MusicUtils.formatDuration(AppUtils.getAppContext(), position / 1000));
                }
            }
            // It reposts itself every 50 ms only while playing; once paused, the loop ends until
            // refreshUi posts it again.
            if(MusicPlayer.isPlaying() && songProgress!=null){
                songProgress.postDelayed(progressUpdater,50);
            }
        }
    };

    /**
     * Shows the spinner on the UI thread, queries the queue in the background, then hides the
     * spinner and fills the panel on the UI thread.
     */
    private class LoadSongsTask extends AsyncTask<String, Object, List<Song>> {

        @Override
        protected void onPreExecute() {
            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<Song> doInBackground(String... params) {


            return queryInBackground(params);


        }

        @Override
        protected void onPostExecute(List<Song> result) {

            showSongs(result);
        }

        protected List<Song> queryInBackground(String... params) {
            List<Song> list = null;
            // Any exception leaves the list null, so showSongs only hides the spinner and the old
            // rows stay.
            try {
                list = PlaylistSongQuery.queryPlaylist(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        protected void showSongs(List<Song> result) {
            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.GONE);
            }
            if (result != null && songs != null && playlistAdapter != null) {
                songs.clear();
                songs.addAll(result);
                // The new list is emptied once its elements are copied into songs.
                result.clear();
                playlistAdapter.notifyDataSetChanged();
                if (titleView != null) {
                    // The title shows the label followed by the count, so 12 songs read as the
                    // label plus "(12)".
                    titleView.setText(AppUtils.getAppContext().getString(R.string.playlist_text)
                            + "(" + songs.size() + ")");
                }
            }
        }
    }
	
	public void loadSongs() {
        // Each call starts a separate task, so calls that overlap each refill the list when they
        // finish.
        new LoadSongsTask().execute();
    }

    private class FavoriteToggleTask extends AsyncTask<Long, Void, List<Song>> {

        boolean silent, keepFavorite;

        public FavoriteToggleTask(boolean keepFavorite, boolean silent) {
            this.silent = silent;
            this.keepFavorite = keepFavorite;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Song> doInBackground(Long... params) {
            return queryPlaylistSongs(params);
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            toggleFavorite(result);
        }

        protected List<Song> queryPlaylistSongs(Long... params) {
            return PlaylistSongLoader.getSongs(AppUtils.getAppContext(), params[0]);
        }

        /**
         * Checks whether the current song is in the fetched playlist. When keepFavorite is true
         * nothing changes; otherwise a member song is removed with a toast only when silent is
         * false, and a missing song is added only when silent is true.
         */
        protected void toggleFavorite(List<Song> result) {
            boolean isFavoriteSong = false;
            for (Song song : result) {
                if (song.id == MusicPlayer.getCurrentSongId()) {
                    isFavoriteSong = true;
                    break;
                }
            }
            if (!keepFavorite) {
                if (isFavoriteSong) {
                    if(!silent) {
                        MusicUtils.removeFromPlaylist(AppUtils.getAppContext(),
                                MusicPlayer.getCurrentSongId(), getPlaylistId());
                        ToastUtils.showToast(AppUtils.getAppContext(), R.string.remove_music_from_favorite);
                    }
                } else if (silent) {
                    long[] list = new long[]{MusicPlayer.getCurrentSongId()};
                    MusicPlayer.addToPlaylist(AppUtils.getAppContext(), list, getPlaylistId());
                }
            }
        }
    }

    /**
     * Looks for the first playlist whose name exactly equals the R.string.favorites text, stores
     * its id, and starts FavoriteToggleTask with the same flags; if no name matches, nothing
     * happens and playlistId stays as it was.
     */
    private final class FindFavoritePlaylistTask extends AsyncTask<Void, Void, List<Playlist>> {

        boolean silent, keepFavorite;

        public FindFavoritePlaylistTask(boolean keepFavorite, boolean silent) {
            this.silent = silent;
            this.keepFavorite = keepFavorite;
        }

        @Override
        protected List<Playlist> doInBackground(Void... params) {
            return queryPlaylists(params);
        }

        @Override
        protected void onPostExecute(List<Playlist> result) {
            onPlaylistsLoaded(result);
        }

        protected List<Playlist> queryPlaylists(Void... params) {
            return PlaylistLoader.getPlaylists(AppUtils.getAppContext(), false);
        }

        protected void onPlaylistsLoaded(List<Playlist> result) {
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).name.equals(AppUtils.getAppContext().getResources().getString(R.string.favorites))) {
                    setPlaylistId(result.get(i).id);
                    new FavoriteToggleTask(keepFavorite, silent).execute(result.get(i).id, MusicPlayer.getCurrentSongId());
                    break;
                }
            }
        }
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void hidePlaylist() {
        if (playListLayout != null) {
            // The shadow goes away at once, while the panel slides down.
            shadowImage.setVisibility(View.GONE);
            int fromY = 0, toY = BroadcastActions.screenHeight;
            // Values run from 0 up to BroadcastActions.screenHeight over 400 ms, and each value is
            // passed to ViewHelper.setTranslationY with the panel. The panel's visibility is left unchanged.
            ValueAnimator animator = ValueAnimator.ofInt(fromY, toY);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translationY = (Integer) animation.getAnimatedValue();
                    com.nineoldandroids.view.ViewHelper.setTranslationY(playListLayout, translationY);
                }
            });
            animator.setDuration(400);
            animator.start();

            // The flag is cleared when the animation starts, not when it ends, so
            // onPlaylistChanged stops reloading at once.
            isPlaylistVisible = false;
        }
    }

    public void showPlaylist() {
        if (playListLayout != null && shadowImage != null) {
            // The panel is made visible and its songs start loading before the slide, so rows can
            // fill in while it moves.
            playListLayout.setVisibility(View.VISIBLE);
            shadowImage.setVisibility(View.VISIBLE);
            loadSongs();

            // getY includes the current translation, so a panel that is partly hidden slides up
            // from where it is; with a top of 0 and a fully hidden panel, this runs from
            // screenHeight to 0 over 400 ms.
            int fromY = (int) playListLayout.getY(), toY = 0;
            ValueAnimator animator = ValueAnimator.ofInt(fromY, toY);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translationY = (Integer) animation.getAnimatedValue();
                    com.nineoldandroids.view.ViewHelper.setTranslationY(playListLayout, translationY);
                }
            });
            animator.setDuration(400);
            animator.start();
            isPlaylistVisible = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static flag on BroadcastActions once this page's views are destroyed.
        BroadcastActions.behindPageShowing = false;
        // Paired with the addListener in setupViews, so a closed page hears no more callbacks.
        ((MusicActivity) getActivity()).removeListener(this);
    }

    private void initState() {
    }

    private void initExtras() {
    }

    /**
     * Maps the repeat and shuffle modes to a pair of icons. Five combinations have their own
     * icons; any other, such as REPEAT_CURRENT with SHUFFLE_NORMAL, falls to the last branch and
     * shows the no-repeat and no-shuffle icons.
     */
    private void updatePlayModeIcons() {
        // 非空判断
        if (null != loopModeButton && null != forwardModeButton) {
            //判断当前的循环模式
            if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_NONE && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE) { // 播放列表只播放一次
                loopModeButton.setImageDrawable(AppUtils
                        .getDrawable(R.drawable.paly_mode_no_loop_selector));// 播放列表只播放一次
                forwardModeButton.setImageDrawable(AppUtils
                        .getDrawable(R.drawable.paly_mode_go_selector)); // 无随机播放
            } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_NONE && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NORMAL) {
                loopModeButton.setImageDrawable(AppUtils
                                .getDrawable(R.drawable.paly_mode_no_loop_selector)); // 播放列表只播放一次
                forwardModeButton.setImageDrawable(AppUtils
                        .getDrawable(R.drawable.paly_mode_shuffle_selector)); // 随机播放
            } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_ALL && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE) {// 播放列表循环，无随机播放
                loopModeButton.setImageDrawable(AppUtils
                                .getDrawable(R.drawable.paly_mode_loop_selector)); // 播放列表循环
                forwardModeButton.setImageDrawable(AppUtils
                        .getDrawable(R.drawable.paly_mode_go_selector)); // 无随机播放
            } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_CURRENT && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE) {
                loopModeButton.setImageDrawable(AppUtils
                        .getDrawable(R.drawable.paly_mode_single_one_selector)); // 单曲循环
                forwardModeButton.setImageDrawable(AppUtils
                        .getDrawable(R.drawable.paly_mode_go_selector)); // 无随机播放
            } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_ALL && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NORMAL) {
                loopModeButton.setImageDrawable(AppUtils
                        .getDrawable(R.drawable.paly_mode_loop_selector)); // 播放列表循环
                forwardModeButton.setImageDrawable(AppUtils
                        .getDrawable(R.drawable.paly_mode_shuffle_selector)); // 随机播放
            } else {
                loopModeButton.setImageDrawable(AppUtils
                        .getDrawable(R.drawable.paly_mode_no_loop_selector)); // 播放列表只播放一次
                forwardModeButton.setImageDrawable(AppUtils
                        .getDrawable(R.drawable.paly_mode_go_selector)); // 无随机播放
            }

        }
    }

    /**
     * Covers the same five combinations as updatePlayModeIcons; any other combination shows no
     * toast.
     */
    private void showPlayModeToast() {
        //判断当前的循环模式
        //播放列表只播放一次模式
        if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_NONE && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE) {
            ToastUtils.showToast(AppUtils.getAppContext(), R.string.nomalMode);
        }
        //播放列表只播放一次，但随机播放模式
        else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_NONE && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NORMAL) {
            ToastUtils.showToast(AppUtils.getAppContext(), R.string.playlist_shuffle);
        }
        //播放列表循环，无随机播放模式
        else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_ALL && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE) {
            ToastUtils.showToast(AppUtils.getAppContext(), R.string.list_romdom_playback_Mode);
        }
        //单曲循环，无随机播放模式
        else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_CURRENT && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE) {
            ToastUtils.showToast(AppUtils.getAppContext(), R.string.single_cycle_play_Mode);
        }
        //循环随机播放模式
        else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_ALL && MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NORMAL) {
            ToastUtils.showToast(AppUtils.getAppContext(), R.string.Loop_random_play);
        }
    }


    /**
     * Updates the UI
     */
    private void refreshUi() {
        updatePlayModeIcons();
        // Starts the async chain FindFavoritePlaylistTask then FavoriteToggleTask; it returns
        // before either finishes.
        checkPlaylistFavorite();
        // Duration is in milliseconds and is shown as whole seconds.
        durationText.setText(MusicUtils.formatDuration(AppUtils.getAppContext(),MusicPlayer.getDuration() / 1000));
        // Glide delivers the album art as a Bitmap to backgroundTarget, which sets it on the page
        // and the queue panel.
        Glide.with(AppUtils.getAppContext()).load(MusicUtils.getAlbumArtUri(MusicPlayer.getAlbumId()).toString())
                .asBitmap().into(backgroundTarget);

        if(songProgress != null) {
            // Set the SeekBar's range and start the progress updater
            songProgress.setMax((int) MusicPlayer.getDuration());
            if(progressUpdater != null) {

                // Removing the pending run first keeps refreshUi, which runs on every track
                // change, from starting a second copy of the loop.
                songProgress.removeCallbacks(progressUpdater);
            }
            songProgress.postDelayed(progressUpdater, 10);
        }
    }

    private void checkPlaylistFavorite() {
        // keepFavorite is true here, so toggleFavorite changes no playlist.
        new FindFavoritePlaylistTask(true,true).execute();
    }

    private void bindSeekBarListener() {
        if(songProgress != null) {
            songProgress.setOnSeekBarChangeListener(seekBarListener);
        }
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek; the progressUpdater's own setProgress calls report
            // fromUser false and so cause no seek.
            if(fromUser) {
                // progress is in milliseconds, since the seek bar's max is the track duration in
                // milliseconds.
                MusicPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    };
	
}
