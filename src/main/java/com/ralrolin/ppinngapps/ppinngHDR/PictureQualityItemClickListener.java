/*
 * Applies a choice from the picture quality option list. A click toggles the settings menu and
 * hides the option dialog. It saves the clicked row's title as the quality for the current camera
 * and shows it as the second menu entry's subtitle.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;

import java.util.ArrayList;

// OnItemClickListener for the second settings menu item
class PictureQualityItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final CameraActivity activity;
    /**
     * Indexed by the clicked position, the same index used on listView, so both must list the
     * options in the same order.
     */
    private final ArrayList items;
    private final ListView listView;

    PictureQualityItemClickListener(CameraActivity cameraActivity, ArrayList itemList, ListView optionListView)
    {
        activity = cameraActivity;
        // Store additional parameters
        items = itemList;
        listView = optionListView;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // A visible menu is hidden. A gone menu gets the clicked row checked and is shown again. A
        // null or INVISIBLE menu matches neither branch.
        if ((activity.menuLayout != null) && (activity.menuLayout.getVisibility() == View.VISIBLE))
            activity.menuLayout.setVisibility(View.GONE);
        else if ((activity.menuLayout != null) && (activity.menuLayout.getVisibility() == View.GONE)) {
            ((SettingItem)items.get(position)).setChecked(true);
            activity.settingsPanel.notifyDataSetChanged();
            activity.menuLayout.setVisibility(View.VISIBLE);
        }
        activity.dialogLayout.setVisibility(View.GONE);

        // The stored quality is the title text of the clicked row, read from the list view rather
        // than from items.
        String quality = ((SettingItem)listView.getItemAtPosition(position)).getTitle().toString();

        // Only camera 0 writes backPictureQuality; every other camera, not just 1, writes
        // frontPictureQuality instead.
        if (Settings.currentCamera == 0) {
            Settings.backPictureQuality = quality;
        }
        else {
            Settings.frontPictureQuality = quality;
        }

        // Index 1 is the second entry; a shorter menu gets no subtitle.
        if (activity.menuItems.size() >= 2) {
            SettingItem vItem = (SettingItem)activity.menuItems.get(1);
            vItem.setSubtitle("@ " + quality);
        }

        // Refreshes again so the adapter shows the new subtitle.
        activity.settingsPanel.notifyDataSetChanged();
    }
}
