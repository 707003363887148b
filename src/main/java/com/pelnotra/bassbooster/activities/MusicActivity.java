package com.pelnotra.bassbooster.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelnotra.bassbooster.ITimberService;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.callbacks.FragmentCallback;
import com.pelnotra.bassbooster.util.AppUtils;
import com.pelnotra.bassbooster.util.SharePrefs;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 绑定播放服务并把播放广播分发给监听者的基础活动
 */

public class MusicActivity extends AppCompatActivity implements ServiceConnection, FragmentCallback {

    /**
     * Base activity that binds the playback service and passes its broadcasts on to registered
     * FragmentCallbacks.
     */
    private PlaybackReceiver receiver;
    private MusicPlayer.ServiceToken serviceToken;

    private final ArrayList<FragmentCallback> listeners = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The token is kept so onDestroy can unbind.
        serviceToken = MusicPlayer.bindToService(this, this);

        receiver = new PlaybackReceiver(this);

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStart() {

        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction(MusicService.REFRESH);
        filter.addAction(MusicService.PLAYLIST_CHANGED);
        filter.addAction(MusicService.TRACK_ERROR);

        // Unregistered in onStop, so each start registers it once; onResume brings the listeners
        // up to date with what they missed while stopped.
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onStop() {

        super.onStop();
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Brings listeners up to date with changes made while the activity was paused.
        onMetaChanged();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // Kept in a static field that every MusicPlayer caller shares.
        MusicPlayer.service = ITimberService.Stub.asInterface(service);
        // Earlier onMetaChanged calls may have run before the service was bound, so push once more
        // now.
        onMetaChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so callers see null instead of a dead binder.
        MusicPlayer.service = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceToken != null) {
            MusicPlayer.unbindFromService(serviceToken);
            serviceToken = null;
        }

        // unregisterReceiver throws if the receiver is not registered, as after onStop. That
        // exception is ignored here.
        try {
            unregisterReceiver(receiver);
        } catch (final Throwable e) {
            // ignored
        }

        listeners.clear();
    }


    private static final class PlaybackReceiver extends BroadcastReceiver {

        /**
         * Weak, so a pending broadcast does not keep a destroyed activity alive.
         */
        private final WeakReference<MusicActivity> activity;

        public PlaybackReceiver(final MusicActivity activity) {
            this.activity = new WeakReference<MusicActivity>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {

            final String action = intent.getAction();
            MusicActivity baseActivity = activity.get();

            if (baseActivity != null) {

                if (action.equals(MusicService.META_CHANGED)) {
                    // Each metachanged applies the saved equalizer choice again. It defaults to on
                    // when unset.
                    boolean eqEnabled = (boolean) SharePrefs.getShareData(AppUtils.getAppContext(),"enable_eq", true);
                    MusicPlayer.setEqEnabled(eqEnabled);
                    baseActivity.onMetaChanged();

                } else if (action.equals(MusicService.PLAYSTATE_CHANGED)) {
                    // The play button, the turning album art and the progress bar follow the play state.
                    baseActivity.onMetaChanged();
                } else if (action.equals(MusicService.REFRESH)) {
                    baseActivity.onRefresh();
                } else if (action.equals(MusicService.PLAYLIST_CHANGED)) {
                    baseActivity.onPlaylistChanged();
                } else if (action.equals(MusicService.TRACK_ERROR)) {
                    // The trackname extra is put into the error message.
                    Toast.makeText(baseActivity, context.getString(R.string.error_playing_track, intent.getStringExtra(MusicService.TRACK_NAME)), Toast.LENGTH_SHORT).show();
                }

            }
        }

    }

    @Override
    public void onMetaChanged() {
        // Callbacks must not call addListener while this runs: changing the ArrayList during
        // iteration throws ConcurrentModificationException.
        for (final FragmentCallback listener : listeners) {
            if (listener != null) {
                listener.onMetaChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        for (final FragmentCallback listener : listeners) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    @Override
    public void onPlaylistChanged() {
        for (final FragmentCallback listener : listeners) {
            if (listener != null) {
                listener.onPlaylistChanged();
            }
        }
    }

    public void addListener(final FragmentCallback listener) {
        // Adding the activity itself would make onMetaChanged call itself forever, so this throws.
        if (listener == this) {
            throw new UnsupportedOperationException("Override the method, don't add a listener");
        }
        // null is ignored. Duplicates are not filtered, so a listener added twice is called twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(final FragmentCallback listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

}
