package com.miletec.framework.tools;

import cern.colt.list.ObjectArrayList;

//TODO add tests for each usage
public class ColtArrayList<T> {

	/**
	 * Kept untyped; elements are cast back to T on read, so the generic type is only enforced by
	 * what add accepts.
	 */
	private final ObjectArrayList internalList;


	public ColtArrayList() {
		internalList = new ObjectArrayList();
	}//public ColtArrayList()


	public ColtArrayList(final int INITIAL_CAPACITY) {
		internalList = new ObjectArrayList(INITIAL_CAPACITY);
	}//public ColtArrayList(final int INITIAL_CAPACITY)


	/**
	 * A null FROM yields an empty list instead of an exception.
	 */
	public ColtArrayList(final ColtArrayList<T> FROM) {
		this();

		if (null != FROM) {
			addAll(FROM);
		}//if (null != FROM)
	}//public ColtArrayList(final ColtArrayList<T> FROM)


	public void add(final T ITEM) {
		internalList.add(ITEM);
	}//public void add(final T ITEM)


	/**
	 * The range is inclusive at both ends, so size()-1 is the last index; FROM must not be null.
	 */
	public void addAll(final ColtArrayList<T> FROM) {
		final ObjectArrayList fromInternalList = FROM.internalList;

		internalList.addAllOfFromTo(fromInternalList, 0, fromInternalList.size() - 1);
	}//public void addAll(final ColtArrayList<T> FROM)


	public T get(final int INDEX) {
		return (T) internalList.get(INDEX);
	}//public T get(final int INDEX)


	/**
	 * Skips bounds checks, so an index outside 0..size()-1 gives undefined results instead of an
	 * exception.
	 */
	public T getQuick(final int INDEX) {
		return (T) internalList.getQuick(INDEX);
	}//public T getQuick(final int INDEX)


	public boolean isEmpty() {
		return internalList.isEmpty();
	}//public boolean isEmpty()


	public int size() {
		return internalList.size();
	}//public int size()


	/**
	 * Merge sort is stable and uses the elements' natural order, so every element must be
	 * Comparable.
	 */
	public final void sort() {
		internalList.mergeSort();
	}//public final void sort()


	public void ensureCapacity(int minCapacity) {
		internalList.ensureCapacity(minCapacity);
	}// ensureCapacity
}//public class ColtArrayList
