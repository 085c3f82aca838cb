/*
 * Stand-in for the native library X264Com (libX264Com.so) behind me.cyvavan.vplayer.X264Com.
 * H.264 decoding only, handed to Debian's libavcodec; libswscale converts the picture.
 * Unit 1 is the decoder unit. A coder handle is an index into the table below.
 * decode/decodeN(handle, format, data, len), as every caller passes them, return the last
 * picture that the data completes, at the decoded size:
 *   2: RGB565 little-endian, w*h*2 bytes; 1: I420 (Y, U, V planes), w*h + 2*((w+1)/2)*((h+1)/2) bytes;
 *   0: BGR24 rows bottom-up, w*h*3 bytes.
 * They return null while no picture is ready, for an unknown handle and for another format.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavutil/imgutils.h>
#include <libswscale/swscale.h>

#define MAX_CODERS 64

typedef struct {
	AVCodecContext *ctx;
	AVFrame *frame, *last;
	AVPacket *pkt;
	struct SwsContext *sws;
} Coder;

static Coder coders[MAX_CODERS];
static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;

static void freeCoder(Coder *c)
{
	avcodec_free_context(&c->ctx);
	av_frame_free(&c->frame);
	av_frame_free(&c->last);
	av_packet_free(&c->pkt);
	sws_freeContext(c->sws);
	memset(c, 0, sizeof(*c));
}

JNIEXPORT jint JNICALL Java_me_cyvavan_vplayer_X264Com_init(JNIEnv *env, jobject obj, jint unitType)
{
	return unitType == 1 ? 0 : -1;
}

JNIEXPORT void JNICALL Java_me_cyvavan_vplayer_X264Com_release(JNIEnv *env, jobject obj, jint unitType)
{
	pthread_mutex_lock(&mutex);
	for (int i = 0; i < MAX_CODERS; i++)
		if (coders[i].ctx)
			freeCoder(&coders[i]);
	pthread_mutex_unlock(&mutex);
}

JNIEXPORT jint JNICALL Java_me_cyvavan_vplayer_X264Com_getCodeObj(JNIEnv *env, jobject obj, jint unitType,
		jint w, jint h, jint mode, jint qp, jint kRate)
{
	const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
	int idx = -1;
	if (unitType != 1 || !codec)
		return -1;
	pthread_mutex_lock(&mutex);
	for (int i = 0; i < MAX_CODERS && idx < 0; i++) {
		Coder *c = &coders[i];
		if (c->ctx)
			continue;
		c->ctx = avcodec_alloc_context3(codec);
		c->ctx->width = w;
		c->ctx->height = h;
		c->ctx->thread_count = 1;
		c->ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
		c->frame = av_frame_alloc();
		c->last = av_frame_alloc();
		c->pkt = av_packet_alloc();
		if (avcodec_open2(c->ctx, codec, NULL) < 0)
			freeCoder(c);
		else
			idx = i;
	}
	pthread_mutex_unlock(&mutex);
	return idx;
}

JNIEXPORT void JNICALL Java_me_cyvavan_vplayer_X264Com_releaseCodeObj(JNIEnv *env, jobject obj, jint unitType, jint idx)
{
	pthread_mutex_lock(&mutex);
	if (idx >= 0 && idx < MAX_CODERS && coders[idx].ctx)
		freeCoder(&coders[idx]);
	pthread_mutex_unlock(&mutex);
}

static jbyteArray decodeFrame(JNIEnv *env, jint idx, jint format, jbyteArray data, jint len)
{
	static const enum AVPixelFormat fmts[] = { AV_PIX_FMT_BGR24, AV_PIX_FMT_YUV420P, AV_PIX_FMT_RGB565LE };
	jbyteArray out = NULL;
	int got = 0;
	if (format < 0 || format > 2 || data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data))
		return NULL;
	pthread_mutex_lock(&mutex);
	Coder *c = idx >= 0 && idx < MAX_CODERS ? &coders[idx] : NULL;
	if (c && c->ctx && av_new_packet(c->pkt, len) == 0) {
		(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) c->pkt->data);
		if (avcodec_send_packet(c->ctx, c->pkt) == 0)
			while (avcodec_receive_frame(c->ctx, c->frame) == 0) {
				av_frame_unref(c->last);
				av_frame_move_ref(c->last, c->frame);
				got = 1;
			}
		av_packet_unref(c->pkt);
	}
	if (got) {
		int w = c->last->width, h = c->last->height;
		enum AVPixelFormat fmt = fmts[format];
		int size = av_image_get_buffer_size(fmt, w, h, 1);
		uint8_t *buf = malloc(size), *dst[4];
		int dstStride[4];
		c->sws = sws_getCachedContext(c->sws, w, h, c->last->format, w, h, fmt, SWS_POINT, NULL, NULL, NULL);
		av_image_fill_arrays(dst, dstStride, buf, fmt, w, h, 1);
		if (format == 0) { // bottom-up: start at the last row and step backwards
			dst[0] += (h - 1) * dstStride[0];
			dstStride[0] = -dstStride[0];
		}
		sws_scale(c->sws, (const uint8_t * const *) c->last->data, c->last->linesize, 0, h, dst, dstStride);
		av_frame_unref(c->last);
		out = (*env)->NewByteArray(env, size);
		if (out)
			(*env)->SetByteArrayRegion(env, out, 0, size, (jbyte *) buf);
		free(buf);
	}
	pthread_mutex_unlock(&mutex);
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_me_cyvavan_vplayer_X264Com_decode(JNIEnv *env, jobject obj, jint idx, jint format,
		jbyteArray data, jint len)
{
	return decodeFrame(env, idx, format, data, len);
}

JNIEXPORT jbyteArray JNICALL Java_me_cyvavan_vplayer_X264Com_decodeN(JNIEnv *env, jobject obj, jint idx, jint format,
		jbyteArray data, jint len)
{
	return decodeFrame(env, idx, format, data, len);
}
