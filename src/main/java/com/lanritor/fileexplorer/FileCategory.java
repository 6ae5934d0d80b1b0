/*
 * Pairs each file category with an integer id and a display label. The constructor sets the label
 * with a switch on the id, and type(int) maps an id back to its constant. Ids 0 to 5 are the
 * per-category indexes used for the count labels and the count cache. Id -1 is All, and any
 * unknown id falls back to the All label or constant.
 */
package com.lanritor.fileexplorer;

enum FileCategory {
    All(-1), Image(0), Doc(1), Audio(2), Video(3), Rar(4), Apk(5);
    int type;
    /**
     * This field holds the display label that the activity uses as the page title. It is a
     * different thing from Enum.name(), which gives the constant name used in fragment tags.
     */
    String name;

    FileCategory(int categoryId) {
        this.type = categoryId;
        switch (type) {
            case -1:
                this.name = "本地文件";
                break;
            case 0:
                this.name = "图片";
                break;
            case 1:
                this.name = "文档";
                break;
            case 2:
                this.name = "音乐";
                break;
            case 3:
                this.name = "视频";
                break;
            case 4:
                this.name = "压缩包";
                break;
            case 5:
                this.name = "安装包";
                break;
            default:
                this.name = "本地文件";
                break;
        }
    }

    /**
     * Maps an id back to its constant. Any id outside -1 to 5 gives All, so type(9) returns All.
     */
    static FileCategory type(int i) {
        FileCategory category;
        switch (i) {
            case -1:
                category = All;
                break;
            case 0:
                category = Image;
                break;
            case 1:
                category = Doc;
                break;
            case 2:
                category = Audio;
                break;
            case 3:
                category = Video;
                break;
            case 4:
                category = Rar;
                break;
            case 5:
                category = Apk;
                break;
            default:
                category = All;
                break;
        }
        return category;
    }
}
