/*
 * Holds audio format settings, each read and written through its own getter and setter with no
 * checks or defaults, so unset fields are 0. AudioPlayer reads only two of them: getRatehz() as
 * the track's sample rate, and getBufferSize() as the number of bytes written from each packet.
 */
package com.mirolin.mindeye.common.audio;

public class AudioParam {
    /**
     * 声道类型.
     */
    private int voiceType;

    /**
     * 采样频率.
     */
    private int ratehz;

    /**
     * 采样精度.
     */
    private int bit;

    /**
     * 声道数.
     */
    private int channelNum;

    /**
     * 每个编码包的大小.
     */
    private int blockSize;

    /**
     * 缓冲区大小.
     */
    private int bufferSize;

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    /**
     * Passed to AudioTrack as the sample rate in Hz, both for sizing the minimum buffer and for
     * building the track.
     */
    public int getRatehz() {
        return ratehz;
    }

    public void setRatehz(int ratehz) {
        this.ratehz = ratehz;
    }

    public int getBit() {
        return bit;
    }

    public void setBit(int bit) {
        this.bit = bit;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
