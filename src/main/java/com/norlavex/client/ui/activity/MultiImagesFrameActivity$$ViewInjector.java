/*
 * Binds MultiImagesFrameActivity's views by id. inject fills the pager and position-text fields
 * and wires the save and scale buttons to the activity's click handlers; reset clears the two view
 * fields again.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

/**
 * Auto-generated injector class from ButterKnife
 *
 */
public class MultiImagesFrameActivity$$ViewInjector {

  /**
   * Every lookup is required, so a layout that lacks one of these ids fails here instead of
   * leaving a null field behind.
   */
  public static void inject(final ButterKnife.Finder finder, final MultiImagesFrameActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gvp_previewer, "field 'mViewPager'");
    target.mViewPager = (GalleryViewPager) view;
    view = finder.findRequiredView(source, R.id.tv_image_position, "field 'tvImagePosition'");
    target.tvImagePosition = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_image_save, "method 'onSaveClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Each click is first reported to the event tracer and only then passed on to the
        // activity's handler.
        NBSEventTrace.onClickEvent(view);
        target.onSaveClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_open_style, "method 'onScaleBtnClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        target.onScaleBtnClick();
      }
    });
  }

  public static void reset(MultiImagesFrameActivity target) {
    target.mViewPager = null;
    target.tvImagePosition = null;
  }
}
