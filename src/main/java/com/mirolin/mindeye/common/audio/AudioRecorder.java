package com.mirolin.mindeye.common.audio;

/**
 * Audio Recorder
 *
 * 音频录制器
 */

public class AudioRecorder {
}
