/*
 * A ListPreference for picture size whose choices can be built at runtime from FusionManager
 * instead of from XML. When the dialog is prepared without usable entries, it takes labels and
 * values from the provider based on Settings.currentCamera. It then seeds the current value from
 * the stored width and height. getValue replaces any stored value that is not among the valid
 * values with the first entry value.
 */
package com.ralrolin.ppinngapps.ppinngHDR.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.ralrolin.ppinngapps.ppinngHDR.FusionManager;
import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.utils.BitmapUtils;

import java.util.ArrayList;

public class PictureSizeListPreferences extends ListPreference {

	private CharSequence[] entries = null;
	private CharSequence[] entryValues = null;
	ArrayList validValues = null ;
	private FusionManager provider = null;
	public PictureSizeListPreferences (Context context, AttributeSet attrs){
		super(context, attrs);

		// The provider is used only in onPrepareDialogBuilder and is cleared there after use.
		provider = FusionManager.getInstance();


	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		return super.getPersistedString(defaultReturnValue);
	}

	@Override
	public String getValue () {
		String value =  super.getValue();
		// validValues is filled only in onPrepareDialogBuilder, so before the first dialog opens
		// this check runs against a null list.
		if (!BitmapUtils.containsString(value, validValues))
			value = null;
		if (value == null){
			// "DEFAULT" is returned only while no entry values are set yet.
			value = "DEFAULT";
			if (entryValues != null)
				value = entryValues[0].toString();
		}
		return value;
	}

	@Override
	protected void onDialogClosed (boolean positiveResult){
		super.onDialogClosed(positiveResult);
	}

	@Override
	protected void onPrepareDialogBuilder (AlertDialog.Builder builder) { 
		entries = getEntries();
		entryValues = getEntryValues();
		// Rebuilds when the XML supplied no entries, or when labels and values do not pair one to
		// one.
		if ((entries == null) || (entryValues == null) || (entries.length != entryValues.length)){
			ArrayList labels;
			// With currentCamera 0 the labels come from the file list and the value becomes
			// backPictureWidth x backPictureHeight, for example "3x5". Otherwise the labels come from the
			// items and the value becomes frontPictureWidth x frontPictureHeight.
			if (Settings.currentCamera == 0 ){
				labels = provider.getFileList();
				setValue(String.valueOf(Settings.backPictureWidth) + "x" + String.valueOf(Settings.backPictureHeight));
			}
			else{
				labels = provider.getItems();
				setValue(String.valueOf(Settings.frontPictureWidth) + "x" + String.valueOf(Settings.frontPictureHeight));
			}

			// toArray fills the presized array and returns it, so labels and valid values pair up
			// by index.
			entries = new CharSequence[labels.size()];
			entries = (CharSequence[])labels.toArray(entries);
			validValues = provider.getSelected();
			entryValues = new CharSequence[validValues.size()];
			entryValues = (CharSequence[]) validValues.toArray(entryValues);
		}
		// The arrays are stored before super builds the single-choice list from them. Later
		// openings get them back from getEntries and skip the rebuild when both lengths match.
		setEntries(entries);
		setEntryValues(entryValues);
		provider = null;
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected boolean persistString(String value) {
		return super.persistString(value);
	}

	@Override
	public void setValue (String value) {
		super.setValue(value);
	}
}
