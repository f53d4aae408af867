/*
 * Builds and submits a new post (text, image, video or audio) in a modal screen. onCreate reads
 * the launch extras and creates the services. initViews shows the matching preview, may start
 * cropping or trimming, and wires the post button, which gathers mentions and dispatches to one of
 * four post methods. Images come through a bottom sheet, a permission check, the gallery or camera
 * screen, and onActivityResult, which records imagePath and starts a crop. Audio and video files
 * go to S3 through TransferUtility first, and the post is created only once the transfer
 * completes. Typing # or @ in the message runs onQueryReceived, whose results come back through
 * onReceiveSuggestionsResult into a RecyclerView.
 */
package io.aida.plato.activities.posts;
import views.ViewIds;

import agency.tango.android.avatarview.views.AvatarView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aws.CognitoIdentityContext;

import kotlin.collections.CollectionsKt;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;
import com.yalantis.ucrop.UCrop;

import app.config.PreferenceStore;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import app.feature.UserService;
import app.feature.ForumRepository;
import app.feature.PostFeature;
import app.feature.ResultCallback;
import app.feature.TimelineFeature;

import app.feed2.PostConfig;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import agency.tango.android.avatarview.loader.PicassoLoader;
import app.image.BitmapUtils;

import io.aida.plato.Plato;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.activities.timeline.VideoTrimmerActivity;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.dialogpinners.SingleSpinner;
import io.aida.plato.models.Category;
import io.aida.plato.models.CategoryList3;
import io.aida.plato.models.CategoryList5;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.models.Post;
import io.aida.plato.models.Tag;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.json.JsonArrayBuilder;
import app.json.JsonObjectBuilder;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import presenters.ItemBinding;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.otaliastudios.elements.Source;

import kotlin.text.StringsKt;

import app.ui.base.StringResolver;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import app.util.AuthGuard;
import app.util.IntentExtrasBuilder;
import app.util.StorageFiles;
import app.util.ToastUtils;
import app.util.UiUtils;


public final class NewPostActivity extends ModalActivity implements QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager {

    private String featureId;
    private String categoryId;
    private String subCategoryId;
    /**
     * Set from the post_image extra and again whenever an image is picked or captured; initViews
     * and the post button check it before the video and audio flags.
     */
    private boolean postImage;
    private boolean showTitle;
    /**
     * Camera icon tinted with the theme background color in onCreate and shown by applyTheme.
     */
    private Bitmap cameraBitmap;
    /**
     * Scratch file for a gallery or camera image; saveToTempFile sets it and onActivityResult
     * clears it once its path has been read.
     */
    private File tempFile;
    private PostFeature postService;
    private boolean postVideo;
    /**
     * Local path of the video to preview and upload; it comes from the video_path extra or from
     * the trimmer's result under request 1021.
     */
    private String videoPath;
    private Feature feature;
    private PostConfig postSettings;
    /**
     * The transfer utility, listener and observer are fields, and each audio or video post attempt
     * replaces all three.
     */
    private TransferUtility transferUtility;
    private TransferListener transferListener;
    private TransferObserver transferObserver;
    private ForumRepository categoryRepo;
    private boolean postAudio;
    private String audioPath;
    private String imagePath;
    private UserService userSuggester;
    private TimelineFeature hashtagSuggester;
    /**
     * Starts empty so initViews can test its length; onCreate then sets it from the prefill extra,
     * again defaulting to empty.
     */
    private String prefillText = "";
    /**
     * Untrimmed source handed to the trimmer; startVideoTrim does nothing while it is null.
     */
    private Uri videoUri;

    /**
     * A single loader is reused for every avatar in the user suggestion list.
     */
    private final PicassoLoader avatarLoader = new PicassoLoader();

    @Override
    public void onScreenResumed() {

    }

    @Override
    protected void onActionTriggered() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_post;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras is dereferenced straight away, so the activity must be started with extras
        // that include at least the feature id.
        Bundle extras = getIntent().getExtras();
        featureId = extras.getString("feature_id");
        categoryId = extras.getString("category_id");
        subCategoryId = extras.getString("sub_category_id");
        // More than one post_* flag may be set; the post button settles this by checking image
        // first, then video, then audio.
        postAudio = extras.getBoolean("post_audio", false);
        postImage = extras.getBoolean("post_image", false);
        postVideo = extras.getBoolean("post_video", false);
        showTitle = extras.getBoolean("show_title", false);
        prefillText = extras.getString("prefill", "");
        imagePath = extras.getString("path");
        videoPath = extras.getString("video_path");
        // video_uri_path is the source sent to the trimmer, while video_path, when given, is
        // previewed directly.
        videoUri = extras.getParcelable("video_uri_path");
        audioPath = extras.getString("audio_path");
        // The feature must exist in the data store; its config builds the PostConfig later read
        // for isPostImage and the maximum video length.
        feature = getDataStore().getFeatureById(featureId);
        JsonConfig featureConfig = feature.getConfig();
        postSettings = new PostConfig(featureConfig);
        postService = new PostFeature(this, featureId, getLevel());

        // The category repository and both suggesters are created after this call. Code that reads
        // them checks for null first.
        // (initViews and applyTheme run in ModalActivity.onPostCreate, after this.)

        cameraBitmap = UiUtils.getTintedBitmap(this, R.drawable.camera, getThemer().getBackgroundColor());
        UiUtils.getTintedBitmap(this, R.drawable.facebook_selected, getThemer().getFacebookBlue());
        categoryRepo = new ForumRepository(this, featureId, getLevel());
        hashtagSuggester = new TimelineFeature(this, featureId, getLevel());
        userSuggester = new UserService(this, getLevel());
    }

    @Override
    public void applyTheme() {
        // styling the texts
        getThemer().styleBackgroundText(Arrays.asList((TextView) findViewById(R.id.message_text), (TextView) findViewById(R.id.title_text)));
        // Both category cards get empty text lists, so only the cards themselves are styled.
        getThemer().styleCardWithAccentText((RelativeLayout) findViewById(R.id.category_select_container), CollectionsKt.emptyList(), CollectionsKt.emptyList());
        getThemer().styleCardWithAccentText((RelativeLayout) findViewById(R.id.sub_category_select_container), CollectionsKt.emptyList(), CollectionsKt.emptyList());
        // styling the buttons
        getThemer().styleSecondaryButtons(Arrays.asList((Button) findViewById(R.id.post)));
        getThemer().applyCardGradient((RelativeLayout) findViewById(R.id.container));
        findViewById(R.id.image_container).setBackgroundColor(UiUtils.withAlpha(getThemer().getAccentTextColor(), 0.3F));
        ((ImageView) findViewById(ViewIds.camera_icon)).setImageBitmap(cameraBitmap);

        ((EditText) findViewById(R.id.title_text)).setHint(getLocaliser().getString("post.title.hint"));
        ((MentionsEditText) findViewById(R.id.message_text)).setHint(getLocaliser().getString("post.message.hint"));
        ((Button) findViewById(R.id.post)).setText(getLocaliser().getString("post.labels.post"));
        ((Button) findViewById(ViewIds.post)).setEnabled(true);

        ((SingleSpinner) findViewById(R.id.category_spinner)).setTextColor(getThemer().getSecondaryColor());
        ((SingleSpinner) findViewById(R.id.sub_category_spinner)).setTextColor(getThemer().getSecondaryColor());

        // Every listed state maps to the same secondary color, so the progress bar's tint stays
        // the same in whatever state it is in.
        int[][] states = new int[][]{
                new int[]{ android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{ android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[]{
                getThemer().getSecondaryColor(),
                getThemer().getSecondaryColor(),
                getThemer().getSecondaryColor(),
                getThemer().getSecondaryColor()
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        ((MaterialProgressBar) findViewById(ViewIds.progress)).setProgressTintList(colorStateList);
    }

    @Override
    protected String getFeatureTitle() {
        return getLocaliser().getString("post.labels.new");
    }

    /**
     * Wired to the camera icon; the picker sheet is opened through AuthGuard.requireLogin rather
     * than directly.
     */
    private void onImageClick(View v) {
        AuthGuard.requireLogin(this, getLevel(), () -> {
            showImagePickerSheet();
        });
    }

    /**
     * Opens the in-app camera screen without a toolbar or status bar; its result comes back as
     * request 1023 with the captured file's path in the "path" extra.
     */
    private void openFramedPhotoEditor() {
        Intent intent = new Intent(this, FramedPhotoActivity.class);
        new IntentExtrasBuilder(intent).putLevel(getLevel()).
                putString("feature_id", featureId).
                putBoolean("hide_toolbar", true).
                putBoolean("hide_status_bar", true).applyExtras();
        startActivityForResult(intent, 1023);
    }

    /**
     * Writes the bitmap as a uniquely named JPEG in the cache directory and records that file in
     * tempFile, which the caller reads straight afterwards; the bitmap passed in is returned as
     * is.
     */
    private Bitmap saveToTempFile(final Bitmap bitmap) throws IOException {
        File storageDir = getCacheDir();
        File file = File.createTempFile(UUID.randomUUID().toString(), ".jpg", storageDir);
        StorageFiles.saveBitmapAsJpeg(bitmap, file);
        tempFile = new File(file.getPath());
        return bitmap;
    }

    /**
     * Dismisses the sheet first, then asks for the permission the chosen source needs; the next
     * screen opens only if the permission is granted, and a denial does nothing more. Returns true
     * for every item, so the click counts as handled.
     */
    private boolean handleSheetItem(MenuItem menuItem) {
        if (getBottomSheet().isSheetShowing()) {
            getBottomSheet().dismissSheet();
        }
        if (menuItem.getItemId() == R.id.from_gallery) {
            Dexter.withActivity(this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new BasePermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser's result comes back as request 1001.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
                }
            }).check();
        } else if (menuItem.getItemId() == R.id.take_photo) {
            Dexter.withActivity(this).withPermission(Manifest.permission.CAMERA).withListener(new BasePermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    openFramedPhotoEditor();
                }
            }).check();
        }
        return true;
    }

    /**
     * The checks run one after another, not as alternatives, so one result can reach several
     * branches. For example, a cancelled gallery pick (request 1001, RESULT_CANCELED) first closes
     * the modal in the opening chain and then shows the image-setting failure toast in the 1001
     * block.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finished crop (request 69 with RESULT_OK) shows the image at the Uri that UCrop
        // reports.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 69)) {
            final Uri resultUri = UCrop.getOutput(data);
            ((AspectImageView) findViewById(ViewIds.edit_image)).setImageURI(resultUri);
        } else if (resultCode == 96) {
            ToastUtils.showToast(this, getLocaliser().getString("post.message.crop_image_failed"));
            closeModal();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            closeModal();
        }

        // Request 1000 expects tempFile to have been set before launch; on success its path
        // becomes the image to crop, on any other result the file is deleted, and the reference is
        // cleared either way.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                imagePath = tempFile.getAbsolutePath();
                postImage = true;
                startImageCrop();
            } else {
                if (tempFile != null) {
                    tempFile.delete();
                }
            }
            tempFile = null;
        }

        // The camera screen returns its own file path, so no temporary copy is made.
        if (requestCode == 1023 && resultCode == Activity.RESULT_OK) {
            imagePath = data.getStringExtra("path");
            postImage = true;
            startImageCrop();
        }

        // Gallery images are decoded to a Bitmap and copied into the cache directory because
        // startImageCrop needs an existing file at imagePath. If decoding or writing fails,
        // imagePath and postImage are left unchanged and only a toast is shown.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri selectedImageUri = data.getData();
                Bitmap bitmap;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    saveToTempFile(bitmap);
                    imagePath = tempFile.getAbsolutePath();
                    postImage = true;
                    startImageCrop();
                    // tempFile is cleared only after its path has been copied into imagePath.
                    tempFile = null;
                } catch (IOException e) {
                    ToastUtils.showToast(this, getLocaliser().getString("global.message.image_setting_failure"));
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast(this, getLocaliser().getString("global.message.image_setting_failure"));
            }
        }

        // The trimmer's output path replaces videoPath, and the preview restarts on the trimmed
        // file.
        if (resultCode == Activity.RESULT_OK && requestCode == 1021) {
            videoPath = data != null ? data.getStringExtra("video_path") : null;
            showVideoPreview();
        }

        // The base class still receives every result, after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing unless postImage is set. It reveals the image area, then toasts and closes the
     * modal if imagePath is null or names no existing file. Otherwise it starts UCrop with theme
     * colors, free-style cropping, a grid and no bottom controls; the crop result is handled by
     * the request 69 branch of onActivityResult.
     */
    private void startImageCrop() {
        if (postImage) {
            findViewById(ViewIds.image_container).setVisibility(View.VISIBLE);
            ((AspectImageView) findViewById(ViewIds.edit_image)).setVisibility(View.VISIBLE);
            findViewById(ViewIds.camera_icon).setVisibility(View.GONE);
            if (imagePath != null) {
                File imageFile = new File(imagePath);
                if (!imageFile.exists()) {
                    ToastUtils.showToast(this, getLocaliser().getString("post.message.image_not_found"));
                    closeModal();
                    return;
                }
            } else {
                ToastUtils.showToast(this, getLocaliser().getString("post.message.image_not_found"));
                closeModal();
                return;
            }

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getThemer().getSurfaceColor());
            options.setActiveControlsWidgetColor(getThemer().getSecondaryColor());
            options.setStatusBarColor(getThemer().getPrimaryColor());
            options.setToolbarWidgetColor(getThemer().getSubtleTextColor());
            options.setHideBottomControls(true);
            options.setShowCropGrid(true);
            options.setFreeStyleCropEnabled(true);

            // Source and destination are the same Uri, so the crop overwrites the file at
            // imagePath, which postImagePost later uploads.
            UCrop.of(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(imagePath))).withOptions(options).start(this);
        }
    }

    /**
     * Needs both postVideo and videoUri. The trimmer gets the feature's maximum video length, or
     * null when there are no settings, and reports back as request 1021.
     */
    private void startVideoTrim() {
        if (postVideo && videoUri != null) {
            Intent videoTrimmer = new Intent(this, VideoTrimmerActivity.class);
            new IntentExtrasBuilder(videoTrimmer)
                    .putParcelable("video_uri_path", videoUri)
                    .putSerializable("trim_time", postSettings == null ? null : postSettings.getMaxVideoLength())
                    .putLevel(getLevel())
                    .applyExtras();
            startActivityForResult(videoTrimmer, 1021);
        }
    }

    /**
     * Replaces the image area with the video area and builds a fresh ExoPlayer for the local file
     * at videoPath. Any player already attached is released first, so calling this again after
     * trimming does not leave the old player alive. Playback starts as soon as the player is
     * prepared.
     */
    private void showVideoPreview() {
        findViewById(ViewIds.video_container).setVisibility(View.VISIBLE);
        findViewById(ViewIds.image_container).setVisibility(View.GONE);
        releasePreviewPlayer(R.id.video_preview);
        DefaultBandwidthMeter bandwidthMeter = Plato.Companion.getBandwidthMeter();
        AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(selectionFactory));
        Uri uri = Uri.fromFile(new File(videoPath));
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "ua");
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        ((PlayerView) findViewById(ViewIds.video_preview)).setPlayer(player);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Same setup as showVideoPreview but for audioPath in the audio view, and it also shows the
     * player controls at once.
     */
    private void showAudioPlayer() {
        findViewById(ViewIds.audio_container).setVisibility(View.VISIBLE);
        findViewById(ViewIds.image_container).setVisibility(View.GONE);
        releasePreviewPlayer(R.id.audio_preview);
        DefaultBandwidthMeter bandwidthMeter = Plato.Companion.getBandwidthMeter();
        AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(selectionFactory));
        Uri uri = Uri.fromFile(new File(audioPath));
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "ua");
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        ((PlayerView) findViewById(ViewIds.audio_preview)).setPlayer(player);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        ((PlayerView) findViewById(R.id.audio_preview)).showController();
    }

    /**
     * Releases the player held by the given PlayerView and detaches it; a view with no player is
     * left alone, so calling this twice is harmless.
     */
    private void releasePreviewPlayer(int viewId) {
        PlayerView view = findViewById(viewId);
        Player player = view.getPlayer();
        if (player != null) {
            player.release();
            view.setPlayer(null);
        }
    }

    /**
     * All media areas start hidden, then the flags read in onCreate reveal the matching one.
     * Cropping and trimming are launched from here, so opening the screen with post_image or
     * post_video goes straight into those screens.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void initViews() {
        ((AspectImageView) findViewById(ViewIds.edit_image)).setVisibility(View.INVISIBLE);
        findViewById(ViewIds.image_container).setVisibility(View.GONE);
        findViewById(ViewIds.video_container).setVisibility(View.GONE);
        findViewById(ViewIds.audio_container).setVisibility(View.GONE);
        if(showTitle) {
            findViewById(ViewIds.title_text).setVisibility(View.VISIBLE);
        }else{
            findViewById(ViewIds.title_text).setVisibility(View.GONE);
        }
        // The empty image area with its camera icon shows only when the feature allows images and
        // no image was passed in.
        if (postSettings.isPostImage()) {
            if (!postImage) {
                findViewById(ViewIds.image_container).setVisibility(View.VISIBLE);
            }
        }
        if (postVideo) {
            if (videoPath != null) {
                showVideoPreview();
            }
        }
        if (postAudio) {
            if (audioPath != null) {
                showAudioPlayer();
            }
        }
        if (postImage) {
            startImageCrop();
        }
        if (postVideo) {
            startVideoTrim();
        }
        findViewById(ViewIds.camera_icon).setOnClickListener(this::onImageClick);
        // Each mention span whose target is a User2 becomes an object with start, end and user_id,
        // with offsets taken from the live editable text; a mention spanning characters 3 to 7
        // gives start 3 and end 7. Hashtag spans are skipped. The post type is then chosen in a
        // fixed order: image, then video, then audio, else plain text.
        findViewById(ViewIds.post).setOnClickListener(view -> {
            final String title = ((EditText) findViewById(ViewIds.title_text)).getText().toString().trim();
            final String message = ((MentionsEditText) findViewById(ViewIds.message_text)).getText().toString().trim();
            JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
            List<MentionSpan> mentions = ((MentionsEditText) findViewById(ViewIds.message_text)).getMentionsText().getMentionSpans();
            for (MentionSpan span : mentions) {
                if (span.getMention() instanceof User2) {
                    int start = ((MentionsEditText) findViewById(ViewIds.message_text)).getEditableText().getSpanStart(span);
                    int end = ((MentionsEditText) findViewById(ViewIds.message_text)).getEditableText().getSpanEnd(span);
                    JSONObject mentionObject = new JsonObjectBuilder()
                            .putInt("start", start)
                            .putInt("end", end)
                            .putString("user_id", ((User2) span.getMention()).getId()).build();
                    jsonArrayBuilder.addObject(mentionObject);
                }
            }

            if (postImage) {
                postImagePost(title, message, jsonArrayBuilder.build());
            } else if (postVideo) {
                postVideoPost(title, message, jsonArrayBuilder.build());
            } else if (postAudio) {
                postAudioPost(title, message, jsonArrayBuilder.build());
            } else {
                postTextPost(title, message, jsonArrayBuilder.build());
            }
        });

        if (prefillText.length() > 0) {
            ((MentionsEditText) findViewById(ViewIds.message_text)).setText(prefillText + " ");
        }
        // In title mode only @ starts a suggestion query; otherwise both @ and # do, and these are
        // the two characters onQueryReceived acts on.
        if(isShowTitle()){
            ((MentionsEditText) findViewById(ViewIds.message_text)).setTokenizer(new WordTokenizer(new WordTokenizerConfig.Builder().setExplicitChars("@").build()));
        }else{
            ((MentionsEditText) findViewById(ViewIds.message_text)).setTokenizer(new WordTokenizer(new WordTokenizerConfig.Builder().setExplicitChars("@#").build()));
        }

        ((MentionsEditText) findViewById(ViewIds.message_text)).setSuggestionsVisibilityManager(this);
        ((MentionsEditText) findViewById(ViewIds.message_text)).setQueryTokenReceiver(this);

        // Category pickers appear only in title mode and are filled only if the repository returns
        // data, using just the first entry from readAll. A passed categoryId that matches the
        // third category selects index 2; an unknown or missing id selects index 0 and overwrites
        // categoryId with that entry's id.
        if(isShowTitle()){
            findViewById(ViewIds.category_select_container).setVisibility(View.VISIBLE);
            findViewById(ViewIds.sub_category_select_container).setVisibility(View.VISIBLE);
            CategoryList3 categories = categoryRepo == null?null:categoryRepo.readAll();
            if(categories != null){
                ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
                CategoryList5 catList = categories.get(0).getCategories();
                for(Category c: catList){
                    categoryAdapter.add(c.getName());
                }

                ((SingleSpinner) findViewById(R.id.category_spinner)).setItems(categoryAdapter, position -> {
                    categoryId = catList.get(position).getId();
                });

                if(categoryId != null) {
                    int catPosition = -1;
                    int catIndex = 0;
                    for(Category c: catList){
                        if(categoryId.equals(c.getId())){
                            catPosition = catIndex;
                            break;
                        }
                        catIndex += 1;
                    }
                    if(catPosition != -1) {
                        ((SingleSpinner) findViewById(ViewIds.category_spinner)).setSelected(catPosition);
                    }else{
                        ((SingleSpinner) findViewById(ViewIds.category_spinner)).setSelected(0);
                        categoryId = catList.get(0).getId();
                    }
                }else{
                    ((SingleSpinner) findViewById(ViewIds.category_spinner)).setSelected(0);
                    categoryId = catList.get(0).getId();
                }

                CategoryList5 subCatList = categories.get(0).getSubCategories();
                // Subcategories follow the same pattern, but an empty list hides the subcategory
                // picker instead.
                if(!subCatList.isEmpty()) {
                    ArrayAdapter<String> subCategoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
                    for (Category c : subCatList) {
                        subCategoryAdapter.add(c.getName());
                    }

                    ((SingleSpinner) findViewById(R.id.sub_category_spinner)).setItems(subCategoryAdapter, (position) -> {
                        subCategoryId = subCatList.get(position).getId();
                    });

                    if (subCategoryId != null) {
                        int subCatPosition = -1;
                        int index = 0;
                        for (Category c : subCatList) {
                            if(subCategoryId.equals(c.getId())){
                                subCatPosition = index;
                                break;
                            }
                            index+=1;
                        }
                        ((SingleSpinner) findViewById(ViewIds.sub_category_spinner)).setSelected(subCatPosition);
                    }else{
                        ((SingleSpinner) findViewById(ViewIds.sub_category_spinner)).setSelected(0);
                        subCategoryId = subCatList.get(0).getId();
                    }
                }else{
                    findViewById(ViewIds.sub_category_select_container).setVisibility(View.GONE);
                }
            }
        }else{
            findViewById(ViewIds.category_select_container).setVisibility(View.GONE);
            findViewById(ViewIds.sub_category_select_container).setVisibility(View.GONE);
        }
    }

    public void loadData() {

    }

    /**
     * When PreferenceStore reports the profile incomplete, it stops with the login alert toast.
     * Otherwise it validates, disables the post button for the request and re-enables it only on
     * error; success shows a toast, sets RESULT_OK and closes the modal.
     */
    private void postTextPost(final String title, final String message, JSONArray mentions) {
        findViewById(ViewIds.progress_container).setVisibility(View.VISIBLE);
        if(PreferenceStore.instance.isProfileComplete(this, getLevel())) {

            boolean showSubCategory = false;
            if(isShowTitle()) {
                CategoryList3 categories = categoryRepo == null ? null : categoryRepo.readAll();
                // A subcategory becomes mandatory only in title mode and when the first entry from
                // readAll has subcategories.
                showSubCategory = categories != null && categories.get(0).getSubCategories().size() > 0;
            }
            // A non-empty message is always required, and in title mode a title and category are
            // also required. For example, title mode with the title "Trip", a categoryId, a
            // non-empty subcategory list and a null subCategoryId fails this check.
            if ((showTitle && (title.length() == 0 || categoryId == null || categoryId.length() == 0)) || (showSubCategory && (subCategoryId == null || subCategoryId.length() == 0)) || message.length() == 0) {
                findViewById(ViewIds.progress_container).setVisibility(View.GONE);
                ToastUtils.showErrorToast(this, getLocaliser().getString("post.message.validation"));
                hideActionButton();
            } else {
                ((Button) findViewById(ViewIds.post)).setEnabled(false);
                // The three nulls are the file, video-URL and audio-URL slots that the other post
                // methods fill.
                postService.createPost(title, message, null, null, null, mentions, categoryId, subCategoryId, null, new ResultCallback<Post>() {
                    @Override
                    public void onError(List<String> messages) {
                        findViewById(ViewIds.progress_container).setVisibility(View.GONE);
                        ToastUtils.showToast(NewPostActivity.this, getLocaliser().getString("post.message.error"));
                        ((Button) findViewById(ViewIds.post)).setEnabled(true);

                    }

                    @Override
                    public void onSuccess(Post data) {
                        ToastUtils.showInfoToast(NewPostActivity.this, getLocaliser().getString("post.message.success"));
                        setResult(RESULT_OK);
                        closeModal();
                    }
                });
            }
        }else{
            findViewById(ViewIds.progress_container).setVisibility(View.GONE);
            ToastUtils.showToast(this, getLocaliser().getString("login.alert.message"));
            hideActionButton();
        }
    }

    /**
     * Uses the same title, category and subcategory checks as postTextPost, but the message may be
     * empty and there is no profile check. The cropped file at imagePath is sent with the post,
     * and success closes the modal without a toast.
     */
    private void postImagePost(final String title, final String message, JSONArray mentions) {
        findViewById(ViewIds.progress_container).setVisibility(View.VISIBLE);
        boolean showSubCategory = false;
        if(isShowTitle()) {
            CategoryList3 categories = categoryRepo == null ? null : categoryRepo.readAll();
            showSubCategory = categories != null && categories.get(0).getSubCategories().size() > 0;
        }
            if ((showTitle && (title.length() == 0 || categoryId == null || categoryId.length() == 0)) || (showSubCategory && (subCategoryId == null || subCategoryId.length() == 0))) {
                findViewById(ViewIds.progress_container).setVisibility(View.GONE);
                ToastUtils.showErrorToast(this, getLocaliser().getString("post.message.validation"));
                hideActionButton();
            } else {
                ((Button) findViewById(ViewIds.post)).setEnabled(false);
                postService.createPost(title, message, new File(imagePath), null, null, mentions, categoryId, subCategoryId, null, new ResultCallback<Post>() {
                    @Override
                    public void onError(List<String> messages) {
                        findViewById(ViewIds.progress_container).setVisibility(View.GONE);
                        ToastUtils.showToast(NewPostActivity.this, getLocaliser().getString("post.message.error"));
                        ((Button) findViewById(ViewIds.post)).setEnabled(true);

                    }

                    @Override
                    public void onSuccess(Post data) {
                        setResult(RESULT_OK);
                        closeModal();
                    }
                });

            }
    }

    /**
     * Uploads the audio file to S3 first and calls createPost only when the transfer reports
     * COMPLETED, passing the object's https URL in the audio slot and ImageUploadCallback to
     * finish. The post button is dimmed and disabled and the progress bar reset to 0 before the
     * upload. No title or category checks run on this path.
     */
    private void postAudioPost(final String title, final String message, JSONArray mentions) {

        ((Button) findViewById(ViewIds.post)).setEnabled(false);
        ((Button) findViewById(ViewIds.post)).setAlpha(0.5f);
        ((MaterialProgressBar) findViewById(ViewIds.progress)).setVisibility(View.VISIBLE);
        ((MaterialProgressBar) findViewById(ViewIds.progress)).setProgress(0);

        final String bucket = getDataStore().getAppConfig().getCognitoS3Bucket();
        final String identityPoolId = getDataStore().getAppConfig().getCognitoIdentityPoolId();
        // Credentials come from the Cognito identity pool named in the app config; the credentials
        // and the S3 client both use the AP_SOUTHEAST_1 region.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                this,
                new CognitoIdentityContext(this, getLevel(), "YOUR_AWS_ACCOUNT_ID", identityPoolId, Regions.AP_SOUTHEAST_1),
                Regions.AP_SOUTHEAST_1
        );
        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        transferUtility = new TransferUtility(s3, this);
        UserService userFeature = new UserService(this, getLevel());
        // currentUser must return a user, because its id is part of the object key.
        User2 user = userFeature.currentUser();

        File uploadFile = new File(audioPath);

        // Replaces the file name inside "posts/audio/<name>" with "<storeId>/<userId>_<name>";
        // clip.m4a for store s1 and user u9 becomes posts/audio/s1/u9_clip.m4a.
        final String key = StringsKt.replace(
                "posts/audio/" + uploadFile.getName(),
                uploadFile.getName(),
                getDataStore().getId() + "/" + user.getId() + "_" + uploadFile.getName(),
                false);

        // upload() starts the transfer, and the listener attached below receives its progress and
        // state changes.
        transferObserver = transferUtility.upload(bucket, key, uploadFile);
        transferListener = new TransferListener() {
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Percent is bytesCurrent divided by bytesTotal in float, scaled by 100 and
                // truncated; 1,000,000 of 4,000,000 bytes gives 25.
                int percentCompleted = (int) ((bytesCurrent / (float) bytesTotal) * 100);
                ((MaterialProgressBar) findViewById(ViewIds.progress)).setProgress(percentCompleted);
            }

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state leads to createPost; every other state change is
                // ignored here.
                if (TransferState.COMPLETED == state) {
                    ((Button) findViewById(ViewIds.post)).setAlpha(1f);
                    RelativeLayout progressRelative = findViewById(ViewIds.progress_container);
                    progressRelative.setVisibility(View.VISIBLE);
                    postService.createPost(title, message, null, null, "https://" + bucket + "/" + key, mentions, categoryId, subCategoryId, null, new ImageUploadCallback(NewPostActivity.this));
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // A transfer error re-enables the post button so the user can try again.
                ToastUtils.showToast(NewPostActivity.this, "Failed to upload video");
                ((Button) findViewById(ViewIds.post)).setEnabled(true);
            }

        };
        transferObserver.setTransferListener(transferListener);
    }

    /**
     * Uses the same S3 upload flow as postAudioPost with a posts/videos/ key. On completion it
     * grabs the frame at 2000 microseconds into the local video, saves it as a PNG, and sends that
     * file with the post, the video URL in the video slot and VideoUploadCallback to finish.
     */
    private void postVideoPost(final String title, final String message, JSONArray mentions) {

        ((Button) findViewById(ViewIds.post)).setEnabled(false);
        ((Button) findViewById(ViewIds.post)).setAlpha(0.5f);
        ((MaterialProgressBar) findViewById(ViewIds.progress)).setVisibility(View.VISIBLE);
        ((MaterialProgressBar) findViewById(ViewIds.progress)).setProgress(0);

        final String bucket = getDataStore().getAppConfig().getCognitoS3Bucket();
        final String identityPoolId = getDataStore().getAppConfig().getCognitoIdentityPoolId();
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                this,
                new CognitoIdentityContext(this, getLevel(), "YOUR_AWS_ACCOUNT_ID", identityPoolId, Regions.AP_SOUTHEAST_1),
                Regions.AP_SOUTHEAST_1
        );
        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        transferUtility = new TransferUtility(s3, this);
        UserService userFeature = new UserService(this, getLevel());
        User2 user = userFeature.currentUser();

        File uploadFile = new File(videoPath);

        final String key = StringsKt.replace(
                "posts/videos/" + uploadFile.getName(),
                uploadFile.getName(),
                getDataStore().getId() + "/" + user.getId() + "_" + uploadFile.getName(),
                false);

        transferObserver = transferUtility.upload(bucket, key, uploadFile);
        transferListener = new TransferListener() {
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                int percentCompleted = (int) ((bytesCurrent / (float) bytesTotal) * 100);
                ((MaterialProgressBar) findViewById(ViewIds.progress)).setProgress(percentCompleted);
            }

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {
                    File file;
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    // If extracting or saving the thumbnail fails, createPost is not called; the
                    // user sees the error toast, the progress bar is hidden and the post button
                    // works again.
                    try {
                        mediaMetadataRetriever.setDataSource(videoPath);
                        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(2000);
                        file = StorageFiles.createLocalImageTempFile(NewPostActivity.this, getLevel(), ".png");
                        BitmapUtils.save(bitmap, file);
                    } catch (Exception ex) {
                        ToastUtils.showToast(NewPostActivity.this, getLocaliser().getString("post.message.error"));
                        ((Button) findViewById(ViewIds.post)).setEnabled(true);
                        ((MaterialProgressBar) findViewById(ViewIds.progress)).setVisibility(View.GONE);
                        return;
                    } finally {
                        try {
                            mediaMetadataRetriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                    ((Button) findViewById(ViewIds.post)).setAlpha(1f);
                    RelativeLayout progressRelative = findViewById(ViewIds.progress_container);
                    progressRelative.setVisibility(View.VISIBLE);
                    postService.createPost(title, message, file, "https://" + bucket + "/" + key, null, mentions, categoryId, subCategoryId, null, new VideoUploadCallback(NewPostActivity.this));
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                ToastUtils.showToast(NewPostActivity.this, "Failed to upload video");
                ((Button) findViewById(ViewIds.post)).setEnabled(true);
            }

        };
        transferObserver.setTransferListener(transferListener);
    }

    @Override
    protected void onPause() {
        // The video preview's player is stopped here; the audio player is paused.
        Player player = ((PlayerView) findViewById(R.id.video_preview)).getPlayer();
        if (player != null) {
            player.stop();
        }
        Player audioPlayer = ((PlayerView) findViewById(R.id.audio_preview)).getPlayer();
        if (audioPlayer != null) {
            audioPlayer.setPlayWhenReady(false);
        }
        super.onPause();
    }

    /**
     * Only the audio player resumes here; the video player stopped in onPause is not restarted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Player audioPlayer = ((PlayerView) findViewById(R.id.audio_preview)).getPlayer();
        if (audioPlayer != null) {
            audioPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Both preview players are released before the base class tears down the screen.
     */
    @Override
    protected void onDestroy() {
        releasePreviewPlayer(R.id.video_preview);
        releasePreviewPlayer(R.id.audio_preview);
        super.onDestroy();
    }

    /**
     * Builds the two-item sheet from R.menu.pick_image with localized titles; a tap goes to
     * handleSheetItem.
     */
    private void showImagePickerSheet() {
        MenuSheetView menuSheetView = new MenuSheetView(this, MenuSheetView.MenuType.LIST, getLocaliser().getString("timeline.labels.upload_photo"), item -> handleSheetItem(item));
        menuSheetView.inflateMenu(R.menu.pick_image);
        Menu menu = menuSheetView.getMenu();
        MenuItem fromGalleryItem = menu.findItem(R.id.from_gallery);
        MenuItem cameraCaptureItem = menu.findItem(R.id.take_photo);
        fromGalleryItem.setTitle(getLocaliser().getString("timeline.labels.from_gallery"));
        cameraCaptureItem.setTitle(getLocaliser().getString("timeline.labels.take_photo"));
        getBottomSheet().showWithSheetView(menuSheetView);
    }

    /**
     * Returns the bucket name at once and starts a search whose callback later calls
     * onReceiveSuggestionsResult with the same bucket name. The null checks cover the suggesters
     * that onCreate creates last. Any explicit character other than # or @ gives the "unknown"
     * bucket and no search.
     */
    @Override
    public List<String> onQueryReceived(QueryToken queryToken) {
        if (queryToken.getExplicitChar() == '#') {
            List<String> buckets = CollectionsKt.listOf("hashtags");
            if (hashtagSuggester != null) {
                hashtagSuggester.searchHashtags(queryToken.getTokenString(), new HashtagSuggestionsCallback(queryToken, this));
            }
            return buckets;
        } else if (queryToken.getExplicitChar() == '@') {
            List<String> buckets = CollectionsKt.listOf("users");
            if (userSuggester != null) {
                userSuggester.searchUsersByQuery(queryToken.getTokenString(), new UserSuggestionsCallback(queryToken, this));
            }
            return buckets;
        } else {
            return CollectionsKt.listOf("unknown");
        }
    }

    /**
     * Each result rebuilds the list from scratch, with a new layout manager and a new adapter over
     * the suggestions using a single presenter. Any bucket other than "hashtags" is treated as
     * users.
     */
    @Override
    public void onReceiveSuggestionsResult(SuggestionsResult result, String bucket) {
        if (bucket.equals("hashtags")) {
            List<? extends Suggestible> suggestions = result.getSuggestions();
            Source tags = Source.fromList(suggestions, 0);
            ((RecyclerView) findViewById(ViewIds.suggestions_list)).setLayoutManager(new LinearLayoutManager(this));

            // styles a freshly created hashtag row
            final class StyleHashtagHolder extends Lambda implements Function2 {
                StyleHashtagHolder() {
                    super(2);
                }

                @Override
                public Object invoke(Object o1, Object o2) {
                    bind((Presenter.Holder) o1, ((Number) o2).intValue());
                    return Unit.INSTANCE;
                }

                public final void bind(Presenter.Holder holder, final int i) {
                    getThemer().styleCardWithAccentText((RelativeLayout) holder.itemView.findViewById(R.id.container), CollectionsKt.listOf((TextView) holder.itemView.findViewById(R.id.hashtag)), CollectionsKt.emptyList());
                    holder.itemView.findViewById(R.id.top_line).setBackgroundColor(UiUtils.withAlpha(getThemer().getAccentTextColor(), 0.1f));
                }
            }

            // inserts the tapped hashtag into the message
            final class InsertHashtag extends Lambda implements Function3 {
                InsertHashtag() {
                    super(3);
                }

                @Override
                public Object invoke(Object o1, Object o2, Object o3) {
                    bind((Page) o1, (Presenter.Holder) o2, (Element<Suggestible>) o3);
                    return Unit.INSTANCE;
                }

                /**
                 * A tap inserts the tag as a mention span, hides the list and returns focus to the
                 * message so typing can go on.
                 */
                public final void bind(Page page, Presenter.Holder holder, final Element<Suggestible> data) {
                    ((MentionsEditText) findViewById(R.id.message_text)).insertMention((Tag) data.getData());
                    displaySuggestions(false);
                    ((MentionsEditText) findViewById(ViewIds.message_text)).requestFocus();
                }
            }

            // The builder attaches a new adapter to the suggestions list, taking the place of the
            // one that showed earlier results.
            Adapter.Builder builder = new Adapter.Builder(this)
                    .addSource(tags)
                    .addPresenter(new ItemBinding<>(this, R.layout.socialview_layout_hashtag, 0, new StyleHashtagHolder(), new InsertHashtag(), HashtagItemBinder.INSTANCE));
            builder.into((RecyclerView) findViewById(R.id.suggestions_list));
            // A search that returns three tags shows the list; an empty result hides it.
            displaySuggestions(suggestions.size() > 0);
        }else{
            List<? extends Suggestible> suggestions = result.getSuggestions();
            Source users = Source.fromList(suggestions, 0);
            ((RecyclerView) findViewById(ViewIds.suggestions_list)).setLayoutManager(new LinearLayoutManager(this));

            // styles a freshly created user row
            final class StyleUserHolder extends Lambda implements Function2 {
                StyleUserHolder() {
                    super(2);
                }

                @Override
                public Object invoke(Object o1, Object o2) {
                    bind((Presenter.Holder) o1, ((Number) o2).intValue());
                    return Unit.INSTANCE;
                }

                public final void bind(Presenter.Holder holder, final int i) {
                    getThemer().styleCardWithAccentText((RelativeLayout) holder.itemView.findViewById(R.id.container), CollectionsKt.listOf((TextView) holder.itemView.findViewById(R.id.profile_name)), CollectionsKt.emptyList());
                    holder.itemView.findViewById(R.id.top_line).setBackgroundColor(UiUtils.withAlpha(getThemer().getAccentTextColor(), 0.1f));
                }
            }

            // inserts the tapped user into the message
            final class InsertUser extends Lambda implements Function3 {
                InsertUser() {
                    super(3);
                }

                @Override
                public Object invoke(Object o1, Object o2, Object o3) {
                    bind((Page) o1, (Presenter.Holder) o2, (Element<Suggestible>) o3);
                    return Unit.INSTANCE;
                }

                /**
                 * A tap inserts the user as a mention span; initViews' post handler later turns
                 * these spans into the mentions array.
                 */
                public final void bind(Page page, Presenter.Holder holder, final Element<Suggestible> data) {
                    ((MentionsEditText) findViewById(R.id.message_text)).insertMention((User2) data.getData());
                    displaySuggestions(false);
                    ((MentionsEditText) findViewById(ViewIds.message_text)).requestFocus();
                }
            }

            // fills a user row with name and avatar
            final class BindUser extends Lambda implements Function3 {
                BindUser() {
                    super(3);
                }

                @Override
                public Object invoke(Object o1, Object o2, Object o3) {
                    bind((View) o1, (Presenter.Holder) o2, (Suggestible) o3);
                    return Unit.INSTANCE;
                }

                public final void bind(View view, Presenter.Holder holder, Suggestible data) {
                    ((TextView) holder.itemView.findViewById(ViewIds.profile_name)).setText(data.getSuggestiblePrimaryText());
                    // Avatars load through the shared PicassoLoader, given the user's photo URL
                    // and first name.
                    PicassoLoader loader = getPicassoLoader();
                    User2 user = (User2) data;
                    loader.loadImage((AvatarView) holder.itemView.findViewById(R.id.profile_photo), user.getPhotoUrl(), user.getFirstName());
                }
            }

            Adapter.Builder builder = new Adapter.Builder(this)
                    .addSource(users)
                    .addPresenter(new ItemBinding<>(this, R.layout.socialview_layout_user, 0, new StyleUserHolder(), new InsertUser(), new BindUser()));
            builder.into((RecyclerView) findViewById(R.id.suggestions_list));
            displaySuggestions(suggestions.size() > 0);
        }

    }

    /**
     * The RecyclerView's visibility is the only record of whether suggestions are showing, and
     * isDisplayingSuggestions reads it back.
     */
    @Override
    public void displaySuggestions(boolean display) {
        if (display) {
            findViewById(ViewIds.suggestions_list).setVisibility(View.VISIBLE);
        } else {
            findViewById(ViewIds.suggestions_list).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isDisplayingSuggestions() {
        return findViewById(ViewIds.suggestions_list).getVisibility() == View.VISIBLE;
    }

    // Give the upload callbacks access to inherited, non-public members
    StringResolver getPostStringResolver() {
        return getLocaliser();
    }

    /**
     * Lets the upload callbacks close the modal.
     */
    void finishPost() {
        closeModal();
    }

    public PicassoLoader getPicassoLoader() {
        return avatarLoader;
    }

    /**
     * Title mode also turns on the category pickers, the extra validation and @-only tokenizing.
     */
    public boolean isShowTitle() {
        return showTitle;
    }
}
