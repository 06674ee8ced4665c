/*
 * Applies a choice from the exposure delay option list. A click toggles the settings menu and
 * hides the option dialog. It stores the clicked row's title in Settings.exposureDelay and shows
 * that title as the subtitle of the third menu entry before refreshing the settings adapter.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;

import java.util.ArrayList;

// OnItemClickListener for the third settings menu item
class ExposureDelayItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final CameraActivity activity;
    /**
     * Indexed by the clicked position, the same index used on listView, so both must list the
     * options in the same order.
     */
    private final ArrayList items;
    private final ListView listView;

    ExposureDelayItemClickListener(CameraActivity cameraActivity, ArrayList itemList, ListView optionListView)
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

        // Stored regardless of camera, and the subtitle below reads it back from
        // Settings.exposureDelay.
        Settings.exposureDelay = ((SettingItem)listView.getItemAtPosition(position)).getTitle().toString();

        // Index 2 is the third entry; a menu with fewer entries gets no subtitle.
        if (activity.menuItems.size() >= 3) {
            SettingItem vItem = (SettingItem)activity.menuItems.get(2);
            vItem.setSubtitle("@ "+Settings.exposureDelay);
        }

        // Refreshes again so the adapter shows the new subtitle.
        activity.settingsPanel.notifyDataSetChanged();
    }
}
