/*
 * Connects PixelGameDataFragment's annotated fields and click methods to the views of its layout,
 * and undoes that connection. The constructor looks up each id in the source view, checks its type
 * and writes it into the fragment's field. For the three buttons it also keeps the view and
 * installs a debouncing click listener that calls share, createGIF or createJPG. unbind, reached
 * through the Unbinder the fragment stores, nulls the fields and detaches the listeners, and it
 * may run only once.
 */
package com.belnevik.danjuan.ui.pixelgame;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.widget.PixelGameDataFrameLayout;

public class PixelGameDataFragment_ViewBinding implements Unbinder {
  private PixelGameDataFragment target;

  private View shareView;

  private View gifView;

  private View pngView;

  @UiThread
  public PixelGameDataFragment_ViewBinding(final PixelGameDataFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if the id is missing or the view
    // has another type, so a layout mismatch surfaces here rather than as a null field later.
    target.fl_root = Utils.findRequiredViewAsType(source, R.id.pixel_game_data_root_ll, "field 'fl_root'", FrameLayout.class);
    target.pgdfl_detail = Utils.findRequiredViewAsType(source, R.id.pixel_game_data_detail_fl, "field 'pgdfl_detail'", PixelGameDataFrameLayout.class);
    // Each button is looked up once and then cast, so the same view object serves both as the
    // field and as the holder of the click listener removed in unbind.
    view = Utils.findRequiredView(source, R.id.pixel_game_data_detail_share_tv, "field 'tv_share' and method 'share'");
    target.tv_share = Utils.castView(view, R.id.pixel_game_data_detail_share_tv, "field 'tv_share'", TextView.class);
    shareView = view;
    // DebouncingOnClickListener drops taps that arrive before the previous one has been handled,
    // so a quick double tap does not call share twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.share();
      }
    });
    view = Utils.findRequiredView(source, R.id.pixel_game_data_detail_gif_tv, "field 'tv_gif' and method 'createGIF'");
    target.tv_gif = Utils.castView(view, R.id.pixel_game_data_detail_gif_tv, "field 'tv_gif'", TextView.class);
    gifView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createGIF();
      }
    });
    view = Utils.findRequiredView(source, R.id.pixel_game_data_detail_png_tv, "field 'tv_png' and method 'createJPG'");
    target.tv_png = Utils.castView(view, R.id.pixel_game_data_detail_png_tv, "field 'tv_png'", TextView.class);
    pngView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createJPG();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PixelGameDataFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running again on already-null
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fl_root = null;
    target.pgdfl_detail = null;
    target.tv_share = null;
    target.tv_gif = null;
    target.tv_png = null;

    // Listeners are removed so the views no longer reach the fragment through target.
    shareView.setOnClickListener(null);
    shareView = null;
    gifView.setOnClickListener(null);
    gifView = null;
    pngView.setOnClickListener(null);
    pngView = null;
  }
}
