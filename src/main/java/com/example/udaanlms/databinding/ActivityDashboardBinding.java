/*
 * Holds typed references to the dashboard screen's views, so callers can reach the banner pager,
 * quick-access cards, bottom navigation items, both lists, the refresh layout and the header texts
 * without their own lookups. Either inflate overload builds the activity_dashboard layout and
 * passes its root to bind. bind looks up every required child by ID and only then calls the
 * private constructor, so an instance exists only when all 24 children were found. getRoot hands
 * back the ConstraintLayout root for the caller to use as content. A missing child aborts bind
 * with a NullPointerException that names the first absent ID.
 */
package com.example.udaanlms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.example.udaanlms.R;

public final class ActivityDashboardBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private so callers reach it through getRoot; it is the same
   * object bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and set once in the constructor from a lookup in bind, so it
   * is never null on a binding that was returned.
   */
  @NonNull
  public final ViewPager2 bannerSlider;

  @NonNull
  public final LinearLayout bottomNav;

  @NonNull
  public final ImageView btnNotifications;

  @NonNull
  public final ImageView btnSearch;

  @NonNull
  public final CardView cardDownloadsQuick;

  @NonNull
  public final CardView cardFreeCourses;

  @NonNull
  public final CardView cardNotesStore;

  @NonNull
  public final CardView cardPaidCourses;

  @NonNull
  public final CardView cardSearch;

  @NonNull
  public final CardView cardSyllabus;

  @NonNull
  public final CardView cardTestStore;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView imgHeaderLogo;

  @NonNull
  public final LinearLayout navDownloads;

  @NonNull
  public final LinearLayout navHome;

  @NonNull
  public final LinearLayout navLive;

  @NonNull
  public final LinearLayout navMyCourses;

  @NonNull
  public final LinearLayout navProfile;

  /**
   * Both lists are only located here; this class sets no adapter or layout manager on either of
   * them.
   */
  @NonNull
  public final RecyclerView rvCategoryChips;

  @NonNull
  public final RecyclerView rvCoursesGrid;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvGreeting;

  @NonNull
  public final TextView tvHeaderTitle;

  @NonNull
  public final TextView tvViewAllCourses;

  /**
   * Private so that only bind can create an instance, after it has checked every argument against
   * null. Many parameters share a type, such as the seven CardViews, so bind must pass arguments
   * in exactly this order; a swap would still compile but bind one card to another's field.
   */
  private ActivityDashboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewPager2 bannerSlider, @NonNull LinearLayout bottomNav,
      @NonNull ImageView btnNotifications, @NonNull ImageView btnSearch,
      @NonNull CardView cardDownloadsQuick, @NonNull CardView cardFreeCourses,
      @NonNull CardView cardNotesStore, @NonNull CardView cardPaidCourses,
      @NonNull CardView cardSearch, @NonNull CardView cardSyllabus,
      @NonNull CardView cardTestStore, @NonNull LinearLayout headerLayout,
      @NonNull ImageView imgHeaderLogo, @NonNull LinearLayout navDownloads,
      @NonNull LinearLayout navHome, @NonNull LinearLayout navLive,
      @NonNull LinearLayout navMyCourses, @NonNull LinearLayout navProfile,
      @NonNull RecyclerView rvCategoryChips, @NonNull RecyclerView rvCoursesGrid,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvGreeting,
      @NonNull TextView tvHeaderTitle, @NonNull TextView tvViewAllCourses) {
    this.rootView = rootView;
    this.bannerSlider = bannerSlider;
    this.bottomNav = bottomNav;
    this.btnNotifications = btnNotifications;
    this.btnSearch = btnSearch;
    this.cardDownloadsQuick = cardDownloadsQuick;
    this.cardFreeCourses = cardFreeCourses;
    this.cardNotesStore = cardNotesStore;
    this.cardPaidCourses = cardPaidCourses;
    this.cardSearch = cardSearch;
    this.cardSyllabus = cardSyllabus;
    this.cardTestStore = cardTestStore;
    this.headerLayout = headerLayout;
    this.imgHeaderLogo = imgHeaderLogo;
    this.navDownloads = navDownloads;
    this.navHome = navHome;
    this.navLive = navLive;
    this.navMyCourses = navMyCourses;
    this.navProfile = navProfile;
    this.rvCategoryChips = rvCategoryChips;
    this.rvCoursesGrid = rvCoursesGrid;
    this.swipeRefresh = swipeRefresh;
    this.tvGreeting = tvGreeting;
    this.tvHeaderTitle = tvHeaderTitle;
    this.tvViewAllCourses = tvViewAllCourses;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view that was passed to bind, which for either inflate overload is the freshly
    // inflated layout root.
    return rootView;
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root's layout attributes are not
    // resolved against any parent, and the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here so the inflater only uses parent to build layout params and returns
    // the layout's own root, not the parent; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    // When attachToParent is true, parent must be non-null, because the root is added to it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its ID for the error message.
    int id;
    // Each step stores its ID in id before searching, so after a break, id names exactly the view
    // that was not found. Views are checked in field order, so if several are absent only the
    // first is reported: with both bottomNav and navHome missing, the message names bottomNav.
    missingId: {
      id = R.id.bannerSlider;
      // findChildViewById searches the views under rootView and returns null when none has the ID.
      // The result is assigned to the declared type, so a view of another class under this ID
      // fails with ClassCastException instead of the missing-view error.
      ViewPager2 bannerSlider = ViewBindings.findChildViewById(rootView, id);
      if (bannerSlider == null) {
        break missingId;
      }

      id = R.id.bottomNav;
      LinearLayout bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.btnNotifications;
      ImageView btnNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifications == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.cardDownloadsQuick;
      CardView cardDownloadsQuick = ViewBindings.findChildViewById(rootView, id);
      if (cardDownloadsQuick == null) {
        break missingId;
      }

      id = R.id.cardFreeCourses;
      CardView cardFreeCourses = ViewBindings.findChildViewById(rootView, id);
      if (cardFreeCourses == null) {
        break missingId;
      }

      id = R.id.cardNotesStore;
      CardView cardNotesStore = ViewBindings.findChildViewById(rootView, id);
      if (cardNotesStore == null) {
        break missingId;
      }

      id = R.id.cardPaidCourses;
      CardView cardPaidCourses = ViewBindings.findChildViewById(rootView, id);
      if (cardPaidCourses == null) {
        break missingId;
      }

      id = R.id.cardSearch;
      CardView cardSearch = ViewBindings.findChildViewById(rootView, id);
      if (cardSearch == null) {
        break missingId;
      }

      id = R.id.cardSyllabus;
      CardView cardSyllabus = ViewBindings.findChildViewById(rootView, id);
      if (cardSyllabus == null) {
        break missingId;
      }

      id = R.id.cardTestStore;
      CardView cardTestStore = ViewBindings.findChildViewById(rootView, id);
      if (cardTestStore == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.imgHeaderLogo;
      ImageView imgHeaderLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgHeaderLogo == null) {
        break missingId;
      }

      id = R.id.navDownloads;
      LinearLayout navDownloads = ViewBindings.findChildViewById(rootView, id);
      if (navDownloads == null) {
        break missingId;
      }

      id = R.id.navHome;
      LinearLayout navHome = ViewBindings.findChildViewById(rootView, id);
      if (navHome == null) {
        break missingId;
      }

      id = R.id.navLive;
      LinearLayout navLive = ViewBindings.findChildViewById(rootView, id);
      if (navLive == null) {
        break missingId;
      }

      id = R.id.navMyCourses;
      LinearLayout navMyCourses = ViewBindings.findChildViewById(rootView, id);
      if (navMyCourses == null) {
        break missingId;
      }

      id = R.id.navProfile;
      LinearLayout navProfile = ViewBindings.findChildViewById(rootView, id);
      if (navProfile == null) {
        break missingId;
      }

      id = R.id.rvCategoryChips;
      RecyclerView rvCategoryChips = ViewBindings.findChildViewById(rootView, id);
      if (rvCategoryChips == null) {
        break missingId;
      }

      id = R.id.rvCoursesGrid;
      RecyclerView rvCoursesGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvCoursesGrid == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvGreeting;
      TextView tvGreeting = ViewBindings.findChildViewById(rootView, id);
      if (tvGreeting == null) {
        break missingId;
      }

      id = R.id.tvHeaderTitle;
      TextView tvHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tvViewAllCourses;
      TextView tvViewAllCourses = ViewBindings.findChildViewById(rootView, id);
      if (tvViewAllCourses == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; rootView itself must be a ConstraintLayout, or
      // this cast throws ClassCastException.
      return new ActivityDashboardBinding((ConstraintLayout) rootView, bannerSlider, bottomNav,
          btnNotifications, btnSearch, cardDownloadsQuick, cardFreeCourses, cardNotesStore,
          cardPaidCourses, cardSearch, cardSyllabus, cardTestStore, headerLayout, imgHeaderLogo,
          navDownloads, navHome, navLive, navMyCourses, navProfile, rvCategoryChips, rvCoursesGrid,
          swipeRefresh, tvGreeting, tvHeaderTitle, tvViewAllCourses);
    }
    // Resolves the numeric ID to its resource name in package:type/entry form, such as
    // com.example.udaanlms:id/bottomNav, so the message shows a readable name instead of an
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull returns of bind and both inflate
    // overloads true: a caller gets either a complete binding or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
