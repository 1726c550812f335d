/*
 * Connects MediaPlayerActivity's view fields to the views in its layout for ButterKnife. bind
 * looks up each id under the given source and casts the view into the matching field. unbind sets
 * the same nine fields back to null, so bind must run after the layout exists and the fields are
 * not usable after unbind.
 */
package com.qualevia.tv.media;

import android.view.View;

import butterknife.ButterKnife;

import com.qualevia.tv.R;

public class  MediaPlayerActivity$$ViewBinder<T extends MediaPlayerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent, naming the quoted field in its message, and
   * castView converts the view to the field's declared type, so a layout whose view has another
   * type fails here too.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.media_player, "field 'mediaPlayer'");
    target.mediaPlayer = finder.castView(view, R.id.media_player, "field 'mediaPlayer'");
    view = finder.findRequiredView(source, R.id.video_name, "field 'videoName'");
    target.videoName = finder.castView(view, R.id.video_name, "field 'videoName'");
    view = finder.findRequiredView(source, R.id.playDuration, "field 'playDuration'");
    target.playDuration = finder.castView(view, R.id.playDuration, "field 'playDuration'");
    view = finder.findRequiredView(source, R.id.skbProgress, "field 'skbProgress'");
    target.skbProgress = finder.castView(view, R.id.skbProgress, "field 'skbProgress'");
    view = finder.findRequiredView(source, R.id.videoDuration, "field 'videoDuration'");
    target.videoDuration = finder.castView(view, R.id.videoDuration, "field 'videoDuration'");
    view = finder.findRequiredView(source, R.id.media_player_control, "field 'mediaPlayerControl'");
    target.mediaPlayerControl = finder.castView(view, R.id.media_player_control, "field 'mediaPlayerControl'");
    view = finder.findRequiredView(source, R.id.player_state, "field 'playerState'");
    target.playerState = finder.castView(view, R.id.player_state, "field 'playerState'");
    // The catalogue_list id fills the field named verticalGridView; this is the only pair where
    // the id and field names differ.
    view = finder.findRequiredView(source, R.id.catalogue_list, "field 'verticalGridView'");
    target.verticalGridView = finder.castView(view, R.id.catalogue_list, "field 'verticalGridView'");
    view = finder.findRequiredView(source, R.id.right_panel, "field 'rightPanel'");
    target.rightPanel = finder.castView(view, R.id.right_panel, "field 'rightPanel'");
  }

  /**
   * Clears exactly the nine fields that bind assigned, so the activity no longer holds its views.
   */
  @Override
  public void unbind(T target) {
    target.mediaPlayer = null;
    target.videoName = null;
    target.playDuration = null;
    target.skbProgress = null;
    target.videoDuration = null;
    target.mediaPlayerControl = null;
    target.playerState = null;
    target.verticalGridView = null;
    target.rightPanel = null;
  }
}
