package com.quarilor.core.chat.weight;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;

/**
 * 按住说话：按下开始录音，松开结束并回调录音文件和秒数，上滑松开取消
 */
public class RecordButton extends AppCompatButton {

    private static final String TEXT_NORMAL = "按住 说话";
    private static final String TEXT_RECORDING = "松开 结束";
    private static final String TEXT_CANCEL = "松开手指，取消发送";
    //最短录音秒数
    private static final int MIN_SECONDS = 1;

    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    private boolean isCancel;
    private OnFinishedRecordListener mListener;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(TEXT_NORMAL);
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isCancel = false;
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                //手指移出按钮上方即取消
                isCancel = event.getY() < 0;
                setText(isCancel ? TEXT_CANCEL : TEXT_RECORDING);
                break;
            case MotionEvent.ACTION_UP:
                finishRecord(!isCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRecord(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void startRecord() {
        mFilePath = new File(getContext().getCacheDir(), "audio_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = SystemClock.elapsedRealtime();
            setText(TEXT_RECORDING);
        } catch (Exception e) {
            //没有录音权限或麦克风被占用
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(getContext(), "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void finishRecord(boolean send) {
        setText(TEXT_NORMAL);
        if (mRecorder == null) {
            return;
        }
        int seconds = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            //录音时间过短时 stop 会失败，文件无效
            send = false;
        }
        mRecorder.release();
        mRecorder = null;
        if (send && seconds >= MIN_SECONDS) {
            if (mListener != null) {
                mListener.onFinishedRecord(mFilePath, seconds);
            }
        } else {
            new File(mFilePath).delete();
            if (send) {
                Toast.makeText(getContext(), "说话时间太短", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, int seconds);
    }
}
