package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;

import java.util.ArrayList;

// OnItemClickListener for the Video Quality list of the video settings
class VideoQualityItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final CameraActivity activity;
    private final ArrayList items;
    private final ListView listView;

    VideoQualityItemClickListener(CameraActivity cameraActivity, ArrayList itemList, ListView optionListView)
    {
        activity = cameraActivity;
        items = itemList;
        listView = optionListView;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        for (int i = 0; i < items.size(); i++)
            ((SettingItem)items.get(i)).setChecked(i == position);

        // The title is a profile name, e.g. "HD 1280x720"; it selects the profile recorded with.
        String quality = ((SettingItem)listView.getItemAtPosition(position)).getTitle();
        activity.setVideoProfileIndex(activity.resolutionToProfile(quality));
        ((SettingItem)activity.videoSettingItems.get(0)).setSubtitle("@ " + quality);

        // Back to the video settings list.
        activity.dialogLayout.setVisibility(View.GONE);
        activity.videoSettingsView.setVisibility(View.VISIBLE);
        activity.videoSettingsAdapter.notifyDataSetChanged();
    }
}
