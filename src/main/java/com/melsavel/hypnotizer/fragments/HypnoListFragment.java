/*
 * Shows a two-column grid of selectable hypnosis images and GIFs and reports the tapped entry to
 * the host activity. onAttach builds the entry list from two resource arrays and stores the host
 * as the OnHypnoSelected listener, so it must run before onCreateView attaches the adapter that
 * reads that list. Each grid cell shows a thumbnail and a 1-based number, and a tap hands that
 * entry back through the listener.
 */
package com.melsavel.hypnotizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavel.hypnotizer.HypnoModeImage;
import com.melsavel.hypnotizer.R;
import com.melsavel.hypnotizer.data.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class HypnoListFragment extends Fragment {

  /**
   * Filled in onAttach with still images first and GIFs after; the adapter and ViewHolder both
   * read it, so grid order and labels follow this order.
   */
  private ArrayList<HypnoModeImage> imagesList;
  private OnHypnoSelected mListener;
  private static final String TAG = "HypnoListFragment";

  public HypnoListFragment() {
    // Required empty public constructor
  }

  public static HypnoListFragment newInstance() {
    Log.i(TAG, "newInstance");
    HypnoListFragment fragment = new HypnoListFragment();
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    Log.i(TAG, "onAttach");
    // The host must implement OnHypnoSelected; any other host fails here, before the list is
    // built.
    if (context instanceof OnHypnoSelected) {
      mListener = (OnHypnoSelected) context;
    } else {
      throw new ClassCastException(context.toString()
          + " must implement OnHypnoSelected.");
    }
    Resources res = context.getResources();

    // A fresh list is created on every attach, so attaching again replaces the earlier entries
    // instead of appending duplicates.
    imagesList = new ArrayList<>();

    TypedArray images = res.obtainTypedArray(R.array.images);
    int length = images.length();
    for (int i = 0; i < length; i++) {
      // Still images have no separate thumbnail, marked by -1, which setData treats as an
      // instruction to show the image itself.
      imagesList.add(
          new HypnoModeImage(images.getResourceId(i, 0),
              Constants.HypnoMode.imageMode, -1));
    }
    try {
      images.recycle();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Gif entries come in pairs: the animation followed by its thumbnail
    TypedArray gifs = res.obtainTypedArray(R.array.gifs);
    length = gifs.length();
    // Stepping by two reads index i as the animation and i + 1 as its thumbnail; for example, a
    // four-item array yields two GIF entries.
    for (int i = 0; i < length; i = i + 2) {
      imagesList.add(
          new HypnoModeImage(gifs.getResourceId(i, 0),
              Constants.HypnoMode.gifMode, gifs.getResourceId(i + 1, 0)));
    }
    try {
      gifs.recycle();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Log.i(TAG, "onCreateView");
    View view = inflater.inflate(R.layout.fragment_hypno_list, container, false);
    Activity context = getActivity();

    RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    recyclerView.setAdapter(new HypnoAdapter(context));

    return view;
  }

  @Override public void onResume() {
    super.onResume();
    Log.i(TAG, "onResume");
  }

  @Override public void onPause() {
    super.onPause();
    Log.i(TAG, "onPause");
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    Log.i(TAG, "onDestroyView");
  }

  @Override public void onDestroy() {
    super.onDestroy();
    System.gc();
    Log.i(TAG, "onDestroy");
  }

  class HypnoAdapter extends RecyclerView.Adapter<HypnoListFragment.ViewHolder> {

    private LayoutInflater mLayoutInflater;

    public HypnoAdapter(Context context) {
      mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public HypnoListFragment.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return new HypnoListFragment.ViewHolder(
          mLayoutInflater.inflate(R.layout.recycler_item_hypno, viewGroup, false));
    }

    /**
     * The click listener captures the position at bind time, looks the entry up again when tapped,
     * and passes it to the listener stored in onAttach.
     */
    @Override
    public void onBindViewHolder(HypnoListFragment.ViewHolder viewHolder, final int position) {
      Log.i(TAG, "onBindViewHolder");
      viewHolder.setData(imagesList.get(position));
      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          mListener.OnHypnoSelected(imagesList.get(position));
        }
      });
    }

    @Override
    public int getItemCount() {
      return imagesList.size();
    }
  }

  class ViewHolder extends RecyclerView.ViewHolder {

    private ImageView mImageView;
    private TextView mNameTextView;

    private ViewHolder(View itemView) {
      super(itemView);
      mImageView = itemView.findViewById(R.id.comic_image);
      mNameTextView = itemView.findViewById(R.id.name);
    }

    private void setData(HypnoModeImage image) {
      int thumb = image.getThumbnail();
      // Entries built with -1 as the thumbnail fall back to their main image resource.
      if (thumb == -1) {
        thumb = image.getImageResId();
      }
      mImageView.setImageResource(thumb);
      // indexOf returns the index of the first matching entry, so the third entry, at index 2, is
      // labelled #3.
      mNameTextView.setText(String.format("#%d", imagesList.indexOf(image) + 1));
    }
  }

  public interface OnHypnoSelected {
    void OnHypnoSelected(HypnoModeImage image);
  }

  /**
   * Logs the name of every public field of R.raw, found by reflection, one log line per field.
   */
  public void listRaw() {
    Field[] fields = R.raw.class.getFields();
    for (int i = 0; i < fields.length; i++) {
      Log.i("Raw Asset: ", fields[i].getName());
    }
  }
}
