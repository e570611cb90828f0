package com.quarilor.core.chat.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.quarilor.core.base.SmartViewHolder;
import com.quarilor.core.entity.ChatDetailMessageEntity;

/**
 * 语音消息播放，同一时间只播放一条
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;
    private static MediaManagerResultListener mListener;
    //最近一次播放的消息和它所在的列表项，release() 之后仍保留，用于还原界面
    public static ChatDetailMessageEntity mMessageEntity;
    public static SmartViewHolder holderView;

    public static void playSound(Context context, SmartViewHolder holder, String filePath,
                                 ChatDetailMessageEntity entity, MediaManagerResultListener listener) {
        if (mListener != null && isStart()) {
            mListener.onReset();
        }
        release();
        mMessageEntity = entity;
        holderView = holder;
        mListener = listener;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        mMediaPlayer.setOnCompletionListener(mp -> listener.onCompletion());
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            listener.onError();
            return true;
        });
        mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
        try {
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            listener.onError();
        }
    }

    public static boolean isStart() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mListener = null;
    }

    public interface MediaManagerResultListener {
        void onCompletion();

        void onError();

        void onReset();
    }
}
