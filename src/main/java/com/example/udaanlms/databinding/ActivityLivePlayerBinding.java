/*
 * Gives typed access to the live player screen's views: two WebViews for the stream and the chat,
 * the frame containers around them, and the header, tabs, badge, and back and rotate controls.
 * inflate builds activity_live_player and hands the root to bind. bind finds all 16 required
 * children by ID before the private constructor stores them, so every public field is non-null on
 * a returned binding. getRoot returns that same ConstraintLayout root. If any child is absent,
 * bind throws a NullPointerException that names the first one it missed.
 */
package com.example.udaanlms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.udaanlms.R;

public final class ActivityLivePlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnRotate;

  @NonNull
  public final FrameLayout chatContainer;

  @NonNull
  public final FrameLayout fullscreenContainer;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final LinearLayout infoSection;

  @NonNull
  public final LinearLayout liveBadge;

  @NonNull
  public final TextView tabChat;

  @NonNull
  public final TextView tabInfo;

  @NonNull
  public final LinearLayout tabLayout;

  /**
   * Typed as plain View because bind looks it up as View, so any view class under this ID is
   * accepted and no cast can fail for it.
   */
  @NonNull
  public final View topTouchGuardLive;

  @NonNull
  public final TextView tvCourseName;

  @NonNull
  public final TextView tvLiveTitle;

  @NonNull
  public final FrameLayout videoContainerLive;

  /**
   * Both WebViews are stored just as they were found; nothing here applies settings or loads
   * content, so the code using this binding must configure them.
   */
  @NonNull
  public final WebView webViewChat;

  @NonNull
  public final WebView webViewLive;

  /**
   * Only bind calls this constructor. Its parameters must stay in step with bind's argument list,
   * since several share a type, such as the three FrameLayouts; a swap would compile yet place the
   * chat, fullscreen and video containers in the wrong fields.
   */
  private ActivityLivePlayerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnRotate, @NonNull FrameLayout chatContainer,
      @NonNull FrameLayout fullscreenContainer, @NonNull LinearLayout header,
      @NonNull LinearLayout infoSection, @NonNull LinearLayout liveBadge, @NonNull TextView tabChat,
      @NonNull TextView tabInfo, @NonNull LinearLayout tabLayout, @NonNull View topTouchGuardLive,
      @NonNull TextView tvCourseName, @NonNull TextView tvLiveTitle,
      @NonNull FrameLayout videoContainerLive, @NonNull WebView webViewChat,
      @NonNull WebView webViewLive) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRotate = btnRotate;
    this.chatContainer = chatContainer;
    this.fullscreenContainer = fullscreenContainer;
    this.header = header;
    this.infoSection = infoSection;
    this.liveBadge = liveBadge;
    this.tabChat = tabChat;
    this.tabInfo = tabInfo;
    this.tabLayout = tabLayout;
    this.topTouchGuardLive = topTouchGuardLive;
    this.tvCourseName = tvCourseName;
    this.tvLiveTitle = tvLiveTitle;
    this.videoContainerLive = videoContainerLive;
    this.webViewChat = webViewChat;
    this.webViewLive = webViewLive;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLivePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the root gets no parent-based layout
    // params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLivePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout root itself; attaching is
    // done by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_live_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLivePlayerBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its ID for the error message.
    int id;
    // The first lookup that fails fixes id. For example, with tabChat and webViewLive both
    // missing, the block stops at tabChat and only that name reaches the message.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnRotate;
      ImageView btnRotate = ViewBindings.findChildViewById(rootView, id);
      if (btnRotate == null) {
        break missingId;
      }

      id = R.id.chatContainer;
      FrameLayout chatContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatContainer == null) {
        break missingId;
      }

      id = R.id.fullscreenContainer;
      FrameLayout fullscreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContainer == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.infoSection;
      LinearLayout infoSection = ViewBindings.findChildViewById(rootView, id);
      if (infoSection == null) {
        break missingId;
      }

      id = R.id.liveBadge;
      LinearLayout liveBadge = ViewBindings.findChildViewById(rootView, id);
      if (liveBadge == null) {
        break missingId;
      }

      id = R.id.tabChat;
      TextView tabChat = ViewBindings.findChildViewById(rootView, id);
      if (tabChat == null) {
        break missingId;
      }

      id = R.id.tabInfo;
      TextView tabInfo = ViewBindings.findChildViewById(rootView, id);
      if (tabInfo == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      LinearLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.topTouchGuardLive;
      // Looked up as View, so this check can fail only when the view is absent, never because of
      // its type.
      View topTouchGuardLive = ViewBindings.findChildViewById(rootView, id);
      if (topTouchGuardLive == null) {
        break missingId;
      }

      id = R.id.tvCourseName;
      TextView tvCourseName = ViewBindings.findChildViewById(rootView, id);
      if (tvCourseName == null) {
        break missingId;
      }

      id = R.id.tvLiveTitle;
      TextView tvLiveTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveTitle == null) {
        break missingId;
      }

      id = R.id.videoContainerLive;
      FrameLayout videoContainerLive = ViewBindings.findChildViewById(rootView, id);
      if (videoContainerLive == null) {
        break missingId;
      }

      id = R.id.webViewChat;
      WebView webViewChat = ViewBindings.findChildViewById(rootView, id);
      if (webViewChat == null) {
        break missingId;
      }

      id = R.id.webViewLive;
      WebView webViewLive = ViewBindings.findChildViewById(rootView, id);
      if (webViewLive == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException even after
      // every lookup has passed.
      return new ActivityLivePlayerBinding((ConstraintLayout) rootView, btnBack, btnRotate,
          chatContainer, fullscreenContainer, header, infoSection, liveBadge, tabChat, tabInfo,
          tabLayout, topTouchGuardLive, tvCourseName, tvLiveTitle, videoContainerLive, webViewChat,
          webViewLive);
    }
    // getResourceName turns the stored integer into a name such as com.example.udaanlms:id/tabChat
    // for the message. This line is reached only through a break, so id always holds the missing
    // view's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
