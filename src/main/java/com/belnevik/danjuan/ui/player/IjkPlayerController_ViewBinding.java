/*
 * Binds the views of an IjkPlayerController's player-control layout to its fields and connects
 * seven clickable views to its click methods. The constructor looks up each view in the given root
 * view, casts it to the widget type the field expects, and stores it on the target. For clickable
 * views it also installs a listener that forwards the tap to the matching controller method.
 * unbind reverses all of this once: it clears the controller's fields, detaches every listener and
 * forgets the target.
 */
package com.belnevik.danjuan.ui.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;

public class IjkPlayerController_ViewBinding implements Unbinder {
  /**
   * Holds the controller whose fields are filled in; unbind sets it to null, which is how a second
   * unbind call is detected.
   */
  private IjkPlayerController target;

  /**
   * Each view* field keeps a clickable view only so unbind can detach its listener later; none of
   * them is read anywhere else.
   */
  private View viewBack;

  private View viewClarityLow;

  private View viewClarityHigh;

  private View viewPlay;

  private View viewClarity;

  private View viewClarityOriginal;

  private View viewClarityMiddle;

  @UiThread
  public IjkPlayerController_ViewBinding(IjkPlayerController target, View source) {
    this.target = target;

    // Temporary reused for each view that needs both a field and a listener, so the same instance
    // is stored and wired.
    View view;
    target.v_top = Utils.findRequiredView(source, R.id.layout_ijkplayer_controller_top_rl, "field 'v_top'");
    target.v_bottom = Utils.findRequiredView(source, R.id.layout_ijkplayer_controller_bottom_ll, "field 'v_bottom'");
    view = Utils.findRequiredView(source, R.id.layout_ijkplayer_controller_back_iv, "field 'iv_back' and method 'clickBack'");
    // Casts the view found just above rather than looking it up again, so the field and the click
    // target are the same object.
    target.iv_back = Utils.castView(view, R.id.layout_ijkplayer_controller_back_iv, "field 'iv_back'", ImageView.class);
    viewBack = view;
    // The debouncing listener ignores rapid repeat taps, so one quick double tap does not call
    // clickBack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.layout_ijkplayer_controller_title_tv, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_ijkplayer_controller_btn_play_iv, "field 'iv_play' and method 'clickPausePlay'");
    target.iv_play = Utils.castView(view, R.id.layout_ijkplayer_controller_btn_play_iv, "field 'iv_play'", ImageView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPausePlay();
      }
    });
    target.tv_playTime = Utils.findRequiredViewAsType(source, R.id.layout_ijkplayer_controller_playtime_tv, "field 'tv_playTime'", TextView.class);
    target.tv_remainingTime = Utils.findRequiredViewAsType(source, R.id.layout_ijkplayer_controller_remainingtime_tv, "field 'tv_remainingTime'", TextView.class);
    // The clarity label doubles as the button that opens the clarity menu bound below.
    view = Utils.findRequiredView(source, R.id.layout_ijkplayer_controller_clarity_tv, "field 'tv_clarity' and method 'clickClarity'");
    target.tv_clarity = Utils.castView(view, R.id.layout_ijkplayer_controller_clarity_tv, "field 'tv_clarity'", TextView.class);
    viewClarity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClarity();
      }
    });
    target.sb_progress = Utils.findRequiredViewAsType(source, R.id.layout_ijkplayer_controller_seekbar, "field 'sb_progress'", SeekBar.class);
    // The menu container is bound as a plain View; its four option labels are bound separately,
    // each with its own click method.
    target.v_clarity_menu = Utils.findRequiredView(source, R.id.layout_ijkplayer_controller_clarity_menu_ll, "field 'v_clarity_menu'");
    view = Utils.findRequiredView(source, R.id.layout_ijkplayer_controller_clarity_menu_original_tv, "field 'tv_clarity_menu_original' and method 'clickClarityOriginal'");
    target.tv_clarity_menu_original = Utils.castView(view, R.id.layout_ijkplayer_controller_clarity_menu_original_tv, "field 'tv_clarity_menu_original'", TextView.class);
    viewClarityOriginal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClarityOriginal();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_ijkplayer_controller_clarity_menu_high_tv, "field 'tv_clarity_menu_high' and method 'clickClarityHigh'");
    target.tv_clarity_menu_high = Utils.castView(view, R.id.layout_ijkplayer_controller_clarity_menu_high_tv, "field 'tv_clarity_menu_high'", TextView.class);
    viewClarityHigh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClarityHigh();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_ijkplayer_controller_clarity_menu_middle_tv, "field 'tv_clarity_menu_middle' and method 'clickClarityMiddle'");
    target.tv_clarity_menu_middle = Utils.castView(view, R.id.layout_ijkplayer_controller_clarity_menu_middle_tv, "field 'tv_clarity_menu_middle'", TextView.class);
    viewClarityMiddle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClarityMiddle();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_ijkplayer_controller_clarity_menu_low_tv, "field 'tv_clarity_menu_low' and method 'clickClarityLow'");
    target.tv_clarity_menu_low = Utils.castView(view, R.id.layout_ijkplayer_controller_clarity_menu_low_tv, "field 'tv_clarity_menu_low'", TextView.class);
    viewClarityLow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClarityLow();
      }
    });
    target.pb_loading = Utils.findRequiredViewAsType(source, R.id.layout_ijkplayer_controller_loading_pb, "field 'pb_loading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IjkPlayerController target = this.target;
    // A second unbind fails here instead of failing later on the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the controller no longer holds these views; any controller code
    // that touches them afterwards sees null.
    target.v_top = null;
    target.v_bottom = null;
    target.iv_back = null;
    target.tv_title = null;
    target.iv_play = null;
    target.tv_playTime = null;
    target.tv_remainingTime = null;
    target.tv_clarity = null;
    target.sb_progress = null;
    target.v_clarity_menu = null;
    target.tv_clarity_menu_original = null;
    target.tv_clarity_menu_high = null;
    target.tv_clarity_menu_middle = null;
    target.tv_clarity_menu_low = null;
    target.pb_loading = null;

    // The anonymous listeners capture the controller, so detaching them drops the views'
    // references back to it.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewClarity.setOnClickListener(null);
    viewClarity = null;
    viewClarityOriginal.setOnClickListener(null);
    viewClarityOriginal = null;
    viewClarityHigh.setOnClickListener(null);
    viewClarityHigh = null;
    viewClarityMiddle.setOnClickListener(null);
    viewClarityMiddle = null;
    viewClarityLow.setOnClickListener(null);
    viewClarityLow = null;
  }
}
