/*
 * Base class for models that notify listeners; listeners are held as weak keys, so one no longer
 * referenced elsewhere can be garbage collected without being removed, and subclasses implement
 * refresh to reload their data.
 */
package com.fenlevex.android.domain.model;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class AbstractModel<E extends ModelListener>
{

	private final WeakHashMap<E,Void> listeners = new WeakHashMap<E,Void>();
	
	public void addModelListener(E l)
	{
		synchronized (listeners)
		{
			listeners.put(l,null);
		}
	}
	
	public void removeModelListener(E l)
	{
		synchronized (listeners)
		{
			listeners.remove(l);
		}
	}
	
	public void notifyRefresh()
	{
		synchronized (listeners)
		{
			// Loops over the copy from getListeners, so a listener that adds or removes listeners
			// during the callback does not change the collection being iterated.
			for (E l : getListeners())
				l.onModelRefresh(this);
		}
	}
	
	protected List<E> getListeners()
	{
		synchronized (listeners)
		{
			return new ArrayList<E>(listeners.keySet());
		}
	}
	public abstract void refresh();
	
}
