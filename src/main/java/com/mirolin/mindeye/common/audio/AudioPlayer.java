/*
 * Plays PCM packets taken from a static queue shared by every player. play() builds a mono 16-bit
 * streaming AudioTrack at the configured rate, then starts a thread that drains the queue into it.
 * setAudioParam must come before play(), because createAudioTrack does nothing while audioParam is
 * null. The thread skips the queue while VideoPlayer reports PAUSE, and unless BaseLauncher
 * reports local play it sleeps 40 ms before each write. stop() flags the thread, which then stops
 * and releases its own track, and empties the queue.
 */
package com.mirolin.mindeye.common.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.mirolin.mindeye.android.app.BaseLauncher;
import com.mirolin.mindeye.common.video.VideoPlayer;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Audio player
 *
 * 音频播放器
 */

public class AudioPlayer {

    private static final String TAG = "AudioPlayer";  // Debug tag
    private AudioTrack audioTrack;  // 音频播放器
    private PlayAudioThread playAudioThread;
    /**
     * Static and bounded at 10000 packets; it is filled outside this class, and stopThread clears
     * it for all players.
     */
    public static LinkedBlockingQueue<AudioData> dataQueue = new LinkedBlockingQueue<AudioData>(10000); // Queue
    private byte[] data;
    private AudioData audioData;
    private AudioParam audioParam;

    /**
     * Static, so once any player has built a track, the others skip building one until some stop()
     * resets the flag.
     */
    private static boolean isCreateAudioTrack = false;  //标志是否被创建

    /**
     * Start the audio player
     * 播放音频
     */
    public void play() {
        createAudioTrack();
        startThread();
    }

    /**
     * Stop play the audio
     * 停止播放音频
     */
    public void stop() {
        stopThread();
        // Lets the next play() build a fresh track, since the exiting thread releases the old one.
        isCreateAudioTrack=false;
    }

    /**
     * Create the audio player
     * 创建音频播放器
     */
    private void createAudioTrack() {
        if (audioParam != null&&!isCreateAudioTrack) {
            int bufferSizeInBytes = AudioTrack.getMinBufferSize(audioParam.getRatehz(), AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT); //计算最小缓冲区
            Log.d(TAG, "bufferSizeInBytes = " + bufferSizeInBytes);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioParam.getRatehz(), AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);
            isCreateAudioTrack=true;
        }
    }

    /**
     * Start the audio thread
     * 播放音频线程
     */
    public void startThread() {
        if (playAudioThread == null) {
            playAudioThread = new PlayAudioThread();
            playAudioThread.start();
        }
    }

    /**
     * Stop the audio thread
     * 停止播放音频线程
     */
    public void stopThread() {
        if (playAudioThread != null) {
            // The thread is not joined; it leaves its loop after the current pass and then
            // releases its track.
            playAudioThread.threadExitFlag = true;
            playAudioThread = null;
            if (dataQueue.size() > 0) {
                dataQueue.clear();
            }
        }
    }

    /**
     * Play audio thread
     */
    class PlayAudioThread extends Thread {
        // Each thread has its own exit flag and track, so a play() right after stop() neither
        // keeps the old thread running nor lets it release the new track.
        volatile boolean threadExitFlag = false;  // Thread exit flag
        /**
         * Bound when the thread is created, so a later createAudioTrack cannot swap the track out
         * from under a running thread.
         */
        private final AudioTrack audioTrack = AudioPlayer.this.audioTrack;

        @Override
        public void run() {
            if (audioTrack != null) {
                audioTrack.play(); // 开始播放

                while (!threadExitFlag) {
                    if (VideoPlayer.videoState != VideoPlayer.PAUSE) {

                        try {

                            // Checking the size first keeps take() from blocking on an empty
                            // queue, so the loop keeps rechecking the exit flag.
                            if (dataQueue.size() > 0) {
                                audioData = dataQueue.take();
                                data = audioData.getData();
                                System.out.println("=========audioDataQueue.size()" + dataQueue.size());

                                if (!BaseLauncher.getLocalPlay()){
                                    sleep(40);
                                }
                                long st3 = System.currentTimeMillis();
                                // Writes getBufferSize() bytes from the start of each packet,
                                // whatever the packet's own length.
                                audioTrack.write(data, 0, audioParam.getBufferSize());
                                long et3 = System.currentTimeMillis();
                                System.out.println("et3 - st3===================== "
                                        + (et3 - st3));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Caught so that release() below still runs when the track is not in a state that
                // can be stopped.
                try {
                    audioTrack.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                audioTrack.release();// 释放资源
            }
        }
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public AudioData getAudioData() {
        return audioData;
    }

    public void setAudioData(AudioData audioData) {
        this.audioData = audioData;
    }

    public AudioParam getAudioParam() {
        return audioParam;
    }

    public void setAudioParam(AudioParam audioParam) {
        this.audioParam = audioParam;
    }
}
