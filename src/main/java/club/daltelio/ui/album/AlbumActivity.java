/*
 * Lets the user choose photos from device storage in a four-column grid, or take one with the
 * camera, and hands the result back to the caller. readIntentExtras builds the album loader and
 * the camera helper from the settings bound out of the extras. setupRecycler then reads the
 * helper's width, so readIntentExtras must run first. onResume checks the storage permission and
 * starts loading once. Confirming turns the selected photos into bitmaps, posts them as a sticky
 * EventBus event and returns the photos under "photos". A camera capture is written to a new file,
 * rescanned, looked up again by its path and returned the same way.
 */
package club.daltelio.ui.album;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import club.daltelio.R;
import club.daltelio.annotation.Route;
import club.daltelio.baselibrary.log.XlogManager;
import club.daltelio.baselibrary.view.BaseActivity;
import club.daltelio.check.BitmapInfoListHolder;
import club.daltelio.system.ConfirmDialog;
import club.daltelio.system.FileUtils;
import club.daltelio.system.ImageUtils;
import club.daltelio.system.SettingsOpener;
import club.daltelio.ui.album.adapter.PhotoAdapter;
import club.daltelio.ui.album.camera.CameraResult;
import club.daltelio.ui.album.decoration.GridSpacingDecoration;
import club.daltelio.ui.album.listener.IAlbumActivityListener;
import club.daltelio.ui.album.loader.PhotoAlbumLoader;
import club.daltelio.ui.album.model.BitmapInfo;
import club.daltelio.ui.album.model.PhotoInfo;
import club.daltelio.widget.CustomTitleLinearLayout;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(paths = "/album")
public class AlbumActivity extends BaseActivity implements IAlbumActivityListener {

    protected
    @BindView(R.id.title)
    CustomTitleLinearLayout mCustomTitle;
    protected
    @BindView(R.id.rv_list_photo)
    RecyclerView mPhotoRecyclerView;

    /**
     * The defaults here apply when the launching Bundle lacks the key; the generated binder
     * overwrites them otherwise.
     */
    protected
    int photoLimit = 6;

    protected
    int maxWidth = 1080;

    protected
    Integer compressQuality = 90;

    protected
    Integer maxKilobytes = 500;

    private PhotoAlbumLoader photoLoader;
    private PhotoAdapter photoAdapter;
    /**
     * Blocks a second conversion while one is running, and is reset when an OutOfMemoryError
     * interrupts it.
     */
    private boolean loading = false;
    /**
     * Set only when loading actually begins, so each resume before that re-checks the permission,
     * for example after returning from app settings.
     */
    private boolean loadStarted = false;
    private CameraResult cameraHelper;
    /**
     * Holds the file of the latest capture; onActivityResult acts only when it is non-null.
     */
    private File cameraFile;

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        photoLoader = new PhotoAlbumLoader(this);
        // The helper keeps quality, limit, width and a camera directory; its width, height and
        // orientation are read later by the grid and by bitmap building.
        cameraHelper = new CameraResult(compressQuality, photoLimit, maxWidth, "/Album/CameraPicture");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    public void onPostInit() {
        setupRecycler();
        setupTitle();
        setupTitleListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loadStarted) {
            checkStoragePermission();
        }
    }

    private void checkStoragePermission() {
        // True means a dialog or a system request is pending, so loading waits for
        // onRequestPermissionsResult or the next resume.
        if (requestStoragePermission()) {
            return;
        }
        loadPhotos();
    }

    private void setupTitle() {
        mCustomTitle.setRightView(R.layout.view_confirm_btn);
        mCustomTitle.setRightVisible(false);
    }

    /**
     * Returns true when it has shown a prompt and the caller must not load yet. It returns false
     * when access is already granted, or below API 23, where no runtime request is needed.
     */
    private boolean requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final boolean allGranted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;

            if (allGranted) {
                return false;
            }

            // Once the permission has been asked for, no rationale means the user has refused
            // before. The code then points to app settings instead of asking again, and cancelling
            // closes the screen.
            SharedPreferences prefs = getSharedPreferences("storage_permission_checker", MODE_PRIVATE);
            if (prefs.getBoolean("write_storage_requested", false)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ConfirmDialog.showConfirmDialog(this,
                        getString(R.string.permission_guide),
                        getString(R.string.permission_guide_positive),
                        getString(R.string.permission_guide_negative),
                        new ConfirmDialog.Callback2() {
                            @Override
                            public void onConfirm() {
                                SettingsOpener.openAppSettings(AlbumActivity.this);
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });

                return true;
            }

            // Because the check above found access missing, this list holds the write permission.
            ArrayList<String> permissionList = collectMissingPermissions();
            if (!permissionList.isEmpty()) {
                // The flag is stored before requesting, so that a later refusal without rationale
                // can be told apart from a first request.
                prefs.edit().putBoolean("write_storage_requested", true).apply();
                requestPermissions(
                        permissionList.toArray(new String[permissionList.size()]),
                        100);
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reads the current permission state instead of grantResults; any denial closes the screen
        // without loading.
        if (requestCode == 100) {
            final boolean allGranted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;

            if (allGranted) {
                loadPhotos();
            } else {
                finish();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private ArrayList<String> collectMissingPermissions() {
        ArrayList<String> permissions = new ArrayList<>();

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return permissions;
    }

    /**
     * A null or empty list, or a call made while converting, is ignored. Each photo becomes a
     * BitmapInfo sized by the helper's height and orientation and capped at maxKilobytes. Entries
     * without a bitmap are dropped, so the sticky list can be shorter than the photo list in the
     * result Intent.
     */
    private void returnSelectedPhotos(final List<PhotoInfo> photos) {
        if (loading || photos == null || photos.isEmpty()) {
            return;
        }

        loading = true;
        List<BitmapInfo> list = new ArrayList<>();
        for (PhotoInfo photo : photos) {
            BitmapInfo bitmapInfo = ImageUtils.INSTANCE.buildBitmapInfo(this, photo,
                    cameraHelper.getHeight(), cameraHelper.getOrientation(), maxKilobytes);

            if (bitmapInfo != null && bitmapInfo.getBitmap() != null) {
                list.add(bitmapInfo);
            }
        }

        // A sticky post keeps the last event, so a subscriber registering after this screen
        // finishes still receives the bitmaps.
        EventBus.getDefault().postSticky(new BitmapInfoListHolder(list));
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) photos);
        setResult(Activity.RESULT_OK, intent);
        finish();

        // finish() does not stop execution, so the flag is still cleared here.
        loading = false;
    }

    private void setupRecycler() {
        // Four columns match the modulo 4 that GridSpacingDecoration uses to find a row's edges.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mPhotoRecyclerView.setLayoutManager(layoutManager);

        photoAdapter = new PhotoAdapter(this, cameraHelper.getWidth());
        mPhotoRecyclerView.addItemDecoration(new GridSpacingDecoration());
        mPhotoRecyclerView.setAdapter(photoAdapter);
    }

    private void loadPhotos() {
        loadStarted = true;
        // A null selection loads every photo; an empty album does nothing, leaving the grid empty.
        photoLoader.loadAlbums(null, new PhotoAlbumLoader.OnLoadAlbumListener() {
            @Override
            public void onAlbumLoaded(ArrayList<PhotoInfo> albumPhotos) {
                AlbumActivity.this.photoAdapter.addPhotos(albumPhotos);
                AlbumActivity.this.photoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAlbumEmpty() {

            }
        });
    }

    private void setupTitleListener() {
        mCustomTitle.setListener(new CustomTitleLinearLayout.TitleClickListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
                super.onRightClicked();
                try {
                    returnSelectedPhotos(photoAdapter.getSelectedPhotos());
                } catch (OutOfMemoryError e) {
                    loading = false;
                    XlogManager.INSTANCE.logInfo("album_bitmap", e.getMessage());
                }
            }
        });
    }

    @Override
    @SuppressLint("CheckResult")
    public void onClose() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // A new timestamped file is made for each capture.
            cameraFile = FileUtils.getTimestampFile(this, cameraHelper.getCameraPath(), "jpg");
            // The authority must match the FileProvider declared for the app, or getUriForFile
            // throws.
            Uri imageUri = FileProvider.getUriForFile(this, "club.daltelio.fileprovider", cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The camera writes through the content URI, so every app that can handle the capture
            // Intent gets read and write access to it.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The camera permission is requested on each call; if it is denied, nothing happens.
            // Request code 99 is matched in onActivityResult.
            new RxPermissions(this)
                    .request(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            if (granted) {
                                startActivityForResult(intent, 99);
                            }
                        }
                    });
        } else {
            XlogManager.INSTANCE.logDebug("album_open", "openCamera failed");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (cameraFile != null && requestCode == 99 && resultCode == RESULT_OK) {
            // The broadcast asks MediaStore to index the new file so that the following query by
            // its _data path can find it.
            scanFile(cameraFile);
            photoLoader.loadAlbums("_data='" + cameraFile.getAbsolutePath() + "'", new PhotoAlbumLoader.OnLoadAlbumListener() {
                @Override
                public void onAlbumLoaded(ArrayList<PhotoInfo> albumInfos) {
                    // Only exactly one match is returned; otherwise the screen stays open and
                    // nothing is sent back.
                    if (albumInfos != null && albumInfos.size() == 1) {
                        try {
                            returnSelectedPhotos(albumInfos);
                        } catch (OutOfMemoryError e) {
                            loading = false;
                            XlogManager.INSTANCE.logInfo("album_bitmap", e.getMessage());
                        }
                    }
                }

                @Override
                public void onAlbumEmpty() {
                    XlogManager.INSTANCE.logDebug("album_result", "onLoadFailed");
                }
            });
        }
        // super runs for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void scanFile(File file) {
        if (file == null) return;
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onSelectionUpdated(boolean selected) {
        // The view field may be null once bindings are cleared.
        if (mCustomTitle != null) {
            mCustomTitle.setRightVisible(selected);
        }
    }
}
