/*
 * Holds one pending content item: an int action type plus an optional URI string, an in-memory
 * bitmap and a photo media string, and each constructor fills a different subset of these. The
 * class is Serializable, but the bitmap is transient, so only the action type, URI string and
 * photo media survive a serialize and deserialize round trip.
 */
package com.brareno.android.tournament.gson;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;

public class AddContentItem implements Serializable {

    private static final long serialVersionUID = -5830322373449849157L;

    private int actionType;

    private String uri;

    /**
     * Transient, so after deserialization getImage returns null even if a bitmap was set before.
     */
    private transient Bitmap image;

    private String photoMedia;

    @Deprecated
    public AddContentItem(int actionType, Bitmap image, Uri uri) {
        this.actionType = actionType;
        this.image = image;
        // The Uri is kept as its string form so it can be serialized, and a null uri throws
        // NullPointerException here.
        this.uri = uri.toString();
    }

    @Deprecated
    public AddContentItem(int actionType, Bitmap photo) {
        this.actionType = actionType;
        this.image = photo;
    }

    public AddContentItem(int actionType, Uri uri) {
        this.actionType = actionType;
        this.uri = uri.toString();
    }

    public AddContentItem(int actionType) {
        this.actionType = actionType;
    }


    public String getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        // Calling this with null throws NullPointerException, so the URI cannot be cleared through
        // this setter.
        this.uri = uri.toString();
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getPhotoMedia() {
        return photoMedia;
    }

    public void setPhotoMedia(String photoMedia) {
        this.photoMedia = photoMedia;
    }

}
