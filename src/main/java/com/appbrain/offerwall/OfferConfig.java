/*
 * Holds a fixed copy of the offer wall options taken from a Builder, and passes status events to
 * the caller's StatusListener. The constructor reads each Builder field once, so later changes to
 * the Builder do not affect a built config. Both notify methods skip a null listener and print
 * anything it throws, so a failing listener never breaks the caller.
 */
package com.appbrain.offerwall;

import app.ads.AdController;
import app.ads.AdId;
import app.ads.StatusListener;

/**
 * Class that keeps track of the configuration for the offer wall.
 */

public final class OfferConfig  {
  public final StatusListener listener;
  public final int offerLimit;
  public final int minWidth;
  public final int minHeight;
  public final int maxWidth;
  public final int maxHeight;
  public final AdId adInfo;
  public final AdController.AdEventHandler layout;
  public final AdController.AdEventHandler defaultLayout;
  public final boolean showClose;
  public final String title;

  /**
   * Copies only the Builder fields that have a matching field here; textEnabled, text and
   * styleIndex are not carried over.
   */
  public OfferConfig(Builder builder) {
    listener = builder.listener;
    offerLimit = builder.offerLimit;
    minWidth = builder.minWidth;
    minHeight = builder.minHeight;
    maxWidth = builder.maxWidth;
    maxHeight = builder.maxHeight;
    adInfo = builder.adInfo;
    layout = builder.layout;
    defaultLayout = builder.defaultLayout;
    showClose = builder.showClose;
    title = builder.title;
  }

  public final void notifyClosed() {
    if (listener != null) {
      try {
        listener.onDismissed();
      }
      catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Passes withVideo straight to onFilled, catching any Throwable, including Errors, from the
   * listener.
   */
  public final void notifyShown(boolean withVideo) {
    if (listener != null) {
      try {
        listener.onFilled(withVideo);
      }
      catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Mutable options set by the caller before they are passed to the OfferConfig constructor;
   * listener is volatile, so a listener set on one thread is seen by a Builder read on another.
   */
  public static final class Builder {
    public volatile StatusListener listener;
    public int offerLimit;
    public int minWidth;
    public int maxWidth;
    public int minHeight;
    public int maxHeight;
    public AdId adInfo;
    public boolean showClose;
    public String title;
    public boolean textEnabled;
    public String text;
    public int styleIndex;
    /**
     * Both layouts start as RESPONSIVE, so a Builder whose layouts are never set still yields a
     * non-null layout in the config.
     */
    public AdController.AdEventHandler layout = AdController.AdEventHandler.RESPONSIVE;
    public AdController.AdEventHandler defaultLayout = AdController.AdEventHandler.RESPONSIVE;
  }
}
