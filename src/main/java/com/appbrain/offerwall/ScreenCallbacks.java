/*
 * Callbacks to show, hide, resize, refresh or reset a screen; the nested Tag interface declares no
 * members.
 */
package com.appbrain.offerwall;

public interface ScreenCallbacks {
  void show();
  void hide();
  void setSize(int width, int height);
  void refresh();
  void reset();

  interface Tag {
  }
}
