/*
 * Stand-in for the native half of com.speex.SpeexCode (libSpeexCode.so): narrowband Speex over Debian's libspeex.
 * Unit 0 makes encoders (getCoder's second argument is the Speex quality), unit 1 decoders.
 * A block is a run of 20 ms frames (160 samples, 320 bytes of 16-bit little-endian PCM), each frame
 * written as one length byte and its Speex bytes: at quality 6 (11 kbit/s, 28 bytes a frame)
 * 960 PCM bytes become 87 bytes, and back.
 * encode/decode(handle, in, len, out) return the bytes written into out, or -1 for an unknown handle.
 */
#include <jni.h>
#include <pthread.h>
#include <speex/speex.h>

#define MAX_CODERS 64
#define FRAME 160

typedef struct {
	void *state;
	int encoder;
	SpeexBits bits;
} Coder;

static Coder coders[MAX_CODERS];
static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;

static Coder *coder(jint idx)
{
	return idx >= 0 && idx < MAX_CODERS && coders[idx].state ? &coders[idx] : NULL;
}

JNIEXPORT jint JNICALL Java_com_speex_SpeexCode_init(JNIEnv *env, jobject obj, jint unitType)
{
	return unitType == 0 || unitType == 1 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_speex_SpeexCode_getCodeObj(JNIEnv *env, jobject obj, jint unitType, jint quality)
{
	int idx = -1;
	pthread_mutex_lock(&mutex);
	for (int i = 0; i < MAX_CODERS && idx < 0; i++) {
		Coder *c = &coders[i];
		if (c->state)
			continue;
		c->encoder = unitType == 0;
		if (c->encoder) {
			c->state = speex_encoder_init(&speex_nb_mode);
			speex_encoder_ctl(c->state, SPEEX_SET_QUALITY, &quality);
		} else {
			c->state = speex_decoder_init(&speex_nb_mode);
		}
		speex_bits_init(&c->bits);
		idx = i;
	}
	pthread_mutex_unlock(&mutex);
	return idx;
}

JNIEXPORT void JNICALL Java_com_speex_SpeexCode_releaseCodeObj(JNIEnv *env, jobject obj, jint unitType, jint idx)
{
	pthread_mutex_lock(&mutex);
	Coder *c = coder(idx);
	if (c) {
		if (c->encoder)
			speex_encoder_destroy(c->state);
		else
			speex_decoder_destroy(c->state);
		speex_bits_destroy(&c->bits);
		c->state = NULL;
	}
	pthread_mutex_unlock(&mutex);
}

JNIEXPORT jint JNICALL Java_com_speex_SpeexCode_encode(JNIEnv *env, jobject obj, jint idx, jbyteArray pcm, jint len,
		jbyteArray out)
{
	int n = 0, outLen = (*env)->GetArrayLength(env, out);
	unsigned char in[2 * FRAME];
	char frame[256];
	spx_int16_t samples[FRAME];
	pthread_mutex_lock(&mutex);
	Coder *c = coder(idx);
	if (!c || !c->encoder)
		n = -1;
	for (int pos = 0; c && c->encoder && pos + 2 * FRAME <= len; pos += 2 * FRAME) {
		(*env)->GetByteArrayRegion(env, pcm, pos, 2 * FRAME, (jbyte *) in);
		for (int i = 0; i < FRAME; i++)
			samples[i] = (spx_int16_t) (in[2 * i] | in[2 * i + 1] << 8);
		speex_bits_reset(&c->bits);
		speex_encode_int(c->state, samples, &c->bits);
		frame[0] = (char) speex_bits_write(&c->bits, frame + 1, sizeof(frame) - 1);
		int size = 1 + (unsigned char) frame[0];
		if (n + size > outLen)
			break;
		(*env)->SetByteArrayRegion(env, out, n, size, (jbyte *) frame);
		n += size;
	}
	pthread_mutex_unlock(&mutex);
	return n;
}

JNIEXPORT jint JNICALL Java_com_speex_SpeexCode_decode(JNIEnv *env, jobject obj, jint idx, jbyteArray data, jint len,
		jbyteArray out)
{
	int n = 0, outLen = (*env)->GetArrayLength(env, out);
	unsigned char pcm[2 * FRAME];
	spx_int16_t samples[FRAME];
	jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
	if (len > (*env)->GetArrayLength(env, data))
		len = (*env)->GetArrayLength(env, data);
	pthread_mutex_lock(&mutex);
	Coder *c = coder(idx);
	if (!c || c->encoder)
		n = -1;
	for (int pos = 0; c && !c->encoder && pos < len && n + 2 * FRAME <= outLen; ) {
		int size = (unsigned char) in[pos++];
		if (pos + size > len)
			break;
		speex_bits_read_from(&c->bits, (char *) in + pos, size);
		speex_decode_int(c->state, &c->bits, samples);
		pos += size;
		for (int i = 0; i < FRAME; i++) {
			pcm[2 * i] = (unsigned char) samples[i];
			pcm[2 * i + 1] = (unsigned char) (samples[i] >> 8);
		}
		(*env)->SetByteArrayRegion(env, out, n, 2 * FRAME, (jbyte *) pcm);
		n += 2 * FRAME;
	}
	pthread_mutex_unlock(&mutex);
	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	return n;
}
