/*
 * Differs from VideoMeter only in recorder setup: it records from the microphone into a 3GPP file
 * with AMR narrowband audio.
 */
package com.mirolin.mindeye.android.view;

import android.media.MediaRecorder;

/**
 * Records the microphone to an AMR file and reads its level; the rest is VideoMeter's.
 */
public class SoundMeter extends VideoMeter {

    @Override
    protected void setSource(MediaRecorder mediarecorder) {
        // MediaRecorder needs this order: source first, then output format, then encoder.
        mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    }
}
