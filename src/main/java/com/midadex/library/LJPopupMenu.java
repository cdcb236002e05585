/*
 * Keeps at most one popup menu open across the app through a static list shared by all instances.
 * Showing a menu dismisses every other listed menu, and dismissing a menu removes it from the
 * list.
 */
package com.midadex.library;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;

public class LJPopupMenu extends PopupMenu {

    public LJPopupMenu(Context context, View anchor) {
            super(context, anchor);
    }

    public LJPopupMenu(Context context, View anchor, int gravity) {
            super(context, anchor, gravity);
    }

    public LJPopupMenu(Context context, View anchor, int gravity, int popupStyleAttr, int popupStyleRes) {
            super(context, anchor, gravity, popupStyleAttr, popupStyleRes);
    }

    @Override
    public void show(){
        // The new menu is shown first, then the others are dismissed. This instance is then made
        // the only entry.
        super.show();
        for (int i=0;i<lOpenMenus.size();++i){
            // A menu closed by an outside tap is still listed; it may be this one.
            if (lOpenMenus.get(i) != this)
                lOpenMenus.get(i).dismiss();
        }
        lOpenMenus.clear();
        lOpenMenus.add(this);
    }

    @Override
    public void dismiss(){
        // Removing a menu that is not listed has no effect.
        super.dismiss();
        lOpenMenus.remove(this);
    }

    private static ArrayList<LJPopupMenu> lOpenMenus = new ArrayList<>();
}
