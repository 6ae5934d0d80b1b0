/*
 * Fluent one-shot loader for a Fresco SimpleDraweeView: each setter records a value in a private
 * ImageParams and returns the builder, and show applies them all to the view at once. into must be
 * called before show, which dereferences the stored view.
 */
package com.lanritor.fileexplorer;

import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoImageBuilder {
    private ImageParams params;

    private FrescoImageBuilder(){
        params = new ImageParams();
    }

    public static FrescoImageBuilder create(){
        return new FrescoImageBuilder();
    }

    public FrescoImageBuilder placeholder(@DrawableRes int placeholderRes) {
        params.placeholderRes = placeholderRes;
        return this;
    }

    public FrescoImageBuilder error(@DrawableRes int errorRes) {
        params.errorRes = errorRes;
        return this;
    }

    public FrescoImageBuilder resize(int width, int height) {
        params.width = width;
        params.height = height;
        return this;
    }

    public FrescoImageBuilder resource(int resourceId) {
        params.uri = Uri.parse("res:///" + resourceId);
        return this;
    }

    public FrescoImageBuilder uri(Uri uri) {
        params.uri = uri;
        return this;
    }

    public FrescoImageBuilder into(SimpleDraweeView view) {
        params.view = view;
        return this;
    }

    public void show() {
        GenericDraweeHierarchy hierarchy = params.view.getHierarchy();
        if (hierarchy == null) {
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(params.view.getResources());
            hierarchy = builder.build();
        }
        // Zero, the unset default, leaves the hierarchy's current placeholder and failure images
        // as they are.
        if (params.placeholderRes > 0) {
            hierarchy.setPlaceholderImage(params.placeholderRes);
        }
        if (params.errorRes > 0) {
            hierarchy.setFailureImage(params.errorRes);
        }

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(params.uri);
        // Resizing applies only when both sides are positive, e.g. 90 by 90 pixels decodes the
        // image down toward that size instead of at full resolution.
        if (params.width > 0 && params.height > 0) {
            builder.setResizeOptions(new ResizeOptions(params.width, params.height));
        }

        // Passing the view's old controller lets Fresco reuse it rather than allocate a new one.
        PipelineDraweeControllerBuilder request =
                Fresco.newDraweeControllerBuilder().setOldController(params.view.getController()).setImageRequest(builder.build());
        params.view.setHierarchy(hierarchy);
        params.view.setController(request.build());
    }

    private static class ImageParams {
        private Uri uri;
        private int placeholderRes;
        private int errorRes;
        private int width;
        private int height;
        private SimpleDraweeView view;
    }
}
