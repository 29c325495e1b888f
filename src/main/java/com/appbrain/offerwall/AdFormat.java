package com.appbrain.offerwall;

import android.content.res.Resources;
import android.view.View;

/**
 * An ad format, which creates slots for given sizes.
 */

public abstract class AdFormat {

  /**
   * A slot of this format, holding its view and a label.
   */
  public static class AdSlot {
    public final View view;
    public final String label;

    public AdSlot(View view, String label) {
      this.view = view;
      this.label = label;
    }

    /**
     * No-op by default; subclasses override to react to attach and detach.
     */
    public void onAttached() {}

    public void onDetached() {}
  }

  /**
   * Gets the size category of the given size.
   *
   * @return 1 if the width reaches the 200 threshold, 2 if width and height both reach the 50
   * threshold, 3 otherwise (also when width or height is 0).
   */
  public static int getAdSizeCategory(int width, int height) {
    // Checked first, so a zero height gives 3 even for a wide slot.
    if (width == 0 || height == 0) {
      return 3;
    }
    float density = Resources.getSystem().getDisplayMetrics().density;
    int category;
    // Width alone decides category 1; height is not checked here.
    if (width >= 200.0F * density) {
      category = 1;
    }
    else if (width >= 50.0F * density && height >= 50.0F * density) {
      category = 2;
    }
    else {
      category = 3;
    }
    return category;
  }

  /**
   * Returns an AdSlot for the given width and height.
   */
  public abstract AdSlot createSlot(int width, int height);
}
