/*
 * Records microphone audio into AMR files, one new file per recording, in a directory given at
 * construction. prepareAudio creates and starts a MediaRecorder, and getVoiceLevel samples its
 * amplitude while it runs. stop or cancel then releases the recorder and either hands back the
 * file or deletes it. The current file path is shared state that both stop and cancel clear, so
 * only the first of them acts on a given recording.
 */
package com.velrefen.util.record;

import android.media.MediaRecorder;
import android.util.Log;

import com.velrefen.util.AndroidUtil;

import java.io.File;
import java.io.IOException;

public class AudioManager {

    private static String TAG = "AudioManger";
    private static AudioManager mInstance;
    public AudioStateListener mListener;
    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;

    /**
     * True only between a successful start and the next prepareAudio; release does not reset it.
     */
    private boolean isPrepared;

    public AudioManager(String dir) {
        this.mDir = dir;
    }

    public void setOnAudioStateListener(AudioStateListener audioStateListener) {
        this.mListener = audioStateListener;
    }

    public interface AudioStateListener {
        void wellPrepared();
    }

    /**
     * The first caller's directory fixes the shared instance, and dir arguments on later calls are
     * ignored.
     */
    public static AudioManager getInstance(String dir) {
        if (mInstance == null) {
            synchronized (AudioManager.class) {
                if (mInstance == null) {
                    Log.d(TAG, "getInstance: 我是单例的初始化");
                    mInstance = new AudioManager(dir);
                }
            }
        }
        return mInstance;
    }

    public void prepareAudio() {
        try {
            // Cleared first so that, if prepare or start throws, getVoiceLevel keeps returning the
            // lowest level.
            isPrepared = false;
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String fileName = generateFileName();
            File file = new File(dir, fileName);
            // The path is kept even if start fails, so stop or cancel can still return or delete
            // the file.
            mCurrentFilePath = file.getAbsolutePath();

            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOutputFile(file.getAbsolutePath());
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isPrepared = true;

            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (IOException | RuntimeException e) {
            // start throws a RuntimeException when the microphone is busy or not allowed.
            e.printStackTrace();
        }
    }

    private String generateFileName() {
        return AndroidUtil.getUUID() + ".amr";
    }

    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            int level;
            try {
                // getMaxAmplitude gives a value from 0 to 32767, so with maxLevel 7 an amplitude
                // of 16384 gives 7*16384/32768 = 3, returned as 4; results run from 1 to maxLevel.
                level = maxLevel * mMediaRecorder.getMaxAmplitude() / 32768;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure reading the amplitude, including after release has set the recorder
                // to null, falls back to the lowest level.
                return 1;
            }
            return level + 1;
        }
        return 1;
    }

    public void release() {
        if (mMediaRecorder != null) {
            try {
                // stop can throw when nothing was recorded, and catching it lets release still run
                // and free the recorder.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Discards the recording: it releases the recorder, deletes the file and forgets its path.
     */
    public void cancel() {
        release();
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            file.delete();
            mCurrentFilePath = null;
        }
    }

    /**
     * Returns the finished file and forgets its path, so a later cancel cannot delete it; returns
     * null if no recording is pending.
     */
    public File stop() {
        release();
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            mCurrentFilePath = null;
            return file;
        }
        return null;
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}
