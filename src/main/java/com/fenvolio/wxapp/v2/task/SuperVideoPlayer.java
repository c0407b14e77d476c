/*
 * A base screen for video (or audio-only) playback, built on SuperTaskAnswerHelp, that drives a
 * VideoView with its overlays, two progress bars, a volume bar and an optional outline list.
 * iniView binds the views from a subclass layout and wires the listeners, and loadVideo then sets
 * the URI after a delay and starts a one-second PlaybackTicker thread. The background threads
 * (PlaybackTicker and ControlsTimer) touch no views. They post message codes to handler, which
 * updates progress, time text and loading visibility and auto-hides the controls on the main
 * thread. togglePlayPause is the central play/pause transition shared by the buttons, seek bars
 * and pending seeks, while prepared, paused, pendingSeek, maxSeekablePosition and
 * maxPlayedPosition are the shared state. iniView must run before any other method that touches
 * views.
 */
package com.fenvolio.wxapp.v2.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.voice.VoicePlayer;
import com.fenvolio.wxapp.frame.xhttp.bean.TopicBean;
import com.fenvolio.wxapp.v2.adapter.PointOutlineAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 播放器基类
 */
public abstract class SuperVideoPlayer extends SuperTaskAnswerHelp {
    //返回
    private ImageView backButton;
    //显示标题
    private TextView titleText;
    /**
     * Hidden and shown only through hideTitle and showTitle.
     */
    private View titleBar;
    //海报图
    private ImageView posterImage;
    /**
     * Shown while seeking or buffering, and hidden again when the ticker posts code 0 to handler.
     */
    private View loadingView;
    /**
     * Start overlay, made visible whenever playback becomes paused or completes.
     */
    private View startView;
    //Control
    private View controlBar;
    /**
     * Its icon swaps between the system play and pause drawables to mirror the paused flag.
     */
    private ImageView pauseButton;
    private ImageButton startButton;
    /**
     * Two sets of time labels exist; every update writes both so they stay in step.
     */
    TextView playTimeText;
    TextView durationText;

    TextView playTimeText2;
    TextView durationText2;

    private ImageView fullButton;
    private View voiceNumView;

    private View brView;
    private View videoContainer;
    //粤听页面
    private View voiceView;
    /**
     * The handler sets progress as position times 100 over duration, and completion sets it to
     * 100.
     */
    private SeekBar progressBar;
    /**
     * Besides seeking, a drag that barely moves this bar acts as a play/pause tap.
     */
    private SeekBar progressBar2;
    public VideoView videoView;
    /**
     * Gates play and seek requests; while false they show the cannot-play hint instead. loadVideo
     * sets it before the URI is applied.
     */
    protected Boolean prepared = false;
    /**
     * Target in milliseconds, applied once, one second after the next switch from paused to
     * playing; 0 means no pending seek.
     */
    int pendingSeek = 0;
    /**
     * At most one auto-hide timer is kept; null while the control bar was hidden by touch or after
     * the timer fired.
     */
    ControlsTimer controlsTimer = null;
    /**
     * Seconds the control bar has stayed visible; a touch resets it to 0, restarting the
     * five-second countdown of the running timer.
     */
    int timerCount = 0;

    AudioManager audioManager;
    /**
     * Read once in iniView; it is the sound bar's maximum and the ceiling for the volume-up key.
     */
    int maxVolume;
    int currentVolume;
    private SeekBar soundProgressBar;

    private View outlineTag;
    private ListView outlineList;

    /**
     * Captured by pausePlayback and restored by onResume.
     */
    int savedPosition = 0;
    /**
     * Starts true; togglePlayPause and the completion listener keep it in step with the play/pause
     * icons.
     */
    public Boolean paused = true;
    PlaybackTicker progressTicker = null;

    /**
     * Ensures onFirstPlay runs only once for this instance.
     */
    private boolean hasStarted = false;

    PointOutlineAdapter outlineAdapter;

    /**
     * Kept so a new error dialog is built only when none is currently showing.
     */
    NormalDialog errorDialog;
    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        // titleText is bound in iniView, so this must be called after it.
        this.titleText.setText(title);
    }

    /**
     * 设置返回按键监听
     *
     * @param clickListener
     */
    public void setBackClickListener2(android.view.View.OnClickListener clickListener) {
        this.backButton.setOnClickListener(clickListener);
    }

    /**
     * 设置全屏按钮监听
     *
     * @param clickListener
     */
    public void setFullClickListener(android.view.View.OnClickListener clickListener) {
    }

    /**
     * 设置海报图片
     *
     * @param url
     */
    public void showPoster(final String url) {

        // The image request starts at once, but the poster becomes visible only after 500 ms. The
        // no-argument Handler uses the calling thread's looper, so this must be called on the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                posterImage.setVisibility(View.VISIBLE);

            }
        }, 500);
        ImageHelper.displayImage(url, posterImage);
    }

    /**
     * Does not start playback, which waits for togglePlayPause. After one second it releases any
     * current source, sets the new URI and (re)starts the ticker. A malformed URL only shows a
     * toast, and the ticker still starts.
     */
    public void loadVideo(final String urlString) {

        this.prepared = true;

        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {

                    // Wrapped separately so a failure while releasing the earlier source does not
                    // stop the new URI from being set.
                    videoView.suspend();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    videoView.setVideoURI(Uri.parse(urlString));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getHostActivity(), "视频Url地址错误", Toast.LENGTH_SHORT).show();
                }
                videoView.requestFocus();

                // restartTicker stops any earlier ticker, so repeated loads leave a single ticker
                // running.
                startTicking();

            }

        }, 1000);


    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // The position is saved before pause so onResume can seek back to it. Unlike
        // togglePlayPause, this does not consult canPause or change progressBar2's thumb.
        if (videoView != null) {
            // The subclass hook runs before any state changes.
            this.onPaused();
            this.savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            this.paused = true;
            pauseButton.setImageResource(android.R.drawable.ic_media_play);
            this.startView.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats milliseconds into both duration labels. UTC keeps the zone offset out of the mm:ss,
     * and hours are prefixed separately because mm wraps at 60. For example, 5,400,000 ms gives
     * hour 1 and "30:00", shown as "1:30:00", while 59,000 ms shows as "00:59".
     */
    protected void updateTimeText(int milliSecond) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(milliSecond);
        int hour = milliSecond / 3600000;
        if (hour != 0) {
            durationText.setText(String.valueOf(hour) + ":"
                    + formatter.format(date));
            durationText2.setText(String.valueOf(hour) + ":"
                    + formatter.format(date));

        } else {
            durationText.setText(formatter.format(date));
            durationText2.setText(formatter.format(date));

        }
    }

    /**
     * 初始化子类传入的VIEW
     *
     * @param v
     */
    public void iniView(View v) {
        // Every lookup is cast and used without null checks, so the layout must contain all of
        // these IDs.
        backButton = (ImageView) v.findViewById(R.id.back_bt);
        titleText = (TextView) v.findViewById(R.id.video_title_text);
        posterImage = (ImageView) v.findViewById(R.id.vp_pic);

        pauseButton = (ImageView) v.findViewById(R.id.pause);
        // Each button gets its own ControlClickListener, which dispatches by comparing the clicked
        // view with the bound fields.
        pauseButton.setOnClickListener(new ControlClickListener());

        startButton = (ImageButton) v.findViewById(R.id.start_bt);
        startButton.setOnClickListener(new ControlClickListener());

        playTimeText = (TextView) v.findViewById(R.id.pl_time);
        durationText = (TextView) v.findViewById(R.id.dt_time);

        playTimeText2 = (TextView) v.findViewById(R.id.pl_time_2);
        durationText2 = (TextView) v.findViewById(R.id.dt_time_2);

        voiceNumView = v.findViewById(R.id.voice_num);

        fullButton = (ImageView) v.findViewById(R.id.full);
        fullButton.setOnClickListener(new ControlClickListener());


        titleBar = v.findViewById(R.id.video_title);
        controlBar = v.findViewById(R.id.video_control);


        loadingView = v.findViewById(R.id.loading);
        startView = v.findViewById(R.id.start);

        // Initial state: no loading spinner, with the start overlay visible.
        loadingView.setVisibility(View.GONE);
        startView.setVisibility(View.VISIBLE);


        progressBar = (SeekBar) v.findViewById(R.id.skbProgress);
        // The two bars behave differently: this one only seeks, while progressBar2 seeks and then
        // toggles play/pause.
        progressBar.setOnSeekBarChangeListener(new FastSeekListener());

        progressBar2 = (SeekBar) v.findViewById(R.id.skbProgress_2);
        progressBar2.setOnSeekBarChangeListener(new ProgressSeekListener());

        brView = v.findViewById(R.id.br_view);


        videoContainer = v.findViewById(R.id.video_view);
        voiceView = v.findViewById(R.id.voice_view);


        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is 9/16 of the display width; a 1080-pixel-wide display gives 1080*9/16 = 607
        // after integer truncation.
        params.height = getWindowManager().getDefaultDisplay().getWidth() * 9 / 16;
        videoContainer.setLayoutParams(params);


        outlineTag = v.findViewById(R.id.outline_tag);
        outlineList = (ListView) v.findViewById(R.id.outline_list);

        // Tapping the tag flips the outline list between visible and gone.
        outlineTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outlineList.getVisibility() == View.VISIBLE)
                    outlineList.setVisibility(View.GONE);
                else
                    outlineList.setVisibility(View.VISIBLE);

            }
        });

        // 获取AudioManager引用
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // 最大音量
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 当前音量
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        soundProgressBar = (SeekBar) v.findViewById(R.id.soundProgress);
        soundProgressBar.setMax(maxVolume);
        soundProgressBar.setProgress(currentVolume);
        soundProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // After applying the level, the bar is set to the volume the system actually
                // accepted. If that differs, this callback fires once more with a value that then
                // matches.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundProgressBar.setProgress(currentVolume);
            }
        });


        videoView = (VideoView) v.findViewById(R.id.videoview);

        // Toggles the control bar. Showing it starts the five-second auto-hide timer, or restarts
        // the count of an existing one. Returning false lets the VideoView still handle the touch.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (controlBar.getVisibility() == View.GONE) {
                    controlBar.setVisibility(View.VISIBLE);

                    if (controlsTimer == null) {
                        controlsTimer = new ControlsTimer();
                        controlsTimer.start();
                    } else {
                        timerCount = 0;
                    }
                } else {
                    controlBar.setVisibility(View.GONE);
                    outlineList.setVisibility(View.GONE);
                    if (controlsTimer != null) {
                        // Clearing the flag ends the timer loop without it posting the hide
                        // message.
                        controlsTimer.running = false;
                        controlsTimer = null;
                    }
                }
                return false;
            }
        });

        videoView
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    // The ticker updates position only while playing, so completion sets both bars
                    // to 100 and copies the duration into the second time label before calling the
                    // subclass hook.
                    public void onCompletion(MediaPlayer player) {
                        paused = true;
                        pauseButton.setImageResource(android.R.drawable.ic_media_play);
                        startView.setVisibility(View.VISIBLE);
                        controlBar.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);

                        progressBar.setProgress(100);
                        progressBar2.setProgress(100);
                        playTimeText2.setText(durationText2.getText());

                        onPlaybackComplete();

                    }
                });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    onPlaybackError();
                    videoView.stopPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Avoids stacking dialogs when several errors arrive while one is still open.
                if (errorDialog == null || !errorDialog.isShowing()) {
                    errorDialog = new NormalDialog.Builder(SuperVideoPlayer.this)
                            .setTitle("")
                            .setMessage("貌似已断开与网络的连接\n请检查网络设置！")

                            .setNegativeButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                            .create();

                    errorDialog.show();
                }
                return true;
            }
        });

        // The container starts hidden; a subclass must call showVideoView or showAudioMode to
        // reveal it.
        this.hideVideoView();


    }


    /**
     * 加载课程大纲
     *
     * @param pointDatas
     */
    protected void loadOutline(List<TopicBean.TopicData.LessonData.PointData> pointDatas) {

        // Moments in the outline are in seconds and are converted to milliseconds; a moment of 90
        // seeks to 90,000 ms. While not prepared, the target in milliseconds is passed as the
        // hint's extra. A non-null adapter also lets toggleFullScreen show the outline tag.
        outlineAdapter = new PointOutlineAdapter(pointDatas, getHostActivity());
        outlineList.setAdapter(outlineAdapter);

        outlineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {


                if (prepared) {
                    // Unlike the seek bars, this path applies no maxSeekablePosition limit.
                    videoView.seekTo(outlineAdapter.getPoints().get(position).getMoment() * 1000);
                    loadingView.setVisibility(View.VISIBLE);
                    outlineList.setVisibility(View.GONE);
                } else {
                    Logger.logTest("getVideoUrl 3");
                    showCannotPlayHint(0, outlineAdapter.getPoints().get(position).getMoment() * 1000);
                }


            }
        });
    }

    /**
     * 跳转到指定位置并显示加载
     *
     * @param position
     */
    protected void seekAndShowLoading(int position) {
        // The spinner stays up until the ticker reports enough buffered data and posts code 0.
        videoView.seekTo(position);
        loadingView.setVisibility(View.VISIBLE);
        outlineList.setVisibility(View.GONE);

    }


    /**
     * Clearing the adapter stops full screen from showing the outline tag. Everything sits in one
     * try block, so a failure partway through leaves the later steps undone.
     */
    protected void resetPlayer() {
        try {
            this.outlineAdapter = null;
            this.videoView.pause();
            this.paused = true;
            this.pauseButton.setImageResource(android.R.drawable.ic_media_play);
            this.startView.setVisibility(View.VISIBLE);
            this.controlBar.setVisibility(View.VISIBLE);

            this.progressBar2
                    .setThumb(getResources().getDrawable(R.drawable.vp_seek_thumb2_pause));

            this.paused = true;
            loadingView.setVisibility(View.GONE);
            this.progressBar.setProgress(0);
            this.playTimeText.setText("00:00");



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //最大可拖动位置，-1 为不限制
    long maxSeekablePosition = -1;

    /**
     * Milliseconds; both seek bars reject targets at or beyond it. While playback runs past the
     * limit, handler code 6 raises it to the current position, so the limit follows the furthest
     * point reached; for example, a limit of 60,000 with playback at 61,000 becomes 61,000.
     */
    public void setMaxSeekablePosition(long position) {
        this.maxSeekablePosition = position;
    }

    //记录播放过的最远位置
    long maxPlayedPosition = 0;

    /**
     * Updated only by handler code 6 while playing; it never decreases and resetPlayer does not
     * clear it.
     */
    public long getMaxPlayedPosition() {
        return this.maxPlayedPosition;
    }


    /**
     * Reports 0 near the end, within the last 20 seconds. For example, with a duration of 300,000
     * a position of 285,000 exceeds 280,000 and gives 0, while 250,000 is returned as is. With an
     * unknown duration of -1 or 0, every position gives 0.
     */
    public long getCurrentPositionSafe() {
        if (videoView == null) {
            return 0;
        }
        int current = videoView.getCurrentPosition();
        if(current > videoView.getDuration() - 20000)
        {
            return 0;
        }
        return current;
    }

    public long getDuration()
    {
        // VideoView reports -1 while no media is ready to play.
        return videoView == null ? 0 : videoView.getDuration();
    }


    protected void hideTitle() {
        titleBar.setVisibility(View.GONE);
    }

    protected void showTitle() {
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onPlayerStart() {

    }

    ;

    protected void onPlayerStop() {

    }

    ;

    /**
     * Called from the PlaybackTicker thread, not the main thread, about once a second while
     * playing.
     */
    protected void onPlaybackTick() {

    }

    ;


    private void startTicking() {

        restartTicker();
    }

    /**
     * The old thread is stopped only through its flag, so it may finish its current sleep and post
     * one last round of messages.
     */
    private void restartTicker() {
        if (progressTicker != null) {
            progressTicker.running = false;
            progressTicker = null;
        }

        progressTicker = new PlaybackTicker();
        progressTicker.start();
    }


    /**
     * The arguments are ignored here; callers pass the requested seek target in milliseconds as
     * extra for overrides to use.
     */
    protected void showCannotPlayHint(int what, int extra) {

        ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_cannot_play);

    }

    protected void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.startView.setVisibility(View.GONE);
    }


    /**
     * Called on completion after the UI has been reset to its paused state.
     */
    protected abstract void onPlaybackComplete();

    /**
     * Runs first in the error listener, before stopPlayback and the dialog.
     */
    protected void onPlaybackError() {
    }

    ;

    /**
     * Runs on the first switch from paused to playing for this instance.
     */
    protected void onFirstPlay() {
    }

    ;

    /**
     * Called only by pausePlayback, before the position is saved.
     */
    protected void onPaused() {
    }


    /**
     * 控制播放
     */
    public void togglePlayPause() {

        // Stops any clip playing through VoicePlayer so it does not overlap the video.
        VoicePlayer.getInstance().stop();


        // If playback is running but canPause is false, none of the branches apply and the call
        // does nothing.
        if (prepared == false) {

            Logger.logTest("getVideoUrl 2");
            this.showCannotPlayHint(0, 0);

        } else if (paused == false && videoView.canPause()) {
            videoView.pause();
            paused = true;
            pauseButton.setImageResource(android.R.drawable.ic_media_play);
            this.startView.setVisibility(View.VISIBLE);
            this.controlBar.setVisibility(View.VISIBLE);
            progressBar2
                    .setThumb(getResources().getDrawable(R.drawable.vp_seek_thumb2_pause));

        } else if (paused == true) {

            // The spinner appears at once; the ticker hides it when the buffer catches up.
            loadingView.setVisibility(View.VISIBLE);
            videoView.start();
            paused = false;
            if (!hasStarted) {
                hasStarted = true;
                this.onFirstPlay();
            }
            pauseButton.setImageResource(android.R.drawable.ic_media_pause);

            progressBar2
                    .setThumb(getResources().getDrawable(R.drawable.vp_seek_thumb2_play));
            this.startView.setVisibility(View.GONE);
            this.controlBar.setVisibility(View.GONE);
            outlineList.setVisibility(View.GONE);
            //延时跳转到预设的位置
            if (this.pendingSeek != 0) {
                // Copied into a final local and cleared at once, so a second toggle within the
                // one-second delay does not seek again.
                final int pending = this.pendingSeek;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        seekAndShowLoading(pending);
                    }

                }, 1000);

                this.pendingSeek = 0;
            }
        }


    }

    /**
     * Milliseconds. The value is consumed by the next togglePlayPause that starts playback.
     */
    protected void setPendingSeek(int seek) {
        pendingSeek = seek;
    }


    /**
     * The direction is chosen from the current display shape: taller than wide enters landscape
     * full screen, otherwise it returns to portrait. The container is resized in
     * onConfigurationChanged when the orientation actually changes, not here.
     */
    protected void toggleFullScreen() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();


        if (height > width) {
            // portrait to landscape
            onEnterFullScreen();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (outlineAdapter != null) {
                outlineTag.setVisibility(View.VISIBLE);
            }

        } else {
            // landscape to portrait
            onExitFullScreen();
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            outlineTag.setVisibility(View.GONE);
            outlineList.setVisibility(View.GONE);
        }


    }

    /**
     * The volume keys step the music stream by one level and keep the sound bar in sync. Returning
     * true consumes the key even at 0 or maxVolume. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundProgressBar.setProgress(currentVolume);
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != maxVolume) {
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundProgressBar.setProgress(currentVolume);
            }

        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }


    protected void onEnterFullScreen() {
    }

    ;

    protected void onExitFullScreen() {
    }

    ;

    /**
     * Changes visibility only; the height stays as last set by iniView, showAudioMode or
     * onConfigurationChanged.
     */
    protected void showVideoView() {

        videoContainer.setVisibility(View.VISIBLE);

    }


    protected void hideVideoView() {
        videoContainer.setVisibility(View.GONE);
    }

    /**
     * The container is kept visible but only 1 pixel tall, so the VideoView still exists and plays
     * while voiceView is shown. A later configuration change resets the height.
     */
    protected void showAudioMode() {
        voiceView.setVisibility(View.VISIBLE);

        videoContainer.setVisibility(View.VISIBLE);
        brView.setVisibility(View.VISIBLE);
        brView.setBackgroundColor(getResources().getColor(R.color.white));
        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = 1;
        videoContainer.setLayoutParams(params);
    }

    protected void hideVoiceView() {
        voiceView.setVisibility(View.GONE);
    }


    /**
     * Portrait restores the 16:9 height (a width of 720 gives 405) and hides voiceNumView.
     * Landscape uses the full display height and shows voiceNumView. Each branch ends with its
     * subclass layout hook.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        if (height > width) {
            //竖屏
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (getWindowManager().getDefaultDisplay().getWidth()) * 9 / 16;
            videoContainer.setLayoutParams(params);
            voiceNumView.setVisibility(View.GONE);

            fullButton.setImageResource(R.drawable.base_frame_img_vp_full_t);
            onPortraitLayout();


        } else {
            //横屏
            fullButton.setImageResource(R.drawable.base_frame_img_vp_full_y);

            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            videoContainer.setLayoutParams(params);
            voiceNumView.setVisibility(View.VISIBLE);
            onLandscapeLayout();
        }


    }

    /**
     * Every second it posts code 2 for the buffer, code 7 for the duration when not paused, and,
     * while playing, code 6 for the position plus 0 or 1 for loading. It runs until running is
     * cleared.
     */
    class PlaybackTicker extends Thread {

        /**
         * Cleared by restartTicker and onDestroy; the loop checks it only after each one-second
         * sleep.
         */
        public Boolean running = true;

        @Override
        public void run() {

            while (running) {

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (videoView != null) {
                    handler.sendEmptyMessage(2);

                    if (paused == false) {
                        handler.sendEmptyMessage(7);
                    }
                    boolean playing = false;
                    try {

                        // isPlaying is guarded so an exception from the player does not end the
                        // ticker thread.
                        playing = videoView.isPlaying();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (playing) {
                        onPlaybackTick();
                        handler.sendEmptyMessage(6);

                        // Loading is shown when the duration is known and the buffered position is
                        // within 500 ms of the current position; otherwise it is hidden.
                        if ((videoView.getBufferPercentage() * videoView.getDuration() / 100)
                                - 500 <= videoView.getCurrentPosition()
                                && videoView.getDuration() != 0) {
                            // With a buffer of 50% and a duration of 200,000, the buffered point
                            // is 100,000. A position of 99,600 satisfies 99,500 <= 99,600 and
                            // shows loading, while a position of 90,000 hides it.
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else if (paused == false && videoView.getCurrentPosition() != 0) {
                        if (loadingView.getVisibility() == View.GONE) {
                            handler.sendEmptyMessage(1);
                        }
                    }

                }
            }
        }
    }

    /**
     * Converts the bar value to milliseconds; with a duration of 600,000, progress 25 and max 100
     * it gives 150,000. The seek happens only on release and leaves the play/pause state
     * unchanged.
     */
    class FastSeekListener implements SeekBar.OnSeekBarChangeListener {

        int seekTarget;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            seekTarget = videoView.getDuration() * progress
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //不允许拖动到MaxSeek及之后的位置
            if (maxSeekablePosition != -1 && maxSeekablePosition <= seekTarget) {

                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_cannotfast);

                return;
            }

            if (prepared) {
                videoView.seekTo(seekTarget);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                Logger.logTest("getVideoUrl 1");
                showCannotPlayHint(0, seekTarget);

            }
        }
    }

    /**
     * startPosition records the value when the touch begins. A change of less than 2 ms counts as
     * a tap and only toggles play/pause. A real drag seeks and then toggles.
     */
    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

        int startPosition, pendingPosition;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            pendingPosition = videoView.getDuration() * progress
                    / seekBar.getMax();

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            startPosition = pendingPosition;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (pendingPosition - startPosition < 2
                    && pendingPosition - startPosition > -2) {
                togglePlayPause();
            } else {
                //不允许拖动到MaxSeek及之后的位置
                if (maxSeekablePosition != -1 && maxSeekablePosition <= pendingPosition) {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_cannotfast);
                    return;
                }
                videoView.seekTo(pendingPosition);
                loadingView.setVisibility(View.VISIBLE);
                togglePlayPause();
            }
        }
    }


    /**
     * Both the start and pause buttons toggle playback, and the full button switches orientation.
     */
    class ControlClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v == startButton) {

                togglePlayPause();

            } else if (v == pauseButton) {
                togglePlayPause();
            } else if (v == fullButton) {

                toggleFullScreen();

            }

        }

    }

    /**
     * Counts seconds up to 5, stopping early if the ticker is absent or stopped or if running is
     * cleared. It posts code 5 to hide the controls only if it is still running and the count is
     * non-zero. Without a ticker, for example before loadVideo, it exits at 0 and the bar stays
     * visible.
     */
    class ControlsTimer extends Thread {

        public boolean running = true;

        @Override
        public void run() {

            timerCount = 0;

            while ((timerCount < 5)
                    && (progressTicker != null && progressTicker.running)
                    && running
                    ) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timerCount++;
            }

            // A count of 0 means the loop exited before a single second passed, so the controls
            // are left alone.
            if (running && timerCount != 0) {
                handler.sendEmptyMessage(5);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position and pauses whenever the activity leaves the foreground.
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks back to the position saved on pause; this is 0 if playback was never paused.
        videoView.seekTo(savedPosition);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The poster is shown again here and hidden later by handler code 0 once playback resumes.
        posterImage.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the ticker through its flag before resetting the player.
        if (progressTicker != null) progressTicker.running = false;
        this.resetPlayer();
    }

    /**
     * Called at the end of onConfigurationChanged after the container has been resized.
     */
    protected abstract void onPortraitLayout();

    protected abstract void onLandscapeLayout();

    /**
     * Created on the thread that constructs the activity, so the background threads post their
     * updates here. Codes: 0 hides loading (and the poster after 500 ms), 1 shows loading, 2 sets
     * the buffer, 5 auto-hides the controls, 6 updates position and progress, and 7 writes the
     * duration.
     */
    public android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // The buffer percentage goes straight into the secondary progress, on the same
                    // percent scale as the main progress.
                    progressBar.setSecondaryProgress(videoView.getBufferPercentage());
                    progressBar2.setSecondaryProgress(videoView.getBufferPercentage());
                    break;

                case 5:
                    // Clearing the timer lets the next touch that shows the controls start a new
                    // one.
                    timerCount = 0;
                    controlsTimer = null;

                    controlBar.setVisibility(View.GONE);
                    outlineList.setVisibility(View.GONE);
                    break;
                case 6://progress回调
                    boolean playing = false;
                    try {

                        playing = videoView.isPlaying();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The non-zero duration guard prevents division by zero below.
                    if (playing
                            && videoView.getDuration() != 0) {

                        // For example, position 90,000 with duration 600,000 gives progress 15.
                        progressBar.setProgress(videoView.getCurrentPosition()
                                * 100 / videoView.getDuration());

                        progressBar2.setProgress(videoView.getCurrentPosition()
                                * 100 / videoView.getDuration());

                        long videoCurrentPosition = videoView.getCurrentPosition();
                        // The limit is raised only when it is set (not -1) and playback has passed
                        // it.
                        if (maxSeekablePosition != -1 && maxSeekablePosition < videoCurrentPosition) {
                            if (playing) {
                                maxSeekablePosition = videoCurrentPosition;
                            }
                        }

                        if (maxPlayedPosition < videoCurrentPosition) {
                            maxPlayedPosition = videoCurrentPosition;
                        }

                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "mm:ss");
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = new Date(videoCurrentPosition);
                        // For example, 3,725,000 ms shows as "1:02:05", and 125,000 ms as "02:05".
                        int hour = (int) (videoCurrentPosition / 3600000);
                        if (hour != 0) {
                            playTimeText.setText(String.valueOf(hour) + ":"
                                    + formatter.format(date));
                            playTimeText2.setText(String.valueOf(hour) + ":"
                                    + formatter.format(date));
                        } else {
                            playTimeText.setText(formatter.format(date));
                            playTimeText2.setText(formatter.format(date));
                        }

                    }
                    break;
                case 7:
                    long duration = videoView.getDuration();
                    // Skips the -1 reported while no media is ready; a duration of 0 still shows
                    // "00:00".
                    if (duration >= 0) {
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "mm:ss");
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = new Date(duration);
                        int hour = (int) (duration / 3600000);
                        if (hour != 0) {
                            durationText.setText(String.valueOf(hour) + ":"
                                    + formatter.format(date));
                            durationText2.setText(String.valueOf(hour) + ":"
                                    + formatter.format(date));

                        } else {
                            durationText.setText(formatter.format(date));
                            durationText2.setText(formatter.format(date));

                        }
                    }
                    break;
                case 0:// hide loading

                    // The poster hides 500 ms after the spinner, once video frames are likely on
                    // screen.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            posterImage.setVisibility(View.GONE);

                        }
                    }, 500);

                    loadingView.setVisibility(View.GONE);
                    break;
                case 1:// show loading
                    loadingView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        ;
    };


}
