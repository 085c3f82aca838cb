package com.mirolin.mindeye.android.view;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.IOException;

/**
 * Records camera video and sound to a file and reads the recorder's peak amplitude as a level.
 */
public class VideoMeter {

    private MediaRecorder mediarecorder = null;

    // Exponential moving average filter
    private static final double EMA_FILTER = 0.6;
    private double mEMA = 0.0;

    public VideoMeter() {
    }

    /**
     * Init the recorder
     */
    public void start(String outputFile) {
        // Without mounted external storage nothing is created and the level stays 0.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }

        // If a recorder already exists the call is ignored, including the new output file.
        if (mediarecorder == null) {
            mediarecorder = new MediaRecorder();
            setSource(mediarecorder);
            mediarecorder.setOutputFile(outputFile);

            try {

                mediarecorder.prepare();

                mediarecorder.start();

                mEMA = 0.0;

            } catch (IllegalStateException | IOException e) {
                System.out.print(e.getMessage());
                mediarecorder.release();
                mediarecorder = null;
            }

        }
    }

    /**
     * What the recorder records: camera video with the microphone's sound, whose level is read
     * (SoundMeter records the microphone alone)
     */
    protected void setSource(MediaRecorder mediarecorder) {
        mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediarecorder.setVideoSize(352, 288);
        mediarecorder.setVideoFrameRate(20);
    }

    /**
     * Stop the recorder
     */
    public void stop() {
        if (mediarecorder != null) {
            mediarecorder.stop();
            mediarecorder.release();
            mediarecorder = null;
        }
    }

    /**
     * Pause the recorder
     */
    public void pause() {
        if (mediarecorder != null) {
            // Keeps the recorder object, unlike stop().
            mediarecorder.pause();
        }
    }

    /**
     * Resume the recorder
     */
    public void resume() {
        if (mediarecorder != null) {
            mediarecorder.resume();
        }
    }

    /**
     * Get the sound strength range
     */
    public double getAmplitude() {
        if (mediarecorder != null) {
            // The raw peak is scaled by 2700, so a peak of 5400 reads as 2.0.
            return (mediarecorder.getMaxAmplitude() / 2700.0);
        } else {
            return 0;
        }
    }

    /**
     * Get sound strength
     */
    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // Each call weights the new reading 0.6 and the old average 0.4. Starting at 0, two
        // readings of 2.0 give 1.2, then 1.68.
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }

}
