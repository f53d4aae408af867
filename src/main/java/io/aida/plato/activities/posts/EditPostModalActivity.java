/*
 * Lets the user edit the text of an existing post in a modal. onCreate parses the post from the
 * JSON "post" extra and creates the feature object that sends updates. applyTheme fills the text
 * view with the current description. When the action is triggered, the text is trimmed and
 * checked. A non-empty result is sent as an update: success shows a toast, broadcasts an event,
 * sets RESULT_OK and closes; failure shows a toast and re-enables actions so the user can retry.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;
import android.widget.TextView;

import app.feature.Callback;
import app.feature.PostFeature;

import com.facebook.R;

import app.util.ToastUtils;

import app.likes.ItemTypePair;

import io.aida.plato.activities.navigation.ModalActivity;

import io.aida.plato.models.Post;

import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

import app.ui.base.StringResolver;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

import app.config.PreferenceStore;

import app.json.JsonHelper;
import android.app.Activity;

public final class EditPostModalActivity extends ModalActivity {

   private TextView messageView;
   private PostFeature presenter;
   private Post post = null;

   /**
    * Static helpers that let the anonymous callback below reach the localiser, close the modal and
    * re-enable actions on the enclosing activity.
    */
   public static final StringResolver getStrings(EditPostModalActivity $this) {
      return $this.getLocaliser();
   }

   public static final void finishWithResult(EditPostModalActivity $this) {
      $this.closeModal();
   }

   public static final void goBackOnError(EditPostModalActivity $this) {
      $this.enableActions();
   }

   @Override
   protected void onActionTriggered() {
      // Users whose profile is incomplete for this level get a login alert and their actions back,
      // and no request is made.
      if (PreferenceStore.isProfileComplete(this, this.getLevel())) {
         TextView messageTextView = this.messageView;
         Intrinsics.checkNotNull(messageTextView);
         String message = messageTextView.getText().toString();
         int length = message.length();
         int startIndex = 0;
         // Trims in two phases: startFound 0 moves startIndex past leading characters at or below
         // space, then startFound 1 moves endIndex back past trailing ones. Example: "  hi \n"
         // (length 6) gives startIndex 2, then endIndex goes 5, 4, 3 and stops on 'i', so the
         // substring is "hi".
         int endIndex = length - 1;
         int startFound = 0;

         // trims characters up to and including the space from both ends
         while(startIndex <= endIndex) {
            boolean startMatch = Intrinsics.compare(message.charAt(startFound == 0 ? startIndex : endIndex), 32) <= 0;
            if (startFound == 0) {
               if (startMatch) {
                  ++startIndex;
               } else {
                  startFound = 1;
               }
            } else {
               if (!startMatch) {
                  break;
               }

               --endIndex;
            }
         }

         String trimmed = message.subSequence(startIndex, endIndex + 1).toString();
         CharSequence cs = trimmed;
         boolean isEmpty = cs.length() == 0;
         // isEmpty ^ true is just !isEmpty, so this branch runs when the trimmed text is empty; it
         // shows a validation toast and re-enables actions so the user can try again.
         if (!(isEmpty ^ true)) {
            ToastUtils.showErrorToast(this, this.getLocaliser().getString("post.message.validation"));
            this.enableActions();
         } else {
            PostFeature currentPresenter = this.presenter;
            Intrinsics.checkNotNull(currentPresenter);
            Post currentPost = this.post;
            Intrinsics.checkNotNull(currentPost);
            // The trimmed text is sent, not the raw input, so leading and trailing whitespace
            // never reaches the server.
            currentPresenter.updatePost(trimmed, currentPost, new Callback<Post>() {
               @Override
               public void onSuccess(Post data) {
                  Intrinsics.checkNotNullParameter(data, "data");
                  EditPostModalActivity activity = EditPostModalActivity.this;
                  ToastUtils.showInfoToast(activity, EditPostModalActivity.getStrings(activity).getString("post.message.success"));
                  EventBus eventBus = EventBus.getDefault();
                  String postText = data.toString();
                  // The event carries the updated post's toString() form and the post type name,
                  // so that other listeners can refresh the edited item.
                  eventBus.post(new ItemTypePair(postText, Post.companion.getTypeName()));
                  // The result is set before closing so that the caller receives RESULT_OK.
                  EditPostModalActivity.this.setResult(Activity.RESULT_OK);
                  EditPostModalActivity.finishWithResult(EditPostModalActivity.this);
               }

               @Override
               public void onError(List<String> errors) {
                  EditPostModalActivity activity = EditPostModalActivity.this;
                  ToastUtils.showToast(activity, EditPostModalActivity.getStrings(activity).getString("post.message.error"));
                  // Only the actions are restored; the modal stays open with the user's text
                  // intact.
                  EditPostModalActivity.goBackOnError(EditPostModalActivity.this);
               }
            });
         }
      } else {
         ToastUtils.showToast(this, this.getLocaliser().getString("login.alert.message"));
         this.enableActions();
      }

   }

   @Override
   public void applyTheme() {
      // Both messageView and post must already be assigned when this runs; otherwise checkNotNull
      // throws an exception.
      TextView messageTextView = this.messageView;
      Intrinsics.checkNotNull(messageTextView);
      Post currentPost = this.post;
      Intrinsics.checkNotNull(currentPost);
      messageTextView.setText(currentPost.getDescription());
   }

   @Override
   public void initViews() {
      // The view with id message in the timeline_post_message layout returned by getLayoutResId.
      this.messageView = (TextView)this.findViewById(R.id.message);
   }

   @Override
   public void onScreenResumed() {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extras = this.getIntent().getExtras();
      // The "post" and "feature_id" extras are both required; if either is missing, the checks
      // below throw an exception instead of opening an empty editor.
      Intrinsics.checkNotNull(extras);
      String featureId = extras.getString("feature_id");
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      String postObject = extras.getString("post");
      Intrinsics.checkNotNull(postObject);
      Intrinsics.checkNotNullExpressionValue(postObject, "extras.getString(\"post\")!!");
      JSONObject postJSON = jsonHelper.parseObject(postObject);
      this.post = new Post(postJSON);
      Intrinsics.checkNotNull(featureId);
      OrganisationLevel level = this.getLevel();
      this.presenter = new PostFeature(this, featureId, level);
   }

   @Override
   protected String getFeatureTitle() {
      return this.getLocaliser().getString("post.labels.edit");
   }

   @Override
   protected int getLayoutResId() {
      return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.timeline_post_message;
   }
}
