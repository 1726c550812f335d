/*
 * Binds a course catalogue of chapter headers (item type 6) and section rows (type 7) with a
 * trailing load-more row. The constructor fixes three flags from login state and the course's sell
 * and audition values. bindContent then uses these flags for each section to choose its enabled
 * state, click behaviour, study-progress indicator and right-hand icons. firstSectionPosition
 * marks the first section row with a view tag of 0, and every other section gets -1.
 */
package com.qualevia.tv.views.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.app.Navigator;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.models.Chapter;
import com.qualevia.tv.models.Section;
import com.mivibex.extendedrecyclerview.adapters.CommonAdapter;
import com.mivibex.extendedrecyclerview.adapters.LoadMoreAdapter;
import com.mivibex.extendedrecyclerview.models.ViewItem;

import java.util.List;

public class CatelogueAdapter extends LoadMoreAdapter {


    private int selectedPosition = -1;
    private boolean isLearnMode, isPaidCourse, isAuditionOnly;
    private int firstSectionPosition;


    public CatelogueAdapter(List<ViewItem> items, int isSell, int hasAudition) {
        super(1, items, R.layout.item_catelogue_load_more_progress);
        // Learn mode means a logged-in user; it is read once here, so a later login or logout
        // takes effect only in a new adapter.
        isLearnMode = UserSession.getInstance().isLoggedIn();
        if (isSell == 1) {
            isPaidCourse = true;
        } else {
            isPaidCourse = false;
        }


        // Audition-only needs both a paid course and hasAudition == 1; when set, every section row
        // is disabled in bindContent.
        if (isPaidCourse && hasAudition == 1) {
            isAuditionOnly = true;
        } else {
            isAuditionOnly = false;
        }

        // remember the position of the first section item
        for (int i = 0; i < items.size(); i++) {
            // Computed once from the initial list, so items appended later do not update it; it
            // stays 0 if the list holds no section.
            if (items.get(i).itemType == 7) {
                firstSectionPosition = i;
                break;
            }
        }

    }

    @Override
    public int getContentLayoutId(int viewType) {
        // Types 6 and 7 map to the chapter and section layouts; every other type returns 0 here.
        if (viewType == 6) {
            return R.layout.item_chapter;

        } else if (viewType == 7) {
            return R.layout.item_section_video;

        } else {
            return 0;
        }
    }

    @Override
    public void bindContent(CommonViewHolder holder, final int position) {
        ViewItem item = items.get(position);
        if (item.itemType == 6) {
            Chapter chapter = (Chapter) item.model;
            holder.setText(R.id.tv_chapter_name, chapter.name);

        } else if (item.itemType == 7) {
            if (isAuditionOnly) {
                holder.itemView.setEnabled(false);
            } else {
                holder.itemView.setEnabled(true);

            }

            if (firstSectionPosition == position) {
                // Tag 0 marks the first section row for code that reads
                // R.integer.tag_view_postion; the other rows are set to -1 because holders are
                // recycled and a stale 0 would otherwise remain.
                holder.itemView.setTag(R.integer.tag_view_postion, 0);
            } else {
                holder.itemView.setTag(R.integer.tag_view_postion, -1);
            }

            final Section section = (Section) item.model;
            final ImageView rightImage = holder.getView(R.id.img_right);
            final ImageView arrowImage = holder.getView(R.id.img_right_arrows);
            final ImageView indicatorImage = holder.getView(R.id.iv_indicator);
            TextView sectionName = holder.getView(R.id.tv_section_name);
            TextView tvRight = holder.getView(R.id.tv_right);

            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // && binds tighter than ||, so playback opens for a logged-in user on a paid
                    // course, or for any section with audition == 1 whatever the login state.
                    if (isLearnMode && isPaidCourse || section.audition == 1) {
                        // When AppUtil.isUnicom is true, a section with an empty iptv_video_path
                        // gets a toast instead of the player.
                        if (AppUtil.isUnicom(context) && TextUtils.isEmpty(section.iptv_video_path)) {
                            AppUtil.showToast(context, "视频暂时不能播放");
                            return;
                        }
                        Navigator.getInstance().openMediaPlayer(context, section);

                    } else {
                        AppUtil.showToast(context, "非试学视频，请先加入课程");

                    }


                }
            });

            // Learner view, where the indicator reflects progress. If the section has a question,
            // answered and played gives state 3, either one gives state 2 and neither gives state
            // 1. If it has no question, played gives 3 and unplayed gives 1.
            if (isLearnMode && isPaidCourse) {
                if (section.is_question == 1) {
                    if (section.is_answer == 1 && section.is_play == 1) {
                        indicatorImage.setImageResource(R.mipmap.study_state_3);
                    } else if (section.is_answer == 1 || section.is_play == 1) {
                        indicatorImage.setImageResource(R.mipmap.study_state_2);
                    } else {
                        indicatorImage.setImageResource(R.mipmap.study_state_1);
                    }
                } else {
                    if (section.is_play == 1) {
                        indicatorImage.setImageResource(R.mipmap.study_state_3);
                    } else {
                        indicatorImage.setImageResource(R.mipmap.study_state_1);
                    }
                }
                tvRight.setText("");

                // The lock arrow marks sections that cannot play under isUnicom, and the normal
                // arrow marks the rest; icon_tag 0 below replaces either with the lock.
                if (AppUtil.isUnicom(context) && TextUtils.isEmpty(section.iptv_video_path)) {
                    arrowImage.setImageResource(R.mipmap.buy_lock);
                } else {
                    arrowImage.setImageResource(R.drawable.catalogue_arrows);

                }


                if (section.icon_tag == 0) {
                    arrowImage.setImageResource(R.mipmap.buy_lock);
                    rightImage.setImageDrawable(null);
                } else if (section.icon_tag == 1) {
                    // star_count 0 to 3 selects the matching star image, and any other value falls
                    // back to zero stars.
                    switch (section.star_count) {
                        case 0:
                            rightImage.setImageResource(R.mipmap.buy_stars_0);
                            break;
                        case 1:
                            rightImage.setImageResource(R.mipmap.buy_stars_1);
                            break;
                        case 2:
                            rightImage.setImageResource(R.mipmap.buy_stars_2);
                            break;
                        case 3:
                            rightImage.setImageResource(R.mipmap.buy_stars_3);
                            break;
                        default:
                            rightImage.setImageResource(R.mipmap.buy_stars_0);
                            break;
                    }
                } else if (section.icon_tag == 2) {
                    if (section.is_question == 1) {
                        rightImage.setImageResource(R.mipmap.buy_practice);
                    } else {
                        rightImage.setImageDrawable(null);
                    }

                } else if (section.icon_tag == 3) {
                    // Tag 3 and any unknown tag clear the right image, as tag 0 does.
                    rightImage.setImageDrawable(null);

                } else {
                    rightImage.setImageDrawable(null);
                }


            } else {
                // Visitor view with no progress indicator. Only audition sections show the label
                // text and the arrow; all others are cleared, because the holder may be recycled
                // from a section bound differently.
                indicatorImage.setImageDrawable(null);

                if (section.audition == 1) {
                    tvRight.setText("免费试学");
                    rightImage.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.catalogue_arrows);

                } else {
                    tvRight.setText("");
                    arrowImage.setImageDrawable(null);
                    rightImage.setImageDrawable(null);
                }


            }

            sectionName.setText(section.name);
        }


    }


}
