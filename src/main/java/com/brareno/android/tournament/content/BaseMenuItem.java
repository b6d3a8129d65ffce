package com.brareno.android.tournament.content;

import java.io.Serializable;

/**
 * A menu or pager entry: its id, label, icon resource and the fragment class to show when it is
 * chosen.
 */
public class BaseMenuItem implements Serializable {
    private static final long serialVersionUID = 808255557964934122L;
    /**
     * ID
     */
    public int id;

    /**
     * Item name
     */
    public String name;

    /**
     * Item resource id
     */
    public int resId;

    /**
     * Fragment
     */
    public Class<?> fragmentClass;

    /**
     * Base Menu Item
     *
     * @param id item id tag
     * @param item name
     * @param iconId item resource
     * @param menuClass which fragment to display when selecting it
     */
    public BaseMenuItem(int id, String item, int iconId, Class<?> menuClass) {
        this.id = id;
        this.name = item;
        this.resId = iconId;
        this.fragmentClass = menuClass;
    }

    /**
     * Returns the label, so a null name prints as "null" when concatenated.
     */
    @Override
    public String toString() {
        return name;
    }

}
