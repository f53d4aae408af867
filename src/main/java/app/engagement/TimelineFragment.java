/*
 * Shows timeline items in a RecyclerView and lets the user start a text, photo or video post from
 * a floating action menu, each button running its action through AuthGuard.requireLogin. onCreate
 * builds the PostFeature presenter first, because initViews hands it to the scroll listener and
 * then calls refresh, which fetches remotely through TimelineLoadCallback. That callback passes
 * TimelineItemCallback to a background load, and its onFragmentReady fills the adapter. Every
 * media route comes back through onActivityResult and, on success, opens NewPostActivity under
 * request 1002. A successful 1002 result sets postCreated, which the next load without a
 * RefreshAction uses to reset the adapter, while EventBus item events update or remove single
 * adapter rows as long as the view exists.
 */
package app.engagement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;
import kotlin.jvm.internal.Intrinsics;
import app.events2.RefreshAction;
import app.feature.PostFeature;
import app.feed.BaseFilterAdapter;
import app.feed.GroupedScrollListener;
import app.feed2.TimelineAdapter;
import app.likes.ItemTypePair;
import app.likes.ItemTypeRecord;
import app.json.JsonHelper;
import kotlin.collections.MapsKt;
import app.recycler.RecyclerUtils;
import app.resources.ViewIds;
import app.ui.base.RetryLoadingFragment;
import app.util.AuthGuard;
import app.util.IntentExtrasBuilder;
import app.util.StorageFiles;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.activities.posts.FramedPhotoActivity;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.components.camera.CameraActivity;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu;
import io.aida.plato.models.Notification2;
import io.aida.plato.models.Post;
import io.aida.plato.models.ProfileEntity;
import io.aida.plato.models.Rankable2;
import io.aida.plato.models.TimelineList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import android.app.Activity;

public final class TimelineFragment extends RetryLoadingFragment  {

    private PostFeature presenter;
    private TimelineAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Set when NewPostActivity (request 1002) returns RESULT_OK; TimelineItemCallback reads it on
     * the next load without a RefreshAction, resets the adapter and clears it.
     */
    private boolean postCreated;
    /**
     * Temp JPEG in the cache dir written by saveBitmapToCache; the 1000 result deletes it when not
     * RESULT_OK, and both the 1000 and the successful 1001 paths null the field after use.
     */
    private File pendingImage;

    /**
     * The overlay image is hidden while the menu is expanded and shown again when it collapses;
     * each of the three buttons passes the current level to AuthGuard.requireLogin and only then
     * runs its action.
     */
    private void setupFloatingButtons() {
        ((FloatingActionsMenu) requireView().findViewById(ViewIds.floating_menu)).setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                requireView().findViewById(ViewIds.overlay_image).setVisibility(View.GONE);
            }

            @Override
            public void onMenuCollapsed() {
                requireView().findViewById(ViewIds.overlay_image).setVisibility(View.VISIBLE);
            }
        });
        ((FloatingActionButton) requireView().findViewById(ViewIds.post_button)).setOnClickListener((v) -> {
            AuthGuard.requireLogin(getActivity(), getLevel(), () -> openNewPostEditor());
        });
        ((FloatingActionButton) requireView().findViewById(ViewIds.photo_button)).setOnClickListener((v) -> {
            AuthGuard.requireLogin(getActivity(), getLevel(), () -> showPhotoSheetFromFab());
        });
        ((FloatingActionButton) requireView().findViewById(ViewIds.video_button)).setOnClickListener((v) -> {
            AuthGuard.requireLogin(getActivity(), getLevel(), () -> showVideoSheetFromFab());
        });
    }


    @Override
    protected int contentLayoutId() {
        return R.layout.post_contest;
    }

    @Override
    public void initViews() {
        FragmentActivity parentActivity =  getActivity() ;
        this.layoutManager = new LinearLayoutManager(parentActivity);

        // The same listener object is given to the adapter and added to the RecyclerView;
        // clearOnScrollListeners runs just before the add, so calling initViews again leaves only
        // this one attached.
        final GroupedScrollListener scrollListener = new GroupedScrollListener(this.presenter,
                getView(), this.layoutManager, false, "", MapsKt.emptyMap());

        // Starts from an empty TimelineList; rows arrive later through TimelineItemCallback, by
        // replaceAll or setPendingItems.
        adapter = new TimelineAdapter(requireActivity(),
                this.getLevel(),
                this.getFeatureId(),
                new TimelineList(),
                scrollListener,
                requireView(),
                (BottomSheetLayout) requireView().findViewById(ViewIds.bottom_sheet),
                new ArrayList<>() );

        ((RecyclerView) requireView().findViewById(ViewIds.list)).setLayoutManager(this.layoutManager);
        ((RecyclerView) requireView().findViewById(ViewIds.list)).setHasFixedSize(false);

         ((RecyclerView) requireView().findViewById(ViewIds.list)).setAdapter(this.wrapAdapter(adapter));
        ((RecyclerView) requireView().findViewById(ViewIds.list)).clearOnScrollListeners();

         ((RecyclerView) requireView().findViewById(ViewIds.list)).addOnScrollListener(scrollListener);

        RecyclerUtils.disableChangeAnimations((RecyclerView) requireView().findViewById(ViewIds.list));

        // A null RefreshAction means TimelineLoadCallback runs no action, and TimelineItemCallback
        // stages the results with setPendingItems instead of replacing them.
        refresh(null);
        showTooltipIfNeeded();
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // adapter is only created in initViews, so it is still null if cleanup comes before that.
        if (adapter != null) {
            this.adapter.refreshHolders();
        }
    }


    @Override
    protected void loadData(boolean forceRefresh) {
        // forceRefresh is ignored: every reload takes the same null-action refresh as the first
        // load.
        refresh(null);
    }

    /**
     * The action and this fragment go to TimelineLoadCallback, which runs the action after the
     * fetch and then starts the background load that fills the adapter.
     */
    @Override
    public void refresh(RefreshAction refreshAction) {
         (presenter).fetchRemote(new TimelineLoadCallback(refreshAction, this) );
    }

    @Override
    protected void bindViews() {
        this.setupFloatingButtons();
        this.getSubscriptions().bind(this, this.getThemer() );
    }

    @Override
    public void applyTheme() {
        // All colours come from the themer: the menu and buttons use the secondary colour, the
        // plus sign and icons are tinted with the primary text colour, and the button titles are
        // localised.
        this.getThemer().applyCardGradient(requireView());

        ((FloatingActionsMenu) requireView().findViewById(ViewIds.floating_menu)).setmAddButtonColorNormal(this.getThemer().getSecondaryColor());
        ((FloatingActionsMenu) requireView().findViewById(ViewIds.floating_menu)).setmAddButtonPlusColor(this.getThemer().getPrimaryTextColor());

        ((FloatingActionButton) requireView().findViewById(ViewIds.post_button)).setColorNormal(this.getThemer().getSecondaryColor());
        ((FloatingActionButton) requireView().findViewById(ViewIds.post_button)).setIconDrawable(new BitmapDrawable(requireActivity().getResources(),
                UiUtils.setIconColor(requireActivity(), R.drawable.floating_post, this.getThemer().getPrimaryTextColor())));

        ((FloatingActionButton) requireView().findViewById(ViewIds.photo_button)).setColorNormal(this.getThemer().getSecondaryColor());
        ((FloatingActionButton) requireView().findViewById(ViewIds.photo_button)).setIconDrawable(new BitmapDrawable(requireActivity().getResources(),
                UiUtils.setIconColor(requireActivity(), R.drawable.floating_camera, this.getThemer().getPrimaryTextColor())));

        ((FloatingActionButton) requireView().findViewById(ViewIds.video_button)).setColorNormal(this.getThemer().getSecondaryColor());
        ((FloatingActionButton) requireView().findViewById(ViewIds.video_button)).setIconDrawable(new BitmapDrawable(requireActivity().getResources(),
                UiUtils.setIconColor(requireActivity(), R.drawable.floating_video, this.getThemer().getPrimaryTextColor())));

        ((FloatingActionButton) requireView().findViewById(ViewIds.post_button)).setTitle(this.getLocaliser().translate("timeline.labels.message"));
        ((FloatingActionButton) requireView().findViewById(ViewIds.photo_button)).setTitle(this.getLocaliser().translate("timeline.labels.photo"));
        ((FloatingActionButton) requireView().findViewById(ViewIds.video_button)).setTitle(this.getLocaliser().translate("timeline.labels.video"));
        ((ProgressWheel) requireView().findViewById(ViewIds.progress_wheel)).setBarColor(this.getThemer().getAccentTextColor());
    }


    private void openNewPostEditor() {
        ((FloatingActionsMenu) requireView().findViewById(ViewIds.floating_menu)).collapse();
        Intent intent = new Intent(getActivity(), NewPostActivity.class);
        // A text-only post: empty path and both media flags false; the editor replies under
        // request 1002.
        new IntentExtrasBuilder(intent).putString("path", new String())
                .putLevel(this.getLevel())
                .putBoolean("post_image", false)
                .putBoolean("post_audio", false)
                .putString("feature_id", this.getFeatureId())
                .applyExtras();
        startActivityForResult(intent, 1002);
    }

    /**
     * Collapses the floating menu first, as openNewPostEditor and showVideoSheetFromFab also do,
     * then opens the photo sheet.
     */
    private void showPhotoSheetFromFab() {
        ((FloatingActionsMenu) requireView().findViewById(ViewIds.floating_menu)).collapse();
        this.showPhotoSheet();
    }

    private void pickVideoFromGallery() {
        // Asks for storage read permission at runtime; only on grant does it open a video chooser,
        // whose result returns as request 1020. A denial does nothing.
        Dexter.withActivity(getActivity()).withPermission("android.permission.READ_EXTERNAL_STORAGE")
                .withListener(new BasePermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                TimelineFragment.this.startActivityForResult(Intent.createChooser(intent, "Select Video"), 1020);
            }
        }).check();
    }

    private void showPhotoSheet() {
        // The item handler dismisses the sheet first, then either asks for storage permission and
        // opens an image chooser (request 1001) or asks for camera permission and opens
        // FramedPhotoActivity (request 1023); returning true marks the click as handled.
        MenuSheetView menuSheet =  new MenuSheetView(requireActivity(), MenuSheetView.MenuType.LIST, this.getLocaliser().translate("timeline.labels.upload_photo"), (item) -> {
            if (((BottomSheetLayout) requireView().findViewById(ViewIds.bottom_sheet)).isSheetShowing()) {
                ((BottomSheetLayout) requireView().findViewById(ViewIds.bottom_sheet)).dismissSheet();
            }

            if (item.getItemId() == R.id.from_gallery) {
                Dexter.withActivity(getActivity()).withPermission("android.permission.READ_EXTERNAL_STORAGE")
                        .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction("android.intent.action.GET_CONTENT");


                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
                    }
                }).check();
            } else if (item.getItemId() == R.id.take_photo) {
                Dexter.withActivity(getActivity()).withPermission("android.permission.CAMERA")
                        .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        openFramedPhotoActivity();
                    }
                }).check();
            }
            return true;

        });
        // Titles are set after inflating, so pick_image must contain both from_gallery and
        // take_photo, or findItem returns null and setTitle fails.
        menuSheet.inflateMenu(R.menu.pick_image);
        Menu menu = menuSheet.getMenu();
        MenuItem fromGalleryItem = menu.findItem(R.id.from_gallery);
        MenuItem takePhotoItem = menu.findItem(R.id.take_photo);

        fromGalleryItem.setTitle(this.getLocaliser().translate("timeline.labels.from_gallery"));
        takePhotoItem.setTitle(this.getLocaliser().translate("timeline.labels.take_photo"));
                        ((BottomSheetLayout) requireView().findViewById(ViewIds.bottom_sheet)).showWithSheetView(menuSheet);
    }

    private void showVideoSheetFromFab() {
        ((FloatingActionsMenu) requireView().findViewById(ViewIds.floating_menu)).collapse();
        this.showVideoSheet();
    }

    /**
     * Same pattern as showPhotoSheet: gallery leads to pickVideoFromGallery (request 1020) and
     * take_video to recordVideo (request 1012).
     */
    private void showVideoSheet() {
        MenuSheetView sheet = new MenuSheetView(requireActivity(), MenuSheetView.MenuType.LIST, this.getLocaliser().translate("timeline.labels.upload_video"), (item ) -> {
            if (((BottomSheetLayout) requireView().findViewById(ViewIds.bottom_sheet)).isSheetShowing()) {
                ((BottomSheetLayout) requireView().findViewById(ViewIds.bottom_sheet)).dismissSheet();
            }
            if (item.getItemId() == R.id.from_gallery) {
                pickVideoFromGallery();
            } else if (item.getItemId() == R.id.take_video) {
                recordVideo();
            }
            return true;
        });

        // pick_video must contain both from_gallery and take_video for the title lookups below.
        sheet.inflateMenu(R.menu.pick_video);
        Menu menu = sheet.getMenu();
        MenuItem fromGalleryItem = menu.findItem(R.id.from_gallery);
        MenuItem takeVideoItem = menu.findItem(R.id.take_video);
        fromGalleryItem.setTitle(this.getLocaliser().translate("timeline.labels.from_gallery"));
        takeVideoItem.setTitle(this.getLocaliser().translate("timeline.labels.take_photo"));
        ((BottomSheetLayout) requireView().findViewById(ViewIds.bottom_sheet)).showWithSheetView(sheet);
    }

    /**
     * Passes hide_toolbar and hide_status_bar as true; onActivityResult reads the photo from the
     * returned "path" string extra under request 1023.
     */
    private void openFramedPhotoActivity() {
        Intent intent = new Intent(getActivity(), FramedPhotoActivity.class);
        new IntentExtrasBuilder(intent).putLevel(this.getLevel())
                .putString("feature_id", this.getFeatureId())
                .putBoolean("hide_toolbar", true)
                .putBoolean("hide_status_bar", true)
                .applyExtras();
        startActivityForResult(intent, 1023);
    }

    private void recordVideo() {
        // Needs both CAMERA and RECORD_AUDIO; if either is denied, areAllPermissionsGranted is
        // false and nothing happens.
        Dexter.withActivity(this.getActivity()).withPermissions(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}).withListener(
                new BaseMultiplePermissionsListener() {

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // SDK 21 is Android 5.0; below it only a toast is shown.
                            // CameraActivity gets a max_video_length of 15 and replies under
                            // request 1012 with a "video_path" extra.
                            if (Build.VERSION.SDK_INT >= 21) {
                                Intent intent = new Intent(TimelineFragment.this.getActivity(), CameraActivity.class);
                                new IntentExtrasBuilder(intent).putInt("max_video_length", 15)
                                        .putString("feature_id", getFeatureId())
                                        .applyExtras();
                                TimelineFragment.this.startActivityForResult(intent, 1012);
                                return;
                            }
                            ToastUtils.showToast(TimelineFragment.this.getActivity(), "Requires android 5.0 LOLLIPOP and above to record video");
                        }
                    }
                }
        ).check();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless the fragment is ready. Codes: 1012 recorded video, 1020
        // gallery video, 1023 framed photo, 1000 pending image, 1001 gallery picture, 1002 post
        // editor; each successful media branch opens NewPostActivity under 1002.
        if (this.isReady()) {
            // The checks are nested: 1012 is handled in the outermost else, 1020 and 1023 in the
            // next two levels, and the switch covers the remaining codes.
            if (requestCode != 1012) {
                Bitmap mBitmap;
                if (requestCode != 1020) {
                    if (requestCode != 1023) {
                        switch (requestCode) {
                            case 1000:
                                // On RESULT_OK the pending image is posted as a photo; on any
                                // other result its temp file is deleted. The field is nulled
                                // either way, so a later result finds no stale file.
                                if (resultCode == Activity.RESULT_OK) {
                                    Intent intent = new Intent(getActivity(), NewPostActivity.class);
                                    new IntentExtrasBuilder(intent).putString("path", pendingImage.getAbsolutePath())
                                            .putLevel(this.getLevel())
                                            .putBoolean("post_image", true)
                                            .putString("feature_id", this.getFeatureId())
                                            .applyExtras();
                                    startActivityForResult(intent, 1002);
                                } else {
                                    File file = this.pendingImage;
                                    if (file != null) {
                                        file.delete();
                                    }
                                }
                                this.pendingImage = null;
                                return;
                            case 1001:
                                // data can be null when the picker is closed without a choice, so
                                // both checks come before the URI is read.
                                if (resultCode == Activity.RESULT_OK && data != null) {
                                    Uri uri = data.getData();
                                    try {
                                        // Decodes the whole image from the content URI; an
                                        // IOException from this call or from writing the cache
                                        // file ends in the same failure toast below.
                                        mBitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), uri);
                                        if (mBitmap != null) {
                                            // Sets pendingImage to the new temp JPEG, whose path
                                            // goes to the editor; the field is then nulled, but
                                            // the file itself is not deleted here.
                                            saveBitmapToCache(mBitmap);
                                            Intent selectedIntent = new Intent(getActivity(), NewPostActivity.class);
                                            new IntentExtrasBuilder(selectedIntent).putString("path", pendingImage.getAbsolutePath())
                                                    .putLevel(this.getLevel())
                                                    .putBoolean("post_image", true)
                                                    .putString("feature_id", this.getFeatureId())
                                                    .applyExtras();
                                            startActivityForResult(selectedIntent, 1002);
                                            this.pendingImage = null;
                                        } else {
                                            ToastUtils.showToast(getActivity(), this.getLocaliser().translate("global.message.image_setting_failure"));
                                        }

                                    } catch (IOException e) {
                                        ToastUtils.showToast(getActivity(), this.getLocaliser().translate("global.message.image_setting_failure"));
                                        e.printStackTrace();
                                        return;
                                    }
                                } else {
                                    ToastUtils.showToast(getActivity(), this.getLocaliser().translate("global.message.image_setting_failure"));
                                    return;
                                }
                                return;
                            case 1002:
                                if (resultCode == Activity.RESULT_OK) {
                                    // Picked up and cleared by TimelineItemCallback on the next
                                    // load without a RefreshAction.
                                    this.postCreated = true;
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    } else if (resultCode == Activity.RESULT_OK) {
                        String path = data.getStringExtra("path");
                        Intent postIntent = new Intent(getActivity(), NewPostActivity.class);
                        new IntentExtrasBuilder(postIntent).putString("path", path)
                                .putLevel(this.getLevel())
                                .putBoolean("post_image", true)
                                .putString("feature_id", this.getFeatureId())
                                .applyExtras();
                        startActivityForResult(postIntent, 1002);
                    }
                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    Intent postIntent = new Intent(getActivity(), NewPostActivity.class);
                    // A gallery video goes on as its content Uri under video_uri_path, while a
                    // recorded one (1012) goes as a file path string under video_path.
                    new IntentExtrasBuilder(postIntent).putParcelable("video_uri_path", uri)
                            .putLevel(this.getLevel())
                            .putBoolean("post_video", true)
                            .putString("feature_id", this.getFeatureId())
                            .applyExtras();
                    startActivityForResult(postIntent, 1002);
                } else {
                    ToastUtils.showToast(getActivity(), this.getLocaliser().translate("global.message.image_setting_failure"));
                }
            } else if (resultCode == Activity.RESULT_OK) {
                Intent postIntent = new Intent(getActivity(), NewPostActivity.class);
                new IntentExtrasBuilder(postIntent).putString("video_path", data.getStringExtra("video_path"))
                        .putLevel(this.getLevel())
                        .putBoolean("post_video", true)
                        .putString("feature_id", this.getFeatureId())
                        .applyExtras();
                startActivityForResult(postIntent, 1002);
            } else {
                ToastUtils.showToast(getActivity(), "Unable to access video");
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getLevel().openCache(requireActivity()).getCachedOrganisation();
        // Built here, before the view exists, because initViews and refresh both use it.
        this.presenter = new PostFeature(requireActivity(), this.getFeatureId(), this.getLevel());
        UiUtils.setIconColor(this.getContext(), R.drawable.expand_arrow, this.getThemer().getBodyTextColor());
    }


    // Writes the bitmap to a temp file in the cache dir and keeps it as the pending image.
    private Bitmap saveBitmapToCache(Bitmap bitmap) throws IOException {
        // createTempFile needs a prefix of at least three characters; a UUID string has 36, and a
        // generated part is added before ".jpg" in getCacheDir().
        File cacheDir = requireActivity().getCacheDir();
        File tmpFile = File.createTempFile(UUID.randomUUID().toString(), ".jpg", cacheDir);
        StorageFiles.saveBitmapAsJpeg(bitmap, tmpFile);
        this.pendingImage = new File(tmpFile.getPath());
        return bitmap;
    }

    public void onSelected() {
        return;
    }

    @Override
    public void onDestroyView() {
        // EventBus rejects a second register of the same subscriber, so each register in
        // onViewCreated must be matched by this unregister.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    protected void onVisibilityChanged(boolean ignore) {
        return;
    }

    @Override
    protected void onLayoutReady() {
        getUserService().update();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Events are delivered to the onEvent methods below only between this call and
        // onDestroyView.
        EventBus.getDefault().register(this);
    }


    /**
     * EventBus calls this for each posted ItemTypePair. The type string picks the model: post and
     * notification types are parsed from the item's JSON, the profile type gives an empty
     * ProfileEntity, and any other type is ignored.
     */
    public final void onEvent(ItemTypePair event) {
        Rankable2 rankable2 = null;

        if (Intrinsics.areEqual(event.getType(), Post.companion.getTypeName())) {
            Post post = new Post(JsonHelper.INSTANCE.parseObject(event.getItem()));
            rankable2 = post;
        } else if (Intrinsics.areEqual(event.getType(), Notification2.NotificationHelper.getTypeName())) {
            Notification2 notification2 = new Notification2(JsonHelper.INSTANCE.parseObject(event.getItem()));
            rankable2 = notification2;
        } else if (Intrinsics.areEqual(event.getType(), ProfileEntity.companion.getDefaultName())) {
            ProfileEntity profileEntity = new ProfileEntity();
            rankable2 = profileEntity;
        }

        // adapter is null until initViews runs, so events that come earlier are dropped.
        if (this.adapter != null && rankable2 != null) {
            this.adapter.update(rankable2);
        }
    }

    /**
     * Only post records are removed; other types are ignored. The Post is rebuilt from JSON, so
     * removal depends on how the adapter matches this new object against its rows.
     */
    public final void onEvent(ItemTypeRecord event) {
        Post post = null;
        if (Intrinsics.areEqual(event.getType(), Post.companion.getTypeName())) {
            Post parsed = new Post(JsonHelper.INSTANCE.parseObject(event.getItem()));
            post = parsed;
        }

        if (this.adapter != null && post != null) {
            this.adapter.remove(post);
        }
    }

    /**
     * These static accessors let TimelineLoadCallback and TimelineItemCallback read and change the
     * private presenter, adapter and postCreated fields.
     */
    public static final boolean isPostCreated(TimelineFragment fragment) {
        return fragment.postCreated;
    }


    public static final PostFeature getPresenter(TimelineFragment fragment) {
        return fragment.presenter;
    }

    public static final void setPostCreated(TimelineFragment fragment, boolean b) {
        fragment.postCreated = b;
    }

    public static final TimelineAdapter getAdapter(TimelineFragment fragment) {
        return fragment.adapter;
    }
}
