/*
 * Holds a menu item's id and text; items start enabled.
 */
package com.midadex.library;

class LJMenuItem {
    public LJMenuItem(int id, String text) {
        this.id = id;
        this.text = text;
        this.enabled = true;
    }

    public int id;
    public String text;
    public boolean enabled;
}
