package com.ralrolin.ppinngapps.ppinngHDR.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ListView;

import com.ralrolin.ppinngapps.ppinngHDR.EffectsListAdapter;
import com.ralrolin.ppinngapps.ppinngHDR.Native.NativeFusion;
import com.ralrolin.ppinngapps.ppinngHDR.common.FilterType;

/** 
 * Computes the filtered bitmaps for the effects list. One bitmap is 
 * produced for each listed effect. Bitmaps are rendered on a worker thread,
 * and all filtering is done on the native side. 
 */
public class FilterTask extends AsyncTask {

  private ListView listView = null; 
  private String[] effectNames = null;
  private EffectsListAdapter adapter = null;
  private Bitmap[] results = null;
  private NativeFusion fusion = null;
  
  /**
   * @param listView The view to attach the adapter
   * @param effectNames The names of the listed effects
   * @param adapter The list adapter
   * @param results The array that will reference all computed bitmaps
   * @param fusion The JNI object used to perform filtering 
   */
  public FilterTask(ListView listView, String[] effectNames, EffectsListAdapter adapter, 
      Bitmap[] results, NativeFusion fusion) {

    this.listView = listView; 
    this.effectNames = effectNames;
    this.adapter = adapter;
    this.results = results;
    this.fusion  = fusion;
  }

  /**
   * sources[0] is the unfiltered image. results needs at least effectNames.length slots, and entry
   * 0 shares the source bitmap itself.
   */
  protected Void applyEffects(Bitmap... sources) {    
    // We already have the "None" effect available. No filtering needed.
    results[0] = sources[0];
      
    for (int i = 1; i < effectNames.length; ++i) {
      Bitmap bitmap = Bitmap.createBitmap(sources[0].getWidth(), sources[0].getHeight(), sources[0].getConfig());
        // The filter's ordinal is passed to native code as the filter index
      FilterType filterType = FilterType.valueOf(effectNames[i]);
      fusion.filter(sources[0], bitmap, filterType.ordinal(), 0);   
      results[i] = bitmap;
    }
    return null;
  }
  
  protected void onEffectsDone(Void result) {
    // The adapter is attached only after all bitmaps exist, and this runs on the UI thread.
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    super.onPostExecute(result);
  }

  @Override
  protected Object doInBackground(Object... params) {
    // execute passes its arguments as an Object[], so params[0] is read, not cast as an array.
    return applyEffects((Bitmap) params[0]);
  }

  @Override
  protected void onPostExecute(Object result) {
    onEffectsDone((Void) result);
  }
}
