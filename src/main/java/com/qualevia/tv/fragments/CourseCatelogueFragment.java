/*
 * Shows one course's chapters and their sections as a single-column paged list. The Course comes
 * from the fragment arguments in onAttach. onViewCreated either builds a fresh adapter over rows
 * kept from an earlier view or fetches page 1 through loadChapters, and onLoadMore fetches later
 * pages and appends them. Each fetch flattens a chapter into a row of type 6 followed by one
 * type-7 row per section. A SectionHolder arriving on RxBus refetches the matching section and
 * redraws only its row. pageIndex, viewItems and adapter are shared by these paths.
 */
package com.qualevia.tv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.qualevia.tv.R;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.bus.MoreChaptersLoadedEvent;
import com.qualevia.tv.bus.RecyclerHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.bus.SectionHolder;
import com.qualevia.tv.models.Chapter;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.models.Section;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.views.adapters.CatelogueAdapter;
import com.mivibex.extendedrecyclerview.adapters.CommonAdapter;
import com.mivibex.extendedrecyclerview.adapters.LoadMoreAdapter;
import com.mivibex.extendedrecyclerview.models.ViewItem;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;

public class CourseCatelogueFragment extends BaseFragment implements LoadMoreAdapter.OnLoadMoreListener {
    /**
     * Argument key under which newInstance stores the Course and onAttach reads it back.
     */
    public static final String COURSE_CATELOGUE = "course_catelogue";

    @Bind(R.id.recycler_view)
    VerticalGridView recyclerView;
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.no_course_catelogue)
    TextView noCourseCatelogue;

    private Course course;
    /**
     * The 1-based page number of the last chapter page requested. It is reset to 1 whenever a
     * rebuilt view loads the first page again and raised by one on each load-more.
     */
    private int pageIndex = 1;
    /**
     * Sent unchanged as the page size with every chapter request, for the first page and for
     * load-more alike.
     */
    private final int pageSize = 5;
    /**
     * Replaced each time rows are set on a new view; load-more appends through it and the section
     * refresh notifies it.
     */
    CatelogueAdapter adapter;
    /**
     * Flattened chapter and section rows kept on the fragment instance, so they outlive the view
     * being destroyed and rebuilt; null until a first page has loaded.
     */
    private List<ViewItem> viewItems;

    /**
     * Carries the course in the arguments Bundle, so Course must be Serializable; onAttach reads
     * it back, so create the fragment only through this method.
     */
    public static CourseCatelogueFragment newInstance(Course course) {
        CourseCatelogueFragment fragment = new CourseCatelogueFragment();
        Bundle args = new Bundle();
        args.putSerializable(COURSE_CATELOGUE, course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without the arguments set by newInstance, getArguments() returns null and this line
        // throws.
        course = (Course) getArguments().getSerializable(COURSE_CATELOGUE);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_catelogue;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One column makes the grid behave as a plain vertical list.
        recyclerView.setNumColumns(1);
        // Posts this grid on the bus each time a view is created, so a rebuilt view is announced
        // again.
        RxBus.getInstance().post(new RecyclerHolder(recyclerView));

        // Rows kept from an earlier view are reused without a network call; only the adapter is
        // rebuilt, because the grid is a new view.
        if (viewItems != null) {
            adapter = new CatelogueAdapter(viewItems, course.isbuy, course.user_course_over);
            adapter.setOnLoadMoreListener(this);
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            // An empty kept list shows the no-catalogue text instead of a blank grid.
            noCourseCatelogue.setVisibility(viewItems.size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            // No rows are held, so paging restarts from the first page.
            pageIndex = 1;
            loadChapters();
        }

        RxBus.getInstance().toObservable(SectionHolder.class)
                .compose(this.<SectionHolder>bindLifecycle())
                .subscribe(new Action1<SectionHolder>() {
                    @Override
                    public void call(SectionHolder sectionHolder) {
                        handleRefresh(sectionHolder);
                    }

                    public void handleRefresh(SectionHolder holder) {
                        com.orhanobut.logger.Logger.i("refresh->");
                        // Events without a section, or arriving while logged out, are dropped,
                        // because the fetch below needs the current user's id.
                        if (holder.section != null && UserSession.getInstance().isLoggedIn()) {
                            if (viewItems != null) {
                                // Scans the rows for the section row with the same id, and the
                                // break stops at the first match. For example, rows [chapter,
                                // section 3, section 4] with holder.section.id 4 match at i = 2,
                                // and only row 2 is redrawn.
                                for (int i = 0; i < viewItems.size(); i++) {
                                    final ViewItem item = viewItems.get(i);
                                    // 7 marks a section row
                                    if (item.itemType == 7) {
                                        Section model = (Section) item.model;
                                        if (model.id == holder.section.id) {
                                            final int position = i;
                                            // The course id and lecture id come from the course
                                            // and chapter that toViewItems stamped on the section.
                                            // A failed fetch leaves the row unchanged, because
                                            // onError does nothing.
                                            ApiClient.fetchSection(UserSession.getInstance().getCurrentUser().user_id, model.course.id, model.chapter.lecture_id, model.id, model)
                                                    .compose(applySchedulers())
                                                    .subscribe(new Subscriber() {
                                                        @Override
                                                        public void onCompleted() {

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                        }

                                                        @Override
                                                        public void onNext(Object o) {
                                                            onSectionUpdated((Section) o);
                                                        }

                                                        public void onSectionUpdated(Section updated) {
                                                            // Swaps the model inside the captured row object and
                                                            // redraws only that position, leaving the rest of
                                                            // the list in place.
                                                            item.model = updated;
                                                            adapter.notifyItemChanged(position);
                                                        }
                                                    });
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the page at pageIndex and replaces all rows and the adapter with the result rather
     * than appending. onViewCreated calls it only after setting pageIndex to 1.
     */
    public void loadChapters() {
        ApiClient.getChapters(course.id, pageIndex, pageSize)
                .compose(applySchedulers())
                .map(new Func1<List<Chapter>, ArrayList<ViewItem>>() {
                    @Override
                    public ArrayList<ViewItem> call(List<Chapter> chapters) {
                        return toViewItems(chapters);
                    }

                    // For example, chapter A with sections A1 and A2, then chapter B with none,
                    // gives [6:A, 7:A1, 7:A2, 6:B]. Each chapter's sections list must be non-null,
                    // or the inner loop throws.
                    public ArrayList<ViewItem> toViewItems(List<Chapter> chapters) {
                        ArrayList<ViewItem> viewItems = new ArrayList<>();
                        for (Chapter chapter : chapters) {
                            // 6 marks a chapter row, 7 a section row
                            viewItems.add(new ViewItem(6, chapter));
                            List<Section> sections = chapter.sections;
                            for (Section section : sections) {
                                // The section refresh later reads these back-references as
                                // model.course.id and model.chapter.lecture_id.
                                section.course = course;
                                section.chapter = chapter;
                                viewItems.add(new ViewItem(7, section));
                            }
                        }
                        return viewItems;
                    }

                }).subscribe(new Subscriber<ArrayList<ViewItem>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // viewItems stays null on failure, so the next time a view is created it asks for
                // the first page again.
                showToast(e.getMessage());
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onNext(ArrayList<ViewItem> viewItems) {
                onChaptersLoaded(viewItems);
            }

            public void onChaptersLoaded(ArrayList<ViewItem> viewItems) {
                // Stored on the fragment so a rebuilt view can reuse these rows without fetching
                // them again.
                CourseCatelogueFragment.this.viewItems = viewItems;
                adapter = new CatelogueAdapter(CourseCatelogueFragment.this.viewItems, course.isbuy, course.user_course_over);
                adapter.setOnLoadMoreListener(CourseCatelogueFragment.this);
                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                if (CourseCatelogueFragment.this.viewItems == null || CourseCatelogueFragment.this.viewItems.size() == 0) {
                    noCourseCatelogue.setVisibility(View.VISIBLE);
                } else {
                    noCourseCatelogue.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * LoadMoreAdapter calls this when it wants the next page; holder and position are not used
     * here.
     */
    @Override
    public void onLoadMore(CommonAdapter.CommonViewHolder holder, final int position) {
        // Advanced before the request, and set back when it fails, so the next load-more asks for
        // this page again.
        pageIndex = pageIndex + 1;
        ApiClient.getChapters(course.id, pageIndex, pageSize)
                .compose(applySchedulers())
                .map(new Func1<List<Chapter>, ArrayList<ViewItem>>() {
                    @Override
                    public ArrayList<ViewItem> call(List<Chapter> chapters) {
                        return toViewItems(chapters);
                    }

                    // Flattens the rows and sets the back-references the same way loadChapters
                    // does, so appended rows also work with the section refresh.
                    public ArrayList<ViewItem> toViewItems(List<Chapter> chapters) {
                        ArrayList<ViewItem> viewItems = new ArrayList<>();
                        for (Chapter chapter : chapters) {
                            viewItems.add(new ViewItem(6, chapter));
                            List<Section> sections = chapter.sections;
                            for (Section section : sections) {
                                section.course = course;
                                section.chapter = chapter;
                                viewItems.add(new ViewItem(7, section));
                            }
                        }
                        return viewItems;
                    }

                }).subscribe(new Subscriber<ArrayList<ViewItem>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
                progressBar.setVisibility(View.GONE);
                pageIndex--;
                adapter.loadFailed();
            }

            @Override
            public void onNext(ArrayList<ViewItem> viewItems) {
                onMoreChaptersLoaded(viewItems);
            }

            public void onMoreChaptersLoaded(ArrayList<ViewItem> viewItems) {
                // New rows go after the existing ones, then MoreChaptersLoadedEvent goes on the bus once
                // per appended page.
                adapter.appendItems(viewItems);
                RxBus.getInstance().post(new MoreChaptersLoadedEvent());
            }
        });
    }


}
