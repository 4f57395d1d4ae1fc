/*
 * Keeps a weak-reference traversable list in step with component lifetimes and adds a
 * saved-position mechanism. Each Comp put into the list gets a listener that, on deletion,
 * unregisters itself and replaces the entry with null. Every public method locks this instance.
 * markActualPosition records the current index and clears the modified flag. restorePosition walks
 * back to that index, but throws if put, remove, removeDuplicates or dispose ran in between, so
 * callers must pair the two calls around pure traversal.
 */
package com.lorridor.ui.inspector.forwardbackward;

import com.lorridor.core.Comp;
import com.lorridor.core.IComponent;
import com.lorridor.core.PEinterface.IPEBeanEventsListener;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.traversablelist.WeakReferenceTraversableList;

import java.lang.ref.WeakReference;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Synchronized and weak referenced traversable list with forward and backward traversing
 * It listening on the element in list and when element is removed from system it is removed from the list
 *
 * @param <T>
 */
public final class SyncedWeakRefComponentsForwardBackward<T> extends
		WeakReferenceTraversableList<T> {

	/**
	 * Starts true, so restorePosition throws until a position has been marked.
	 */
	private boolean modified = true;
	/**
	 * Stays -1 until the first mark.
	 */
	private int markedPosition = -1;

	private final IPEBeanEventsListener listener = new IPEBeanEventsListener() {

		public void beanChanged(IComponent element, int changeType) 
		{
			// Only deletion is acted on; other change types are ignored.
			if (element.isComponentDeleted ()) 
			{
				if(element instanceof Comp)
				{
					Comp comp = (Comp) element;
					comp.removeListener (this);
				}
				
				// If the cast fails, the catch leaves the list unchanged.
				try {
					@SuppressWarnings("unchecked")
					T object = (T) element;
					replace (object, null);
				} catch (ClassCastException e) {	

				}
			}
		}
	};

	public T putAndRemoveSuccesors(T element) {
		
		synchronized (this) 
		{
			// Only Comp elements get the listener; other elements are stored without deletion
			// tracking.
			if(element instanceof Comp)
			{
				Comp component = (Comp) element;
				component.addListener (listener);
			}
			modified = true;

			return super.putAndRemoveSuccesors (element);
		}
	}
	
	public boolean isActual (@Nullable T element)
	{
		synchronized (this) 
		{
			// Returns false whenever there is no actual element, even for a null argument.
			if(hasActual () && areSame (getActual (), element))
				return true;
			else
				return false;
		}
	}
	
	public T remove(T element)
	{
		synchronized (this) 
		{
			modified = true;
			
			return super.remove (element);
		}
	}
	
	public @Nullable T removeDuplicates()
	{
		synchronized (this) {
			
			// Works on the underlying weak references and drops each entry that areSame equates
			// with the entry just before it, so only adjacent runs collapse: A, A, B, A becomes A,
			// B, A.
			Iterator<WeakReference<T>> iterator = list.iterator ();
			
			if(iterator.hasNext ())
			{
				T previous = iterator.next ().get ();
				
				while(iterator.hasNext ())
				{
					T actual = iterator.next ().get ();
					
					if(areSame (actual, previous))
						iterator.remove ();
					previous = actual;
				}
			}

			// Returns the actual element after removal, or null when there is none or its referent
			// has been collected.
			WeakReference<T> element = list.hasActual () ? list.getActual () : null;
			
			modified = true;
			
			return element == null ? null : element.get ();
		}
	}
	
	public void dispose()
	{
		synchronized (this) 
		{
			// Unregisters the listener from each still-reachable Comp before the base list is
			// disposed.
			for (WeakReference<T> element : list) {
				if(element.get () instanceof Comp)
				{
					Comp component = (Comp) element.get ();
					component.removeListener (listener);
				}
			}
			
			modified = true;
			
			super.dispose ();
		}
	}
	
	public T getActual() {
		synchronized (this) 
		{
		
			return super.getActual ();
		}
	}

	public T getNext() {
		synchronized (this) 
		{
				
			return super.getNext ();
		}
	}

	public T getPrevious() {
		synchronized (this) 
		{
			
			return super.getPrevious ();
		}
	}

	public boolean hasActual() {
		synchronized (this) 
		{
			
			return super.hasActual ();
		}
	}

	public boolean hasNext() {
		synchronized (this) 
		{
			
			return super.hasNext ();
		}
	}

	public boolean hasPrevious() {
		synchronized (this) 
		{
			
			return super.hasPrevious ();
		}
	}

	public T replace(T element, T newElement) {
		synchronized (this) 
		{
			
			return super.replace (element, newElement);
		}
	}
	
	public void markActualPosition()
	{
		synchronized (this) 
		{
			modified = false;
			markedPosition = list.actualPosition ();
		}
	}
	
	public @Nullable T restorePosition()
	{
		synchronized (this) 
		{
			if(modified)
				throw new ConcurrentModificationException("List was modified after marking the position"); //$NON-NLS-1$
			
			int actualPosition = list.actualPosition ();
			
			// Steps one position at a time toward the mark and rereads the position after each
			// step. For example, from position 1 with mark 3 it moves forward twice, and only one
			// of the two loops does any work.
			for(; (actualPosition < markedPosition); actualPosition = list.actualPosition ())
				list.moveForwards ();
			
			for(; (actualPosition > markedPosition); actualPosition = list.actualPosition ())
				list.moveBackwards ();
			
			return getActual ();
		}
	}
}
