/*
 * Frames one block of audio with no JSON. setAudioData must be called before getMessage.
 * getMessage writes the message id, the type and the body protocol byte (fixed to 0x00 in the
 * constructor), then the audio parameters and the sample bytes, and ends with the length step. A
 * null audioData makes getMessage throw a NullPointerException at the first parameter read.
 */
package com.mirolin.mindeye.message.protocal;

import com.mirolin.mindeye.common.audio.AudioData;
import com.mirolin.mindeye.message.AbstractMessage;
import com.mirolin.mindeye.message.MessageID;

import org.apache.mina.core.buffer.IoBuffer;

public class VoiceMessage extends AbstractMessage {

	private static final long serialVersionUID = -2997436003023197420L;

	
	
	
	public VoiceMessage() {
		super(MessageID.AUDIO_DATA_MSG_ID, 2048);
        setBodyProtocolType((byte)0x00);

	}


	/* (non-Javadoc)
	 * @see com.mirolin.mindeye.message.AbstractMessage#getMessage()
	 */
	@Override
	public IoBuffer getMessage() {
		initIoBuffer();
		// header written by hand, followed by the audio parameters and samples
		buffer.putShort(getMessageID());
		buffer.put(getMessageType());
		buffer.put(getBodyProtocolType());
		// Each int parameter is narrowed by a cast: a byte keeps the low 8 bits and a short keeps
		// the low 16.
		buffer.put((byte) audioData.getAudioParam().getVoiceType());
		// A rate of 44100 becomes the short -21436, yet the two bytes written are 0xAC 0x44, so a
		// reader taking them as unsigned gets 44100 back; rates above 65535 lose their high bits.
		buffer.putShort((short)audioData.getAudioParam().getRatehz());
		buffer.put((byte) audioData.getAudioParam().getBit());
		buffer.put((byte) audioData.getAudioParam().getChannelNum());
		buffer.putShort((short)audioData.getAudioParam().getBlockSize());
		// The sample bytes go in whole, after the fixed-size parameter fields, so their length is
		// not written separately here.
		buffer.put(audioData.getData());
		encodeLength(buffer);
		return buffer;
	}


	private AudioData audioData;
	
	
	/**
	 * @return the audioData
	 */
	public AudioData getAudioData() {
		return audioData;
	}


	/**
	 * @param audioData
	 *            to set
	 */
	public void setAudioData(AudioData audioData) {
		this.audioData = audioData;
	}

	


}
