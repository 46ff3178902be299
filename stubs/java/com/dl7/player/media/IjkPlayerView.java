/*
 * Stand-in for IjkPlayerView of the IjkPlayerView library (com.dl7.player.media, built on ijkplayer),
 * which no package registry serves. A plain stand-in, not the real library and not a player: a
 * FrameLayout showing its thumbnail (mPlayerThumb) that keeps the video path and whether it plays.
 * A tap on the thumbnail starts playback; onPause stops it and onResume resumes what was playing.
 */
package com.dl7.player.media;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class IjkPlayerView extends FrameLayout {
    /** The picture shown until playback starts. */
    public ImageView mPlayerThumb;

    private String mVideoPath;
    private boolean mInitialized;
    private boolean mOrientationEnabled;
    private int mMediaQuality;
    private boolean mPlaying;
    private boolean mPlayingBeforePause;
    private boolean mFullscreen;

    public IjkPlayerView(Context context) {
        this(context, null);
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlayerThumb = new ImageView(context);
        mPlayerThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPlayerThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlayerThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    public IjkPlayerView setVideoPath(String url) {
        mVideoPath = url;
        return this;
    }

    public IjkPlayerView init() {
        mInitialized = true;
        return this;
    }

    /** Lets configurationChanged switch to full screen in landscape. */
    public IjkPlayerView enableOrientation() {
        mOrientationEnabled = true;
        return this;
    }

    public IjkPlayerView setMediaQuality(int quality) {
        mMediaQuality = quality;
        return this;
    }

    /** Plays the path given, once init() was called. */
    public void start() {
        if (mInitialized && mVideoPath != null) {
            mPlaying = true;
            mPlayerThumb.setVisibility(GONE);
        }
    }

    public void onResume() {
        if (mPlayingBeforePause) {
            mPlayingBeforePause = false;
            start();
        }
    }

    public void onPause() {
        if (mPlaying) {
            mPlayingBeforePause = true;
        }
        mPlaying = false;
    }

    public void onDestroy() {
        mPlaying = false;
        mPlayingBeforePause = false;
        mInitialized = false;
    }

    public void configurationChanged(Configuration newConfig) {
        if (mOrientationEnabled) {
            mFullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /** Volume keys change the music volume and are consumed; other keys are not. */
    public boolean handleVolumeKey(int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
        return true;
    }

    /** In full screen, back returns to portrait and is consumed; otherwise it is not. */
    public boolean onBackPressed() {
        if (!mFullscreen) {
            return false;
        }
        Activity activity = findActivity(getContext());
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mFullscreen = false;
        return true;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
