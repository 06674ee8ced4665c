/*
 * Applies a choice from the picture size option list. A click toggles the settings menu and
 * records the position as selectedVideoIndex for cameras 0 and 1. It then hides the option dialog,
 * passes the clicked title through applyResolution, has the preview apply the picture size, and
 * shows the returned text as the first menu entry's subtitle.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;

import java.util.ArrayList;

// OnItemClickListener for the first settings menu item
class PictureSizeItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final CameraActivity activity;
    private final ArrayList items;
    private final ListView listView;

    PictureSizeItemClickListener(CameraActivity cameraActivity, ArrayList itemList, ListView optionListView)
    {
        activity = cameraActivity;
        // Store additional parameters
        items = itemList;
        listView = optionListView;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // When the menu is gone, the row checked is the one at selectedVideoIndex before this
        // click, because the index is only updated afterwards. For example, picking position 3
        // after position 1 checks row 1.
        if ((activity.menuLayout != null) && (activity.menuLayout.getVisibility() == View.VISIBLE))
            activity.menuLayout.setVisibility(View.GONE);
        else if ((activity.menuLayout != null) && (activity.menuLayout.getVisibility() == View.GONE)) {
            ((SettingItem)items.get(activity.selectedVideoIndex)).setChecked(true);
            activity.settingsPanel.notifyDataSetChanged();
            activity.menuLayout.setVisibility(View.VISIBLE);
        }
        // Cameras 0 and 1 both store the clicked position; any other camera keeps the
        // previous index.
        if (Settings.currentCamera == 0) {
            activity.selectedVideoIndex = position;
        } else if (Settings.currentCamera == 1) {
            activity.selectedVideoIndex = position;
        }

        activity.dialogLayout.setVisibility(View.GONE);

        String vResolution = ((SettingItem)listView.getItemAtPosition(position)).getTitle().toString();

        // The subtitle shows what applyResolution returns, not the raw row title.
        vResolution = activity.applyResolution(vResolution);
        // Called only after applyResolution has handled the newly chosen title.
        activity.cameraPreview.applyPictureSize();

        // Index 0 is the first entry; an empty menu gets no subtitle.
        if (activity.menuItems.size() >= 1) {
            SettingItem vItem = (SettingItem)activity.menuItems.get(0);
            vItem.setSubtitle("@ " + vResolution);
        }

        activity.settingsPanel.notifyDataSetChanged();
    }
}
