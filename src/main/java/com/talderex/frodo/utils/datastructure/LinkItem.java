/*
 * A node of a doubly linked list that holds one payload, with next and prev links set by the
 * constructors or setters; equality and hash code depend only on the payload.
 */
package com.talderex.frodo.utils.datastructure;

/**
 * 双向链表
 */
public class LinkItem<T> {
	private T object;
	private LinkItem<T> next = null;
	private LinkItem<T> prev = null;

	public LinkItem(T object,LinkItem<T> next,LinkItem<T> prev) {
		super();
		this.object = object;
		this.next = next;
		this.prev = prev;
	}

	public LinkItem(T object) {
		this(object,null,null);
	}

	public LinkItem(T object,LinkItem<T> next) {
		this(object,next,null);
	}

	public LinkItem<T> getNext() {
		return next;
	}

	public void setNext(LinkItem<T> next) {
		this.next = next;
	}

	public LinkItem<T> getPrev() {
		return prev;
	}

	public void setPrev(LinkItem<T> prev) {
		this.prev = prev;
	}

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null && object ==null) { return true;}
		// The argument is compared to the payload, so for two nodes a.equals(b) calls b.equals(a's
		// payload), which in turn calls a's payload.equals(b's payload).
		if (obj != null && object !=null) {return obj.equals(getObject());}
		return false;
	}

	@Override
	public int hashCode() {
		return object != null ? object.hashCode() : 0;
	}
}
