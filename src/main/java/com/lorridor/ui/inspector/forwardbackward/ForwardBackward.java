package com.lorridor.ui.inspector.forwardbackward;

import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

/**
 * Implements forward backward traversing throught the list
 *
 * @param <T>
 */
public class ForwardBackward<T> {

	private @NonNull SyncedWeakRefComponentsForwardBackward<T> list = new SyncedWeakRefComponentsForwardBackward<T>();

	/**
	 * Set when a traversal stepped over null or repeated entries; clean() then compacts the list
	 * once an actual element exists.
	 */
	private boolean cleanRequired;
	
	/**
	 * Returns actual element in list
	 * @return actual element
	 */
	public @Nullable T getActual()
	{
		synchronized (list) {
			if(list.hasActual ())
				return list.getActual ();
			else
				return null;
		}
	}

	/**
	 * Place element at the actual position in the list
	 * @param element
	 * @return element
	 */
	public @Nullable T put(@Nullable T element)
	{
		synchronized (list) {
			// Putting the current element again is a no-op, so the forward history is kept.
			if(list.isActual (element))
				return element;
			list.putAndRemoveSuccesors (element);
			clean ();
			return element;
		}
	}
	
	/**
	 * Checks whether list has next element
	 * @return boolean detecting whether list has next element
	 */
	public boolean hasNext()
	{
		synchronized (list) {
			if(!list.hasNext ())
				return false;
			
			// moves > 1 means at least one null or same-as-actual entry was skipped, so a cleanup
			// is flagged.
			int moves = 0;
			
			boolean notSameFound = false;
			
			T actual = getActual ();
			
			list.markActualPosition ();
			
			while(list.hasNext () && !notSameFound)
			{
				T element = list.getNext ();
				moves++;
				
				if(element != null)
					if(!list.areSame (element, actual))
					notSameFound = true;
			}
			
			if(moves > 1)
				cleanRequired = true;
			
			
			// Looking ahead must leave the cursor unmoved for callers.
			list.restorePosition ();
			
			return notSameFound;
		}
	}

	/**
	 * Checks whether list has previous element
	 * @return boolean detecting whether list has previous element
	 */
	public boolean hasPrevious()
	{
		synchronized (list) {
			if(!list.hasPrevious ())
				return false;
			
			int moves = 0;
			
			boolean notSameFound = false;
			
			T actual = getActual ();
			
			list.markActualPosition ();
			
			while(list.hasPrevious () && !notSameFound)
			{
				T element = list.getPrevious ();
				moves++;
				
				if(element != null)
					if(!list.areSame (element, actual))
						notSameFound = true;
			}
			
			if(moves > 1)
				cleanRequired = true;
			
			
			list.restorePosition ();
			
			return notSameFound;
		}
	}

	/**
	 * Returns previous element in list
	 * @param changeActualPosition - whether actual position should be changed
	 * @return previous element
	 * @throws IllegalArgumentException when it is no previous element
	 * @throws IllegalStateException when actual was not changed
	 */
	public @NonNull T getPrevious(boolean changeActualPosition)
	{
		synchronized (list)
		{
			// hasPrevious restores the cursor, so marking after it is still valid.
			if(!hasPrevious ())
				throw new IllegalArgumentException("It is no previous element there"); //$NON-NLS-1$
			
			list.markActualPosition ();
			T actual = list.getActual ();
			
			list.getPrevious ();
			
			// Skip collected (null) entries and repeats of the starting element.
			while(list.hasPrevious () && (list.getActual () == null || list.isActual (actual)))
			{
				cleanRequired = true;
				list.getPrevious ();
			}
			
			T result = list.getActual ();

			// Must come before clean(): clean modifies the list, and restorePosition throws once
			// the list changed after marking.
			if(!changeActualPosition)
				list.restorePosition ();
			
			clean ();

			// Checked after clean(), so the list is compacted even when this throws.
			if(result == null || list.areSame (actual, result))
				throw new IllegalStateException("It is no previous element there"); //$NON-NLS-1$

			return result;
		}
	}

	/**
	 * Returns next element in list
	 * @param changeActualPosition - whether actual position should be changed
	 * @return next element
	 * @throws IllegalArgumentException when it is no next element
	 * @throws IllegalStateException when actual was not changed
	 */
	public @NonNull T getNext(boolean changeActualPosition)
	{
		synchronized (list)
		{
			if(!hasNext ())
				throw new IllegalArgumentException("It is no next element there"); //$NON-NLS-1$
			
			list.markActualPosition ();
			T actual = list.getActual ();
			
			list.getNext ();
			
			while(list.hasNext () && (list.getActual () == null || list.isActual (actual)))
			{
				cleanRequired = true;
				list.getNext ();
			}
			
			T result = list.getActual ();
			
			if(!changeActualPosition)
				list.restorePosition ();
			
			clean ();
			
			if(result == null || list.areSame (actual, result))
				throw new IllegalStateException("It is no next element there"); //$NON-NLS-1$

			return result;			
		}
	}
	
	/**
	 * Clean after movements when clean is required
	 * @return actual element
	 */
	private @Nullable T clean()
	{
		synchronized (list) {
			// With no actual element nothing is removed and the flag stays set.
			if(cleanRequired && getActual () != null)
			{
				list.remove (null);
				list.removeDuplicates ();
				cleanRequired = false;
			}
			
			return getActual ();
		}
	}

	/**
	 * Disposes lists and its elements
	 */
	public void dispose()
	{
		synchronized (list) {
			list.dispose ();
		}
	}
}
