/*
 * imageprocessor.c - a stand-in for the app's native library "imageprocessor"
 * (libimageprocessor.so), written for this project because the original is
 * not available. It does the real pixel work through JNI calls of
 * android.graphics.Bitmap methods (getWidth, getHeight, getPixels,
 * setPixels): the source is read into C memory, filtered, and written to the
 * destination bitmap.
 *
 * Java side: com.ralrolin.ppinngapps.ppinngHDR.Native.NativeFusion.applyFilter.
 * filterIndex is a common/FilterType ordinal. Classes are looked up with
 * GetObjectClass, never FindClass.
 *
 * Build: gcc -O2 -shared -fPIC -Wall -I<jdk>/include -I<jdk>/include/linux
 *        -o libimageprocessor.so imageprocessor.c -lm
 */

#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define SIG_PIXELS	"([IIIIIII)V"

/* FilterType ordinals */
enum {
	F_NONE, F_DUMMY, F_CONTRAST, F_SATURATION, F_NEGATIVE, F_GREYSCALE,
	F_SEPIA, F_REDTONE, F_BLUETONE, F_GREENTONE, F_DUMMY1, F_ANSEL,
	F_DUMMY2, F_CROSSPROCESS, F_NEGATIVE1, F_BLEACH, F_DUMMY3, F_VINTAGE,
	F_SHARPEN, F_POSTER, F_CARTOON, F_EDGE, F_WBSHIFT, F_RETRO, F_GLOW
};

/* Channel access */
#define CH_A(p)	(((uint32_t) (p) >> 24) & 0xff)
#define CH_R(p)	(((uint32_t) (p) >> 16) & 0xff)
#define CH_G(p)	(((uint32_t) (p) >> 8) & 0xff)
#define CH_B(p)	((uint32_t) (p) & 0xff)

/* Clamps a value to 0..255 */
static int clamp8(double v)
{
	if (v <= 0.0)
		return 0;
	if (v >= 255.0)
		return 255;
	return (int) (v + 0.5);
}

/* Packs channels into an ARGB pixel */
static jint pack(uint32_t a, int r, int g, int b)
{
	return (jint) ((a << 24) | ((uint32_t) r << 16) | ((uint32_t) g << 8)
		| (uint32_t) b);
}

/* Luminance 0..255 (0.299, 0.587, 0.114) */
static int luma(jint p)
{
	return (int) ((299 * CH_R(p) + 587 * CH_G(p) + 114 * CH_B(p) + 500)
		/ 1000);
}

/* Smoothstep S-curve on 0..255 */
static double s_curve(double c)
{
	double x = c / 255.0;

	return 255.0 * x * x * (3.0 - 2.0 * x);
}

/* Screen blend of two channels */
static int screen(int a, int b)
{
	return 255 - (255 - a) * (255 - b) / 255;
}

/* Posterizes a channel to 4 levels: 0, 85, 170, 255 */
static int poster4(int c)
{
	return (c * 4 / 256) * 85;
}

/* Sepia matrix, clamped */
static void sepia(int r, int g, int b, int *ro, int *go, int *bo)
{
	*ro = clamp8(0.393 * r + 0.769 * g + 0.189 * b);
	*go = clamp8(0.349 * r + 0.686 * g + 0.168 * b);
	*bo = clamp8(0.272 * r + 0.534 * g + 0.131 * b);
}

/* Tints a luminance so channel ch (0 r, 1 g, 2 b) dominates */
static jint tone(uint32_t a, int l, int ch)
{
	int hi = 64 + l * 191 / 255;	/* named channel, never below 64 */
	int lo = l / 2;			/* the other two */

	return pack(a, ch == 0 ? hi : lo, ch == 1 ? hi : lo, ch == 2 ? hi : lo);
}

/* Filters that look at one pixel only */
static jint point_pixel(int type, jint p)
{
	uint32_t a = CH_A(p);
	int r = CH_R(p), g = CH_G(p), b = CH_B(p);
	int l, ro, go, bo;

	switch (type) {
	case F_CONTRAST:
		return pack(a, clamp8((r - 128) * 1.5 + 128),
			clamp8((g - 128) * 1.5 + 128),
			clamp8((b - 128) * 1.5 + 128));
	case F_SATURATION:
		l = luma(p);
		return pack(a, clamp8(l + (r - l) * 1.6),
			clamp8(l + (g - l) * 1.6), clamp8(l + (b - l) * 1.6));
	case F_NEGATIVE:
		return pack(a, 255 - r, 255 - g, 255 - b);
	case F_GREYSCALE:
		l = luma(p);
		return pack(a, l, l, l);
	case F_SEPIA:
		sepia(r, g, b, &ro, &go, &bo);
		return pack(a, ro, go, bo);
	case F_REDTONE:
		return tone(a, luma(p), 0);
	case F_GREENTONE:
		return tone(a, luma(p), 1);
	case F_BLUETONE:
		return tone(a, luma(p), 2);
	case F_ANSEL:
		/* strong contrast on grey */
		l = clamp8((luma(p) - 128) * 2.0 + 128);
		return pack(a, l, l, l);
	case F_CROSSPROCESS:
		/* S-curves on red and blue, lifted blue shadows */
		ro = clamp8(s_curve(r));
		go = clamp8(g + (s_curve(g) - g) * 0.5);
		bo = clamp8(40.0 + s_curve(b) * 215.0 / 255.0);
		return pack(a, ro, go, bo);
	case F_NEGATIVE1:
		l = 255 - luma(p);
		return pack(a, l, l, l);
	case F_BLEACH:
		/* half desaturated, then more contrast */
		l = luma(p);
		return pack(a, clamp8(((r + l) * 0.5 - 128) * 1.3 + 128),
			clamp8(((g + l) * 0.5 - 128) * 1.3 + 128),
			clamp8(((b + l) * 0.5 - 128) * 1.3 + 128));
	case F_VINTAGE:
		/* lower contrast, lifted blacks, warm cast */
		ro = clamp8(((r - 128) * 0.7 + 148) * 1.08 + 8);
		go = clamp8((g - 128) * 0.7 + 148);
		bo = clamp8(((b - 128) * 0.7 + 148) * 0.85);
		return pack(a, ro, go, bo);
	case F_POSTER:
		return pack(a, poster4(r), poster4(g), poster4(b));
	case F_WBSHIFT:
		return pack(a, clamp8(r * 1.1), g, clamp8(b * 0.9));
	default:
		return p;	/* None, Dummy*, unknown: copy */
	}
}

/* Luminance plane of the whole image */
static unsigned char *luma_plane(const jint *s, int w, int h)
{
	unsigned char *lp = malloc((size_t) w * h);
	size_t i, n = (size_t) w * h;

	if (lp != NULL)
		for (i = 0; i < n; i++)
			lp[i] = (unsigned char) luma(s[i]);
	return lp;
}

/* Sobel gradient magnitude at (x, y), edges clamped, 0..255 */
static int sobel(const unsigned char *lp, int w, int h, int x, int y)
{
	int xm = x > 0 ? x - 1 : 0, xp = x < w - 1 ? x + 1 : x;
	int ym = y > 0 ? y - 1 : 0, yp = y < h - 1 ? y + 1 : y;
	const unsigned char *rm = lp + (size_t) ym * w;
	const unsigned char *r0 = lp + (size_t) y * w;
	const unsigned char *rp = lp + (size_t) yp * w;
	int gx, gy;

	gx = (rm[xp] + 2 * r0[xp] + rp[xp]) - (rm[xm] + 2 * r0[xm] + rp[xm]);
	gy = (rp[xm] + 2 * rp[x] + rp[xp]) - (rm[xm] + 2 * rm[x] + rm[xp]);
	return clamp8(sqrt((double) gx * gx + (double) gy * gy));
}

/* 3x3 unsharp kernel (centre 5, cross -1), edges clamped */
static void filter_sharpen(const jint *s, jint *d, int w, int h)
{
	int x, y, xm, xp, ym, yp, c, acc[3];
	jint p, n[4];

	for (y = 0; y < h; y++) {
		ym = y > 0 ? y - 1 : 0;
		yp = y < h - 1 ? y + 1 : y;
		for (x = 0; x < w; x++) {
			xm = x > 0 ? x - 1 : 0;
			xp = x < w - 1 ? x + 1 : x;
			p = s[(size_t) y * w + x];
			n[0] = s[(size_t) ym * w + x];
			n[1] = s[(size_t) yp * w + x];
			n[2] = s[(size_t) y * w + xm];
			n[3] = s[(size_t) y * w + xp];
			for (c = 0; c < 3; c++) {
				int sh = 16 - 8 * c;

				acc[c] = 5 * ((p >> sh) & 0xff)
					- ((n[0] >> sh) & 0xff) - ((n[1] >> sh) & 0xff)
					- ((n[2] >> sh) & 0xff) - ((n[3] >> sh) & 0xff);
			}
			d[(size_t) y * w + x] = pack(CH_A(p), clamp8(acc[0]),
				clamp8(acc[1]), clamp8(acc[2]));
		}
	}
}

/* Sobel magnitude as grey (Edge) or dark edges on posterized colour (Cartoon) */
static int filter_edges(const jint *s, jint *d, int w, int h, int cartoon)
{
	unsigned char *lp = luma_plane(s, w, h);
	int x, y, m;
	double k;
	jint p;

	if (lp == NULL)
		return 0;
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			p = s[(size_t) y * w + x];
			m = sobel(lp, w, h, x, y);
			if (!cartoon) {
				d[(size_t) y * w + x] = pack(CH_A(p), m, m, m);
				continue;
			}
			/* darken from magnitude 40, black from 120 */
			k = m <= 40 ? 1.0 : m >= 120 ? 0.0 : (120 - m) / 80.0;
			d[(size_t) y * w + x] = pack(CH_A(p),
				clamp8(poster4(CH_R(p)) * k),
				clamp8(poster4(CH_G(p)) * k),
				clamp8(poster4(CH_B(p)) * k));
		}
	}
	free(lp);
	return 1;
}

/* Sepia-ish tone plus a radial vignette */
static void filter_retro(const jint *s, jint *d, int w, int h)
{
	double cx = (w - 1) * 0.5, cy = (h - 1) * 0.5;
	double rr = cx * cx + cy * cy, dx, dy, v;
	int x, y, r, g, b, sr, sg, sb;
	jint p;

	if (rr <= 0.0)
		rr = 1.0;
	for (y = 0; y < h; y++) {
		dy = y - cy;
		for (x = 0; x < w; x++) {
			dx = x - cx;
			v = 1.0 - 0.6 * (dx * dx + dy * dy) / rr;
			p = s[(size_t) y * w + x];
			r = CH_R(p);
			g = CH_G(p);
			b = CH_B(p);
			sepia(r, g, b, &sr, &sg, &sb);
			/* 80% sepia, 20% original */
			d[(size_t) y * w + x] = pack(CH_A(p),
				clamp8((0.8 * sr + 0.2 * r) * v),
				clamp8((0.8 * sg + 0.2 * g) * v),
				clamp8((0.8 * sb + 0.2 * b) * v));
		}
	}
}

/* Screen blend with a 5x5 box blur, edges clamped */
static int filter_glow(const jint *s, jint *d, int w, int h)
{
	int *tmp = malloc((size_t) w * h * 3 * sizeof(int));
	int x, y, k, c, xx, yy, sum[3];
	jint p;

	if (tmp == NULL)
		return 0;
	/* horizontal sums of 5 */
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			sum[0] = sum[1] = sum[2] = 0;
			for (k = -2; k <= 2; k++) {
				xx = x + k < 0 ? 0 : x + k >= w ? w - 1 : x + k;
				p = s[(size_t) y * w + xx];
				sum[0] += CH_R(p);
				sum[1] += CH_G(p);
				sum[2] += CH_B(p);
			}
			for (c = 0; c < 3; c++)
				tmp[((size_t) y * w + x) * 3 + c] = sum[c];
		}
	}
	/* vertical sums of 5, then screen */
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			sum[0] = sum[1] = sum[2] = 0;
			for (k = -2; k <= 2; k++) {
				yy = y + k < 0 ? 0 : y + k >= h ? h - 1 : y + k;
				for (c = 0; c < 3; c++)
					sum[c] += tmp[((size_t) yy * w + x) * 3 + c];
			}
			p = s[(size_t) y * w + x];
			d[(size_t) y * w + x] = pack(CH_A(p),
				screen(CH_R(p), (sum[0] + 12) / 25),
				screen(CH_G(p), (sum[1] + 12) / 25),
				screen(CH_B(p), (sum[2] + 12) / 25));
		}
	}
	free(tmp);
	return 1;
}

/* Runs filter type on s into d (both w x h); returns 0 on failure */
static int run_filter(int type, const jint *s, jint *d, int w, int h)
{
	size_t i, n = (size_t) w * h;

	switch (type) {
	case F_SHARPEN:
		filter_sharpen(s, d, w, h);
		return 1;
	case F_CARTOON:
		return filter_edges(s, d, w, h, 1);
	case F_EDGE:
		return filter_edges(s, d, w, h, 0);
	case F_RETRO:
		filter_retro(s, d, w, h);
		return 1;
	case F_GLOW:
		return filter_glow(s, d, w, h);
	default:
		for (i = 0; i < n; i++)
			d[i] = point_pixel(type, s[i]);
		return 1;
	}
}

/* Reads the size of a bitmap; returns 0 on failure */
static int bitmap_size(JNIEnv *env, jobject bmp, int *w, int *h)
{
	jclass cls;
	jmethodID mw, mh;

	if (bmp == NULL)
		return 0;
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

/* Looks up a pixel method ("getPixels" or "setPixels") of a bitmap */
static jmethodID pixel_method(JNIEnv *env, jobject bmp, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, bmp);
	jmethodID mid;

	if (cls == NULL)
		return NULL;
	mid = (*env)->GetMethodID(env, cls, name, SIG_PIXELS);
	(*env)->DeleteLocalRef(env, cls);
	return mid;
}

/*
 * Filters src into dest over their overlap (normally the same size).
 * filterId is not used. Returns 0 on success, -1 if a size cannot be read
 * or on any other failure (a Java exception may then be pending).
 */
JNIEXPORT jint JNICALL
Java_com_ralrolin_ppinngapps_ppinngHDR_Native_NativeFusion_applyFilter(
	JNIEnv *env, jobject thiz, jobject src, jobject dest, jint filterIndex,
	jint filterId)
{
	int sw, sh, dw, dh, ow, oh, y, ok = 0;
	jmethodID mget, mset;
	jintArray row = NULL;
	jint *s = NULL, *d = NULL;
	size_t n;

	(void) thiz;
	(void) filterId;
	if (!bitmap_size(env, src, &sw, &sh) || !bitmap_size(env, dest, &dw, &dh))
		return -1;
	mget = pixel_method(env, src, "getPixels");
	mset = mget ? pixel_method(env, dest, "setPixels") : NULL;
	if (mset == NULL)
		return -1;

	n = (size_t) sw * sh;
	if (n > SIZE_MAX / sizeof(jint))
		return -1;
	s = malloc(n * sizeof(jint));
	d = malloc(n * sizeof(jint));
	row = (s && d) ? (*env)->NewIntArray(env, sw) : NULL;
	if (row == NULL)
		goto done;

	/* Read the source row by row */
	for (y = 0; y < sh; y++) {
		(*env)->CallVoidMethod(env, src, mget, row, 0, sw, 0, y, sw, 1);
		if ((*env)->ExceptionCheck(env))
			goto done;
		(*env)->GetIntArrayRegion(env, row, 0, sw, s + (size_t) y * sw);
	}

	if (!run_filter(filterIndex, s, d, sw, sh))
		goto done;

	/* Write the overlap with dest row by row */
	ow = sw < dw ? sw : dw;
	oh = sh < dh ? sh : dh;
	for (y = 0; y < oh; y++) {
		(*env)->SetIntArrayRegion(env, row, 0, ow, d + (size_t) y * sw);
		(*env)->CallVoidMethod(env, dest, mset, row, 0, ow, 0, y, ow, 1);
		if ((*env)->ExceptionCheck(env))
			goto done;
	}
	ok = 1;

done:
	if (row != NULL)
		(*env)->DeleteLocalRef(env, row);
	free(s);
	free(d);
	return ok ? 0 : -1;
}
