package com.ralrolin.ppinngapps.ppinngHDR.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A drawer made of a handle (first child) and a content view (second child). With the default
 * LEFT orientation the content sits at the left edge and the handle just right of it.
 */
public class MultipleOrientationSlidingDrawer extends ViewGroup {
	static final int MSG_ANIMATE = 1000;
	private static final int FRAME_DELAY = 16;
	private static final int ANIMATION_STEPS = 8;

	// Read by DrawerClickListener
	boolean locked = false;
	boolean expanded = true;

	private Orientation orientation = Orientation.LEFT;
	private View handle;
	private View content;
	private Completable openListener;
	private SimpleListener closeListener;
	private DrawerHandler handler;

	// How far the content is slid out of view during an animation, in px
	private int offset = 0;
	private boolean animating = false;
	private boolean opening = false;

	public MultipleOrientationSlidingDrawer(Context context) {
		super(context);
		handler = new DrawerHandler(this);
	}

	public MultipleOrientationSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new DrawerHandler(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() < 2) {
			throw new IllegalStateException("The drawer needs a handle and a content child");
		}
		handle = getChildAt(0);
		content = getChildAt(1);
		handle.setOnClickListener(new DrawerClickListener(this));
		content.setVisibility(expanded ? View.VISIBLE : View.GONE);
	}

	public void setOnDrawerOpenListener(Completable l) {
		openListener = l;
	}

	public void setOnDrawerCloseListener(SimpleListener l) {
		closeListener = l;
	}

	public boolean isOpened() {
		return expanded;
	}

	/**
	 * Shows the content at once. Only the open listener is told, never the close one.
	 */
	public void open() {
		stopAnimation();
		expanded = true;
		offset = 0;
		if (content != null) {
			content.setVisibility(View.VISIBLE);
		}
		requestLayout();
		if (openListener != null) {
			openListener.onComplete();
		}
	}

	/**
	 * Hides the content at once. Only the close listener is told, never the open one.
	 */
	public void close() {
		stopAnimation();
		expanded = false;
		offset = 0;
		if (content != null) {
			content.setVisibility(View.GONE);
		}
		requestLayout();
		if (closeListener != null) {
			closeListener.onEvent();
		}
	}

	// Slides the content in; a drawer already open (and not moving) is left alone
	public void animateOpen() {
		if (animating ? opening : expanded) {
			return;
		}
		if (!animating) {
			offset = contentExtent();
		}
		startAnimation(true);
	}

	// Slides the content out; a drawer already closed (and not moving) is left alone
	public void animateClose() {
		if (animating ? !opening : !expanded) {
			return;
		}
		if (!animating) {
			offset = 0;
		}
		startAnimation(false);
	}

	private void startAnimation(boolean toOpen) {
		if (content == null || contentExtent() <= 0) {
			// Nothing measured to slide, so finish straight away
			if (toOpen) {
				open();
			} else {
				close();
			}
			return;
		}
		opening = toOpen;
		animating = true;
		content.setVisibility(View.VISIBLE);
		handler.removeMessages(MSG_ANIMATE);
		requestLayout();
		handler.sendMessageDelayed(handler.obtainMessage(MSG_ANIMATE), FRAME_DELAY);
	}

	private void stopAnimation() {
		animating = false;
		handler.removeMessages(MSG_ANIMATE);
	}

	/**
	 * One animation step, called from DrawerHandler. The last step settles with open() or
	 * close().
	 */
	void doAnimation() {
		if (!animating) {
			return;
		}
		int extent = contentExtent();
		int step = Math.max(1, (extent + ANIMATION_STEPS - 1) / ANIMATION_STEPS);
		if (opening) {
			offset -= step;
			if (offset <= 0) {
				open();
				return;
			}
		} else {
			offset += step;
			if (offset >= extent) {
				close();
				return;
			}
		}
		requestLayout();
		handler.sendMessageDelayed(handler.obtainMessage(MSG_ANIMATE), FRAME_DELAY);
	}

	// Opens first if needed, then locks so the handle is ignored while settings show
	public void beforeSettingsShown() {
		if (!expanded || animating) {
			open();
		}
		locked = true;
	}

	public void afterSettingsShown() {
		stopAnimation();
		expanded = true;
		locked = true;
		offset = 0;
		if (content != null) {
			content.setVisibility(View.VISIBLE);
		}
		requestLayout();
	}

	public void beforeSettingsHidden() {
		locked = false;
	}

	public void afterSettingsHidden() {
		restoreContent();
	}

	/**
	 * Unlocks and drops any animation, leaving the content as the expanded flag says.
	 */
	public void restoreContent() {
		locked = false;
		stopAnimation();
		offset = 0;
		if (content != null) {
			content.setVisibility(expanded ? View.VISIBLE : View.GONE);
		}
		requestLayout();
	}

	private boolean isHorizontal() {
		return orientation == Orientation.LEFT || orientation == Orientation.RIGHT;
	}

	// Content size along the sliding axis
	private int contentExtent() {
		if (content == null) {
			return 0;
		}
		return isHorizontal() ? content.getMeasuredWidth() : content.getMeasuredHeight();
	}

	// The part of the content currently on screen along the sliding axis
	private int visibleExtent() {
		if (content == null) {
			return 0;
		}
		if (animating) {
			return Math.max(0, contentExtent() - offset);
		}
		return content.getVisibility() == View.GONE ? 0 : contentExtent();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (handle == null || content == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		int shown = visibleExtent();
		int width;
		int height;
		if (isHorizontal()) {
			width = capped(handle.getMeasuredWidth() + shown, widthMeasureSpec);
			height = crossSize(Math.max(handle.getMeasuredHeight(), content.getMeasuredHeight()),
					heightMeasureSpec);
		} else {
			height = capped(handle.getMeasuredHeight() + shown, heightMeasureSpec);
			width = crossSize(Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth()),
					widthMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	// Along the sliding axis the size is the children's sum, kept within any parent limit
	private static int capped(int size, int spec) {
		if (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED) {
			return size;
		}
		return Math.min(size, MeasureSpec.getSize(spec));
	}

	// Across it, an exact size (match_parent) wins, otherwise the larger child
	private static int crossSize(int size, int spec) {
		int mode = MeasureSpec.getMode(spec);
		int given = MeasureSpec.getSize(spec);
		if (mode == MeasureSpec.EXACTLY) {
			return given;
		}
		if (mode == MeasureSpec.AT_MOST) {
			return Math.min(size, given);
		}
		return size;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (handle == null || content == null) {
			return;
		}
		int width = r - l;
		int height = b - t;
		int hw = handle.getMeasuredWidth();
		int hh = handle.getMeasuredHeight();
		int cw = content.getMeasuredWidth();
		int ch = content.getMeasuredHeight();
		int shift = animating ? offset : 0;
		int shown = visibleExtent();

		switch (orientation) {
		case LEFT: {
			// Content from the left edge, handle right after its visible part
			int ct = (height - ch) / 2;
			content.layout(-shift, ct, -shift + cw, ct + ch);
			int ht = (height - hh) / 2;
			handle.layout(shown, ht, shown + hw, ht + hh);
			break;
		}
		case RIGHT: {
			// Handle first, content after it running off the right edge while sliding
			int ht = (height - hh) / 2;
			handle.layout(0, ht, hw, ht + hh);
			int ct = (height - ch) / 2;
			content.layout(hw, ct, hw + cw, ct + ch);
			break;
		}
		case TOP: {
			int cl = (width - cw) / 2;
			content.layout(cl, -shift, cl + cw, -shift + ch);
			int hl = (width - hw) / 2;
			handle.layout(hl, shown, hl + hw, shown + hh);
			break;
		}
		default: {
			// BOTTOM
			int hl = (width - hw) / 2;
			handle.layout(hl, 0, hl + hw, hh);
			int cl = (width - cw) / 2;
			content.layout(cl, hh, cl + cw, hh + ch);
			break;
		}
		}
	}
}
