/*
 * Holds one image directory for the picker: its path, its display name taken from the last path
 * segment, an image count, a cover image path and two flags. One flag marks the selected row and
 * the other marks the all-images entry.
 */
package com.zaldetix.xy.base.imageselect;

class ImageFolder {

    private String path;

    public boolean allImages;

    public boolean selected;

    private int count;

    private String coverPath;

    private String name;

    public ImageFolder() {
    }

    public String getPath() {
        return path;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The name is the text after the last "/", so "/sdcard/DCIM" gives "DCIM". A path with no
     * slash gives -1 + 1 = 0, so the whole path becomes the name.
     */
    public void setPath(String path) {

        this.path = path;
        int lastIndexOf = this.path.lastIndexOf("/");
        this.name = this.path.substring(lastIndexOf + 1);
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /**
     * The all-images entry shows a fixed label instead of its path-derived name.
     */
    public String getName() {
        return this.allImages ? "所有图片" : this.name;
    }

    public int getCount() {
        return count;
    }
}
