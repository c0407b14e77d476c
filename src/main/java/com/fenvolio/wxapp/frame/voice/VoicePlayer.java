/*
 * Plays one voice file at a time through a single shared instance. play stops whatever is playing,
 * prepares a new MediaPlayer synchronously and starts it, then runs the speaker icon's frame
 * animation. stop releases the player and rewinds the icon. stop runs when a new play starts, when
 * the current player completes, or when a caller calls it. Both play and stop are synchronized on
 * the instance, which guards the shared player and icon.
 */
package com.fenvolio.wxapp.frame.voice;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.Logger;

/**
 * 功能作用：语音播放，同一时间只播放一段；播放时语音图标显示动画
 */
public class VoicePlayer {

    /**
     * Created lazily by getInstance; all callers share its player and icon.
     */
    private static VoicePlayer instance;

    private MediaPlayer mediaPlayer;
    private ImageView playingIcon;

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    /**
     * Stops whatever plays and plays the file at path, animating icon until it ends. rightSide
     * picks the icon animation of a right-hand (own) bubble, else of a left-hand one. Returns
     * false when the file can't be played.
     */
    public synchronized boolean play(String path, ImageView icon, boolean looping, boolean rightSide) {
        // Stops and releases any earlier player and rewinds its icon, so there is at most one
        // player at a time.
        stop();
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(path);
            mp.setLooping(looping);
            // On any failure the new player is released and false is returned; the earlier
            // playback has already been stopped.
            mp.prepare();
        } catch (Exception e) {
            Logger.logError("voice play " + e.toString());
            mp.release();
            return false;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                synchronized (VoicePlayer.this) {
                    // The completion of a player that a later play already replaced is ignored, so
                    // it cannot stop the newer playback.
                    if (mediaPlayer == player) {
                        stop();
                    }
                }
            }
        });
        mediaPlayer = mp;
        mp.start();
        playingIcon = icon;
        if (icon != null) {
            // The icon takes the animation resource; it is started only if the drawable really is
            // an AnimationDrawable.
            icon.setImageResource(rightSide ? R.anim.super_voice_play_right_anim : R.anim.super_voice_play_left_anim);
            Drawable drawable = icon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }
        return true;
    }

    /**
     * Stops playback and puts the icon back on its first frame.
     */
    public synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                // stop can throw IllegalStateException in some player states; it is caught so that
                // release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.logError("voice stop " + e.toString());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The drawable is stopped and set back to its first frame, and the icon is dropped so a
        // later stop leaves it alone.
        if (playingIcon != null) {
            Drawable drawable = playingIcon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
                ((AnimationDrawable) drawable).selectDrawable(0);
            }
            playingIcon = null;
        }
    }
}
