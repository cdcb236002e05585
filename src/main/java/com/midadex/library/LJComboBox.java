/*
 * An editable text field with a drop-down list. Tapping the right-hand compound drawable opens a
 * modal ListPopupWindow over the adapter's items and preselects the first item whose text starts
 * with the field's text, ignoring case. Picking an item writes its text into the field with the
 * stored TextWatcher detached, closes the popup, calls the native handler when both a window
 * pointer and a command are set, and then notifies each registered item-click listener.
 */
package com.midadex.library;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

public class LJComboBox extends EditText implements View.OnTouchListener, AdapterView.OnItemClickListener
{
	private ListPopupWindow lpw;
	private ListAdapter adapter;
	private String[] list;
	/**
	 * An opaque value handed back to nativeOnItemClick. The value 0 here, like a command of 0,
	 * means no native call is made.
	 */
	private long pWindow = 0;
	private int iOnItemClickCommand = 0;
	private Context ctx;

	// Event Listeners:
	private TextWatcher watcher = null;
	protected ArrayList<LJComboBoxItemClickedInterfaceListener> listenerList = new ArrayList<LJComboBoxItemClickedInterfaceListener>();

	public LJComboBox(Context context)
	{
		super(context);
		ctx = context;
		init();
	}

	public LJComboBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ctx = context;
		init();
	}

	public LJComboBox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		ctx = context;
		init();
	}

	private void init()
	{
		lpw = new ListPopupWindow(ctx);
		lpw.setAnchorView(LJComboBox.this);
		lpw.setModal(true);
		lpw.setOnItemClickListener(LJComboBox.this);
		this.setOnTouchListener(this);
		this.setFocusable(true);
	}
	
	public void addCBItemClickedListener(LJComboBoxItemClickedInterfaceListener listener)
	{
		listenerList.add(listener);
	}

	public void removeCBItemClickedListener(LJComboBoxItemClickedInterfaceListener listener)
	{
		listenerList.remove(listener);
	}

	public void setAdapter(ListAdapter adp)
	{
		adapter = adp;
		lpw.setAdapter(adp);
	}
	
	public ListAdapter getAdapter()
	{
		return adapter;
	}

	public void setOnItemClickCommand(int i)
	{
		iOnItemClickCommand = i;
	}
	
	public void setWindowPointer(long pWin)
	{
		pWindow = pWin;
	}

	@Override
	public void addTextChangedListener(TextWatcher theWatcher) {
		// Only the most recent watcher is remembered, so setTextChangedListener toggles just that
		// one and earlier watchers stay attached.
		watcher = theWatcher;
		super.addTextChangedListener(watcher);
	}
	
	public void setTextChangedListener(boolean add)
	{
		if(watcher != null)
		{
			if(add)
				super.addTextChangedListener(watcher);
			else
				super.removeTextChangedListener(watcher);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// setAdapter must have been called before any item can be clicked.
		String sItemNew = adapter.getItem(position).toString();

		// Detaching the watcher keeps the programmatic setText from reaching it as if the user had
		// typed.
		setTextChangedListener(false);
			setText(sItemNew);
		setTextChangedListener(true);

		lpw.dismiss();

		// native C call:
		if (pWindow != 0 && iOnItemClickCommand != 0)
		{
			nativeOnItemClick(pWindow, iOnItemClickCommand, position);
		}

		// Notify listeners:
		for (int i = 0; i < listenerList.size(); i++)
		{
			LJComboBoxItemClickedInterfaceListener  d = listenerList.get(i);
          	// Each listener receives its own event object carrying the position and the item text.
          	d.ItemClicked(new LJComboBoxItemClickedEvent(this, position, getAdapter().getItem(position).toString()));
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// Index 2 of the compound drawables is the right-hand one, so the view must have one.
			// A release counts only within that drawable's width from the right edge.
			if(event.getX()>=view.getWidth() - ((EditText)view).getCompoundDrawables()[2].getBounds().width())
			{
				lpw.show();
				int iIndex = findMatchingItem();
				// An empty field matches the first item, because every string starts with the
				// empty string.
				if(iIndex != -1)
					lpw.setSelection(iIndex);
				return true;
			}
		}
		// All other touches return false, so normal EditText handling such as cursor placement and
		// typing still works.
		return false;
	}
	private int findMatchingItem()
	{
		String sSearch = this.getText().toString().toLowerCase();
		for(int i=0;i<adapter.getCount();++i)
			if(adapter.getItem(i).toString().toLowerCase().startsWith(sSearch))
				return i;
		return -1;
	}

	public native void nativeOnItemClick(long pCPointer, int iOnItemClickCommand, int position);
}
