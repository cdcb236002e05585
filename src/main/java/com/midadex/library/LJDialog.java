/*
 * A dialog whose title back and OK buttons, system back, key events and menu choices are handed to
 * native methods along with a long handle. For the back and OK buttons and system back, the native
 * result decides whether the dialog cancels. Menu entries are kept in a list filled through
 * addMenu(int, String). That list is shown either as the options menu or as a drop-down popup from
 * showMenu. Menu choices go to the handle set by setMenuHandler; all other callbacks use pDialog
 * from the constructor.
 */
package com.midadex.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midadex.R;

import java.util.Enumeration;
import java.util.Vector;

public class LJDialog extends Dialog {
    static {
        // Loads the native library when the class loads, so the native methods below are bound
        // before any instance calls them.
        System.loadLibrary("native-activity");
    }

    /**
     * pDialog keeps its default of 0 here, so native callbacks from this instance receive 0 as the
     * dialog handle.
     */
    public LJDialog(Context context){
        super(context);
        CreateMenuStorage();
    }

	/**
	 * pDialog is passed back unchanged on every title-button, back and key callback; menu
	 * selections use mMenuHandler instead.
	 */
	public LJDialog(Context context, int theme, long pDialog) {
		super(context, theme);
		this.pDialog = pDialog;

        CreateMenuStorage();
	}

    /**
     * Either id may be missing from the content view; the shared listener is attached only to the
     * views found, so call this after the content is set.
     */
    public void setDialogBackOnClickListener(int iBackButton, int iBackImage) {
        Button backButton = findViewById(iBackButton);
        ImageView imView = findViewById(iBackImage);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A true native result cancels the dialog, and false keeps it open.
                if ( nativeOnTitleBackButton(pDialog) )
					cancel();
            }
        };

        if ( backButton != null )
        	backButton.setOnClickListener(listener);

        if ( imView != null)
        	imView.setOnClickListener(listener);
    }

    public void setDialogOkOnClickListener(int iOkButton) {
        Button okButton = findViewById(iOkButton);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The OK button follows the same rule as the back button: the native result
                // decides whether to cancel.
                if ( nativeOnTitleOkButton(pDialog))
					cancel();
            }
        };

        if ( okButton != null )
        	okButton.setOnClickListener(listener);
    }

	/**
	 * Called by both constructors before any menu method can run, so mMainMenu is never null
	 * afterwards; the menu handler starts at 0 until setMenuHandler is called.
	 */
	void CreateMenuStorage()
	{
		mMainMenu = new Vector<LJMenuItem>();

		mMenuHandler = 0;
	}

	/**
	 * Changes only the stored flag of the first entry with this id. Later duplicates keep their
	 * state, an unknown id is ignored, and views already built from the list are not updated.
	 */
	public void enableMenuItem(int itemID, boolean value) {

		Enumeration<LJMenuItem> e = mMainMenu.elements();

		while(e.hasMoreElements()) {

			LJMenuItem item = e.nextElement();

			if ( item.id == itemID ) {

				item.enabled = value;

				break;
			}
			
		}
	}

	public	native	boolean	nativeOnOptionsItemSelected(long pDialog, int iID);
	public	native	boolean	nativeOnBackPressed(long pDialog);
	public	native	boolean	nativeOnTitleBackButton(long pDialog);
	public	native	boolean	nativeOnTitleOkButton(long pDialog);
	public	native	boolean	nativeOnEnterPressed(long pDialog, int keyCode, KeyEvent event);
	public	native	boolean	nativeOnKeyDown(long pDialog, int keyCode, KeyEvent event);
	public	native	boolean	nativeOnKeyUp(long pDialog, int keyCode, KeyEvent event);

	/**
	 * Builds a new PopupWindow from the stored entries on each call and replaces the popup field,
	 * which the item click listeners later dismiss.
	 */
	public void showMenu(Context context, View anchorView ) {

		LayoutInflater inflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.popup_menu, null);

        ScrollView scroll = popupView.findViewById(R.id.popup_layout);
        LinearLayout layout = popupView.findViewById(R.id.popup_content);

        popup = new PopupWindow(scroll, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        addMenu(context, layout);

        // If the PopupWindow should be focusable
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);

        // If you need the PopupWindow to dismiss on back button
        popup.setBackgroundDrawable(new BitmapDrawable());

        // The PopupWindow will be displayed right under anchorView
        popup.showAsDropDown(anchorView);
	}

	/**
	 * Entries with an id of 0 or below are skipped. The id is reused as the TextView id, so the
	 * click listener can read it back through v.getId().
	 */
	private void addMenu(Context context, LinearLayout layout)
	{
        Enumeration<LJMenuItem> e = mMainMenu.elements();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so this spacing does not scale with screen density.
        params.setMargins(5, 10, 5, 10);

        while(e.hasMoreElements())
        {
            LJMenuItem item = e.nextElement();

            if ( item.id > 0 )
            {
                TextView text = new TextView(context);
                text.setLayoutParams(params);
                text.setId(item.id);
                text.setText(item.text);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                text.setEnabled(item.enabled);

                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup closes before the native call, and the native result is
                        // ignored here.
                        popup.dismiss();
                        nativeOnOptionsItemSelected(mMenuHandler, v.getId());
                    }
                });

                layout.addView(text);
            }
        }
    }

	/**
	 * Adds the same entries as the popup, again skipping ids of 0 or below, and returns true so
	 * the menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
        Enumeration<LJMenuItem> e = mMainMenu.elements();
        
        while(e.hasMoreElements()) {
        	
        	LJMenuItem item = e.nextElement();

        	if ( item.id > 0 ) {

        		MenuItem menuItem = menu.add(Menu.NONE, item.id, Menu.NONE, item.text);

        		menuItem.setEnabled(item.enabled);
        	}
        }
        
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// When the native handler returns false, the event falls back to the superclass handling.
		if ( !nativeOnOptionsItemSelected(mMenuHandler, item.getItemId()) )
    		return super.onOptionsItemSelected(item);
    	
		return true;
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int     keyCode = event.getKeyCode();
        int     action = event.getAction();

        // Modifier keys such as Shift skip the native hooks entirely.
        if ( KeyEvent.isModifierKey(keyCode))
            return super.dispatchKeyEvent(event);

        // Native return values are ignored, and every event still reaches the default dispatch at
        // the end. For example, an Enter key-down calls nativeOnEnterPressed and is then
        // dispatched as usual.
        switch ( action ) {
            case KeyEvent.ACTION_DOWN:
                if ( keyCode == KeyEvent.KEYCODE_ENTER )
                    nativeOnEnterPressed(pDialog, keyCode, event);
                else
                    nativeOnKeyDown(pDialog, keyCode, event);
                break;
            case KeyEvent.ACTION_UP:
                nativeOnKeyUp(pDialog, keyCode, event);
                break;
            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

	/**
	 * Only appends, so duplicate ids are kept; the change shows the next time a menu is built.
	 */
	public void	addMenu(int iID, String strTitle)
	{
		LJMenuItem	item = new LJMenuItem(iID, strTitle);
		
		mMainMenu.add(item);
	}

    public void	clearMenu()
    {
        mMainMenu.clear();
    }
    	
	/**
	 * Both overloads store into the same long field, which is the handle menu selections are
	 * routed to.
	 */
	public void setMenuHandler(int handler) {
		
		mMenuHandler = handler;
	}

	public void setMenuHandler(long handler) {

		mMenuHandler = handler;
	}
    
    @Override
    public void onBackPressed() {

        if ( nativeOnBackPressed(pDialog))
		    cancel();
    }

    private     Vector<LJMenuItem>  mMainMenu;
    private     long				mMenuHandler;
    private     long    pDialog;
    private     PopupWindow popup;
}
