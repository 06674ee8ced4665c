/*
 * Drives the gallery and edit screens through Robolectric. Files written to the output folder with
 * set ages become pager pages, newest first, and the tests swipe, play a video, share, delete,
 * edit, save and discard, follow fusion progress, and zoom and pan an image. Helpers open the
 * gallery from the camera screen, find a page by its laid-out position, wait for its bitmap, build
 * drags and pinches from raw touch events and hand an edit screen's result back to the gallery.
 * Some tests call the native filters, the sample-size choice and the crop rectangles directly.
 * FusionManager is a shared singleton, so setUp clears its listener and queue before each test.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent.PointerCoords;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralrolin.ppinngapps.ppinngHDR.Native.NativeFusion;
import com.ralrolin.ppinngapps.ppinngHDR.common.Constants;
import com.ralrolin.ppinngapps.ppinngHDR.common.FilterType;
import com.ralrolin.ppinngapps.ppinngHDR.common.ImageBuffer;
import com.ralrolin.ppinngapps.ppinngHDR.tasks.CacheFusedTask;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapCropper;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;
import com.ralrolin.ppinngapps.ppinngHDR.utils.ScaleMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	CameraActivity cam;
	GalleryViewActivity g;
	Intent editIntent;
	/**
	 * One shared instance, so a listener or queued item from another test would leak in without
	 * the clearing in setUp.
	 */
	FusionManager fm = FusionManager.getInstance();

	@Before
	public void setUp() {
		Phone.setUp();
		// Drop any progress listener an earlier test left, then empty the queue from the front
		// until it is empty.
		fm.setListener(null);
		while(fm.getItemCount() > 0) {
			fm.removeItem(0);
		}
	}

	/**
	 * Writes a 640x480 JPEG under the given name and dates it age seconds before a fixed instant,
	 * so a larger age sorts it as older. For example, ages 0, 10 and 20 give the page order a, b,
	 * c.
	 */
	static File file(String name, int age) throws Exception {
		File f = new File(Constants.OUTPUT_DIR, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(SensorCamera.jpeg(640, 480, 1));
		out.close();
		f.setLastModified(1500000000000L - age * 1000L);
		return f;
	}

	/**
	 * The camera screen is launched only once per test and reused; the gallery is built from the
	 * intent its gallery button started.
	 */
	void open() {
		if(cam == null) {
			cam = Phone.launch().get();
		}
		cam.findViewById(R.id.galleryItemId).performClick();
		g = Robolectric.buildActivity(GalleryViewActivity.class, shadowOf(cam).getNextStartedActivity()).setup().visible().get();
		// Waits until the adapter exists or the screen is finishing, because an empty folder makes
		// the gallery close instead of filling the pager.
		Phone.until(null, () -> g.pagerAdapter != null || g.isFinishing());
	}

	/**
	 * ViewPager children are not kept in page order, so a page is found by its left edge at pos
	 * times the pager width, e.g. page 1 of a 320-wide pager at x 320. Returns null when that page
	 * is not laid out.
	 */
	View page(int pos) {
		for(int i = 0; i < g.pager.getChildCount(); i++) {
			if(g.pager.getChildAt(i).getLeft() == pos * g.pager.getWidth()) {
				return g.pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Images load in the background, so this waits until the page's ImageView has a drawable
	 * before reading its bitmap.
	 */
	Bitmap shown(int pos) {
		Phone.until(null, () -> ((ImageView) page(pos).findViewById(R.id.imgDisplay)).getDrawable() != null);
		return ((BitmapDrawable) ((ImageView) page(pos).findViewById(R.id.imgDisplay)).getDrawable()).getBitmap();
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		// Spaces the events 20 ms apart on the clock, so successive events get distinct times.
		SystemClock.sleep(20);
	}

	/**
	 * A down, ten evenly spaced moves and an up; e.g. x 300 to 20 moves 28 px per step. One second
	 * then passes so a settling scroll or fling can finish.
	 */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, ACTION_DOWN, x0, y0);
		for(int s = 1; s <= 10; s++) {
			touch(v, ACTION_MOVE, x0 + (x1 - x0) * s / 10, y0 + (y1 - y0) * s / 10);
		}
		touch(v, ACTION_UP, x1, y1);
		Phone.pass(1);
	}

	/**
	 * Two pointers on x 160 around y 211, first 200 px apart, widening 20 px per step from step 2
	 * on, up to 400 px at step 11. Each pinch asks for a two-fold zoom. The first pointer starts
	 * at y 111, which is 211 - 200/2.
	 */
	static void pinch(View v) {
		PointerCoords a = new PointerCoords(), b = new PointerCoords();
		touch(v, ACTION_DOWN, 160, 111);
		for(int s = 0; s <= 11; s++) {
			float span = 200 + 20 * Math.min(10, Math.max(0, s - 1));
			a.x = b.x = 160;
			a.y = 211 - span / 2;
			b.y = 211 + span / 2;
			// OR-ing 256 puts pointer index 1 in the action's pointer-index bits, so the second
			// finger goes down at step 0 and lifts at step 11.
			int act = s == 0 ? ACTION_POINTER_DOWN | 256 : s == 11 ? ACTION_POINTER_UP | 256 : ACTION_MOVE;
			v.dispatchTouchEvent(obtain(0, SystemClock.uptimeMillis(), act, 2, new int[] { 0, 1 },
					new PointerCoords[] { a, b }, 0, 1, 1, 0, 0, 0, 0));
			SystemClock.sleep(20);
		}
		touch(v, ACTION_UP, 160, 111);
	}

	/**
	 * Keeps the started intent in editIntent so back can return the editor's result against it;
	 * the wait lasts until the effect thumbnails have an adapter.
	 */
	EditActivity edit() {
		shadowOf(g).clickMenuItem(R.id.edit);
		editIntent = shadowOf(g).getNextStartedActivity();
		EditActivity e = Robolectric.buildActivity(EditActivity.class, editIntent).setup().visible().get();
		Phone.until(null, () -> ((ListView) e.findViewById(R.id.thumbnailListView)).getAdapter() != null);
		return e;
	}

	/**
	 * The list position is the effect's index in effectNames; the wait ends once the filtered
	 * result is computed and is what iconView shows.
	 */
	static void pick(EditActivity e, String effect) {
		shadowOf((ListView) e.findViewById(R.id.thumbnailListView)).performItemClick(Arrays.asList(e.effectNames).indexOf(effect));
		Phone.until(null, () -> e.resultImage != null && ((BitmapDrawable) e.iconView.getDrawable()).getBitmap() == e.resultImage);
	}

	/**
	 * Idling after the click lets the work posted by the dialog's button run before the test
	 * checks its effect.
	 */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Phone.idle();
	}

	void back(EditActivity e) {
		Phone.until(null, () -> e.isFinishing());
		// Delivers the editor's result code and intent to the gallery as onActivityResult would.
		shadowOf(g).receiveResult(editIntent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		Phone.idle();
	}

	@Test
	public void opensOnNewestSwipesAndPlaysVideo() throws Exception {
		file("old.jpg", 20);
		file("new.jpg", 10);
		// Age 0 makes the video the newest, so it is page 0 with the play button showing.
		File video = file("clip.mp4", 0);
		open();
		assertEquals(3, g.pagerAdapter.getCount());
		View play = page(0).findViewById(R.id.video_play);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		Intent view = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(video), view.getData());
		assertEquals("video/mp4", view.getType());
		// Swiping left from x 300 to 20 goes to page 1, which is new.jpg, a 640-wide image with no
		// play button.
		drag(g.pager, 300, 100, 20, 100);
		assertEquals(1, g.pager.getCurrentItem());
		assertEquals(640, shown(1).getWidth());
		assertEquals(View.GONE, page(1).findViewById(R.id.video_play).getVisibility());
	}

	@Test
	public void emptyFolderToastsAndCloses() {
		// No files were written, so the gallery shows a toast and finishes.
		open();
		assertTrue(g.isFinishing());
		assertEquals(g.getString(R.string.no_previous_image), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoBeingFusedShowsProgressThenImage() {
		// HDR on with the stabilization counter off makes the shutter start fusion right away.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("HDR", true).putBoolean("stabilization-counter", false).commit();
		cam = Phone.launch().get();
		cam.shutterButton.performClick();
		// peek leaves the started service queued, so the fusion has not run yet and the gallery
		// shows its page with a progress bar.
		Phone.until(cam, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		open();
		assertEquals(1, g.imagePaths.size());
		assertEquals(View.VISIBLE, page(0).findViewById(R.id.progressbar).getVisibility());
		Phone.runServices();
		shown(0);
		assertEquals(1, g.imagePaths.size());
		// Once the service runs, the same single page holds the fused file ending in _HDR.jpg.
		assertTrue(new File((String) g.imagePaths.get(0)).getName().endsWith("_HDR.jpg"));
		assertNotEquals(View.VISIBLE, page(0).findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void shareAndDelete() throws Exception {
		File a = file("a.jpg", 0);
		File b = file("b.jpg", 10);
		open();
		// Page 1 is b.jpg, which is older than a.jpg.
		g.pager.setCurrentItem(1);
		shadowOf(g).clickMenuItem(R.id.share);
		// The share menu starts a chooser, and the ACTION_SEND intent is inside it as
		// EXTRA_INTENT.
		Intent send = shadowOf(g).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));
		shadowOf(g).clickMenuItem(R.id.delete);
		// The negative answer keeps the file; only the positive one deletes it.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(b.exists());
		shadowOf(g).clickMenuItem(R.id.delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(b.exists());
		// After b is deleted, the pager moves to the remaining page 0, and deleting the last photo
		// finishes the gallery.
		assertEquals(0, g.pager.getCurrentItem());
		assertEquals(1, g.pagerAdapter.getCount());
		assertFalse(g.isFinishing());
		shadowOf(g).clickMenuItem(R.id.delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(a.exists());
		assertTrue(g.isFinishing());
	}

	@Test
	public void editedCopyComesBackIntoGallery() throws Exception {
		file("a.jpg", 0);
		File b = file("b.jpg", 10);
		file("c.mp4", 20);
		open();
		// Page 2 is the video, c.mp4, for which the edit menu starts nothing.
		g.pager.setCurrentItem(2);
		shadowOf(g).clickMenuItem(R.id.edit);
		assertNull(shadowOf(g).getNextStartedActivity());
		g.pager.setCurrentItem(1);
		EditActivity e = edit();
		assertEquals(b.getPath(), e.currentImagePath);
		assertEquals(640, ((BitmapDrawable) e.iconView.getDrawable()).getBitmap().getWidth());
		e.findViewById(R.id.save).performClick();
		// The negative answer writes a new copy instead of overwriting: three files become four,
		// the copy takes page 1 and ends in _HDR.jpg.
		answer(AlertDialog.BUTTON_NEGATIVE);
		back(e);
		assertEquals(4, Phone.saved().length);
		assertTrue(((String) g.imagePaths.get(1)).endsWith("_HDR.jpg"));
		assertEquals(1, g.pager.getCurrentItem());
		shown(1);
	}

	@Test
	public void effectsListFillsAndClickPreviews() throws Exception {
		file("a.jpg", 0);
		open();
		EditActivity e = edit();
		assertEquals(e.getResources().getStringArray(R.array.string_effects).length, e.effectAdapter.getCount());
		for(Bitmap t : e.effectBitmaps) {
			// Effect thumbnails are 100 px wide.
			assertEquals(100, t.getWidth());
		}
		pick(e, "Negative");
		assertEquals(View.VISIBLE, e.downLayout.getVisibility());
		// Negative turns each 8-bit channel v into 255 - v, which equals v XOR 0xff, so XOR-ing
		// preview and result pixels leaves 0xffffff in RGB.
		assertEquals(0xffffff, (e.previewImage.getPixel(9, 9) ^ e.resultImage.getPixel(9, 9)) & 0xffffff);
	}

	@Test
	public void saveOverOriginalThenDiscardAndBackAsk() throws Exception {
		File a = file("a.jpg", 0);
		open();
		assertTrue(Color.green(shown(0).getPixel(5, 5)) < 20);
		EditActivity e = edit();
		pick(e, "Negative");
		e.findViewById(R.id.save).performClick();
		// The positive answer overwrites the original: still one file, and its green at (5,5)
		// turns from below 20 to above 235.
		answer(AlertDialog.BUTTON_POSITIVE);
		back(e);
		assertEquals(1, Phone.saved().length);
		assertTrue(Color.green(BitmapFactory.decodeFile(a.getPath()).getPixel(5, 5)) > 235);
		assertTrue(Color.green(shown(0).getPixel(5, 5)) > 235);
		long size = a.length();
		e = edit();
		pick(e, "Sepia");
		e.findViewById(R.id.discard).performClick();
		// The negative answer to discard keeps the editor open; the positive answer to the back
		// prompt closes it with RESULT_CANCELED and leaves the file's size unchanged.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(e.isFinishing());
		e.onBackPressed();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
		assertEquals(1, Phone.saved().length);
		assertEquals(size, a.length());
	}

	@Test
	public void shareCachesPreviewForChooser() throws Exception {
		file("a.jpg", 0);
		open();
		EditActivity e = edit();
		// a file where the cache folder goes: nothing is shared, and the waiting dialog closes
		File blocked = new File(CacheFusedTask.CACHE_DIR);
		Phone.deleteAll(blocked);
		blocked.delete();
		blocked.getParentFile().mkdirs();
		blocked.createNewFile();
		e.findViewById(R.id.share).performClick();
		// With the folder blocked, sharing only closes the waiting dialog and starts no chooser.
		Phone.until(null, () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(e).getNextStartedActivity());
		blocked.delete();
		e.findViewById(R.id.share).performClick();
		Phone.until(null, () -> shadowOf(e).peekNextStartedActivity() != null);
		Intent send = shadowOf(e).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File cached = new File(CacheFusedTask.CACHE_DIR, "cmx_fused_image.jpg");
		assertEquals(Uri.fromFile(cached), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The cached preview keeps the source's 640 px width.
		assertEquals(640, BitmapFactory.decodeFile(cached.getPath()).getWidth());
	}

	/**
	 * Runs one pixel through the native filter picked by the FilterType ordinal and returns the
	 * filtered pixel.
	 */
	static int filtered(int pixel, FilterType type) {
		Bitmap src = Bitmap.createBitmap(new int[] { pixel }, 1, 1, Bitmap.Config.ARGB_8888);
		Bitmap dest = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		new NativeFusion(null).filter(src, dest, type.ordinal(), 0);
		return dest.getPixel(0, 0);
	}

	@Test
	public void filtersChangePixelsAsNamed() {
		int c = Color.rgb(200, 100, 50), grey = Color.rgb(90, 90, 90);
		// Negative: 255 - 200, 255 - 100, 255 - 50. For GreyScale, 124 matches luminance weights
		// (59.8 + 58.7 + 5.7); a plain mean would give 117.
		assertEquals(Color.rgb(55, 155, 205), filtered(c, FilterType.Negative));
		assertEquals(Color.rgb(124, 124, 124), filtered(c, FilterType.GreyScale));
		int s = filtered(grey, FilterType.Sepia);
		assertTrue(Color.red(s) > Color.green(s) && Color.green(s) > Color.blue(s));
		FilterType[] tones = { FilterType.RedTone, FilterType.GreenTone, FilterType.BlueTone };
		for(int i = 0; i < 3; i++) {
			int t = filtered(grey, tones[i]);
			int[] rgb = { Color.red(t), Color.green(t), Color.blue(t) };
			// For a tone filter on grey 90, the named channel i must exceed the other two, and
			// those two must stay equal.
			assertTrue(rgb[i] > rgb[(i + 1) % 3] && rgb[(i + 1) % 3] == rgb[(i + 2) % 3]);
		}
	}

	/**
	 * Only outWidth and outHeight are set, as a bounds-only decode fills them, and the same size
	 * is requested for both sides.
	 */
	static int sample(int w, int h, int req) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = w;
		o.outHeight = h;
		return BitmapUtils.calculateInSampleSize(o, req, req);
	}

	@Test
	public void sampleSizeKeepsBothSidesAtLeastRequested() {
		// The halving stops before either side drops below the request: 640x480 at 2 would be
		// 320x240, so 1. For 4000x3000, 1000 gives 2 (4 would make 750), 400 gives 4 (8 would make
		// 375), and 4000x600 stays at 1.
		assertEquals(1, sample(300, 200, 400));
		assertEquals(1, sample(640, 480, 400));
		assertEquals(2, sample(4000, 3000, 1000));
		assertEquals(4, sample(4000, 3000, 400));
		assertEquals(1, sample(4000, 600, 400));
	}

	@Test
	public void cropperCentresCropAndFitsTopLeft() {
		// CROP takes the largest centred square: 3000 wide from 4000, so (4000 - 3000) / 2 = 500
		// is cut from each side. FIT keeps the whole source.
		assertEquals(new Rect(500, 0, 3500, 3000), BitmapCropper.cropRect(4000, 3000, 1000, 1000, ScaleMode.CROP));
		assertEquals(new Rect(0, 500, 3000, 3500), BitmapCropper.cropRect(3000, 4000, 1000, 1000, ScaleMode.CROP));
		assertEquals(new Rect(0, 0, 4000, 3000), BitmapCropper.cropRect(4000, 3000, 1000, 1000, ScaleMode.FIT));
		// FIT scales 4000x3000 by 0.25 into the 1000 box, giving 1000x750 anchored at the top
		// left.
		assertEquals(new Rect(0, 0, 1000, 750), BitmapCropper.fitRect(4000, 3000, 1000, 1000, ScaleMode.FIT));
		assertEquals(new Rect(0, 0, 750, 1000), BitmapCropper.fitRect(3000, 4000, 1000, 1000, ScaleMode.FIT));
		Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A 40x30 bitmap into 20x20: CROP fills the height to 20, FIT scales by 0.5 to 20x15.
		assertEquals(20, BitmapCropper.scaleBitmap(src, 20, 20, ScaleMode.CROP).getHeight());
		assertEquals(15, BitmapCropper.scaleBitmap(src, 20, 20, ScaleMode.FIT).getHeight());
	}

	@Test
	public void progressMovesBarOfItsPageAndLoadsAt100() throws Exception {
		for(String n : new String[] { "p1.jpg", "p2.jpg" }) {
			// Two queued items, p1.jpg and p2.jpg, stand for photos still being fused.
			ImageBuffer item = new ImageBuffer();
			item.setName(n);
			fm.addItem(item);
		}
		file("f.jpg", 0);
		file("h.jpg", 10);
		open();
		ProgressBar bar = page(0).findViewById(R.id.progressbar);
		fm.onFusionStatus(40, "p1.jpg");
		Phone.idle();
		assertEquals(40, bar.getProgress());
		// A status naming no shown page leaves p1's bar at 40.
		fm.onFusionStatus(60, "x.jpg");
		Phone.idle();
		assertEquals(40, bar.getProgress());
		// a photo done while the first pages show: the rescan's finds join the pager's list on the UI thread only
		file("n.jpg", 5);
		fm.onFusionStatus(100, "x.jpg");
		// get waits for the background rescan: imagePaths already holds 4 entries, yet the
		// adapter's count only changes once the main looper idles.
		g.loadTask.get();
		assertEquals(4, g.imagePaths.size());
		Phone.idle();
		assertEquals(5, g.pagerAdapter.getCount());
		// The bar is looked up again because the pager's list has changed.
		bar = page(0).findViewById(R.id.progressbar);
		g.pager.setCurrentItem(1);
		Phone.idle();
		// With p2's file written, its 100 status loads the image on page 1 and hides its bar,
		// while page 0's bar stays visible.
		file("p2.jpg", 0);
		fm.onFusionStatus(100, "p2.jpg");
		shown(1);
		assertEquals(View.GONE, page(1).findViewById(R.id.progressbar).getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void touchImageZoomsToMaxAndPansWithinEdges() throws Exception {
		file("a.jpg", 0);
		open();
		shown(0);
		ImageView v = page(0).findViewById(R.id.imgDisplay);
		float[] m = new float[9];
		for(int i = 0; i < 4; i++) {
			// Four pinches, each asking for a two-fold zoom, still leave the matrix scale at the
			// 1.5 maximum.
			pinch(g.pager);
		}
		drag(g.pager, 100, 50, 100, 400);
		v.getImageMatrix().getValues(m);
		// m[0] is the x scale and m[5] the y translation: dragging down stops with the image's top
		// at the view's top.
		assertEquals(1.5f, m[0], 0.001f);
		assertEquals(0f, m[5], 0.5f);
		drag(g.pager, 100, 400, 100, 20);
		drag(g.pager, 100, 400, 100, 20);
		v.getImageMatrix().getValues(m);
		// Dragging up twice stops with the bottom edge at the view's bottom: 480 px times 1.5 is
		// 720, so the translation is height - 720.
		assertEquals(v.getHeight() - 720f, m[5], 0.5f);
	}
}
