/*
 * Gives typed access to the notes store screen's header, its two text tabs, the note list and the
 * empty-state texts. Either inflate overload builds activity_notes_store and passes the root to
 * bind, which finds all 10 required children by ID before the private constructor stores them.
 * getRoot returns that ConstraintLayout root. A missing child makes bind throw a
 * NullPointerException that names it, rather than return a partial binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.udaanlms.R;

public final class ActivityNotesStoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  /**
   * emptyState and rvNotes are both required and stored whatever their visibility; this class
   * never changes which of them is shown.
   */
  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final RecyclerView rvNotes;

  @NonNull
  public final LinearLayout tabContainer;

  @NonNull
  public final TextView tabExplore;

  @NonNull
  public final TextView tabMyNotes;

  @NonNull
  public final TextView tvEmptySubtitle;

  @NonNull
  public final TextView tvEmptyTitle;

  @NonNull
  public final TextView tvHeaderTitle;

  /**
   * Called only from bind. Five TextViews sit among these parameters, so bind's argument order
   * must match this list exactly, or titles and tabs would be swapped without any compile error.
   */
  private ActivityNotesStoreBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout emptyState, @NonNull LinearLayout header,
      @NonNull RecyclerView rvNotes, @NonNull LinearLayout tabContainer,
      @NonNull TextView tabExplore, @NonNull TextView tabMyNotes,
      @NonNull TextView tvEmptySubtitle, @NonNull TextView tvEmptyTitle,
      @NonNull TextView tvHeaderTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.emptyState = emptyState;
    this.header = header;
    this.rvNotes = rvNotes;
    this.tabContainer = tabContainer;
    this.tabExplore = tabExplore;
    this.tabMyNotes = tabMyNotes;
    this.tvEmptySubtitle = tvEmptySubtitle;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvHeaderTitle = tvHeaderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotesStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must place the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotesStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned view is the layout root rather than parent;
    // a true attachToParent then adds it to parent, which must be non-null.
    View root = inflater.inflate(R.layout.activity_notes_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotesStoreBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its ID for the error message.
    int id;
    // IDs are tried in field order, so if tvEmptyTitle and tvHeaderTitle are both missing, only
    // tvEmptyTitle is named in the exception.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.rvNotes;
      RecyclerView rvNotes = ViewBindings.findChildViewById(rootView, id);
      if (rvNotes == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tabExplore;
      TextView tabExplore = ViewBindings.findChildViewById(rootView, id);
      if (tabExplore == null) {
        break missingId;
      }

      id = R.id.tabMyNotes;
      TextView tabMyNotes = ViewBindings.findChildViewById(rootView, id);
      if (tabMyNotes == null) {
        break missingId;
      }

      id = R.id.tvEmptySubtitle;
      TextView tvEmptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptySubtitle == null) {
        break missingId;
      }

      id = R.id.tvEmptyTitle;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      id = R.id.tvHeaderTitle;
      TextView tvHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTitle == null) {
        break missingId;
      }

      // Runs only after all 10 lookups succeed; the cast throws ClassCastException if rootView is
      // not a ConstraintLayout.
      return new ActivityNotesStoreBinding((ConstraintLayout) rootView, btnBack, emptyState, header,
          rvNotes, tabContainer, tabExplore, tabMyNotes, tvEmptySubtitle, tvEmptyTitle,
          tvHeaderTitle);
    }
    // Converts the last ID tried into its package:id/entry resource name for the message; because
    // only a break reaches here, that ID is the missing view's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
