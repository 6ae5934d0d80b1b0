/*
 * Describes one attachment, local or already on a server, and sorts collections of such models by
 * where they live. A model counts as local when it is a LocalFileWrapper or when
 * FileUtils.isLocalPath accepts its url. fromConfusePath picks between the two kinds from a raw
 * path, and the filter and convert methods split or map mixed lists with the same test. Instances
 * come from the public constructors, from the builder, or from Gson, which reads the @Expose
 * fields; equality and hashing use six of those fields and the exact runtime class.
 */
package com.lanritor.file.model;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用附件model
 */
public class CommonFileModel implements Serializable {
    private static final long serialVersionUID = 8869683371279245059L;
    @Expose public String name;

    @Expose public String type;
    @Expose public String url;
    @Expose public String id;
    @Expose public String length;
    @Expose public String createdAt;
    @Expose public boolean editable;

    public CommonFileModel() {

    }

    /**
     * Sets only url; every other field stays null or false.
     */
    public CommonFileModel(String filePath) {
        this.url = filePath;
    }

    public static LocalFileWrapper fromLocalPath(String filePath) {
        return new LocalFileWrapper(filePath);
    }

    /**
     * The local test is made on the result of FileUtils.toFileUri, not on the raw path. A local
     * path becomes a LocalFileWrapper of the unconverted path, which reads name, size and time
     * from disk. Anything else becomes a plain model whose url is the converted string and whose
     * id is ImageUtil.getFileName of it.
     */
    public static CommonFileModel fromConfusePath(String path) {
        String uri = FileUtils.toFileUri(path);
        return FileUtils.isLocalPath(uri) ? fromLocalPath(path) : newBuilder()
                                                                       .withId(ImageUtil.getFileName(uri))
                                                                       .withUrl(uri)
                                                                       .build();
    }

    /**
     * 过滤出LocalFileWrapper类
     */
    public static List<LocalFileWrapper> filterLocalFileWrapper(Collection<CommonFileModel> commonFileModels) {
        // Each element yields at most one entry. Wrappers are added as the same objects, while
        // plain models with a local url are replaced by new wrappers, so the result can hold
        // objects absent from the input. The collection must not be null.
        List<LocalFileWrapper> model = new ArrayList<>();

        for (CommonFileModel obj : commonFileModels) {
            if (obj instanceof LocalFileWrapper) model.add((LocalFileWrapper) obj);
            else if (FileUtils.isLocalPath(obj.url)) model.add(new LocalFileWrapper(obj.url));
        }
        return model;
    }

    /**
     * 过滤出上传到服务器的附件对象
     */
    public static List<CommonFileModel> filterUploadedFileModel(Collection<CommonFileModel> commonFileModels) {
        // An element lands here only when it is neither a wrapper nor has a local url, so this
        // filter and filterLocalFileWrapper split any input with no overlap.
        List<CommonFileModel> result = new ArrayList<>();

        for (CommonFileModel obj : commonFileModels) {
            if (obj instanceof LocalFileWrapper) continue;
            if (FileUtils.isLocalPath(obj.url)) continue;
            result.add(obj);
        }

        return result;
    }

    public static List<String> convert2PathList(Collection<CommonFileModel> commonFileModels) {
        List<String> result = new ArrayList<>();

        for (CommonFileModel obj : commonFileModels) {
            if (obj instanceof LocalFileWrapper) {
                result.add(((LocalFileWrapper) obj).getPath());
            } else if (FileUtils.isLocalPath(obj.url)) {
                result.add(Uri.parse(obj.url).getPath());
            }
        }
        return result;
    }

    public static List<File> convert2FileList(Collection<CommonFileModel> commonFileModels) {
        List<File> result = new ArrayList<>();

        // Mirrors convert2PathList but returns File objects. A wrapper's own File is returned,
        // which is null for a wrapper made with the no-argument constructor.
        for (CommonFileModel obj : commonFileModels) {
            if (obj instanceof LocalFileWrapper) {
                result.add(((LocalFileWrapper) obj).get());
            } else if (FileUtils.isLocalPath(obj.url)) {
                result.add(new File(Uri.parse(obj.url).getPath()));
            }
        }
        return result;
    }

    /**
     * 获取已存在的url
     */
    public static List<String> convert2UrlList(Collection<CommonFileModel> commonFileModels)
    {
        List<String> result = new ArrayList<>();
        // Unlike the filters above, a null collection gives an empty list, and the test looks at
        // url alone, not at the runtime type.
        if (commonFileModels == null) return result;
        for (CommonFileModel obj : commonFileModels) {
            if (FileUtils.isLocalPath(obj.url)) continue;

            result.add(obj.url);
        }
        return result;
    }

    public static List<String> convert2URIList(Collection<CommonFileModel> commonFileModels) {
        List<String> result = new ArrayList<>();
        if (commonFileModels == null) return result;
        // Every element is mapped with no filtering, so the result has the same size and order as
        // the input.
        for (CommonFileModel obj : commonFileModels) {
            result.add(FileUtils.toFileUri(obj.url));
        }
        return result;
    }

    public static CommonFileModelBuilder newBuilder() {
        return new CommonFileModelBuilder();
    }

    /**
     * The base model accepts every instance, so FileListBuilder.addFile drops none unless a
     * subclass overrides this.
     */
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a LocalFileWrapper never equals a
        // plain model, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        CommonFileModel model = (CommonFileModel) o;

        // editable and sourceIdInfo take no part in equality.
        if (id != null ? !id.equals(model.id) : model.id != null) return false;
        if (name != null ? !name.equals(model.name) : model.name != null) return false;
        if (type != null ? !type.equals(model.type) : model.type != null) return false;
        if (length != null ? !length.equals(model.length) : model.length != null) return false;
        if (createdAt != null ? !createdAt.equals(model.createdAt) : model.createdAt != null)
            return false;
        return url != null ? url.equals(model.url) : model.url == null;

    }

    @Override
    public int hashCode() {
        // Folds the same six fields as equals with the usual multiply-by-31 scheme, counting null
        // as 0, so equal models hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (length != null ? length.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CommonFileModel{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", type='" + type + '\'' + ", length='" + length + '\'' + ", createdAt='" + createdAt + '\'' + ", url='" + url + '\'' + '}';
    }

    /**
     * Only id and url have setters, so a built model keeps name, type, length and createdAt null
     * and editable false.
     */
    public final static class CommonFileModelBuilder {
        private String name;
        private String type;
        private String url;
        private String id;
        private String length;
        private String createdAt;
        private boolean editable;

        private CommonFileModelBuilder() {}

        public CommonFileModelBuilder withId(String id) {
            this.id = id;
            return this;
        }

        public CommonFileModelBuilder withUrl(String url) {
            this.url = url;
            return this;
        }

        public CommonFileModel build() {
            return new CommonFileModel(this);
        }
    }

    /**
     * Exposed to Gson like the other fields, but left out of equals, hashCode, toString and the
     * builder.
     */
    @Expose public FileUserMeta sourceIdInfo;

    public class FileUserMeta implements Serializable {
        @Expose public String id;
        @Expose public String avatar;
        @Expose public String fullname;
    }

    private CommonFileModel(CommonFileModelBuilder builder) {
        id = builder.id;
        name = builder.name;
        type = builder.type;
        length = builder.length;
        createdAt = builder.createdAt;
        url = builder.url;
        editable = builder.editable;
    }
}
