package com.midadex.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.R;

import java.util.ArrayList;

/**
 * Grid adapter whose items are a label and a long of app data. Native code draws the thumbnails,
 * and item gestures are sent to the native window as command IDs.
 */
@SuppressLint("ClickableViewAccessibility")
public class LJImageSelectionListDynamicAdapter extends BaseAdapter
{
    private Context context;

    private LayoutInflater inflater;
    private Handler handler;

    /**
     * labels and datas are parallel lists: index i in one matches index i in the other. addItem
     * and clear change both together, and getCount reads labels.
     */
    private ArrayList<String> labels;
    private ArrayList<Long> datas;

    private int itemWidth;
    private int itemHeight;
    private int textViewHeight;

    /**
     * -1 means no item is selected.
     */
    private int iSelected;

    private ListGestureListener gestureListener;
    /**
     * A command ID of zero or less means "no command"; postCommandNotify and onScroll skip such
     * IDs.
     */
    private int iSelChangeCommandId;
    private int iItemClickCommandId;
    private int iDoubleTapCommandId;
    private int iBeginDragCommandId;
    /**
     * Native handles passed back unchanged: pWindow goes with touch commands, pCallback with
     * thumbnail creation.
     */
    private long pWindow;
    private long pCallback;

    private boolean bIsPersistentSelection;
    private boolean bHighlightSelected;
    /**
     * True while a posted command is queued; postCommandNotify drops new commands until that one
     * has run.
     */
    private boolean bIsCommandInProgress;

    private static final int SELECTION_DELAY_MS = 300;
    private static final int DEFAULT_ITEM_WIDTH = 85;
    private static final int DEFAULT_ITEM_HEIGHT = 85;
    private static final float DEFAULT_TEXT_SIZE = 12;

    static
    {
        // Loads the library before any native method of this class is called.
        System.loadLibrary("native-activity");
    }

    public LJImageSelectionListDynamicAdapter(final Context context, long pWindow, long pCallback)
    {
        this.context = context;
        labels = new ArrayList<String>();
        datas = new ArrayList<Long>();
        itemWidth = DEFAULT_ITEM_WIDTH;
        itemHeight = DEFAULT_ITEM_HEIGHT;
        textViewHeight = (int)DEFAULT_TEXT_SIZE;
        iSelected = -1;
        gestureListener = new ListGestureListener();
        iSelChangeCommandId = -1;
        iItemClickCommandId = -1;
        iDoubleTapCommandId = -1;
        iBeginDragCommandId = -1;
        this.pWindow = pWindow;
        this.pCallback = pCallback;
        bIsPersistentSelection = false;
        bHighlightSelected = false;
        // The Handler is bound to the constructing thread's Looper, so the delayed highlight
        // clearing and the posted commands run on that thread.
        handler = new Handler();
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /* addItem
     ***********************************************************************************************
     * Description:
     *  This function adds an item to adapter.
     *
     * Parameters:
     *  - final String label: Text for this item.
     *  - final long data: Application specified data for the item.
     *
     * Return:
     *  int: The position of the new item added.
     **********************************************************************************************/
    public int addItem(final String label, final long data)
    {
        labels.add(label);
        datas.add(data);

        notifyDataSetChanged();

        // The item was appended, so its position is the last index; for example, the third item
        // returns 2.
        return getCount() - 1;
    }

    /* clear
     ***********************************************************************************************
     * Description:
     *  This function clears all items from the list.
     *
     * Return: void
     **********************************************************************************************/
    public void clear()
    {
        labels.clear();
        datas.clear();

        notifyDataSetChanged();
    }

    /* replaceText
     ***********************************************************************************************
     * Description:
     *  This function replace the text of a specified item.
     *
     * Parameters:
     *  - final int index: Item index of text to replace.
     *  - final String text: New text for item.
     *
     * Return:
     *  boolean: true if text replaced; false otherwise.
     **********************************************************************************************/
    public boolean replaceText(final int index, final String text)
    {
        if (index < 0 || index >= labels.size())
        {
            return false;
        }

        labels.set(index, text);

        notifyDataSetChanged();

        return  true;
    }

    /* handleSelChange
     ***********************************************************************************************
     * Description:
     *
     *  Sets the command ID to run when the user selects a new item.
     *
     * Parameters:
     *
     *  - int commandId:commands.
     *
     * Return: void.
     **********************************************************************************************/
    public void handleSelChange(final int commandId)
    {
        iSelChangeCommandId = commandId;
    }

    /* handleItemClick
     ***********************************************************************************************
     * Description:
     *
     *  Sets the command ID to run when the user clicks on a item.
     *
     * Parameters:
     *
     *  - int commandId:commands.
     *
     * Return: void.
     **********************************************************************************************/
    public void handleItemClick(final int commandId)
    {
        iItemClickCommandId = commandId;
    }

    /* handleDoubleTap
     ***********************************************************************************************
     * Description:
     *
     *  Sets the command ID to run when the user double taps on a item.
     *
     * Parameters:
     *
     *  - int commandId:commands.
     *
     * Return: void.
     **********************************************************************************************/
    public void handleDoubleTap(final int commandId)
    {
        iDoubleTapCommandId = commandId;
    }

    /* handleBeginDrag
     ***********************************************************************************************
     * Description:
     *
     *  Sets the command ID to run when the user starts dragging.
     *
     * Parameters:
     *
     *  - int commandId:commands.
     *
     * Return: void.
     **********************************************************************************************/
    public void handleBeginDrag(final int commandId)
    {
        iBeginDragCommandId = commandId;
    }

    /* getItemData
     ***********************************************************************************************
     * Description:
     *
     *  Returns the item data.
     *
     * Return: The item data.
     **********************************************************************************************/
    public long getItemData(int item)
    {
        if (item < 0 || item >= datas.size())
        {
            return 0;
        }

        return datas.get(item);
    }

    /* setItemData
     ***********************************************************************************************
     * Description:
     *
     *  Sets the item data.
     *
     * Return: void
     **********************************************************************************************/
    public void setItemData(int item, long data)
    {
        if (item < 0 || item >= datas.size())
        {
            return;
        }

        // No notifyDataSetChanged here, so a visible thumbnail keeps using the old data until its
        // view is rebound.
        datas.set(item, data);
    }

    /* setItemSize
    ***********************************************************************************************
    * Description:
    *
    *  Sets the size of each item.
    *
    * Parameters:
    *
    * - int width: Width of items in pixels, or -1 for default width.
    * - int height: Height of items in pixels, or -1 for default height.
    *
    * Return: void
    **********************************************************************************************/
    public void setItemSize(int width, int height)
    {
        // Any width or height of zero or less restores the default, not just -1; for example,
        // setItemSize(0, 120) gives 85 x 120.
        if (width > 0)
        {
            itemWidth = width;
        }
        else
        {
            itemWidth = DEFAULT_ITEM_WIDTH;
        }

        if (height > 0)
        {
            itemHeight = height;
        }
        else
        {
            itemHeight = DEFAULT_ITEM_HEIGHT;
        }
    }

    /* setTextViewHeight
     ***********************************************************************************************
     * Description:
     *  Sets the size of item description text.
     *
     * Parameters:
     *  - int height: Height of items in pixels.
     *
     * Return: void
     **********************************************************************************************/
    public void setTextViewHeight(int height)
    {
        textViewHeight = height;
    }

    /* setSelected
     ***********************************************************************************************
     * Description:
     *  Sets the index of the selected item.
     *
     * Parameters:
     *  - int iSelected: Item index (0-based) to be selected.
     *                   If out of range, removes any selection.
     *
     * Return: void
     **********************************************************************************************/
    public void setSelected(int iSelected)
    {
        // An out-of-range index clears the selection; either way the list redraws.
        if (iSelected < 0 || iSelected >= getCount())
        {
            this.iSelected = -1;
        }
        else
        {
            this.iSelected = iSelected;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return labels.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the boxed position, not the label or the data.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /* getSelected
     ***********************************************************************************************
     * Description:
     *  Gets the index of the currently selected item.
     *
     * Return: The currently selected item, or -1 if none is selected.
     **********************************************************************************************/
    public int getSelected()
    {
        return iSelected;
    }

    /* isPersistentSelection
     ***********************************************************************************************
     * Description:
     *  Gets whether selection is handled in persistent mode rather than the default click-away mode.
     *
     * Return: boolean: True if persistent selection is being used.
     **********************************************************************************************/
    public boolean isPersistentSelection()
    {
        return bIsPersistentSelection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View layout;
        // The touch listener is attached only when a view is inflated; recycled views keep it and
        // find their item through the tag set below.
        if (convertView == null)
        {
            layout = inflater.inflate(R.layout.isl_item, null);

            layout.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        Integer item = (Integer)v.getTag();

                        return gestureListener.onTouch(item, event);
                    }
                });

        }
        else
        {
            layout = convertView;
        }

        ImageView ivIcon = layout.findViewById(R.id.ISLItemImage);

        // Native code fills the icon for this position from the item data, which is 0 for an
        // out-of-range position.
        nativeCreateThumbnail(pCallback, ivIcon, position, getItemData(position));

        TextView tvLabel = layout.findViewById(R.id.ISLItemTextView);

        tvLabel.setText(labels.get(position));

        // The tag is reset on every bind so that a recycled view reports its current position to
        // the touch listener.
        layout.setTag(position);

        // The selected item is tinted. In click-away mode, or when the selected item was tapped
        // again, the tint is removed after SELECTION_DELAY_MS and the selection is reset to -1.
        if (position == iSelected)
        {
            final ImageView imageViewClearFilter = ivIcon;
            final View layoutClearBackground = layout;

            imageViewClearFilter.setColorFilter(0x7f5050ff);
            layout.setBackgroundColor(0x7f5050ff);

            if (!bIsPersistentSelection || bHighlightSelected)
            {
                handler.postDelayed(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            imageViewClearFilter.clearColorFilter();
                            // Removing the background drawable also removes the background color
                            // set above.
                            layoutClearBackground.setBackgroundDrawable(null);

                            bHighlightSelected = false;

                            // After the delay no item is selected, so the next redraw draws every
                            // item plain.
                            iSelected = -1;
                        }

                    }, SELECTION_DELAY_MS);
            }
        }
        else
        {
            ivIcon.clearColorFilter();
            layout.setBackgroundDrawable(null);
        }

        return layout;
    }

    private native void nativeOnTouchEvent(long lWindow, int iCommandId, int iIndex);

    /* ListGestureListener
     ***********************************************************************************************
     * Description:
     *  Class to handle user interaction with the list items.
     *
     * Return: void
     **********************************************************************************************/
    private class ListGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private GestureDetector gestureDetector;
        private int iLastItemIndex;
        private int iCurrentItemIndex;

        public ListGestureListener()
        {
            gestureDetector = new GestureDetector(context, this);
            // Enables the onSingleTapConfirmed and onDoubleTap callbacks.
            gestureDetector.setOnDoubleTapListener(this);

            iLastItemIndex = -1;
            iCurrentItemIndex = -1;
        }

        public boolean onTouch(int iItem, MotionEvent event)
        {
            // Records the item of every event; onDown copies it into iCurrentItemIndex so that the
            // gesture stays tied to where it started.
            iLastItemIndex = iItem;

            return gestureDetector.onTouchEvent(event);
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            iCurrentItemIndex = iLastItemIndex;

            // The detector only reports later taps, scrolls and long presses for a gesture whose
            // onDown returned true.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // Each handler sets the index back to -1 once it has acted, so a gesture acts only
            // once. For example, a scroll after a long press does nothing.
            if (iCurrentItemIndex < 0)
            {
                return true;
            }

            // A tap on the item that is already selected sets bHighlightSelected, so getView
            // schedules the clearing even in persistent mode.
            if (iSelected == iCurrentItemIndex)
            {
                bHighlightSelected = true;
            }

            SelectCurrentItem();

            notifyDataSetChanged();

            // The item-click command is posted first, then the selection change of the same tap.
            // While they are queued, postCommandNotify drops the commands of later gestures.
            boolean bWasCommandInProgress = bIsCommandInProgress;
            postCommandNotify(iItemClickCommandId, iCurrentItemIndex);
            bIsCommandInProgress = bWasCommandInProgress;
            postCommandNotify(iSelChangeCommandId, iCurrentItemIndex);

            iCurrentItemIndex = -1;

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            if (iCurrentItemIndex < 0)
            {
                return true;
            }

            if (iSelected == iCurrentItemIndex)
            {
                bHighlightSelected = true;
            }

            SelectCurrentItem();

            notifyDataSetChanged();

            postCommandNotify(iDoubleTapCommandId, iCurrentItemIndex);

            iCurrentItemIndex = -1;

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (iCurrentItemIndex < 0)
            {
                return true;
            }

            SelectCurrentItem();

            // Begin-drag on scroll calls native code at once, without the queue and without the
            // in-progress flag.
            if (iBeginDragCommandId > 0)
            {
                nativeOnTouchEvent(pWindow, iBeginDragCommandId, iCurrentItemIndex);
            }

            iCurrentItemIndex = -1;

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            if (iCurrentItemIndex < 0)
            {
                return;
            }

            SelectCurrentItem();

            // Unlike scroll, a long press posts begin-drag through the queue, so it is subject to
            // the in-progress flag.
            postCommandNotify(iBeginDragCommandId, iCurrentItemIndex);

            iCurrentItemIndex = -1;
        }

        /**
         * Only updates iSelected. Callers call notifyDataSetChanged themselves where a redraw is
         * needed.
         */
        public void SelectCurrentItem()
        {
            if (iCurrentItemIndex < 0)
            {
                return;
            }

            if (iSelected != iCurrentItemIndex)
            {
                iSelected = iCurrentItemIndex;
            }
        }

        /**
         * Posting runs the native command after the current touch event has been handled. Only one
         * command can be queued at a time.
         */
        private void postCommandNotify(final int iCommandId, final int iItemIndex)
        {
            // Skip when no command is set or one is still pending.
            if (iCommandId <= 0 || bIsCommandInProgress)
            {
                return;
            }

            bIsCommandInProgress = true;

            handler.post(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        nativeOnTouchEvent(pWindow, iCommandId, iItemIndex);
                        bIsCommandInProgress = false;
                    }

                }
            );
        }

    }

    private native void nativeCreateThumbnail(long pCallback, ImageView mediaIcon, int cell, long lData);

}
