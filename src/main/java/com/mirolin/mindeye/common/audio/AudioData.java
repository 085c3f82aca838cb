/*
 * Holds one audio packet: its raw bytes, the AudioParam describing them, and a count per second.
 * AudioPlayer takes these from its queue and writes their bytes to the track.
 */
package com.mirolin.mindeye.common.audio;

public class AudioData {

    private AudioParam audioParam;
    private byte[] data;
    private int secondPacketCount;

    public AudioParam getAudioParam() {
        return audioParam;
    }

    public void setAudioParam(AudioParam audioParam) {
        this.audioParam = audioParam;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getSecondPacketCount() {
        return secondPacketCount;
    }

    public void setSecondPacketCount(int secondPacketCount) {
        this.secondPacketCount = secondPacketCount;
    }
}
