/*
 * Gson-mapped photo entry of a stream, extending BaseStreamItem with a description, gallery id,
 * StreamThumbnails sizes and an approval flag.
 */
package com.brareno.android.tournament.gson;

import com.google.gson.annotations.SerializedName;

public class PhotoStreamItem extends BaseStreamItem {

    private static final long serialVersionUID = 6427173013084049991L;

    private String description;

    /**
     * A primitive, so a missing key leaves 0.
     */
    @SerializedName("photo_gallery_id")
    private int photoGalleryId;

    private StreamThumbnails thumbnails;

    /**
     * Maps is_approved; a missing key leaves false, and the accessors use boolean bean naming.
     */
    @SerializedName("is_approved")
    private boolean isApproved;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public StreamThumbnails getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(StreamThumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }

    public int getPhotoGalleryId() {
        return photoGalleryId;
    }

    public void setPhotoGalleryId(int photoGalleryId) {
        this.photoGalleryId = photoGalleryId;
    }

    public boolean isApproved() {
        return isApproved;
    }

    public void setApproved(boolean approved) {
        isApproved = approved;
    }
}
