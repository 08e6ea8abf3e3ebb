package com.dratalin.multicheckgallery;

/** One image of the device's media store, and whether the user has picked it. */
public class ImageModel {
    private final String path;
    private boolean isChecked;

    public ImageModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
