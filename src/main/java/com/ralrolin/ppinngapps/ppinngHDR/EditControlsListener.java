/*
 * Handles the edit screen's controls: clicks on the drawer handle, preview, save, discard and
 * share buttons, taps on the effect list, and seek bar drags. Choosing an effect stores its row in
 * activity.count and redraws the list so the highlight moves. It then shows downLayout and sends
 * previewHandler a message whose what is the row index. Seek bar drags resend the same index, and
 * onEvent and onComplete keep the handle's arrow icon in step with the drawer.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.ralrolin.ppinngapps.ppinngHDR.customui.Completable;
import com.ralrolin.ppinngapps.ppinngHDR.customui.SimpleListener;
import com.ralrolin.ppinngapps.ppinngHDR.listeners.SingleTapListener;
import com.ralrolin.ppinngapps.ppinngHDR.tasks.CacheFusedTask;

class EditControlsListener implements View.OnClickListener, AdapterView.OnItemClickListener,
		SeekBar.OnSeekBarChangeListener, SingleTapListener, SimpleListener,
		Completable {

	final EditActivity activity;

	EditControlsListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent() {
		this.activity.slideHandleButton.setImageResource(R.drawable.arrow_fwd);
		this.activity.downLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.slideHandleButton:
			// The arrow points to the next action: opening sets arrow_back, and closing sets
			// arrow_fwd and also hides downLayout.
			if (!this.activity.slidingDrawer.isOpened()) {
				this.activity.slidingDrawer.open();
				this.activity.slideHandleButton
						.setImageResource(R.drawable.arrow_back);
			} else {
				this.activity.slidingDrawer.close();
				this.activity.slideHandleButton
						.setImageResource(R.drawable.arrow_fwd);
				this.activity.downLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.finalPreview:
			onSingleTap();
			break;
		case R.id.save:
			this.activity.showReplaceDialog();
			break;
		case R.id.discard:
			// Discard resets the save icon and marks discard as active; the discard dialog
			// listeners restore the plain discard icon.
			this.activity.saveButton.setImageResource(R.drawable.save);
			this.activity.discardButton.setImageResource(R.drawable.discard_on);
			this.activity.showDeleteDialog();
			break;
		case R.id.share:
			// Sharing runs CacheFusedTask on previewImage in the background, giving it
			// activity.handler so the result comes back through a message.
			CacheFusedTask cacheTask = new CacheFusedTask(this.activity.dialog,
					this.activity, this.activity.handler,
					this.activity.previewImage);
			cacheTask.execute(this.activity.mode);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		// count is what EffectsListAdapter compares with each row to pick the highlighted
		// background, and what the apply listeners use to look up the effect name.
		this.activity.count = position;
		this.activity.effectAdapter.notifyDataSetChanged();
		if (this.activity.downLayout.getVisibility() == View.INVISIBLE
				|| this.activity.downLayout.getVisibility() == View.GONE) {
			this.activity.downLayout.setVisibility(View.VISIBLE);
		}
		if (this.activity.previewHandler != null) {
			// The message's what is the list position, so tapping row 3 sends what 3 and the
			// handler renders effect 3.
			this.activity.previewHandler.sendEmptyMessage(position);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// nothing to do

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// nothing to do

	}

	@Override
	public void onSingleTap() {
		this.activity.slidingDrawer.isOpened();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags render the selected effect. The hasMessages check keeps at most one
		// pending message for it, so a fast drag does not queue one render per step.
		if (fromUser && this.activity.previewHandler != null) {
			if (!this.activity.previewHandler.hasMessages(this.activity.count))
				this.activity.previewHandler.sendEmptyMessage(this.activity.count);
		}
	}

	@Override
	public void onComplete() {
		this.activity.slideHandleButton.setImageResource(R.drawable.arrow_back);
	}
}
