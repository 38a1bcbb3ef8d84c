package com.zenvolix.controlcenter;

import android.graphics.drawable.Drawable;

/**
 * One selectable control. The _drawable flag picks the icon source: true shows the _icon resource,
 * false shows the app icon of the package named in _saver. Title and saver start as empty strings,
 * so their getters never return null unless null is set.
 */
public class SelectorObject {
    String _title = "";
    String _saver = "";
    int _icon;
    Drawable _icon_drawable;
    boolean _drawable;


    /**
     * @return the title
     */
    public String get_title() {
        return _title;
    }

    /**
     * @param title the title to set
     */
    public void set_title(String title) {
        _title = title;
    }

    /**
     * @return the icon
     */
    public int get_icon() {
        return _icon;
    }

    /**
     * @param icon the icon to set
     */
    public void set_icon(int icon) {
        _icon = icon;
    }

    /**
     * @return the drawable
     */
    public Drawable get_icon_drawable() {
        return _icon_drawable;
    }

    /**
     * @param drawable the drawable to set
     */
    public void set_icon_drawable(Drawable drawable) {
        this._icon_drawable = drawable;
    }

    /**
     * @return the boolean_drawable
     */
    public boolean get_boolean_drawable() {
        return _drawable;
    }

    /**
     * @param boolean_drawable the boolean_drawable to set
     */
    public void set_boolean_drawable(boolean boolean_drawable) {
        this._drawable = boolean_drawable;
    }

    /**
     * @return the _saver
     */
    public String get_saver() {
        return _saver;
    }

    /**
     * @param _saver the _saver to set
     */
    public void set_saver(String _saver) {
        this._saver = _saver;
    }
}
