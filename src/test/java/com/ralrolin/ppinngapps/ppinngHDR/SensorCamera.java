package com.ralrolin.ppinngapps.ppinngHDR;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Test code playing the camera sensor: Robolectric's camera hands out empty pictures, this one a
 * JPEG of a grey ramp (dark at the left, light at the right) exposed by the exposure compensation
 * set, delivered on the main looper like a real camera.
 */
@Implements(Camera.class)
public class SensorCamera extends ShadowCamera {
	static int pictures = 0;

	@RealObject
	Camera real;

	/**
	 * The ramp's value at x, 0 to 1, before exposure.
	 */
	static double scene(int x, int width) {
		return 0.02 + 0.9 * x / (width - 1);
	}

	static byte[] jpeg(int width, int height, double gain) {
		int[] pixels = new int[width * height];
		for(int x = 0; x < width; x++) {
			int v = (int) Math.min(255, Math.round(255 * scene(x, width) * gain));
			for(int y = 0; y < height; y++) {
				pixels[y * width + x] = 0xff000000 | (v << 16) | (v << 8) | v;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	@Implementation
	@Override
	protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		Camera.Parameters params = real.getParameters();
		double gain = Math.pow(2, params.getExposureCompensation() * params.getExposureCompensationStep());
		final byte[] data = jpeg(params.getPictureSize().width, params.getPictureSize().height, gain);
		pictures++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(shutter != null) {
					shutter.onShutter();
				}
				if(jpeg != null) {
					jpeg.onPictureTaken(data, real);
				}
			}
		});
	}
}
