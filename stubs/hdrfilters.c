/*
 * hdrfilters.c - a stand-in for the app's native library "hdrfilters"
 * (libhdrfilters.so), written for this project because the original is not
 * available. It does the real pixel work through JNI calls of
 * android.graphics.Bitmap methods (getWidth, getHeight, getPixels, setPixels,
 * isMutable, copy, getConfig): bracket frames are copied into C memory and
 * merged by exposure fusion.
 *
 * Java side: com.ralrolin.ppinngapps.ppinngHDR.Native.NativeFusion.
 * Classes are looked up with GetObjectClass, never FindClass, so the code
 * works under any class loader and on any thread.
 *
 * Build: gcc -O2 -shared -fPIC -Wall -I<jdk>/include -I<jdk>/include/linux
 *        -o libhdrfilters.so hdrfilters.c -lm
 */

#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FRAME_COUNT	3
#define SIGMA		0.5
#define WEIGHT_EPS	1e-6

/* Signatures of the Bitmap methods used */
#define SIG_GET_PIXELS	"([IIIIIII)V"
#define SIG_SET_PIXELS	"([IIIIIII)V"
#define SIG_CONFIG	"()Landroid/graphics/Bitmap$Config;"
#define SIG_COPY	"(Landroid/graphics/Bitmap$Config;Z)Landroid/graphics/Bitmap;"

/* Fusion state; the Java service handles one capture at a time */
static int g_threads = 1;		/* remembered only, work runs on the caller */
static int g_width = 0;			/* configured frame size */
static int g_height = 0;
static jint *g_frames[FRAME_COUNT];	/* ARGB pixels, row stride g_width */
static int g_cover_w[FRAME_COUNT];	/* part of each slot actually copied */
static int g_cover_h[FRAME_COUNT];
static int g_copied = 0;		/* bit i set when slot i holds a frame */
static char *g_name = NULL;		/* modified UTF-8 copy of the file name */
static double g_weight[256];		/* well-exposedness by luminance byte */
static int g_weight_ready = 0;

/* Frees all frame slots */
static void free_frames(void)
{
	int i;

	for (i = 0; i < FRAME_COUNT; i++) {
		free(g_frames[i]);
		g_frames[i] = NULL;
		g_cover_w[i] = 0;
		g_cover_h[i] = 0;
	}
	g_width = 0;
	g_height = 0;
	g_copied = 0;
}

/* Fills the weight table once: exp(-(l - 0.5)^2 / (2 sigma^2)) + eps */
static void init_weights(void)
{
	int i;
	double l;

	if (g_weight_ready)
		return;
	for (i = 0; i < 256; i++) {
		l = i / 255.0;
		g_weight[i] = exp(-((l - 0.5) * (l - 0.5)) / (2.0 * SIGMA * SIGMA))
			+ WEIGHT_EPS;
	}
	g_weight_ready = 1;
}

/* Luminance 0..255 of an ARGB pixel (0.299, 0.587, 0.114) */
static int luma(jint p)
{
	int r = (p >> 16) & 0xff;
	int g = (p >> 8) & 0xff;
	int b = p & 0xff;

	return (299 * r + 587 * g + 114 * b + 500) / 1000;
}

/* Number of slots that hold a frame */
static int copied_count(void)
{
	int i, n = 0;

	for (i = 0; i < FRAME_COUNT; i++)
		if (g_copied & (1 << i))
			n++;
	return n;
}

/* Reads the size of a bitmap; returns 0 on failure */
static int bitmap_size(JNIEnv *env, jobject bmp, int *w, int *h)
{
	jclass cls;
	jmethodID mw, mh;

	cls = (*env)->GetObjectClass(env, bmp);
	if (cls == NULL)
		return 0;
	mw = (*env)->GetMethodID(env, cls, "getWidth", "()I");
	mh = mw ? (*env)->GetMethodID(env, cls, "getHeight", "()I") : NULL;
	(*env)->DeleteLocalRef(env, cls);
	if (mh == NULL)
		return 0;
	*w = (*env)->CallIntMethod(env, bmp, mw);
	if ((*env)->ExceptionCheck(env))
		return 0;
	*h = (*env)->CallIntMethod(env, bmp, mh);
	if ((*env)->ExceptionCheck(env))
		return 0;
	return *w > 0 && *h > 0;
}

/* Calls thiz.notifyFusionStatus(status, name); returns 0 on exception */
static int notify_status(JNIEnv *env, jobject thiz, jmethodID mid, int status)
{
	jstring msg;

	if (mid == NULL)
		return 1;
	msg = (*env)->NewStringUTF(env, g_name ? g_name : "");
	if (msg == NULL)
		return 0;
	(*env)->CallVoidMethod(env, thiz, mid, (jint) status, msg);
	(*env)->DeleteLocalRef(env, msg);
	return !(*env)->ExceptionCheck(env);
}

/* Returns a mutable version of bmp: bmp itself or bmp.copy(config, true) */
static jobject make_mutable(JNIEnv *env, jobject bmp)
{
	jclass cls;
	jmethodID mmut, mcfg, mcopy;
	jobject cfg, out;
	jboolean mut;

	cls = (*env)->GetObjectClass(env, bmp);
	if (cls == NULL)
		return NULL;
	mmut = (*env)->GetMethodID(env, cls, "isMutable", "()Z");
	mcfg = mmut ? (*env)->GetMethodID(env, cls, "getConfig", SIG_CONFIG) : NULL;
	mcopy = mcfg ? (*env)->GetMethodID(env, cls, "copy", SIG_COPY) : NULL;
	(*env)->DeleteLocalRef(env, cls);
	if (mcopy == NULL)
		return NULL;
	mut = (*env)->CallBooleanMethod(env, bmp, mmut);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	if (mut)
		return bmp;
	cfg = (*env)->CallObjectMethod(env, bmp, mcfg);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	out = (*env)->CallObjectMethod(env, bmp, mcopy, cfg, JNI_TRUE);
	if (cfg != NULL)
		(*env)->DeleteLocalRef(env, cfg);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	return out;
}

/* Fuses one pixel from the frames covering (x, y); keeps out's alpha */
static jint fuse_pixel(jint out, int x, int y)
{
	double ws = 0.0, rs = 0.0, gs = 0.0, bs = 0.0, w;
	int i, r, g, b;
	jint p;

	for (i = 0; i < FRAME_COUNT; i++) {
		if (!(g_copied & (1 << i)))
			continue;
		if (x >= g_cover_w[i] || y >= g_cover_h[i])
			continue;
		p = g_frames[i][(size_t) y * g_width + x];
		w = g_weight[luma(p)];
		ws += w;
		rs += w * ((p >> 16) & 0xff);
		gs += w * ((p >> 8) & 0xff);
		bs += w * (p & 0xff);
	}
	if (ws <= 0.0)
		return out;	/* no frame covers this pixel */
	r = (int) (rs / ws + 0.5);
	g = (int) (gs / ws + 0.5);
	b = (int) (bs / ws + 0.5);
	r = r > 255 ? 255 : r;
	g = g > 255 ? 255 : g;
	b = b > 255 ? 255 : b;
	return (jint) (((uint32_t) out & 0xff000000u)
		| ((uint32_t) r << 16) | ((uint32_t) g << 8) | (uint32_t) b);
}

JNIEXPORT jboolean JNICALL
Java_com_ralrolin_ppinngapps_ppinngHDR_Native_NativeFusion_JNIInit(
	JNIEnv *env, jobject thiz, jint threads)
{
	(void) env;
	(void) thiz;
	g_threads = threads > 0 ? threads : 1;
	init_weights();
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_ralrolin_ppinngapps_ppinngHDR_Native_NativeFusion_JNIInitConfigData(
	JNIEnv *env, jobject thiz, jint bytes, jint width, jint height,
	jstring name)
{
	const char *utf;
	size_t n, len;
	int i;

	(void) thiz;
	(void) bytes;	/* width * height * 4, implied by the size */
	init_weights();

	/* Remember the name */
	free(g_name);
	g_name = NULL;
	if (name != NULL) {
		utf = (*env)->GetStringUTFChars(env, name, NULL);
		if (utf == NULL)
			return JNI_FALSE;
		len = strlen(utf);
		g_name = malloc(len + 1);
		if (g_name != NULL)
			memcpy(g_name, utf, len + 1);
		(*env)->ReleaseStringUTFChars(env, name, utf);
		if (g_name == NULL)
			return JNI_FALSE;
	}

	if (width <= 0 || height <= 0) {
		free_frames();
		return JNI_FALSE;
	}

	/* Keep the slots when the size is unchanged */
	if (width == g_width && height == g_height && g_frames[0] != NULL) {
		g_copied = 0;
		for (i = 0; i < FRAME_COUNT; i++) {
			g_cover_w[i] = 0;
			g_cover_h[i] = 0;
		}
		return JNI_TRUE;
	}

	free_frames();
	n = (size_t) width * (size_t) height;
	if (n > SIZE_MAX / sizeof(jint))
		return JNI_FALSE;
	for (i = 0; i < FRAME_COUNT; i++) {
		g_frames[i] = malloc(n * sizeof(jint));
		if (g_frames[i] == NULL) {
			free_frames();
			return JNI_FALSE;
		}
	}
	g_width = width;
	g_height = height;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_ralrolin_ppinngapps_ppinngHDR_Native_NativeFusion_JNICopyBuffer(
	JNIEnv *env, jobject thiz, jobject bitmap, jint index, jint length)
{
	jclass cls;
	jmethodID mget;
	jintArray row;
	int bw, bh, ow, oh, y;
	jint *dst;

	(void) thiz;
	(void) length;	/* byte count of the bitmap, read from it instead */
	if (bitmap == NULL || index < 0 || index >= FRAME_COUNT)
		return JNI_FALSE;
	if (g_frames[index] == NULL)
		return JNI_FALSE;
	if (!bitmap_size(env, bitmap, &bw, &bh))
		return JNI_FALSE;

	cls = (*env)->GetObjectClass(env, bitmap);
	if (cls == NULL)
		return JNI_FALSE;
	mget = (*env)->GetMethodID(env, cls, "getPixels", SIG_GET_PIXELS);
	(*env)->DeleteLocalRef(env, cls);
	if (mget == NULL)
		return JNI_FALSE;

	/* Copy the overlap of bitmap and slot, one row at a time */
	ow = bw < g_width ? bw : g_width;
	oh = bh < g_height ? bh : g_height;
	row = (*env)->NewIntArray(env, ow);
	if (row == NULL)
		return JNI_FALSE;
	g_copied &= ~(1 << index);
	dst = g_frames[index];
	for (y = 0; y < oh; y++) {
		(*env)->CallVoidMethod(env, bitmap, mget, row, 0, ow, 0, y, ow, 1);
		if ((*env)->ExceptionCheck(env))
			break;
		(*env)->GetIntArrayRegion(env, row, 0, ow,
			dst + (size_t) y * g_width);
	}
	(*env)->DeleteLocalRef(env, row);
	if (y < oh)
		return JNI_FALSE;

	g_cover_w[index] = ow;
	g_cover_h[index] = oh;
	g_copied |= 1 << index;
	return JNI_TRUE;
}

JNIEXPORT jobject JNICALL
Java_com_ralrolin_ppinngapps_ppinngHDR_Native_NativeFusion_JNIFuse(
	JNIEnv *env, jobject thiz)
{
	jclass cls;
	jmethodID msend, mnotify, mget, mset;
	jobject src, out;
	jintArray jrow;
	jint *row;
	int w, h, x, y, half_sent = 0;

	/* Output bitmap, decoded by Java from frame 0 */
	cls = (*env)->GetObjectClass(env, thiz);
	if (cls == NULL)
		return NULL;
	msend = (*env)->GetMethodID(env, cls, "sendJpegToNative",
		"()Landroid/graphics/Bitmap;");
	mnotify = msend ? (*env)->GetMethodID(env, cls, "notifyFusionStatus",
		"(ILjava/lang/String;)V") : NULL;
	(*env)->DeleteLocalRef(env, cls);
	if (mnotify == NULL)
		return NULL;
	src = (*env)->CallObjectMethod(env, thiz, msend);
	if ((*env)->ExceptionCheck(env) || src == NULL)
		return NULL;

	/* Nothing to fuse with a single frame */
	if (copied_count() < 2)
		return src;

	out = make_mutable(env, src);
	if (out == NULL)
		return NULL;
	if (out != src)
		(*env)->DeleteLocalRef(env, src);
	if (!bitmap_size(env, out, &w, &h))
		return NULL;

	cls = (*env)->GetObjectClass(env, out);
	if (cls == NULL)
		return NULL;
	mget = (*env)->GetMethodID(env, cls, "getPixels", SIG_GET_PIXELS);
	mset = mget ? (*env)->GetMethodID(env, cls, "setPixels", SIG_SET_PIXELS)
		: NULL;
	(*env)->DeleteLocalRef(env, cls);
	if (mset == NULL)
		return NULL;

	row = malloc((size_t) w * sizeof(jint));
	jrow = row ? (*env)->NewIntArray(env, w) : NULL;
	if (jrow == NULL) {
		free(row);
		return NULL;
	}
	init_weights();
	if (!notify_status(env, thiz, mnotify, 25))
		goto fail;

	/* Fuse row by row: read the output row, blend, write it back */
	for (y = 0; y < h; y++) {
		(*env)->CallVoidMethod(env, out, mget, jrow, 0, w, 0, y, w, 1);
		if ((*env)->ExceptionCheck(env))
			goto fail;
		(*env)->GetIntArrayRegion(env, jrow, 0, w, row);
		for (x = 0; x < w; x++)
			row[x] = fuse_pixel(row[x], x, y);
		(*env)->SetIntArrayRegion(env, jrow, 0, w, row);
		(*env)->CallVoidMethod(env, out, mset, jrow, 0, w, 0, y, w, 1);
		if ((*env)->ExceptionCheck(env))
			goto fail;
		if (!half_sent && 2 * (y + 1) >= h) {
			half_sent = 1;
			if (!notify_status(env, thiz, mnotify, 50))
				goto fail;
		}
	}
	if (!notify_status(env, thiz, mnotify, 75))
		goto fail;

	(*env)->DeleteLocalRef(env, jrow);
	free(row);
	return out;

fail:
	/* A pending Java exception is left for the caller */
	(*env)->DeleteLocalRef(env, jrow);
	free(row);
	return NULL;
}
