/*
 * Copies ten views from the activity's inflated layout into its bound fields, and clears those
 * fields again. bind looks up each id through the Finder with findRequiredView, so a missing view
 * fails at once instead of leaving a null field. It then casts the view to the field's declared
 * type. unbind nulls the same ten fields so the activity no longer holds the views.
 */
package com.qualevia.tv.activites;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;

public class CourseThirdMediaPlayerActivity$$ViewBinder<T extends com.qualevia.tv.activites.CourseThirdMediaPlayerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup and cast pair stands alone, so their order does not matter. The quoted field name
   * serves only the error message raised when an id is absent or the cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.media_player, "field 'mediaPlayer'");
    target.mediaPlayer = finder.castView(view, R.id.media_player, "field 'mediaPlayer'");
    view = finder.findRequiredView(source, R.id.video_name, "field 'videoName'");
    target.videoName = finder.castView(view, R.id.video_name, "field 'videoName'");
    view = finder.findRequiredView(source, R.id.playDuration, "field 'playDuration'");
    target.playDuration = finder.castView(view, R.id.playDuration, "field 'playDuration'");
    view = finder.findRequiredView(source, R.id.error_tip, "field 'errorTip'");
    target.errorTip = finder.castView(view, R.id.error_tip, "field 'errorTip'");
    view = finder.findRequiredView(source, R.id.skbProgress, "field 'skbProgress'");
    target.skbProgress = finder.castView(view, R.id.skbProgress, "field 'skbProgress'");
    view = finder.findRequiredView(source, R.id.videoDuration, "field 'videoDuration'");
    target.videoDuration = finder.castView(view, R.id.videoDuration, "field 'videoDuration'");
    view = finder.findRequiredView(source, R.id.media_player_control, "field 'mediaPlayerControl'");
    target.mediaPlayerControl = finder.castView(view, R.id.media_player_control, "field 'mediaPlayerControl'");
    view = finder.findRequiredView(source, R.id.player_state, "field 'playerState'");
    target.playerState = finder.castView(view, R.id.player_state, "field 'playerState'");
    view = finder.findRequiredView(source, R.id.catalogue_list, "field 'verticalGridView'");
    target.verticalGridView = finder.castView(view, R.id.catalogue_list, "field 'verticalGridView'");
    view = finder.findRequiredView(source, R.id.right_panel, "field 'rightPanel'");
    target.rightPanel = finder.castView(view, R.id.right_panel, "field 'rightPanel'");
  }

  /**
   * Nulls exactly the fields set in bind. Any field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.mediaPlayer = null;
    target.videoName = null;
    target.playDuration = null;
    target.errorTip = null;
    target.skbProgress = null;
    target.videoDuration = null;
    target.mediaPlayerControl = null;
    target.playerState = null;
    target.verticalGridView = null;
    target.rightPanel = null;
  }
}
