/*
 * Binds PixelGameIntroductionFragment's banner frame and start button to its layout and routes
 * debounced start button clicks to startGame. unbind clears both fields and removes the click
 * listener, and it throws if called again because target is nulled on the first call.
 */
package com.belnevik.danjuan.ui.pixelgame;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;

public class PixelGameIntroductionFragment_ViewBinding implements Unbinder {
  private PixelGameIntroductionFragment target;

  private View startView;

  @UiThread
  public PixelGameIntroductionFragment_ViewBinding(final PixelGameIntroductionFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view type fails here with the quoted field description.
    target.fl_banner_scroll = Utils.findRequiredViewAsType(source, R.id.pixel_game_intro_banner_scroll_fl, "field 'fl_banner_scroll'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.pixel_game_intro_start_iv, "field 'iv_start' and method 'startGame'");
    target.iv_start = Utils.castView(view, R.id.pixel_game_intro_start_iv, "field 'iv_start'", ImageView.class);
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startGame();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PixelGameIntroductionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fl_banner_scroll = null;
    target.iv_start = null;

    startView.setOnClickListener(null);
    startView = null;
  }
}
