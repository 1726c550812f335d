/*
 * Binds the fragment's surfaceView and progress fields to the views with ids playerSurfaceView and
 * progress, looking each up as a required view, then casting it to the field's type.
 */
package com.qualevia.tv.media;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.qualevia.tv.R;

public class MediaPlayerFragment$$ViewBinder<T extends MediaPlayerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.playerSurfaceView, "field 'surfaceView'");
    target.surfaceView = finder.castView(view, R.id.playerSurfaceView, "field 'surfaceView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
  }

  /**
   * Both fields are nulled, so bind has to run again before the fragment touches either view.
   */
  @Override public void unbind(T target) {
    target.surfaceView = null;
    target.progress = null;
  }
}
