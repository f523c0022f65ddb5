/*
 * Holds the child views of one home list row, so HomeAdapter.getView can rebind a recycled row
 * without repeating findViewById lookups.
 */
package com.taldatec.yueta.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.yueta.widget.YueTaPlayer;

public class HomeViewHolder
{
  YueTaPlayer player;
  TextView wishText;
  TextView responseText;
  TextView commentText;
  ImageView wishIcon;
  View topLine;
  View markView;
  TextView dayText;
  TextView timeText;
  final HomeAdapter owner;

  public HomeViewHolder(HomeAdapter adapter)
  {
    this.owner = adapter;
  }
}
