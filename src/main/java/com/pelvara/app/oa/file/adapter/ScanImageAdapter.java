/*
 * Shows a list of image paths as swipeable, zoomable pages and offers an action sheet for the page
 * now shown. Each page is built in instantiateItem, which inflates a layout, loads the image with
 * Fresco and records the image view under its position. When a load finishes, its pixel size and
 * cached file size are stored for that position, and the pager's current position picks which
 * stored values fill width, height and fileSize. The action sheet reads those fields to forward,
 * store or save the current image. A long press also captures the screen and looks for a QR code,
 * adding an extra action if one is found.
 */
package com.pelvara.app.oa.file.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.work.ZXingScanUtils;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.widget.photodraweeview.OnViewTapListener;
import com.pelvara.design.widget.photodraweeview.PhotoDraweeView;
import com.pelvara.design.widget.qrcode.zxing.QRCodeDecoder;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.util.PhotoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A PagerAdapter whose page objects are the inflated views themselves, so isViewFromObject
 * compares by identity and setPrimaryItem can cast the object back to a View.
 */
public class ScanImageAdapter extends PagerAdapter
        implements
        View.OnLongClickListener {

    protected Activity activity;
    protected LayoutInflater inflater;
    protected List<String> imagePaths = new ArrayList<>();
    /**
     * Maps page position to the image view created for it. storeSize searches this by value to
     * find a view's position, and saveToLocal uses it as a check that the current page was built.
     */
    protected SparseArray<PhotoDraweeView> imageViews = new SparseArray<>();
    protected ActionSheetDialog actionSheet;
    /**
     * Must be kept in step with the pager through setCurrentPosition, because every action reads
     * imagePaths and the size fields at this index.
     */
    protected int currentPosition = 0;
    /**
     * Width, height and byte size of the current page's image only, copied from imageSizes by
     * applySize; all three are zero until that page's load finishes.
     */
    private int width, height;
    private long fileSize;
    /**
     * Per-position entries of {width, height, fileSize} written when a load completes, so
     * switching pages can restore each page's values without reloading.
     */
    private final SparseArray<long[]> imageSizes = new SparseArray<>();
    /**
     * Replaced on every instantiateItem call, so it refers to the most recently built page, not
     * the current one.
     */
    protected ImageHolder holder;
    /**
     * Decides whether remote paths are used as given (OUTSIDE) or turned into size-variant URLs;
     * fileSource below only filters the action sheet entries.
     */
    protected FileSource source;
    protected FileSource fileSource;
    protected OnImageTapListener tapListener;
    private View currentView;
    public static interface OnImageTapListener {
        public void onImageTap();
    }

    protected class ImageHolder {
        public PhotoDraweeView imageView;
        public int position = 0;
    }

    public void setTapListener(OnImageTapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Builds a Fresco controller for one page. Both branches bound decoding to 2048 by 2048 and
     * reuse the view's old controller; the listener reports sizes back through storeSize.
     */
    protected void loadImage(String imagePath, final PhotoDraweeView photoDraweeView) {
        final PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder();

        // Local paths get one request with thumbnail previews enabled; remote paths get a mid-size
        // placeholder and a choice between two full requests.
        if (FileUtils.isLocalPath(imagePath)) {
            final Uri uri = Uri.parse(imagePath);
            final ImageRequest localRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setResizeOptions(new ResizeOptions(2048,2048))
                    .build();
            // Local files get a single request with no low-res or fallback chain; the listener
            // records the size of the local file for its page.
            draweeControllerBuilder.setImageRequest(localRequest)
                    .setOldController(photoDraweeView.getController())
                    .setAutoPlayAnimations(true)
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            // The byte size is read from the local file the URI points to, not
                            // from any cache.
                            storeSize(photoDraweeView, imageInfo.getWidth(), imageInfo.getHeight(),
                                    new File(uri.getPath()).length());
                        }
                    });
        } else {
            // For OUTSIDE sources all three request URLs are the same raw path, so the placeholder
            // and both full requests fetch one image.
            String imageUrl = isOutside()?imagePath:ImageUtil.toSizeVariant(imagePath, ImageUtil.ImageType.IAMGAE_NOMARL);;
            Uri uri = Uri.parse(imageUrl);

            final ImageRequest normalRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(2048,2048))
                    .build();
            String imageOriginalUrl = isOutside()?imagePath:ImageUtil.toSizeVariant(imagePath, ImageUtil.ImageType.IMAGE_ORIGINAL);
            Uri originalUri = Uri.parse(imageOriginalUrl);
            final ImageRequest originalRequest = ImageRequestBuilder.newBuilderWithSource(originalUri)
                    .setResizeOptions(new ResizeOptions(2048, 2048))
                    .build();
            String imageMidUrl = isOutside()?imagePath:ImageUtil.toSizeVariant(imagePath, ImageUtil.ImageType.IMAGE_MID);
            Uri midUri = Uri.parse(imageMidUrl);
            final ImageRequest midRequest = ImageRequestBuilder.newBuilderWithSource(midUri)
                    .setResizeOptions(new ResizeOptions(2048, 2048))
                    .build();
            // Fresco uses the first of these it can supply in this order, so the normal size wins
            // over the original when both are available.
            final ImageRequest[] requests = new ImageRequest[2];
            requests[0] = normalRequest;
            requests[1] = originalRequest;
            draweeControllerBuilder
                    .setLowResImageRequest(midRequest)
                    .setFirstAvailableImageRequests(requests)
                    .setOldController(photoDraweeView.getController())
                    .setAutoPlayAnimations(true)
                    .setControllerListener(new BaseControllerListener() {
                        @Override
                        public void onSubmit(String id, Object imageInfo) {
                        }

                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            onFinalImage(id, (ImageInfo) imageInfo, animatable);
                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }

                        @Override
                        public void onIntermediateImageSet(String id, Object imageInfo) {
                            onIntermediateImage(id, (ImageInfo) imageInfo);
                        }

                        @Override
                        public void onRelease(String id) {

                        }

                        public void onIntermediateImage(String id, ImageInfo imageInfo) {
                        }

                        // Reads the cached file size, trying the original, normal and mid-size requests in turn
                        public void onFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                            // The original is checked first as the largest variant. For example,
                            // if only the normal variant is on disk, the first lookup returns null
                            // and the second returns its file, whose length is stored.
                            DefaultCacheKeyFactory cacheKeyFactory = DefaultCacheKeyFactory.getInstance();
                            CacheKey cacheKey = cacheKeyFactory.getEncodedCacheKey(originalRequest, null);
                            BinaryResource result = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                            if (result == null) {
                                cacheKey = cacheKeyFactory.getEncodedCacheKey(normalRequest, null);
                                result = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                                if (result == null) {
                                    cacheKey = cacheKeyFactory.getEncodedCacheKey(midRequest, null);
                                    result = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                                }
                            }
                            // If none of the three is cached, the file size is recorded as zero.
                            // Sizes are kept per page and applied to the page now shown.
                            storeSize(photoDraweeView, imageInfo.getWidth(), imageInfo.getHeight(),
                                    result != null ? ((FileBinaryResource) result).getFile().length() : 0);
                        }
                    });
        }
        // Replacing the controller here is what starts the load; before this line the view still
        // shows its previous image.
        photoDraweeView.setController(draweeControllerBuilder.build());
    }

    /**
     * Empty or null paths are dropped here, so positions and getCount refer to the filtered list,
     * not the caller's.
     */
    public ScanImageAdapter(Activity activity, List<String> imagePaths, FileSource source) {
        this.inflater = activity.getLayoutInflater();
        this.source = source;
        for (String path : imagePaths) {
            if (!TextUtils.isEmpty(path)) {
                this.imagePaths.add(path);
            }
        }
        // The inflater is taken from the activity first because initView is what assigns
        // this.activity.
        initView(activity);
    }

    protected void initView(final Activity activity) {
        this.activity = activity;
        // The activity's layout must already contain this download view, since the listener is
        // attached straight to the result of findViewById.
        this.activity.findViewById(R.id.imagedownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showActionSheet();
            }
        });
    }

    /**
     * Compares against the constructor's source, not the later fileSource.
     */
    private boolean isOutside() {
        return FileSource.OUTSIDE == source;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setFileSource(FileSource fileSource) {
        this.fileSource = fileSource;
    }

    /**
     * Builds a new sheet on every call and keeps it in actionSheet, so item listeners and
     * scanQrCode act on the newest sheet. Forward and save-to-local are always listed; the other
     * two depend on fileSource.
     */
    public void showActionSheet() {
        final List<ActionSheetItem> items = new ArrayList<>();
        items.add(new ActionSheetItem("转发给联系人", new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View position, Dialog dialog) {
                actionSheet.dismiss();
                forwardToContact();
            }
        }));
        // Hidden when the image already comes from the network disk; a null fileSource still shows
        // it.
        if (fileSource != FileSource.NET_DISK) {
            items.add(new ActionSheetItem("保存至知识库", new ActionSheetItem.ClickListener() {
                @Override
                public void onItemClick(View position, Dialog dialog) {
                    actionSheet.dismiss();
                    saveToKnowledgeBase();
                }
            }));
        }
        // Hidden when the image already comes from the collection.
        if (fileSource != FileSource.COLLECTION) {
            items.add(new ActionSheetItem(activity.getString(
                    R.string.actionsheet_collection), new ActionSheetItem.ClickListener() {
                @Override
                public void onItemClick(View position, Dialog dialog) {
                    actionSheet.dismiss();
                    // The size values passed here belong to the current page (see loadImage).
                    String path = imagePaths.get(currentPosition);
                    CollectionUtil.collectPicPreview(activity, path,
                            String.valueOf(width),
                            String.valueOf(height),
                            String.valueOf(fileSize));
                }
            }));
        }
        items.add(new ActionSheetItem(activity.getString(R.string.folder_actionsheet_save_to_local), new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View position, Dialog dialog) {
                // Without storage permission the image is not saved on this tap; the activity is
                // only asked to request it, and only if it is a ScanImagesActivity.
                if (AndroidUtils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveToLocal();
                } else {
                    //REQUEST PERMISSION
                    if (activity instanceof ScanImagesActivity) {
                        ((ScanImagesActivity) activity).checkStoragePermission(0);
                    }
                }
                actionSheet.dismiss();
            }
        }));
        actionSheet = new ActionSheetDialog(activity, items, true);
        actionSheet.show();
    }

    public void saveToKnowledgeBase() {
        String imgUrl = imagePaths.get(currentPosition);
        String key = imgUrl.substring(imgUrl.lastIndexOf('/') + 1);
        if (!TextUtils.isEmpty(key)) {
            CommonFileModel commonFileModel = new CommonFileModel();
            commonFileModel.id = key;
            commonFileModel.name = key;
            commonFileModel.type = "image/jpeg";
            // The URL is rebuilt from the key by ServerEnv rather than reusing the page's path,
            // and the MIME type is fixed to JPEG whatever the file is.
            commonFileModel.url = ServerEnv.buildQiniuUrl(key);
            commonFileModel.length = "" + fileSize;
            // The success snackbar is shown straight after the chooser opens, anchored on the
            // current image view.
            NetDiskNavigator.getInstance().chooseFolderAndFiles(activity, new ArrayList(), Collections.singletonList(commonFileModel));
            Snackbar.make(getCurrentImageView(), "保存到知识库成功", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the image to the contact picker through shared state on the MessageAction singleton,
     * so these fields must be set before the picker activity starts.
     */
    public void forwardToContact() {
        String imgUrl = imagePaths.get(currentPosition);
        String key = imgUrl.substring(imgUrl.lastIndexOf('/') + 1);
        if (!TextUtils.isEmpty(key)) {
            MessageAction.getInstance().forwardType = 1;
            MessageAction.getInstance().openChatmsgPage = false;

            List<ChatMessage> messages = new ArrayList<>();
            // Arguments are passed as height, then width, then file size, all as strings from the
            // current page's values.
            ChatMessage message = MessageAction.getInstance().buildPicMessage(key, height + "", width + "", fileSize + "");
            message.targetId = "";
            message.targetType = "";
            messages.add(message);
            MessageAction.getInstance().forwardMessages = messages;
            // The picker is single-select, is given the visible chat ids, and starts from the
            // application's top activity rather than this adapter's activity.
            ContactBookParam bookParam = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
            ContactBookActivity.runActivity(WbgApplicationLike.topActivity, bookParam, false);
        }
    }

    /**
     * Does nothing until the current page has been built; the path itself is parsed as a URI and
     * passed to PhotoUtils.
     */
    public void saveToLocal() {
        if (imageViews.size() == 0 || imageViews.get(currentPosition) == null) {
            return;
        }
        PhotoUtils.saveImageToAlbum(Uri.parse(imagePaths.get(currentPosition)), activity);
    }

    /**
     * Called when the pager changes page; applySize refreshes the size fields at once, so actions
     * on the new page never use the previous page's values.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        applySize(currentPosition);
    }

    /**
     * Stores sizes for whichever position the view belongs to. If the view is not in imageViews,
     * the result is dropped. If it is the current page, the fields update now; otherwise they wait
     * for setCurrentPosition.
     */
    private void storeSize(PhotoDraweeView view, int w, int h, long size) {
        // indexOfValue matches by reference, so it finds the exact view passed to loadImage.
        int index = imageViews.indexOfValue(view);
        if (index < 0) {
            return;
        }
        int position = imageViews.keyAt(index);
        imageSizes.put(position, new long[]{w, h, size});
        if (position == currentPosition) {
            applySize(position);
        }
    }

    /**
     * Copies a stored entry into the fields, or zeros if none exists. For example, if position 3
     * finished loading while position 1 was shown, its values only take effect when
     * setCurrentPosition(3) runs.
     */
    private void applySize(int position) {
        long[] size = imageSizes.get(position);
        width = size == null ? 0 : (int) size[0];
        height = size == null ? 0 : (int) size[1];
        fileSize = size == null ? 0 : size[2];
    }

    /**
     * Finds the page to remove by the position stored in each child's ImageHolder tag, not by the
     * object passed in.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        for (int i = 0; i < container.getChildCount(); i++) {
            Object viewHolder = container.getChildAt(i).getTag();
            if (viewHolder != null && viewHolder instanceof ImageHolder) {
                if (((ImageHolder) viewHolder).position == position) {
                    container.removeViewAt(i);
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Inflates the page, tags it with its holder so destroyItem can match the position, and starts
     * the load.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final String file = imagePaths.get(position);
        holder = new ImageHolder();
        View view = inflater.inflate(R.layout.scan_image_item, container, false);
        view.setTag(holder);
        holder.position = position;
        holder.imageView = (PhotoDraweeView) view.findViewById(R.id.scan_image);

        // imageViews only gains an entry when a load is started, which is what saveToLocal and
        // storeSize rely on.
        if (!TextUtils.isEmpty(file)) {
            loadImage(file, holder.imageView);
            imageViews.put(position, holder.imageView);
        }

        holder.imageView.setOnLongClickListener(this);
        holder.imageView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (tapListener != null) {
                    tapListener.onImageTap();
                }
            }
        });
        // The view is both added to the container and returned as the page object, matching
        // isViewFromObject.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return imagePaths.size();

    }

    @Override
    public boolean onLongClick(View v) {
        // The sheet must exist before the decode callback runs, because a found QR code is added
        // to this same sheet as an extra item.
        showActionSheet();
        //扫描二维码
        scanQrCode();
        return true;
    }

    /**
     * 获取当前预览图显示
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so it can be kept as the
        // current view.
        super.setPrimaryItem(container, position, object);
        currentView = (View) object;
    }

    public View getCurrentView() {
        return currentView;
    }

    /**
     * Returns null before the pager has chosen a primary page.
     */
    public ImageView getCurrentImageView() {
        return currentView == null ? null : (ImageView) (currentView.findViewById(R.id.scan_image));
    }

    /**
     * 扫描二维码
     */
    private void scanQrCode() {
        //获取当前页面截图
        final Bitmap bitmap = AndroidUtils.captureScreen(activity);
        // Decoding runs on a capture of the whole screen, so any QR code visible on screen is
        // picked up, not only one in the image.
        if (bitmap != null) {
            QRCodeDecoder.decode(bitmap, new QRCodeDecoder.Callback() {
                @Override
                public void onDecodeSuccess(final String result) {
                    // The capture is recycled in both callbacks, so it must not be used after
                    // decoding.
                    bitmap.recycle();
                    if (!TextUtils.isEmpty(result)) {
                        actionSheet.addItem(new ActionSheetItem(activity.getString(R.string.actionsheet_decode_qrcode), new ActionSheetItem.ClickListener() {
                            @Override
                            public void onItemClick(View position, Dialog dialog) {
                                actionSheet.dismiss();
                                // The activity is finished before the scanned text is handed on.
                                activity.finish();
                                ZXingScanUtils.onScanQRCodeSuccess(activity, result);
                            }
                        }));
                    }
                }

                @Override
                public void onDecodeFailed() {
                    bitmap.recycle();
                }
            });
        }
    }

    /**
     * Returning POSITION_NONE makes the pager rebuild every page whenever the data set changes.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
