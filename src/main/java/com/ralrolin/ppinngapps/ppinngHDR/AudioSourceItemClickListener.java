package com.ralrolin.ppinngapps.ppinngHDR;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;
import com.ralrolin.ppinngapps.ppinngHDR.settings.SettingItem;

import java.util.ArrayList;

// OnItemClickListener for the Audio Source list of the video settings
class AudioSourceItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final CameraActivity activity;
    private final ArrayList items;

    AudioSourceItemClickListener(CameraActivity cameraActivity, ArrayList itemList, ListView optionListView)
    {
        activity = cameraActivity;
        items = itemList;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        for (int i = 0; i < items.size(); i++)
            ((SettingItem)items.get(i)).setChecked(i == position);

        // Row 1 is the external mic, row 0 the camcorder, as startVideoRecording reads audioFromMic.
        Settings.audioFromMic = (position == 1);
        ((SettingItem)activity.videoSettingItems.get(2)).setSubtitle(Settings.audioFromMic ? "@ MIC" : "@ Camcorder");

        // Back to the video settings list.
        activity.dialogLayout.setVisibility(View.GONE);
        activity.videoSettingsView.setVisibility(View.VISIBLE);
        activity.videoSettingsAdapter.notifyDataSetChanged();
    }
}
