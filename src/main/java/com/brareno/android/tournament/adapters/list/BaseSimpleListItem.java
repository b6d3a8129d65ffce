/*
 * Plain list row data: a title, an icon as a Drawable or resource id, and two enum tags.
 */
package com.brareno.android.tournament.adapters.list;

import android.graphics.drawable.Drawable;

public class BaseSimpleListItem {

    public String title;
    public int iconResource;
    public Drawable icon;

    public Enum menuItemType;
    public Enum contextType;
}
