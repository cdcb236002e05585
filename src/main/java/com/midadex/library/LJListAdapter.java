/*
 * Backs an Android list or grid with a table of rows and builds each row's view by hand. A row
 * holds a map from column name to cell text, and its view is a horizontal LinearLayout: an
 * optional leading pad, checkbox and image, then left buttons, a vertical block of cell lines
 * wrapped to the parent width, then right buttons. Callers first set columns, column types,
 * buttons and styles, then add rows, because getView reads that setup only when it builds a fresh
 * view and afterwards just rebinds values. Row state lives in Row objects, while per-row text
 * colors, button images and cell images live in maps keyed by row index, which sortColumn and
 * deleteItem renumber with the rows. Taps, edits and drop-down picks update that state and report
 * to native code through the window pointer, handler pointer and control id the caller supplied,
 * and most changes end with notifyDataSetChanged so registered observers redraw.
 */
package com.midadex.library;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.midadex.R;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class LJListAdapter implements ListAdapter
{
	// Data
	static
	{
	    // Loads the native library when the class loads, so the native methods declared below are
	    // bound before any adapter method can call them.
	    System.loadLibrary("native-activity");
	}

	/**
	 * Caches a built row's child views so a recycled view can be rebound without searching.
	 * rowViewList holds the checkbox if present, then the sub-image if present, then one view per
	 * column in column order. buttonViewList holds the left buttons and then the right buttons,
	 * the order viewSetButtons relies on to map an index back to its LVButton.
	 */
	private class ViewHolder
	{
		ArrayList<View> rowViewList;
		ArrayList<View> buttonViewList;
	}
	
	/**
	 * Column kinds that viewPrepareItemControls turns into widgets: Edit gives an EditText,
	 * DropDown a Spinner, DropDownEdit an LJComboBox, and Normal or Click a plain TextView. Each
	 * value equals the constant's ordinal, which setExtColumn(int, int) depends on when it indexes
	 * values().
	 */
	enum LVExtColumnType
	{
		LVExtColumnNormal(0), LVExtColumnClick(1), LVExtColumnDropDown(2), LVExtColumnDropDownEdit(3), LVExtColumnEdit(4);
		
		private final int value;
		
		LVExtColumnType(int value){
			this.value = value;
		}
		
		public int getValue(){
			return value;
		}
	};

	/**
	 * Native pointer handed back unchanged with the edit and drop-down callbacks; it stays 0 until
	 * setLVExtColumnHandlerPtr is called.
	 */
	private long pLVExtColumnHandler;
	private int iControlId;
	/**
	 * Cleared around programmatic setText calls and drop-down changes; the EditText focus listener
	 * is the only reader and ignores focus changes while it is false.
	 */
	private boolean bLVListenersEnabled = true;
	/**
	 * Both values are passed as they are to the drop-down adapters and to the layout inflater, so
	 * SetCBDropDownStyle and SetCBRes must run before the first row view with a drop-down column
	 * is built.
	 */
	private int iCBDropDownStyle = 0;
	private int iCBResource = 0; 
	/**
	 * handleButtonClick also uses nativeOnCheckedChanged to report row button taps, passing the
	 * button's command in place of the check command.
	 */
	public native void nativeOnSelectChanged(long pWindow, int iCommand, int iRowIndex);
	public native void nativeOnCheckedChanged(long pWindow, int iCommand, int iRowIndex);
	
	/**
	 * Called with the new text only when an edit cell loses focus after its text changed; the
	 * row's map is updated just before the call.
	 */
	public native void nativeOnEditTextLostFocus(long pWindow, long pLVExtColumnHandler, int iControlId, int iRowIndex, int iColumnIndex, String sValue);
	public native void nativeOnEditTextChanged(long pWindow, int iControlId, int iRowIndex, int iColumnIndex, String sValue);
	/**
	 * Called on touch down in a drop-down cell after currSelectedView points at that cell, so
	 * LVClearDropDown, LVDropDownAddString and LVSetSelection called from the native side act on
	 * this cell's widget.
	 */
	public native void nativeOnDropDownClicked(long pWindow, long pLVExtColumnHandler, int iControlId, int iRowIndex, int iColumnIndex);
	public native void nativeOnDropDownItemClicked(long pWindow, long pLVExtColumnHandler, int iControlId, int iRowIndex, int iColumnIndex, int iItemIndex, String sValue);
	private static final float DEFAULT_TEXT_SIZE = 14.0f;
	/**
	 * Text cells get a minimum height of textSize times this factor times the scaled density; with
	 * the default size 14 and a density of 2 that is 14 * 3 * 2 = 84 pixels.
	 */
	private static final int ROW_HEIGHT_IN_TEXT_SIZES = 3;
	private static final int INVALID_POSITION = -1;
	private static final int DEFAULT_IMAGE_WIDTH = 85;
	private static final int DEFAULT_IMAGE_HEIGHT = 85;
	/**
	 * The drop-down or edit widget the user touched or focused last. The LVDropDown and
	 * LVSetSelection methods act on it, and do nothing while it is null or a view other than a
	 * Spinner or LJComboBox.
	 */
	private View currSelectedView = null;
	
	/**
	 * Column definition. sName is the key under which every Row stores that column's cell, so two
	 * columns with the same name read and write one shared value. iMinWidthPixels serves as
	 * minimum width, as fixed cell width outside grid mode, and as the width used for line
	 * wrapping.
	 */
	public class LVColDynamic
	{
		String sName;		
		int iMinWidthPixels;	
		int iAlign;
		boolean bStretch;
		boolean bHidden;			
	}
	
	/**
	 * A button repeated on each row. iCommand is the key into buttonImages and also the command
	 * sent to the native side when the button is tapped.
	 */
	private class LVButton
	{		
		int iResource; // resource id
		int iCommand; // unique command id
		boolean bHideButtonIfItemNotSelected; // hide the button for each when the row is not selected
	}

	/**
	 * Turns a confirmed single tap into a check toggle for the row index passed to onTouch. The
	 * detector is built from the outer ctx, so an instance must be created only after ctx is set,
	 * as the adapter constructor does.
	 */
	private class TextViewGestureListener extends SimpleOnGestureListener {

	      private GestureDetector gestureDetector;
	      private int iItemIndex;
	      
	      public TextViewGestureListener() {
	           super();
	           iItemIndex = -1;
	           gestureDetector = new GestureDetector(ctx, this);
	      }
	      
	      public boolean onTouch(int itemIndex, MotionEvent event) {
	    	  iItemIndex = itemIndex;
	           return gestureDetector.onTouchEvent(event);
	      }
	      @Override
	      public boolean onDown(MotionEvent e) {
	           return true;
	      }
	      @Override
	      public boolean onSingleTapConfirmed(MotionEvent e) {
	    	   setCheck(iItemIndex, !getCheck(iItemIndex));
		       return true;
	      }
	 }


	/**
	 * One list entry. getValues returns the values map itself, so the edit and drop-down listeners
	 * write user changes straight into the row. A background color of 0 means none set, so fully
	 * transparent black cannot serve as a row background.
	 */
	public class Row
	{	
		private HashMap<String, String> values;	
		private boolean bChecked;
		private boolean bCheckBoxVisible;
		private boolean bSelected;
		public long itemData;
		public int imageId;
		private int iBackgroundColor;
		
		/**
		 * A new row starts unchecked and unselected, with its checkbox visible, imageId -1 and no
		 * background color.
		 */
		public Row(HashMap<String, String> values, long itemData)
		{
			this.values = values;
			this.bChecked = false;
			this.bCheckBoxVisible = true;
			this.bSelected = false;
			this.itemData = itemData;
			this.imageId = -1;
			this.iBackgroundColor = 0;
		}
		
		public Row(HashMap<String, String> values, long itemData, int imageId)
		{
			this(values, itemData);
			this.imageId = imageId;
		}
		
		public String getColumn(String sColumnName)
		{
			// A row added with fewer values than columns has an empty cell.
			String sValue = values.get(sColumnName);
			return sValue != null ? sValue : "";
		}
		
		public HashMap<String, String> getValues()
		{
			return values;
		}
		
		public boolean isChecked()
		{
			return this.bChecked;
		}

		public boolean isVisible()
		{
			return this.bCheckBoxVisible;
		}
		
		public void setChecked(boolean bChecked)
		{
			this.bChecked = bChecked;
		}
		
		public void setVisible(boolean bCheckBoxVisible)
		{
			this.bCheckBoxVisible = bCheckBoxVisible;
		}
		
		public boolean isSelected()
		{
			return this.bSelected;
		}
		
		public void setSelected(boolean bSelected)
		{
			this.bSelected = bSelected;
		}
		
		public void setBackgroundColor(int iBackgroundColor)
		{
			this.iBackgroundColor = iBackgroundColor;
		}
		
		public int getBackgroundColor()
		{
			return this.iBackgroundColor;
		}
		
		public boolean isBackgroundColorSet()
		{
			return iBackgroundColor != 0; // indicator for 'not set'
		}
	}
	
	private boolean bHasTouchListener;
	/**
	 * Holds the observers that list views register through registerDataSetObserver;
	 * notifyDataSetChanged and notifyDataSetInvalidated forward to all of them.
	 */
	private DataSetObservable mDataSetObservable; 
	private TextViewGestureListener gestureListener;
	private Context ctx;
	private ArrayList<LVColDynamic> columnsList;
	private ArrayList<LVButton> leftButtonList;
	private ArrayList<LVButton> rightButtonList;
	/**
	 * Keyed by button command, then row index, to a drawable id. An id of 0 is stored as given and
	 * makes viewSetButtons hide the button's container for that row.
	 */
	private HashMap<Integer,HashMap<Integer, Integer>> buttonImages;
	/**
	 * Keyed by column index, then row index, to a cell background drawable id; setCellBkImage
	 * removes the entry rather than storing 0.
	 */
	private HashMap<Integer,HashMap<Integer, Integer>> cellImages;
	private ArrayList<Row> rowList;
	/**
	 * Per-row text colors keyed by row index; setTextColor clears all of them, so call it before
	 * setting any per-row color.
	 */
	private HashMap<Integer,Integer> rowTextColor;
	/**
	 * Maps the position a row view was first built for to its holder, which setColumnString uses
	 * to update a cell in place. Entries are added only when getView builds a fresh view and are
	 * left unchanged when that view is recycled for another position.
	 */
	private HashMap<Integer,ViewHolder> rowViewHolder;
	/**
	 * Column index to column type; a column with no entry is drawn as a plain text cell.
	 */
	private HashMap<Integer,LVExtColumnType> extCols;
	/**
	 * Per-column text overrides applied in viewSetTexts; a column color there wins over a row
	 * color, which wins over the adapter-wide color.
	 */
	private HashMap<Integer,Integer> colTextColor;
	private HashMap<Integer,Boolean> colTextBold;
	private HashMap<Integer,Boolean> colTextItalic;
	private HashMap<Integer,Float> colTextSize;
	private boolean bStyleWithCheckBox;
	private boolean bStyleSubImages;
	private boolean bStyleHeaderText;
	private float textSize;
	private int iTextViewHeight;
	/**
	 * The id stored by setSelectedBackgroundColor, which getView passes to setBackgroundResource
	 * for selected rows.
	 */
	private int iSelectedBackground;
	/**
	 * Sets the side of each button's square container, the checkbox's minimum width, and the width
	 * reserved per button and per sub-image when the cell budget is computed. Every
	 * insertLeftButton or insertRightButton call overwrites it.
	 */
	private int iButtonWidth;
	private float fScaledDensity; // for display size
	private boolean bHasGridView;
	private int imageWidth;
	private int imageHeight;
	/**
	 * In single-select or grid mode, setCurSelected clears all rows before selecting one.
	 */
	private boolean bHasSingleSel;
	private boolean bHasCheckedWhenClicked;
	private boolean bHasSelectedWhenCheckBoxIsTapped;
	private boolean bNoDeselectSelectedRow;
	/**
	 * -1 means that check and select changes are not reported to the native side.
	 */
	private int iCheckChangedCommand;
	private long pWindow;
	private int iSelectChangedCommand; 
	private int iLeadingPadWidth;
	private int iCheckboxColumnWidth;
	private int textColor;
	private boolean bTextColorSet;
	
	/**
	 * pWindow is handed back unchanged to every native callback. The gesture listener is created
	 * after ctx is assigned because its constructor reads ctx.
	 */
	public LJListAdapter(Context context, long pWindow)
	{
		super();
		
		this.ctx = context;
		this.iCheckChangedCommand = -1;
		this.iSelectChangedCommand = -1; 
		this.iLeadingPadWidth = 0;
		this.iCheckboxColumnWidth = 50;
		this.pWindow = pWindow;
		this.mDataSetObservable = new DataSetObservable();
		this.gestureListener = new TextViewGestureListener();
		this.bTextColorSet = false;
		
		columnsList = new ArrayList<LVColDynamic>();
		leftButtonList = new ArrayList<LVButton>();
		rightButtonList = new ArrayList<LVButton>();
		buttonImages = new HashMap<Integer,HashMap<Integer, Integer>>();
		cellImages = new HashMap<Integer,HashMap<Integer, Integer>>();
		rowList = new ArrayList<Row>();
		rowTextColor = new HashMap<Integer,Integer>();
		rowViewHolder = new HashMap<Integer,ViewHolder>();
		extCols = new HashMap<Integer,LVExtColumnType>();
		colTextColor = new HashMap<Integer,Integer>();
		colTextBold = new HashMap<Integer,Boolean>();
		colTextItalic = new HashMap<Integer,Boolean>();
		colTextSize = new HashMap<Integer,Float>();
		this.bStyleWithCheckBox = false;
		this.bStyleSubImages = false;
		this.bStyleHeaderText = false;
		this.textSize = LJListAdapter.DEFAULT_TEXT_SIZE;
		this.iTextViewHeight = (int)LJListAdapter.DEFAULT_TEXT_SIZE;
		this.iSelectedBackground = R.drawable.list_selected;
		this.iButtonWidth = 60; // pixels
		// Converts sp text sizes to pixels when the minimum cell height is computed.
		this.fScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		this.bHasGridView = false;
		this.imageWidth = LJListAdapter.DEFAULT_IMAGE_WIDTH; // default value
		this.imageHeight = LJListAdapter.DEFAULT_IMAGE_HEIGHT; // default value
		this.bHasSingleSel = false;
		this.bHasCheckedWhenClicked = true;
		this.bHasSelectedWhenCheckBoxIsTapped = true; 
		this.bNoDeselectSelectedRow = false;
		this.bHasTouchListener = false;
	}
	
	public boolean hasTouchListener()
	{
		return bHasTouchListener;
	}
	
	public void setHasTouchListener(boolean bHasTouchListener)
	{
		this.bHasTouchListener = bHasTouchListener;
	}
	
	public void setButtonWidth (int iButtonWidth)
	{
		this.iButtonWidth = iButtonWidth;
	}
	
	public void setControlId(int iControlId)
	{
		this.iControlId = iControlId;
	}
	
	public int getButtonWidth ()
	{
		return this.iButtonWidth;
	}

	/**
	 * Sets the color for all rows and drops per-row colors, so a later setRowTextColor still
	 * overrides it for that row.
	 */
	public void setTextColor(int iAlpha, int iRed, int iGreen, int iBlue)
	{
		bTextColorSet = true;
		textColor = Color.argb(iAlpha, iRed, iGreen, iBlue);
		rowTextColor.clear();
	}
	
	public void setRowTextColor(int itemIndex, int iAlpha, int iRed, int iGreen, int iBlue)
	{	
		rowTextColor.put(Integer.valueOf(itemIndex), Integer.valueOf(Color.argb(iAlpha, iRed, iGreen, iBlue)));
	}
	
	/**
	 * An invalid index throws from ArrayList.get, and observers are not notified, so the color
	 * appears at the next redraw.
	 */
	public void setRowBackgroundColor(int rowIndex, int iColor)
	{
		rowList.get(rowIndex).setBackgroundColor(iColor);
	}
	
	public boolean isColumnValid(int iColIndex)
	{
		boolean bValid = false;
	
		if(iColIndex < columnsList.size() && iColIndex >= 0)
		{
			bValid = true;
		}
		
		return bValid;
	}
	
	public boolean isColumnNumeric(int iColIndex)
	{
		// Numeric only if every row's value is all digits; an empty value counts, and sorts as 0.
		// With no rows the result is true. A minus sign or decimal point makes the column text.
		boolean bNumeric = true;
	
		if(!isColumnValid(iColIndex))
		{
			bNumeric = false;
		}
		else
		{
			String sColumnName = columnsList.get(iColIndex).sName;
			
			for(Row iterator : rowList)
			{
				if(!TextUtils.isDigitsOnly(iterator.getColumn(sColumnName)))
				{
					bNumeric = false;
					break;
				}
			}
		}
		
		return bNumeric;
	}
	
	/**
	 * Sorts the rows by one column with Collections.sort, which is stable, so rows with equal keys
	 * keep their relative order. Ascending numeric values "9", "10" and "" come out as "", "9",
	 * "10", while the same cells in a text column come out as "", "10", "9".
	 */
	public void sortColumn(int iColumn, boolean bAscending)
	{
		if(!isColumnValid(iColumn))
		{
			return;
		}
		
		final String szColumnName = columnsList.get(iColumn).sName; 
		final boolean bIsColumnNumeric = isColumnNumeric(iColumn);
		
		Comparator<Row> comparer = new Comparator<Row>()
		{
			@Override
			public int compare(Row row1, Row row2)
			{
				int iOut = 0;
				
				if(!bIsColumnNumeric)
				{
					iOut = row1.getColumn(szColumnName).compareTo(row2.getColumn(szColumnName));
				}
				else
				{
					// Numeric columns compare as numbers of any length, so "10" sorts after "9". Text
					// columns compare lexicographically, where "10" sorts before "9".
					String s1 = row1.getColumn(szColumnName), s2 = row2.getColumn(szColumnName);
					iOut = new BigInteger(s1.isEmpty() ? "0" : s1).compareTo(new BigInteger(s2.isEmpty() ? "0" : s2));
				}
							
				if(!bAscending)
				{
					// Negating turns an ascending result into a descending one; equal keys still
					// give 0 and keep their order.
					iOut *= -1;
				}
				
				return iOut;
			}
		};
		
		// Per-row colors and images are keyed by row index, so they move with their rows.
		IdentityHashMap<Row, Integer> oldIndex = new IdentityHashMap<Row, Integer>();
		// An IdentityHashMap keys each Row object itself, so rows holding equal values keep
		// separate entries.
		for (int i = 0; i < rowList.size(); i++)
			oldIndex.put(rowList.get(i), i);
		Collections.sort(rowList, comparer);
		// newIndex maps each row's old position to its new one; rows A, B, C that sort to C, A, B
		// give newIndex = {1, 2, 0}.
		int[] newIndex = new int[rowList.size()];
		for (int i = 0; i < rowList.size(); i++)
			newIndex[oldIndex.get(rowList.get(i))] = i;
		moveRowEntries(newIndex);
		notifyDataSetChanged();
	}
	
	/**
	 * This and the other per-column style setters only store the value and do not notify
	 * observers; viewSetTexts applies them the next time a row is bound.
	 */
	public void setColumnTextColor(int colIndex, int iAlpha, int iRed, int iGreen, int iBlue)
	{	
		colTextColor.put(Integer.valueOf(colIndex), Integer.valueOf(Color.argb(iAlpha, iRed, iGreen, iBlue)));
	}
	
	public void setColumnTextSize(int iColIndex, float fNewSize)
	{
		colTextSize.put(Integer.valueOf(iColIndex), fNewSize);
	}

	public void setColumnTextBold(int colIndex, boolean bBold)
	{
		colTextBold.put(Integer.valueOf(colIndex), bBold);
	}

	public void setColumnTextItalic(int colIndex, boolean bItalic)
	{
		colTextItalic.put(Integer.valueOf(colIndex), bItalic);
	}
	
	/**
	 * Column count and types are read when getView builds a row view, and add() stores values only
	 * for columns that exist at that moment, so define all columns before adding rows and before
	 * the list first draws. iAlign is a Gravity value that gets combined with CENTER_VERTICAL.
	 */
	public void insertColumn(String sColumnName, int columnWidth, int iAlign, boolean bStretchToFit)
	{
		LVColDynamic col = new LVColDynamic();
		col.sName = sColumnName;
		col.iMinWidthPixels = columnWidth;
		col.iAlign = iAlign;
		col.bStretch = bStretchToFit;
		col.bHidden = false;
		columnsList.add(col);
	}
	/**
	 * Insert a button placed before the cells of each row
	 * @param iResource
	 * @param iCommand
	 */
	public void insertLeftButton(int iResource, int iCommand, boolean bHideButtonIfItemNotSelected, int iButtonWidth)
	{
		// Setting iButtonWidth below also changes the width of buttons inserted earlier, so the
		// last insert decides the width for all of them.
		LVButton b = new LVButton();
		b.iResource = iResource;
		b.iCommand = iCommand;
		b.bHideButtonIfItemNotSelected = bHideButtonIfItemNotSelected;
		this.iButtonWidth = iButtonWidth;
		leftButtonList.add(b);
	}
	/**
	 * Insert a button placed after the cells of each row
	 * @param iResource
	 * @param iCommand
	 */
	public void insertRightButton(int iResource, int iCommand, boolean bHideButtonIfItemNotSelected, int iButtonWidth)
	{
		LVButton b = new LVButton();
		b.iResource = iResource;
		b.iCommand = iCommand;
		b.bHideButtonIfItemNotSelected = bHideButtonIfItemNotSelected;
		this.iButtonWidth = iButtonWidth;
		rightButtonList.add(b);
	}
	
	public int getLeftButtonCount()
	{
		return this.leftButtonList.size();
	}
	
	public int getRightButtonCount()
	{
		return this.rightButtonList.size();
	}
	
	/**
	 * Creates the row map for a command on first use. No notification is sent, so the image
	 * appears when the row is next bound.
	 */
	public void setButtonImage(int iCommand, int iRowIndex, int iResourceId)
	{
		if (!buttonImages.containsKey(Integer.valueOf(iCommand)))
		{
			HashMap<Integer, Integer> row = new HashMap<Integer, Integer>();
			buttonImages.put(iCommand, row);
		}
		
		buttonImages.get(iCommand).put(iRowIndex, iResourceId);
	}
	
	/**
	 * Drops all row overrides for the command. Rows then keep whatever background and container
	 * visibility their views already have, because viewSetButtons touches those only when an
	 * override exists.
	 */
	public void resetButtonImages(int iCommand)
	{
		buttonImages.remove(Integer.valueOf(iCommand));
	}
	
	/**
	 * A resource id of 0 removes the cell's entry instead of storing it.
	 */
	public void setCellBkImage(int iColIndex, int iRowIndex, int iResourceId)
	{
		if (iResourceId == 0)
		{
			removeCellBkImage(iColIndex, iRowIndex);
			return;
		}
		
		if (!cellImages.containsKey(Integer.valueOf(iColIndex)))
		{
			HashMap<Integer, Integer> row = new HashMap<Integer, Integer>();
			cellImages.put(iColIndex, row);
		}
		
		if (cellImages.containsKey(Integer.valueOf(iColIndex)))
		{
			cellImages.get(iColIndex).put(iRowIndex, iResourceId);
		}
	}
	
	public void removeCellBkImage(int iColumn, int iRowIndex)
	{
		if (cellImages.containsKey(Integer.valueOf(iColumn)))
		{
			cellImages.get(iColumn).remove(Integer.valueOf(iRowIndex));
		}
	}
	
	/**
	 * Pairs values with columns by position, so extra values are dropped and missing ones leave
	 * the cell absent, which getColumn reads as empty. Returns the new last index, for example 3
	 * when three rows existed before.
	 */
	public int add(ArrayList<String> values)
	{
		HashMap<String, String> rowvalues = new HashMap<String, String>();
		for(int i = 0 ; (i < getColumnCount()) && (i < values.size()) ; i++)
		{
			rowvalues.put(columnsList.get(i).sName, values.get(i));
		}
		
		Row r = new Row(rowvalues, 0);
		rowList.add(r);
		notifyDataSetChanged();
		return getCount() - 1;
	}
	/**
	 * 
	 * @param values : same as add()
	 * @param index : index at which to insert a row
	 */
	public int add(int index, ArrayList<String> values)
	{
		// Create a row from a list of values
		// Same as add() above but insert at the position designated by 'index'
		HashMap<String, String> rowvalues = new HashMap<String, String>();
		for(int i = 0 ; (i < getColumnCount()) && (i < values.size()) ; i++)
		{
			rowvalues.put(columnsList.get(i).sName, values.get(i));
		}
		
		Row r = new Row(rowvalues, 0);
		// index may range from 0 to getCount(), and ArrayList.add throws outside that range. Later
		// rows shift down by one, while per-row colors and images keyed by index stay at their old
		// indexes.
		rowList.add(index, r);
		notifyDataSetChanged();
		return index; // row where text was inserted 
	}
	
	public int addTextWithImage(String sText, int imageId, long itemData)
	{
		// Only the first column is filled; -1 is returned when no column is defined.
		if(columnsList.size() <= 0) return -1;
		
		HashMap<String, String> rowvalues = new HashMap<String, String>();
		rowvalues.put(columnsList.get(0).sName, sText);
		
		Row r = new Row(rowvalues, itemData, imageId);
		rowList.add(r);
		notifyDataSetChanged();
		return getCount() - 1; // Return the item index
	}
	
	public void deleteItem(int idx)
	{
		// Remove a row given an index
		rowList.remove(idx);
		// Per-row colors and images are keyed by row index: the entries at idx go, and those of
		// the later rows move up one.
		int[] newIndex = new int[rowList.size() + 1];
		// With four rows and idx 1, newIndex is {0, -1, 1, 2}: row 0 keeps its entries, row 1's
		// are dropped, and rows 2 and 3 become 1 and 2.
		for (int i = 0; i < newIndex.length; i++)
			newIndex[i] = i < idx ? i : (i == idx ? -1 : i - 1);
		moveRowEntries(newIndex);
		notifyDataSetChanged();
	}

	/**
	 * Moves the per-row text colors, button images and cell images of row i to row newIndex[i];
	 * those of a row whose new index is -1 are dropped.
	 */
	private void moveRowEntries(int[] newIndex)
	{
		// Applies the same renumbering to row colors and to the row maps inside every button-image
		// and cell-image entry.
		moveRowEntries(rowTextColor, newIndex);
		for (HashMap<Integer, Integer> rows : buttonImages.values())
			moveRowEntries(rows, newIndex);
		for (HashMap<Integer, Integer> rows : cellImages.values())
			moveRowEntries(rows, newIndex);
	}

	private static void moveRowEntries(HashMap<Integer, Integer> rows, int[] newIndex)
	{
		// Rebuilds from a snapshot so a moved entry cannot overwrite one not yet read. Keys
		// outside newIndex, such as negative ones or indexes past its end, keep their position.
		HashMap<Integer, Integer> old = new HashMap<Integer, Integer>(rows);
		rows.clear();
		for (Map.Entry<Integer, Integer> entry : old.entrySet())
		{
			int i = entry.getKey();
			int iNew = (i >= 0 && i < newIndex.length) ? newIndex[i] : i;
			if (iNew >= 0)
				rows.put(iNew, entry.getValue());
		}
	}
	
	public void clear()
	{
		// Only rows and per-row colors go; button and cell images keyed by row index remain and
		// apply to new rows added at those indexes.
		rowList.clear();
		rowTextColor.clear();				// also remove the text color saved if present
		notifyDataSetChanged();
	}
	
	public void setTextViewHeight(int iNewHeight)
	{
		this.iTextViewHeight = iNewHeight;
	}
	
	public void setStyleCheck(boolean bStyleCheck)
	{
		this.bStyleWithCheckBox = bStyleCheck;
	}
	
	public boolean getStyleCheck()
	{
		return this.bStyleWithCheckBox;
	}
	
	public void setStyleSubImages()
	{
		// This style setter and the two below it can only switch a style on, and the style shapes
		// only row views built after the call.
		this.bStyleSubImages = true;
	}
	
	public boolean getStyleSubImages()
	{
		return this.bStyleSubImages;
	}
	
	public void setStyleHeaderText()
	{
		this.bStyleHeaderText = true;
	}
	
	public boolean getStyleHeaderText()
	{
		return this.bStyleHeaderText;
	}
	
	public void setImages(ArrayList<Integer> imageList)
	{
		int i = 0;
		
		// Assign each image to the row at the same index
		for(i = 0 ; (i < imageList.size()) && (i < rowList.size()) ; i++)
		{
			rowList.get(i).imageId = imageList.get(i);
		}
	}
	
	public void setImage(int index, int imageId)
	{		
		if(index >= 0 && index < rowList.size())
		{
			rowList.get(index).imageId = imageId;
		}
	}
	
	public int getImage(int index)
	{
		// An index outside the rows throws from ArrayList.get.
		return rowList.get(index).imageId;
	}
	
	public void setCheckChangedCommand(int iNewCommand)
	{
		this.iCheckChangedCommand = iNewCommand;
	}
	
	public void setSelectChangeCommand(int iNewCommand)
	{
		this.iSelectChangedCommand = iNewCommand; 
	}
	
	public void setLeadingPadWidth(int iNewWidth)
	{
		this.iLeadingPadWidth = iNewWidth;
	}
	
	public int getLeadingPadWidth()
	{
		return this.iLeadingPadWidth;
	}
	
	public void setCheckboxColumnWidth(int iNewWidth)
	{
		this.iCheckboxColumnWidth = iNewWidth;
	}
	
	public int getCheckboxColumnWidth()
	{
		return this.iCheckboxColumnWidth;
	}
	
	public void setTextSize(float fSize)
	{
		this.textSize = fSize;
	}
	
	public float getTextSize()
	{
		return this.textSize;
	}
	
	@Override
	public int getCount()
	{
		return rowList.size();
	}
	
	public int getColumnCount()
	{
		return this.columnsList.size();
	}
	
	public void selectAll()
	{
		for(Row r : rowList)
		{
			r.setSelected(true);
		}
		notifyDataSetChanged();
	}
	
	public void unSelectAll()
	{
		for(Row r : rowList)
		{
			r.setSelected(false);
		}
		notifyDataSetChanged();
	}
	
	public void setOnItemClick(int index)
	{
		setCurSelected(index);
	}
	
	/**
	 * Tapping a selected row deselects it unless bNoDeselectSelectedRow is set. Without
	 * single-select or grid mode, tapping a selected row with the flag set changes nothing. In
	 * those modes unSelectAll clears every row first without any callback, so the row is selected
	 * again and the callback fires. Deselection is forced because unSelectAll may already have
	 * cleared the row, and forcing still sends the callback.
	 */
	public void setCurSelected(int index)
	{
		if(index < 0 || index >= rowList.size())
		{
			return;
		}
		
		boolean bWasSelected = false;
		if(getSelect(index))
		{
			if(bNoDeselectSelectedRow == false)
			{
				bWasSelected = true;
			}
		}
		
		if(bHasGridView || bHasSingleSel)
		{
			unSelectAll();
		}
		
		setSelect(index, !bWasSelected, bWasSelected);
	}
	
	/**
	 * Unless bForce is set, a call that would not change the state returns early and reports
	 * nothing.
	 */
	private void setSelect(int index, boolean select, boolean bForce)
	{
		if(index < 0 || index >= rowList.size())
		{
			return;
		}
		
		if(!bForce)
		{
			if(getSelect(index) == select)
			{
				return;
			}
		}
		
		rowList.get(index).setSelected(select);
		
		if(iSelectChangedCommand != -1)
		{
			nativeOnSelectChanged(pWindow, iSelectChangedCommand, index);
		}
		
		notifyDataSetChanged();
	}
	
	public boolean getSelect(int index)
	{
		if(index < 0 || index >= rowList.size())
		{
			return false;
		}
		
		return rowList.get(index).isSelected();
	}
	
	public int getSelectedCount()
	{
		int iSelectedCount = 0;
		
		for (Row r : this.rowList)
		{
			if(r.isSelected())
			{
				iSelectedCount++;
			}
		}
		return iSelectedCount;
	}
	
	public int getCurSelected()
	{
		// Returns the lowest selected index, even when several rows are selected.
		for(int i = 0 ; i < rowList.size(); i++)
		{
			if(rowList.get(i).isSelected())
			{
				return i;
			}
		}
		return -1; // no row selected 
	}

	/**
	 * Ignored unless checkbox style is on; an invalid index throws, and observers are not
	 * notified. A hidden checkbox is made INVISIBLE, so it still takes its space.
	 */
	public void showCheckBox(int index, boolean bShowCheckbox)
	{
		if(bStyleWithCheckBox == true)
		{
			rowList.get(index).setVisible(bShowCheckbox);
		}
	}
	
	public void checkAll()
	{
		for(Row r : rowList)
		{
			r.setChecked(true);
		}
		notifyDataSetChanged();
	}
	
	public void unCheckAll()
	{
		for(Row r : rowList)
		{
			r.setChecked(false);
		}
		notifyDataSetChanged();
	}

	public int getCheckedCount()
	{
		int iCheckedCount = 0;
		
		for (Row r : this.rowList)
		{
			if(r.isChecked())
			{
				iCheckedCount++;
			}
		}
		return iCheckedCount;
	}

	/**
	 * Unlike setSelect there is no force option; setting the current state again returns early
	 * without a callback or redraw.
	 */
	public void setCheck(int index, boolean bChecked)
	{
		if(index < 0 || index >= rowList.size())
		{
			return;
		}
		
		if(getCheck(index) == bChecked)
		{
			return;
		}
		
		rowList.get(index).setChecked(bChecked);
		
		if(iCheckChangedCommand != -1)
		{
			nativeOnCheckedChanged(pWindow, iCheckChangedCommand, index);
		}
		
		notifyDataSetChanged();
	}

	public boolean getCheck(int index)
	{
		if(index < 0 || index >= rowList.size())
		{
			return false;
		}
		
		return rowList.get(index).isChecked();
	}

	public int getCurChecked()
	{
		for(int i = 0 ; i < rowList.size(); i++)
		{
			if(rowList.get(i).isChecked())
			{
				return i;
			}
		}
		return -1; // no row checked 
	}
	
	public void handleButtonClick(int iRowIndex, int iCommandId)
	{
		// No row state changes here; the tap is reported through the check-changed callback with
		// the button's command and the row.
		nativeOnCheckedChanged(pWindow, iCommandId, iRowIndex);
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int index)
	{
		// Returns the row's live map, which getView reads cell text from.
		return rowList.get(index).getValues();
	}

	@Override
	public long getItemId(int position)
	{
		// Current code does not use this feature
		return 1;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Current code does not use this feature
		return AdapterView.ITEM_VIEW_TYPE_IGNORE;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Current code does not use that feature
		return 1;
	}
	
	@Override
	public boolean hasStableIds()
	{
		// Current code does not use that feature
		return true;
	}
	
	@Override
	public boolean isEmpty()
	{
		return false;
	}

	public void setSelectedBackgroundColor(int iNewId)
	{
		this.iSelectedBackground = iNewId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Save a reference of each control to avoid the need to search for them with findViewById
		ViewHolder vh;
		// Each row view is a LinearLayout whose children are created here rather than inflated
		// from XML.
		View row;
		
		// A fresh view is built only when the list has none to recycle. Its structure of pad,
		// checkbox, image, columns and buttons follows the setup at that moment, and later binds
		// only refresh the values.
		if(convertView == null)
		{
			row = new LinearLayout(ctx); // Prepare the basic view
			LinearLayout horizontalLayout = (LinearLayout)row;
			horizontalLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS); // to let the children to be focusable
			
			// For GridView-like...
			if(bHasGridView == true)
			{
				horizontalLayout.setOrientation(LinearLayout.VERTICAL);
				horizontalLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				AbsListView.LayoutParams layout = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
			                AbsListView.LayoutParams.WRAP_CONTENT);		
				
				// Assign the new layout params
				row.setLayoutParams(layout);
			}
			else
			{
				// Set the default orientation to horizontal
				ViewGroup.LayoutParams parentLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
				AbsListView.LayoutParams layout = new AbsListView.LayoutParams(parentLayout);		
				// Set the orientation and the gravity 
				horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
				horizontalLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	
				// Assign the new layout params
				row.setLayoutParams(layout);
			}		
			
			LinearLayout cellslayout = new LinearLayout(ctx); // Container of the cell objects
			// Set the orientation and the gravity
			cellslayout.setOrientation(LinearLayout.VERTICAL);
			cellslayout.setGravity(Gravity.LEFT);		
			// Assign the new layout params
			cellslayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
			                AbsListView.LayoutParams.WRAP_CONTENT));
			
			vh = new ViewHolder();
			vh.rowViewList = new ArrayList<View>();
			vh.buttonViewList = new ArrayList<View>();
			
			LinearLayout.LayoutParams clayout = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
			
			if(iLeadingPadWidth > 0)
			{
				viewAddLeadingPad(row);
			}
			
			// Add a checbox if necessary
			if(bStyleWithCheckBox)
			{
				viewAddLeadingCheckbox(row, vh);
			}
			
			if(bStyleSubImages)
			{
				viewAddImages(row, vh, clayout);
			}
			
			LinearLayout c = new LinearLayout(ctx); // cells container
			LinearLayout.LayoutParams clayout1 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
			clayout1.gravity = Gravity.CENTER_VERTICAL;
			c.setLayoutParams(clayout1);
			c.setGravity(Gravity.CENTER_VERTICAL);
			
			// Creates the cell widgets and appends them to vh.rowViewList after any checkbox and
			// image, the order that viewSetTexts and setColumnString index by.
			viewPrepareItemControls(parent, c, cellslayout, vh, position); // prepare a line of controls presenting the list data
			// Left buttons go before the cell block and right buttons after it, so a row reads
			// pad, checkbox, image, left buttons, cells, right buttons.
			viewAddButtons(row, vh, cellslayout); // add the 0..n buttons
			
			// The tag lets a recycled convertView return its holder in the branch below.
			row.setTag(vh);
			rowViewHolder.put(Integer.valueOf(position), vh);
		}
		else // reuse if not null
		{
			vh = (ViewHolder) convertView.getTag();
			row = convertView;
		}
		
		/*
		 * Assign (native)values to the controls before displaying them
		 */
		// Assign data to the list
		HashMap<String, String> rowData = (HashMap<String, String>)getItem(position);
		
		// Set the 'Check' button
		if(bStyleWithCheckBox)
		{
			viewSetLeadingCheckBoxStyle(vh, position);
		}
		
		// Initialize the first index of the container of cells (with minimum or no image added here)
		int iDest = 0; // assumes the minimum (position=0)
		
		if(bStyleWithCheckBox == true)
		{
			// Skip the 'Checkbox' when searching for the initial index
			iDest += 1;
		}
		
		 // Load the images
		if(bStyleSubImages)
		{
			// Display an image next to each line item
			ImageView image = (ImageView) vh.rowViewList.get(iDest);
			image.setImageResource(rowList.get(position).imageId);
			iDest += 1; // add an imageview ...
		}
		
		// Passing the selection state lets viewSetTexts turn the text white on selected rows
		// before any color overrides.
		viewSetTexts(getColumnCount(), vh, iDest, position, rowData, rowList.get(position).isSelected());
	
		viewSetButtons(vh, position);
		
		// Selection wins over a custom background color. The reset to resource 0 clears a
		// background left on a recycled view by the row it last showed.
		if(rowList.get(position).isSelected())
		{
			row.setBackgroundResource(iSelectedBackground);
		}
		else if(rowList.get(position).isBackgroundColorSet())
		{
			row.setBackgroundColor(rowList.get(position).getBackgroundColor());
		}
		else
		{
			row.setBackgroundResource(0); // reset
		}

		return row;
	}
	
	private void viewAddButtons(View row, ViewHolder vh, View cellslayout)
	{
		// Each button goes into buttonViewList as it is added, so left buttons come first there as
		// well.
		for (int i = 0 ; i < leftButtonList.size() ; i++)
		{
			 addButtonToItem(row, leftButtonList.get(i), vh);
		}
		
		((LinearLayout)row).addView(cellslayout); // add the cells view
		
		for (int i = 0 ; i < rightButtonList.size() ; i++)
		{
			 addButtonToItem(row, rightButtonList.get(i), vh);
		}
	}
	
	private void viewPrepareItemControls(ViewGroup parent, View c, View cellslayout, ViewHolder vh, int iRowIndex)
	{
		// Add the buttons minimum width to get the total fixed width 			
		int iFixedItemElementsPixelsWidth = iButtonWidth * (leftButtonList.size() + rightButtonList.size() + (bStyleSubImages ? 1 : 0))
				+ (bStyleWithCheckBox ? 1 : 0) * iCheckboxColumnWidth + iLeadingPadWidth;
		// Cell line budget is the parent width minus the fixed parts. With a parent of 720, one
		// left and one right button at 60, sub-images on, a checkbox column of 50 and a pad of 10,
		// the fixed part is 60 * 3 + 50 + 10 = 240, leaving 480 pixels per line.
		int iMaximumAllowedWidthPixels = parent.getWidth() - iFixedItemElementsPixelsWidth; 
		
		AbsListView.LayoutParams currentFixedWidth = new 
				AbsListView.LayoutParams(iMaximumAllowedWidthPixels, AbsListView.LayoutParams.WRAP_CONTENT);
		
		c.setLayoutParams(currentFixedWidth);
		// Add the cells containing the text data for each line
		View currentLine = c;
		int iCurrentPositionPixels = 0;
		View colView;
		
		int iColumnCount = getColumnCount();
		
		// Add the cells containing the data with auto line break when applicable
		for(int x = 0 ; x < iColumnCount ; x++)
		{
			LVColDynamic col = columnsList.get(x); // current column info
			
			if(extCols.containsKey(x) && extCols.get(x) == LVExtColumnType.LVExtColumnEdit)
			{
				colView = viewPrepareEditText(x, iRowIndex);
			}
			else if(extCols.containsKey(x) && extCols.get(x) == LVExtColumnType.LVExtColumnDropDown)
			{
				colView = viewPrepareSpinner(x, iRowIndex);
				
			}
			else if(extCols.containsKey(x) && extCols.get(x) == LVExtColumnType.LVExtColumnDropDownEdit)
			{
				colView = viewPrepareComboBox(x, iRowIndex);
				
			}
			else
			{
				colView = viewPrepareTextView(x, iRowIndex);
			}

			int iColumnWidth = col.iMinWidthPixels;
			
			// TextView styling applies to untyped, Normal and Edit columns. DropDown cells get
			// only a minimum width and no vertical padding, and Click and DropDownEdit cells get
			// neither.
			if(!extCols.containsKey(x) ||
					extCols.get(x)==LVExtColumnType.LVExtColumnEdit || extCols.get(x)==LVExtColumnType.LVExtColumnNormal)
			{
				TextView t = (TextView)colView;
				
				if(rowTextColor.containsKey(Integer.valueOf(iRowIndex)))
				{
					// If the there is a specific color for this cell, use it
					t.setTextColor(rowTextColor.get(Integer.valueOf(iRowIndex)));
				}
				else if(bTextColorSet)
				{
					t.setTextColor(textColor);
				}
				
				if(this.bHasGridView == true)
				{
					// Assign the alignment rules 
					t.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				
				// Set a minimum witdh for the column
				t.setMinWidth(iColumnWidth);	
				// textSize is in sp, so multiplying by the scaled density gives pixels, and adding
				// 0.5 before the cast rounds to the nearest pixel.
				float conv = textSize * LJListAdapter.ROW_HEIGHT_IN_TEXT_SIZES * fScaledDensity;
				t.setMinHeight((int)(conv +0.5)); // minimum height proportional to the text size
				// assign the column alignment rule to the cell as well
				t.setGravity(col.iAlign | Gravity.CENTER_VERTICAL);
			}
			else if (extCols.containsKey(x) && extCols.get(x) == LVExtColumnType.LVExtColumnDropDown)
			{
				Spinner s = (Spinner)colView;
				s.setMinimumWidth(iColumnWidth);
				s.setPadding(s.getPaddingLeft(), 0, s.getPaddingRight(), 0); //Removes Vertical Padding
			}
			
				
			// A hidden column is still added to the line but does not advance the position. A
			// visible column after the first starts a new line when its width minus a third, added
			// to the current position, reaches the budget: with a budget of 480, position 300 and
			// a width of 300, 300 - 100 + 300 = 500 >= 480, so it wraps and the new line starts at
			// 300.
			if(col.bHidden == false)
			{
				// Start a new line when the column does not fit on the current one
				if(x != 0 && (iColumnWidth - (iColumnWidth/3) + iCurrentPositionPixels) >= iMaximumAllowedWidthPixels)
				{
					// Add the current line to the parent
					((LinearLayout)cellslayout).addView(currentLine);
					currentLine = new LinearLayout(ctx); // create a new line
					// Set the orientation and the gravity 
					((LinearLayout)currentLine).setOrientation(LinearLayout.HORIZONTAL);
					((LinearLayout)currentLine).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					// Set the params of the current line
					((ViewGroup)currentLine).setLayoutParams(
							new AbsListView.LayoutParams(iMaximumAllowedWidthPixels, AbsListView.LayoutParams.WRAP_CONTENT));
			
					// The wrapping column is the first on the new line, so its width becomes the
					// new position.
					iCurrentPositionPixels = iColumnWidth;
				}
				else
				{
					// Let's add the current view to the line and continue
					iCurrentPositionPixels += iColumnWidth;
				}
			}
		
			((LinearLayout)currentLine).addView(colView);
			// The holder gets one entry per column, hidden ones included, so column x stays at a
			// fixed offset in rowViewList.
			vh.rowViewList.add(colView);
			
			// Assign the position and the vertical alignment 
			LinearLayout.LayoutParams clayout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
			clayout2.gravity = Gravity.CENTER_VERTICAL;
			colView.setLayoutParams(clayout2);
		} // End of: for(int x = 0 ; x < iColumnCount ; x++)
		
		((LinearLayout)cellslayout).addView(currentLine); // copy the last line after the loop above is completed
	}

	private void viewSetLeadingCheckBoxStyle(ViewHolder vh, int position)
	{
		// With checkbox style on, the checkbox is entry 0 of rowViewList. Its tag carries the row
		// position for the change listener and is refreshed on each bind, so a recycled checkbox
		// reports the row it now shows.
		CompoundButton cb = (CompoundButton)vh.rowViewList.get(0);
		
		cb.setTag(Integer.valueOf(position));
		cb.setChecked(rowList.get(position).isChecked());
		cb.setVisibility(rowList.get(position).isVisible() == true ? View.VISIBLE : View.INVISIBLE);
		cb.setWidth(iCheckboxColumnWidth); 
	}

	private void viewAddImages(View row, ViewHolder vh, LinearLayout.LayoutParams clayout)
	{
		ImageView image = new ImageView(ctx);
		// In grid mode the image gets a fixed size scaled to fit, while in list mode it shares the
		// wrap-content params created in getView.
		if (this.bHasGridView == true)
		{
			int iFixedWidth = this.imageWidth;
			int iFixedHeight = this.imageHeight;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iFixedWidth, iFixedHeight);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER); // preserve ratio (full image displayed)
		}
		else
			image.setLayoutParams(clayout);
		((LinearLayout)row).addView(image);
		vh.rowViewList.add(image); // Add the image
	}

	private void viewAddLeadingCheckbox(View row, ViewHolder vh)
	{
        // Not focusable, and listening only for real presses, so the list row keeps its own click
        // handling.
        CompoundButton cb = new CheckBox(ctx);

		cb.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT));
		
		cb.setFocusable(false); //Needed to avoid issues when the item are clickable on the LinearLayout
		cb.setMinWidth(iButtonWidth);
		cb.setOnCheckedChangeListener (new CheckBox.OnCheckedChangeListener()
		{	public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
		    {		
				// The setChecked call in viewSetLeadingCheckBoxStyle also fires this listener, and
				// the isPressed check makes those programmatic changes do nothing.
				if(paramCompoundButton.isPressed() == true) // react only when the checkbox was mechanically pressed by the user...
				{
					int iIndex = (Integer)paramCompoundButton.getTag(); 
					
					// Selection runs before the check, so the select callback reaches the native
					// side before the check callback.
					if(isStyleSelectWhenCheckBoxIsTapped() == true)
					{
						setOnItemClick(iIndex);
					}
					
					setCheck(iIndex, paramBoolean);
				}
		    }
		});			
		vh.rowViewList.add(cb);
		((LinearLayout)row).addView(cb);
	}
	
	private void viewAddLeadingPad(View row)
	{
		TextView pad = new TextView(ctx);	
		pad.setWidth(iLeadingPadWidth);
		((LinearLayout)row).addView(pad);
	}
	

	private View viewPrepareTextView(int iCurrentCol, int iCurrentRow)
	{
		TextView tv = new TextView(ctx);
		LinearLayout.LayoutParams clayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		clayout.gravity = Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(clayout);

		return tv;
	}
	
	/**
	 * Inflates iCBResource as an LJComboBox with an empty adapter; its items come later from
	 * setColumnString or from LVDropDownAddString while it is the last touched cell.
	 */
	private View viewPrepareComboBox(int iCurrentCol, int iCurrentRow)
	{
		final LJComboBox cb;
		final int iCurrentCol1 = iCurrentCol; 
		final int iCurrentRow1 = iCurrentRow;
		LJComboBoxAdapter<String> ljCBAdapter;
		LayoutInflater inflater =  (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cb = (LJComboBox) inflater.inflate(this.iCBResource, null);
		ljCBAdapter = new LJComboBoxAdapter<String>(this.ctx, this.iCBDropDownStyle, new ArrayList<String>());
		cb.setAdapter(ljCBAdapter);
		
		cb.setOnTouchListener(new OnTouchListener() { 
			@Override 
			public boolean onTouch(View v, MotionEvent event) { 
					LJComboBox comboBox = (LJComboBox) v;
					
					// Every touch event, not only touch down, makes this combo box the target of
					// the LVDropDown and LVSetSelection methods.
					currSelectedView = comboBox;
					
					if(event.getAction() == MotionEvent.ACTION_DOWN){
							nativeOnDropDownClicked(pWindow, pLVExtColumnHandler, iControlId, iCurrentRow1, iCurrentCol1);
					}
					
					// The combo box's own touch handling still runs after the callback and decides
					// whether the event is consumed.
					return comboBox.onTouch(v, event); 
					} 
			});
		
		cb.addCBItemClickedListener(new LJComboBoxItemClickedInterfaceListener()
		{

			@Override
			public void ItemClicked(LJComboBoxItemClickedEvent eventObject)
			{
				// The picked text is written into the row's map before the native call, so
				// getColumnString already returns it during the callback.
				rowList.get(iCurrentRow1).getValues().put(columnsList.get(iCurrentCol1).sName, eventObject.getStringClicked());
				nativeOnDropDownItemClicked(pWindow, pLVExtColumnHandler, iControlId, iCurrentRow1, iCurrentCol1, eventObject.getIndexClicked(), eventObject.getStringClicked());
			}
		});
		
		return cb;
	}
	
	private View viewPrepareSpinner(int iCurrentCol, int iCurrentRow)
	{
		// The spinner also fires onItemSelected for setSelection calls made by code. Its tag holds
		// the position the code applied last, and a selection equal to it is ignored, so rebinding
		// or LVSetSelection does not echo back to the native side.
		final Spinner s = new Spinner(ctx);
		final int iCurrentCol1 = iCurrentCol; 
		final int iCurrentRow1 = iCurrentRow;
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, iCBDropDownStyle, new ArrayList<String>()); 
		s.setAdapter(adapter);
		s.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
				int dropDownItemSelectedIndex = INVALID_POSITION;
				Object indexHolder = s.getTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS);
				if(indexHolder != null){
					dropDownItemSelectedIndex = ((Integer)indexHolder).intValue();
				}
				if(dropDownItemSelectedIndex == position){
					return;
				}
				// A pick is committed only when an enabled item view is present; the tag then
				// moves to the new position so the same pick is not reported twice.
				if (view != null && view.isEnabled()) {
					rowList.get(iCurrentRow1).getValues().put(columnsList.get(iCurrentCol1).sName, parent.getItemAtPosition(position).toString());
					nativeOnDropDownItemClicked(pWindow, pLVExtColumnHandler, iControlId, iCurrentRow1, iCurrentCol1, position, parent.getItemAtPosition(position).toString());
					s.setTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS, Integer.valueOf(position));
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		s.setOnTouchListener(new OnTouchListener(){  

			@Override public boolean onTouch(View v, MotionEvent event) {
				// The cell text is read before the native callback, but its position is looked up
				// in the adapter as it stands after the callback. Returning false lets the Spinner
				// handle the touch itself and open its list.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					currSelectedView = v;
					Spinner spinner = (Spinner) currSelectedView;
					String currText = getColumnString(iCurrentRow1,iCurrentCol1);
					nativeOnDropDownClicked(pWindow, pLVExtColumnHandler, iControlId, iCurrentRow1, iCurrentCol1);
					int selectedTextPosition = adapter.getPosition(currText);
					spinner.setTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS, Integer.valueOf(selectedTextPosition));
					spinner.setSelection(selectedTextPosition);
				}
				
				return false;
				
			}
			
		});
		
		return s;
	}

	private View viewPrepareEditText(int iCurrentCol, int iCurrentRow)
	{
		final int iCurrentCol1 = iCurrentCol; 
		final int iCurrentRow1 = iCurrentRow;
		// 1. Dynamically add an edit text to the parent
		// 2. Register the Lost_Focus event to detect changes on the column data
		
		EditText editText = new EditText(ctx);
		LinearLayout.LayoutParams clayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		
		editText.setLayoutParams(clayout);
		editText.setFocusable(true);
		// The field is new and still empty here, so previousString starts as the empty text until
		// the field gains focus.
		final String text1 = editText.getText().toString();
		
		editText.setOnFocusChangeListener(new OnFocusChangeListener() { 
			String previousString = text1;
			public void onFocusChange(View v, boolean hasFocus) {
				// While the flag is false, focus changes are ignored, including the recording of
				// previousString on focus gain.
				if (bLVListenersEnabled)
				{
					EditText edittext1 = (EditText) v;
					String currentString = edittext1.getText().toString();
					if(hasFocus){
			        	currSelectedView = v;
			        	previousString = currentString;
					} else{ //Lost focus
						// On focus loss the text is written and reported only when it differs from
						// the text recorded at focus gain, so leaving the field unchanged sends
						// nothing.
						if(!previousString.equals(currentString)){ // Check if user changed the text or not
							previousString = currentString;
							rowList.get(iCurrentRow1).getValues().put(columnsList.get(iCurrentCol1).sName, currentString);
							nativeOnEditTextLostFocus(pWindow, pLVExtColumnHandler, iControlId, iCurrentRow1, iCurrentCol1, currentString);
						}
						
					}
					
		        }
		    } 
		}); 
		return editText;

	}
	
	/**
	 * iNbChildrenToSet is the column count, and the view for column x sits at rowViewList index
	 * iDest + x, past any checkbox and image.
	 */
	private void viewSetTexts(int iNbChildrenToSet, ViewHolder vh, int iDest, int position, HashMap<String, String> rowData, boolean isSelected)
	{
		// Assign the captions of the cells (as many as defined by the columns definition)
		for(int x = 0 ; x < iNbChildrenToSet ; x++)
		{
			LVColDynamic col = columnsList.get(x); // current column info
			if (col.bHidden)
			{
				// A hidden column's view becomes GONE and gets no text or style on this bind.
				vh.rowViewList.get(iDest + x).setVisibility(View.GONE);
				continue;
			}
			
			TextView tv;
			// When the row's value is not yet among the spinner's items it is added, so it can be
			// shown selected. The tag is set before setSelection so that the listener ignores the
			// resulting event.
			if (extCols.containsKey(x) && extCols.get(x) == LVExtColumnType.LVExtColumnDropDown)
			{
				Spinner s = (Spinner) vh.rowViewList.get(iDest + x);
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) s.getAdapter();
				
				if(rowData.containsKey(col.sName)){
					String currText = rowData.get(col.sName);
					int selectedTextPosition = adapter.getPosition(currText);
					
					if(selectedTextPosition == -1){ //Doesn't exist
						adapter.add(currText);
						selectedTextPosition = adapter.getPosition(currText);
					}
					s.setTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS, Integer.valueOf(selectedTextPosition));
					s.setSelection(selectedTextPosition);
				}
				
				if(cellImages.containsKey(Integer.valueOf(x)) && cellImages.get(Integer.valueOf(x)).containsKey(position))
				{
					s.setBackgroundResource(cellImages.get(Integer.valueOf(x)).get(position));
				}
			}
			else
			{
				tv = (TextView)vh.rowViewList.get(iDest + x);
				
				// White is applied first, so a column, row or adapter-wide color applied further
				// down replaces it on selected rows.
				if(isSelected)
				{
					tv.setTextColor(Color.WHITE);
				}

				// The adapter-wide textSize applies to untyped, Normal and Click cells; Edit and
				// DropDownEdit cells keep their own size unless colTextSize sets one.
				if(!extCols.containsKey(x))
				{
				    tv = (TextView)vh.rowViewList.get(iDest + x);
					tv.setTextSize(textSize);
				}
				else
				{
					LVExtColumnType type = extCols.get(x);
					switch(type)
					{
					case LVExtColumnEdit:
						tv = (EditText)vh.rowViewList.get(iDest + x);
						break;
					case LVExtColumnDropDown:
						tv = (TextView)vh.rowViewList.get(iDest + x);
						break;
					case LVExtColumnDropDownEdit:
						tv = (LJComboBox)vh.rowViewList.get(iDest + x);
						break;
					default:
						tv = (TextView)vh.rowViewList.get(iDest + x);
						tv.setTextSize(textSize);
						break;		
					}
				}
				
				if(colTextSize.containsKey(x))
				{
					tv.setTextSize(colTextSize.get(x));
				}
				
				// Color precedence: column color, then row color, then the adapter-wide color;
				// without any of them the cell keeps its current color.
				if(colTextColor.containsKey(x))
				{
					tv.setTextColor(colTextColor.get(x));
				}
				else if(rowTextColor.containsKey(Integer.valueOf(position)))
				{
					tv.setTextColor(rowTextColor.get(Integer.valueOf(position)));
				}
				else if(bTextColorSet)
				{
					tv.setTextColor(textColor);
				}
				
				boolean bBold = false;
				if(colTextBold.containsKey(Integer.valueOf(x)))
				{
					bBold = colTextBold.get(x);
				}
				
				boolean bItalic = false;
				if(colTextItalic.containsKey(Integer.valueOf(x)))
				{
					bItalic = colTextItalic.get(x);
				}
				
				// The style is set on each bind, NORMAL included, so a recycled view does not keep
				// bold or italic from an earlier bind.
				if(bBold && bItalic)
				{
					tv.setTypeface(null, Typeface.BOLD_ITALIC);
				}
				else if(bBold)
				{
					tv.setTypeface(null, Typeface.BOLD);
				}
				else if(bItalic)
				{
					tv.setTypeface(null, Typeface.ITALIC);
				}
				else
				{
					tv.setTypeface(null, Typeface.NORMAL);
				}
				
				
				if(cellImages.containsKey(Integer.valueOf(x)) && cellImages.get(Integer.valueOf(x)).containsKey(position))
				{
					tv.setBackgroundResource(cellImages.get(Integer.valueOf(x)).get(position));
				}
				
				// Outside grid mode each cell is fixed to its column width and cut to two lines
				// ending in an ellipsis; grid cells keep their natural width.
				if(bHasGridView != true)
				{
					tv.setEllipsize(TruncateAt.END); // add 3 periods if the text gets cut 
					tv.setMaxLines(2); // for two lines max per cell
					tv.setWidth(col.iMinWidthPixels);
				}
			
				// The flag keeps the EditText focus listener from treating this programmatic text
				// as a user edit.
				bLVListenersEnabled = false; 
				tv.setText(rowData.get(col.sName));
				bLVListenersEnabled = true; 
			} // end of else
			}
	}

	private void viewSetButtons(ViewHolder vh, int position)
	{
		int iRowIndex = position;
		
		for (int j = 0 ; j < vh.buttonViewList.size() ; j++)
		{
			Button b = (Button)vh.buttonViewList.get(j);
			b.setTag(Integer.valueOf(iRowIndex));
			
			LVButton ctrlInfo; // preserve info about each control
			
			// Holder index j maps to left button j while j is below the left count, otherwise to
			// right button j minus that count; with two left buttons and one right, j = 2 is right
			// button 0.
			if(j < leftButtonList.size())
			{
				ctrlInfo = leftButtonList.get(j);
			}
			else
			{
				ctrlInfo = rightButtonList.get(j - leftButtonList.size());
			}
			
			// INVISIBLE rather than GONE, so hidden buttons keep their space and cells stay
			// aligned across rows.
			b.setVisibility(ctrlInfo.bHideButtonIfItemNotSelected && !rowList.get(iRowIndex).isSelected() ? View.INVISIBLE : View.VISIBLE);
			
			if (buttonImages.containsKey(Integer.valueOf(ctrlInfo.iCommand)) && buttonImages.get(ctrlInfo.iCommand).containsKey(Integer.valueOf(iRowIndex)))
			{
				// Used appropriate resource if specified...
				
				View parentLayout = (View)b.getParent(); // parent is not the row, but might hide the button instead of hiding the control's label
				// An override of 0 hides the whole square container for this row, and any other id
				// shows it again with that drawable.
				if (buttonImages.get(Integer.valueOf(ctrlInfo.iCommand)).get(Integer.valueOf(iRowIndex)) == 0)
				{
					parentLayout.setVisibility(View.GONE);
				}
				else
				{
					parentLayout.setVisibility(View.VISIBLE);
					b.setBackgroundResource(buttonImages.get(ctrlInfo.iCommand).get(Integer.valueOf(iRowIndex)));
				}
			}
			
			// Clears a darkening left on a recycled button by a press that never finished.
			setColorFilter(b, null);
		}
	}

	private void addButtonToItem(View row, final LVButton ctrlInfo, final ViewHolder vh)
	{
		LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		// The button container is a square of the button width
		LinearLayout.LayoutParams buttonlp = new LinearLayout.LayoutParams(
				iButtonWidth,
				iButtonWidth, 0.0f);
		LinearLayout centeredButtonLayout; // Add the button into a parent's linear layout to center it
		centeredButtonLayout = new LinearLayout(ctx);
		centeredButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		centeredButtonLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		centeredButtonLayout.setLayoutParams(buttonlp);
		
		Button b = new Button(ctx);
		
		b.setLayoutParams(wrapContentParams);
		b.setFocusable(false); //Needed to avoid issues when the item are clickable on the LinearLayout 
		b.setBackgroundResource(ctrlInfo.iResource);
		
		// inJustDecodeBounds reads only the drawable's pixel size without allocating a bitmap, and
		// the button is sized to that while its container stays a square of iButtonWidth.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(row.getResources(), ctrlInfo.iResource, options);
		
		b.setHeight(options.outHeight);
		b.setWidth(options.outWidth);
		
		b.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int iAction = event.getAction();
				
				switch(iAction)
				{
				case MotionEvent.ACTION_DOWN:
					// LightingColorFilter multiplies each color channel by 0x6D of 0xFF, about
					// 0.43, to darken the pressed button. Returning false on touch down still lets
					// the later events of the gesture arrive.
					setColorFilter(v, 0x6D6D6D); // Darken effect when the button is pressed
					return false; // return nothing to get the ACTION_UP event
					
				// The row comes from the tag that viewSetButtons set at the last bind, so a
				// recycled button reports the row it currently shows.
				case MotionEvent.ACTION_UP:
					setColorFilter(v, null); // reset the color
					Integer iRow = (Integer)v.getTag();
					handleButtonClick(iRow, ctrlInfo.iCommand);
					return true;
					
				// The darkening is removed once the finger moves outside the button's visible
				// area.
				case MotionEvent.ACTION_MOVE:
					Rect r = new Rect();
					v.getLocalVisibleRect(r);
					if(!r.contains((int)event.getX(), (int)event.getY())) 
					{
						setColorFilter(v, null);
					}
					break;
				}
				
				return false;
			}
		});
		
		// Required to prevent the click event from being inherited from the row 
		centeredButtonLayout.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true; // Prevents the click from going through to the parent
			}
		});
		
		// Zero minimums let the button shrink to the drawable size set above instead of Button's
		// default minimum size.
		b.setMinimumWidth(0);
		b.setMinimumHeight(0);
		
		vh.buttonViewList.add(b);
		centeredButtonLayout.addView(b);
		((LinearLayout)row).addView(centeredButtonLayout);
	}
	
	private void setColorFilter(View v, Integer filter)
	{
		// The background must exist, so the button needs a background drawable before this runs,
		// as addButtonToItem sets one.
		if (filter == null)
		{
			v.getBackground().clearColorFilter();
		}
		else
		{
			LightingColorFilter colorFilter = new LightingColorFilter(filter, 0x0);
			v.getBackground().setColorFilter(colorFilter);
		}
		
		v.getBackground().invalidateSelf();
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Not using that feature currently
		return true;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		// Not using that feature currently
		return true;
	}
	
	public boolean isColumnHidden(int iColumnIndex)
	{
		// An empty column list or an index out of range reports the column as hidden.
		if(columnsList.size() == 0 || iColumnIndex>=columnsList.size() || iColumnIndex < 0)
		{
			return true;
		}
		
		return columnsList.get(iColumnIndex).bHidden;
	}
	
	public void setColumnHidden(int iColumnIndex, boolean bHidden)
	{
		if(columnsList.size() == 0 || iColumnIndex>=columnsList.size() || iColumnIndex < 0)
		{
			return;
		}
		else
		{
			columnsList.get(iColumnIndex).bHidden = bHidden;
			notifyDataSetChanged();
		}
	}
	
	public void setColumnMinWidth(int iColumn, int iMinWidthPixels)
	{
		// Set the minimum width of a column of the LJListview
		if(columnsList.size() == 0 || iColumn>=columnsList.size() || iColumn < 0)
		{
			return;
		}
		else
		{
			columnsList.get(iColumn).iMinWidthPixels = iMinWidthPixels;
			notifyDataSetChanged();
		}
	}

	public int findString(String sTextToFind, int iStartAt)
	{
		// Should return the index if it is found otherwise returns zero
		if(iStartAt == LJListAdapter.INVALID_POSITION)
		{
			iStartAt = 0;
		}
		              
		int iIndex = 0;

		// Compares the text for exact equality against every cell of each row from iStartAt on;
		// when no row matches, 0 is returned, the same value as a match in row 0.
		for(int i = iStartAt ; i < rowList.size() ;  i++)
		{
			if(rowList.get(i).getValues().containsValue(sTextToFind) == true)
			{
				iIndex = i;
				break;
			}
		}
		return iIndex;
	}

	public String getColumnString(int iRow, int iColumn)
	{
		String sOut = "";
		
		if(rowList.size() == 0 || columnsList.size() == 0)
		{
			return sOut;
		}

		if( iRow >= rowList.size() || iColumn >= columnsList.size() || iRow < 0 || iColumn < 0)
		{
			return sOut;
		}

		// Invalid indexes give an empty string, but a cell that was never stored gives null,
		// because this reads the map directly rather than through getColumn.
		sOut = rowList.get(iRow).getValues().get(columnsList.get(iColumn).sName);
		return sOut;
	}
	
	public void setColumnString(int iRow, int iColumn, String out)
	{
		if(rowList.size() == 0 || columnsList.size() == 0)
		{
			return;
		}

		if( iRow >= rowList.size() || iColumn >= columnsList.size() || iRow < 0 || iColumn < 0)
		{
			return;
		}
		
		rowList.get(iRow).getValues().put(columnsList.get(iColumn).sName, out);
		
		// The column view sits at iColumn, shifted past the checkbox and the sub-image that getView
		// places first in rowViewList. The bound check keeps the lookup inside the list.
		int iView = (bStyleWithCheckBox?1:0) + (bStyleSubImages?1:0) + iColumn;
		// The row's map is already updated above, so the value shows at the next bind even when no
		// cached view exists for this row.
		if(rowViewHolder.containsKey(Integer.valueOf(iRow)) && iView < rowViewHolder.get(Integer.valueOf(iRow)).rowViewList.size())
		{	
			View c = rowViewHolder.get(Integer.valueOf(iRow)).rowViewList.get(iView);
			
			// The flag keeps the edit listener from treating the setText below as a user edit.
			bLVListenersEnabled = false; 
			
			if(!extCols.containsKey(iColumn) || (extCols.containsKey(iColumn) && extCols.get(iColumn) == LVExtColumnType.LVExtColumnNormal))
			{
				TextView edit = (TextView)c;
				edit.setText(out);
			}
			else
			{
				switch (extCols.get(iColumn))
				{
					case LVExtColumnEdit:
					{
						EditText edit = (EditText)c;
						edit.setText(out);
						break;
					}
					case LVExtColumnDropDown:
					{
						Spinner s = (Spinner) c;
						ArrayAdapter<String> adapter = (ArrayAdapter<String>) s.getAdapter();
						int selectedTextPosition = adapter.getPosition(out);
						if(selectedTextPosition == -1){ //if we added a string
							adapter.add(out);
							selectedTextPosition = adapter.getPosition(out);
						}
						s.setTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS, Integer.valueOf(selectedTextPosition));
						s.setSelection(selectedTextPosition);
						break;
					}
					case LVExtColumnDropDownEdit: {
						LJComboBox cb = (LJComboBox) c;
						LJComboBoxAdapter<String> adapter = (LJComboBoxAdapter<String>) cb.getAdapter();
						if(!adapter.contains(out)){
							adapter.add(out);
						}
						
						cb.setText(out);
						break;
					}
					case LVExtColumnClick:
						break;
					default:
						break;
				}
			}
			
			// Observers are notified only when a cached view was updated here; otherwise the new
			// value appears at the next redraw.
			notifyDataSetChanged();
			
			bLVListenersEnabled = true;
		}
		return;
	}
	
	public void setExtColumn(int iCol, LVExtColumnType type)
	{
		extCols.put(Integer.valueOf(iCol), type);
	}
	
	public void setLVExtColumnHandlerPtr(long pLVExtColumnHandler)
	{
		this.pLVExtColumnHandler = pLVExtColumnHandler;
	}
	
	public void setExtColumn(int iCol, int iType)
	{
		// iType indexes values() directly, so only 0 to 4 are accepted and anything else throws.
		setExtColumn(iCol, LVExtColumnType.values()[iType]); // need to be as per the enum values: LVExtColumnType
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	        mDataSetObservable.registerObserver(observer);
	    }

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	        mDataSetObservable.unregisterObserver(observer);
	    }

	public void notifyDataSetChanged() {
		// Each registered observer, such as the list view, is told the data changed and requests
		// its visible rows again through getView.
		mDataSetObservable.notifyChanged();
	}

	public void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();
    }
	
	public void setStyleGridView()
	{
		this.bHasGridView = true;
	}
	
	public void setStyleSingleSel()
	{
		bHasSingleSel = true;
	}
	
	public void setNoDeselectSelectedRow(boolean bNoDeselectSelectedRow)
	{
		this.bNoDeselectSelectedRow = bNoDeselectSelectedRow;
	}
	
	public void setStyleSelectedWhenCheckBoxIsTapped(boolean bStyleSelectedWhenCheckBoxIsTapped)
	{
		bHasSelectedWhenCheckBoxIsTapped = bStyleSelectedWhenCheckBoxIsTapped;
	}
	
	public boolean isStyleSelectWhenCheckBoxIsTapped()
	{
		return bHasSelectedWhenCheckBoxIsTapped;
	}
	
	public void setStyleCheckWhenItemClicked(boolean bStyleCheckForItemClick)
	{
		bHasCheckedWhenClicked = bStyleCheckForItemClick;
	}
	
	public boolean isStyleGridView()
	{
		return bHasGridView;
	}
	
	public boolean isStyleSingleSel()
	{
		return bHasSingleSel;
	}
	
	public boolean isNoDeselectSelectedRow()
	{
		return bNoDeselectSelectedRow;
	}
	
	public boolean isStyleCheckWhenItemClicked()
	{
		return bHasCheckedWhenClicked;        
	}
	
	public boolean isStyleCheck()
	{
		return bStyleWithCheckBox;
	}
	
	public void setImageSize(int imageWidth, int imageHeight)
	{
		// Zero or negative sizes fall back to the 85-pixel defaults; the size is used only for
		// images in grid mode.
		if (imageWidth > 0) this.imageWidth = imageWidth;
		else this.imageWidth = DEFAULT_IMAGE_WIDTH;
		
		if (imageHeight > 0) this.imageHeight = imageHeight;
		else this.imageHeight = DEFAULT_IMAGE_HEIGHT;
	}
	
	public int getImageWidth()
	{
		return imageWidth;
	}
	
	public int findItemData(long itemData)
	{
		// Returns the first row whose itemData equals the argument, or -1 when none does.
		int iRetval = -1; // assume failure by default
		
		for(int iIndex = 0 ; iIndex < rowList.size() ; iIndex++)
		{
			if(itemData == rowList.get(iIndex).itemData)
			{
				iRetval = iIndex;
				break;
			}
		}
		
		return iRetval;
	}
	
	public long getItemData(int iIndex)
	{
		// An invalid index gives 0, the same value that add() gives to new rows.
		long lReturn = 0;
		
		if(iIndex >= 0 && iIndex < rowList.size())
		{
			lReturn = rowList.get(iIndex).itemData;
		}
		
		return lReturn;
	}
	
	public void setItemData(int iIndex, long itemData)
	{
		if(iIndex >= 0 && iIndex < rowList.size())
		{
			rowList.get(iIndex).itemData = itemData;
		}
	}
	
	public void SetCBDropDownStyle(int iStyle)
	{
		this.iCBDropDownStyle = iStyle;
	}
	
	public void SetCBRes(int RResourceId)
	{
		this.iCBResource = RResourceId;
	}
	
	public void LVDropDownAddString(String sString){
		// The new item goes to the widget the user touched last, not to a row chosen by index.
		bLVListenersEnabled = false;
		if(this.currSelectedView instanceof Spinner)
		{
			Spinner spinner = (Spinner) currSelectedView;
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
			adapter.add(sString);
		}
		else if(this.currSelectedView instanceof LJComboBox)
		{
			LJComboBox cb = (LJComboBox) currSelectedView;
			LJComboBoxAdapter<String> adapter = (LJComboBoxAdapter<String>) cb.getAdapter();
			adapter.add(sString);
		}
		bLVListenersEnabled = true;
	}
	
	public void LVSetSelection(String sString){
	
		if(this.currSelectedView instanceof Spinner)
		{
			Spinner spinner = (Spinner) currSelectedView;
			ArrayAdapter<String> adap = (ArrayAdapter<String>) spinner.getAdapter();
			int selectedTextPosition = adap.getPosition(sString);
			// The tag is set before setSelection so the spinner listener treats the change as
			// already applied; a string not in the adapter gives position -1.
			spinner.setTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS, Integer.valueOf(selectedTextPosition));
			spinner.setSelection(selectedTextPosition);
		}
		else if (this.currSelectedView instanceof LJComboBox)
		{
			LJComboBox cb = (LJComboBox) currSelectedView;
			LJComboBoxAdapter<String> adap = (LJComboBoxAdapter<String>) cb.getAdapter();
			int selectedTextPosition = adap.getPosition(sString);
			cb.setTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS, Integer.valueOf(selectedTextPosition));
			cb.setSelection(selectedTextPosition);
		}
	}
	
	public void LVClearDropDown()
	{
		// Empties the items of the last touched drop-down only; the text stored in the rows is
		// untouched.
		bLVListenersEnabled = false;
		if(this.currSelectedView instanceof Spinner)
		{
			Spinner spinner = (Spinner) currSelectedView;
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
			adapter.clear();
		}
		else if(this.currSelectedView instanceof LJComboBox)
		{
			LJComboBox cb = (LJComboBox) currSelectedView;
			LJComboBoxAdapter<String> adapter = (LJComboBoxAdapter<String>) cb.getAdapter();
			adapter.clear();
		}
		bLVListenersEnabled = true;
	}

}
