package com.brareno.android.tournament.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.brareno.android.tournament.R;

public class ShareUtility {

    /**
     * Returns the MediaStore path of the saved image, or null when no view is given or the media
     * store refuses the image. The image
     * name is the last path segment of the URL, and a URL ending in "/" makes split drop the
     * trailing empty segment.
     */
    public static String sharePhoto(Context context, ImageView view, String url, String message) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        String imagePath = null;

        String[] stringParams = url.split("/");
        String imageName = stringParams[stringParams.length-1];
        if(view != null) {
            // This needs the view to currently show a BitmapDrawable; any other drawable throws
            // ClassCastException.
            Bitmap bitmap = ((BitmapDrawable)view.getDrawable()).getBitmap();
            // Each share writes a new copy of the image into the shared media store.
            imagePath = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, imageName, message);
            // A media store that refuses the copy leaves the text to be shared alone.
            if (imagePath != null) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
            }
        }

        sharingIntent.setType("image/*");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        // Grants receivers read access to the stream URI.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_using)));

        return imagePath;
    }

    public static void shareVideo(Context context, String message, String[] links) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Picks the first link containing "_720". If none matches, the text ends with "null".
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message + " " + getLink(links, "_720"));
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_video)));
    }

    /**
     * Returns the first link containing the given substring, in array order, or null if none does.
     */
    public static String getLink(String[] links, String check) {
        for(String link : links) {
            if(link.contains(check)) {
                return link;
            }
        }
        return null;
    }

    public static void sharePost(Context context, String message) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share)));
    }
}
