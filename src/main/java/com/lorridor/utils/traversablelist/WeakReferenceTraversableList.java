package com.lorridor.utils.traversablelist;

import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * List of weak references with a cursor (the "actual" entry) that moves forwards and backwards, as a
 * back/forward history does. The list does not keep its elements alive: an entry whose element was
 * collected stays in the list and gives <code>null</code> until it is removed (see {@link #remove}).
 * Not synchronized.
 *
 * @param <T> type of the elements
 */
public class WeakReferenceTraversableList<T> {

	/**
	 * List of entries with a cursor. The cursor is -1 while the list is empty and otherwise always points
	 * to an entry.
	 *
	 * @param <E> type of the entries
	 */
	public static class CursorList<E> implements Iterable<E> {

		private final ArrayList<E> entries = new ArrayList<E>();

		private int position = -1;

		/**
		 * @return <code>true</code> when the cursor points to an entry
		 */
		public boolean hasActual() {
			return position >= 0 && position < entries.size();
		}

		/**
		 * @return the entry at the cursor
		 * @throws NoSuchElementException when the list is empty
		 */
		public E getActual() {
			if (!hasActual())
				throw new NoSuchElementException();
			return entries.get(position);
		}

		/**
		 * @return index of the cursor, -1 when the list is empty
		 */
		public int actualPosition() {
			return position;
		}

		/**
		 * @return <code>true</code> when an entry follows the cursor
		 */
		public boolean hasNext() {
			return position + 1 < entries.size();
		}

		/**
		 * @return <code>true</code> when an entry precedes the cursor
		 */
		public boolean hasPrevious() {
			return position > 0;
		}

		/**
		 * Moves the cursor one entry forwards.
		 * @throws NoSuchElementException when no entry follows
		 */
		public void moveForwards() {
			if (!hasNext())
				throw new NoSuchElementException();
			position++;
		}

		/**
		 * Moves the cursor one entry backwards.
		 * @throws NoSuchElementException when no entry precedes
		 */
		public void moveBackwards() {
			if (!hasPrevious())
				throw new NoSuchElementException();
			position--;
		}

		/**
		 * Drops the entries after the cursor, appends the entry and moves the cursor to it.
		 * @param entry the new entry
		 */
		public void putAndRemoveSuccessors(E entry) {
			while (entries.size() > position + 1)
				entries.remove(entries.size() - 1);
			entries.add(entry);
			position = entries.size() - 1;
		}

		/**
		 * @return number of entries
		 */
		public int size() {
			return entries.size();
		}

		/**
		 * @param index index of an entry
		 * @return the entry
		 */
		public E get(int index) {
			return entries.get(index);
		}

		/**
		 * Replaces an entry; the cursor does not move.
		 * @param index index of the entry
		 * @param entry the new entry
		 */
		public void set(int index, E entry) {
			entries.set(index, entry);
		}

		/**
		 * Removes an entry. The cursor stays on its entry; when that entry is the one removed, the cursor
		 * goes to the entry before it (or to the following one when there is none before).
		 * @param index index of the entry
		 */
		public void remove(int index) {
			entries.remove(index);
			if (index < position || (index == position && position > 0))
				position--;
			if (entries.isEmpty())
				position = -1;
		}

		/**
		 * Removes all entries.
		 */
		public void clear() {
			entries.clear();
			position = -1;
		}

		/**
		 * Iterates over the entries from the first; its <code>remove()</code> removes as
		 * {@link #remove(int)} does.
		 */
		@Override
		public Iterator<E> iterator() {
			return new Iterator<E>() {
				private int next = 0;
				private int last = -1;

				@Override
				public boolean hasNext() {
					return next < entries.size();
				}

				@Override
				public E next() {
					if (!hasNext())
						throw new NoSuchElementException();
					last = next++;
					return entries.get(last);
				}

				@Override
				public void remove() {
					if (last < 0)
						throw new IllegalStateException();
					CursorList.this.remove(last);
					next = last;
					last = -1;
				}
			};
		}
	}

	/**
	 * The entries; an entry whose element was collected (or that holds <code>null</code>) gives
	 * <code>null</code>.
	 */
	protected @NonNull CursorList<WeakReference<T>> list = new CursorList<WeakReference<T>>();

	/**
	 * Drops the entries after the actual one, appends the element and makes it the actual one.
	 * @param element the element, may be <code>null</code>
	 * @return the element
	 */
	public T putAndRemoveSuccesors(@Nullable T element) {
		list.putAndRemoveSuccessors(new WeakReference<T>(element));
		return element;
	}

	/**
	 * Removes every entry whose element is the same as the given one ({@link #areSame}); with
	 * <code>null</code> it removes the entries whose element was collected. The actual entry stays actual
	 * unless it is removed (then the one before it becomes actual).
	 * @param element the element
	 * @return the element when an entry was removed, else <code>null</code>
	 */
	public @Nullable T remove(@Nullable T element) {
		boolean removed = false;
		for (Iterator<WeakReference<T>> iterator = list.iterator(); iterator.hasNext();) {
			if (areSame(iterator.next().get(), element)) {
				iterator.remove();
				removed = true;
			}
		}
		return removed ? element : null;
	}

	/**
	 * Replaces the element of every entry that holds the same element as the given one; the cursor does
	 * not move.
	 * @param element the element replaced
	 * @param newElement the element put in its place, may be <code>null</code> (the entries then count as
	 * collected)
	 * @return the replaced element when an entry held it, else <code>null</code>
	 */
	public @Nullable T replace(@Nullable T element, @Nullable T newElement) {
		boolean replaced = false;
		for (int i = 0; i < list.size(); i++) {
			if (areSame(list.get(i).get(), element)) {
				list.set(i, new WeakReference<T>(newElement));
				replaced = true;
			}
		}
		return replaced ? element : null;
	}

	/**
	 * Removes all entries.
	 */
	public void dispose() {
		list.clear();
	}

	/**
	 * @return the element of the actual entry; <code>null</code> when it was collected or the list is
	 * empty
	 */
	public @Nullable T getActual() {
		return list.hasActual() ? list.getActual().get() : null;
	}

	/**
	 * Moves the cursor one entry forwards.
	 * @return the element of the new actual entry (<code>null</code> when collected)
	 * @throws NoSuchElementException when no entry follows
	 */
	public @Nullable T getNext() {
		list.moveForwards();
		return getActual();
	}

	/**
	 * Moves the cursor one entry backwards.
	 * @return the element of the new actual entry (<code>null</code> when collected)
	 * @throws NoSuchElementException when no entry precedes
	 */
	public @Nullable T getPrevious() {
		list.moveBackwards();
		return getActual();
	}

	/**
	 * @return <code>true</code> when the list has an actual entry (it is not empty)
	 */
	public boolean hasActual() {
		return list.hasActual();
	}

	/**
	 * @return <code>true</code> when an entry follows the actual one
	 */
	public boolean hasNext() {
		return list.hasNext();
	}

	/**
	 * @return <code>true</code> when an entry precedes the actual one
	 */
	public boolean hasPrevious() {
		return list.hasPrevious();
	}

	/**
	 * Tells whether two elements are the same: both <code>null</code>, or equal.
	 * @param a an element, may be <code>null</code>
	 * @param b an element, may be <code>null</code>
	 * @return <code>true</code> when they are the same
	 */
	public boolean areSame(@Nullable T a, @Nullable T b) {
		return a == b || (a != null && a.equals(b));
	}
}
