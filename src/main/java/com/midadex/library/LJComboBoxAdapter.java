/*
 * Backs the combo box popup with a list of items, each shown as a TextView inflated from the
 * layout resource given as iStyle. The view shows the item itself if it is a CharSequence, and its
 * toString otherwise. Mutators change the list under mLock and then call notifyDataSetChanged so
 * attached views refresh, while reads take no lock. Item ids are simply positions.
 */
package com.midadex.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LJComboBoxAdapter<T> extends BaseAdapter
{
	private List<T> lObjects;
	private final Object mLock = new Object();
	private int iDropDownItemStyle;
	private Context ctx;

	private LayoutInflater inflater;

	/**
	 * The given list is kept as is, not copied, so the caller and the adapter share it.
	 */
	public LJComboBoxAdapter(Context context, int iStyle, List<T> objs)
	{
		init(context, iStyle, objs);
	}

	public LJComboBoxAdapter(Context context, int iStyle, T[] objs)
	{
		// Arrays.asList returns a fixed-size list backed by the array, so add, insert, remove and
		// clear throw UnsupportedOperationException on an adapter built this way; sort still
		// works.
		init(context, iStyle, Arrays.asList(objs));
	}

	private void init(Context context, int iStyle, List<T> objs)
	{
		ctx = context;
		lObjects = objs;
		iDropDownItemStyle = iStyle;
	}

	public void add(T object)
	{
		synchronized (mLock)
		{
			lObjects.add(object);
		}
		// The change notification is sent after the lock is released.
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends T> collection)
	{
		synchronized (mLock)
		{
			lObjects.addAll(collection);
		}
		notifyDataSetChanged();
	}

	public void addAll(T ... items)
	{
		synchronized (mLock)
		{
			Collections.addAll(lObjects, items);
		}
		notifyDataSetChanged();
	}

	public boolean contains(T object)
	{
		return lObjects.contains(object);
	}

	public void insert(T object, int index)
	{
		synchronized (mLock)
		{
			lObjects.add(index, object);
		}
		notifyDataSetChanged();
	}

	public void remove(T object)
	{
		synchronized (mLock)
		{
			lObjects.remove(object);
		}
		notifyDataSetChanged();
	}

	public void clear()
	{
		synchronized (mLock)
		{
			lObjects.clear();
		}

		notifyDataSetChanged();
	}

	public void sort(Comparator<? super T> comparator)
	{
		synchronized (mLock)
		{
			Collections.sort(lObjects, comparator);
		}

		notifyDataSetChanged();
	}

	public int getCount()
	{
		return lObjects.size();
	}

	public T getItem(int position)
	{
		return lObjects.get(position);
	}

	/**
	 * Returns the position of the specified item in the array.
	 *
	 * @param item The item to retrieve the position of.
	 *
	 * @return The position of the specified item.
	 */
	public int getPosition(T item)
	{
		// Matching uses equals, and the result is -1 when the item is absent.
		return lObjects.indexOf(item);
	}

	/**
	 * {@inheritDoc}
	 */
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView v;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled view is reused as it is, so the layout's root must be a TextView or the cast
		// fails.
		if(convertView==null)
			v = (TextView) inflater.inflate(iDropDownItemStyle, parent, false);
		else
			v = (TextView) convertView;

		T item = getItem(position);
		if (item instanceof CharSequence)
		{
			v.setText((CharSequence)item);
		}
		else
		{
			v.setText(item.toString());
		}

		return v;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{

		return null;
	}
}
