/*
 * Keeps at most volume items in a doubly linked list between two sentinel nodes, head and tail.
 * New items are linked right after head, so the oldest item sits just before tail, and when the
 * queue is full add unlinks that oldest item first, keeping size within volume. poll and peek work
 * at the head end, so they return the newest item. covertToArray lists items newest first and
 * revertToArray oldest first.
 */
package com.talderex.frodo.utils.datastructure;

import java.util.ArrayList;

/**
 * 固定长度的队列，利用双向链表构造而成
 */
public class FixSizeQueue<T> {
	private int volume = 0; // 队列的长度
	private int size = 0;
	private LinkItem<T> head = null;
	private LinkItem<T> tail = null;

	public FixSizeQueue(int volume) {
		this.volume = volume;
		// The sentinels carry no payload and real items lie between them, so inserting needs no
		// special case for an empty list.
		head = new LinkItem<T>(null,null,null);
		tail = new LinkItem<T>(null,null,tail);
		head.setNext(tail);
		tail.setPrev(head);
	}
	public LinkItem<T> getHead() {
		return head;
	}

	public int getVolume() {
		return volume;
	}

	public LinkItem<T> getTail() {
		return tail;
	}

	public int getSize() {
		return size;
	}

	public void add(LinkItem<T> item) {
		if (size == volume) {
			try {
				// Evicts the oldest item by pointing tail back past it to the node before it.
				tail.setPrev(tail.getPrev().getPrev());
				// 被移除节点的前驱指向尾结点
				if (tail.getPrev() != null) {
					tail.getPrev().setNext(tail);
				}
			} catch (NullPointerException e) {
				throw new NullPointerException("there is no prev item...");
			}
			size--;
		}
		// 节点插入到queue中
		item.setNext(head.getNext());
		item.setPrev(head);
		head.getNext().setPrev(item);
		head.setNext(item);
		size++;
	}

	public boolean isEmpty() {
		if (head == null || tail == null ||getSize() == 0) {return true;}
		return false;
	}

	public LinkItem<T> peek() {
		if (head.getNext() == null || head.getNext().equals(getTail())) {return null;}
		return head.getNext();
	}

	public LinkItem<T> poll() {
		if (isEmpty()) {return null;}
		LinkItem<T> item = head.getNext();
		head.setNext(item.getNext());
		if (item.getNext() != null) {
			item.getNext().setPrev(head);
		}
		size--;
		return item;
	}

    public boolean contains(T object){
	    
	    if(isEmpty()){return false;}
	    // equals使用的是LinkItem类的equals
	    LinkItem<T> objectItem = new LinkItem<T>(object);
	    LinkItem<T> item = this.getHead().getNext();
	    while(item!=null){
	    	// item为尾结点
	        if(item.equals(this.getTail())){return false;}
	        if(item.equals(objectItem)){return true;}
	        item = item.getNext();
	    }
	    
	    return false;
	}

	public ArrayList<T> covertToArray(){
		ArrayList<T> arrayList = new ArrayList<T>();
		LinkItem<T> item = this.getHead().getNext();
		// Walks from the newest item toward tail and stops at the tail sentinel by identity.
		while(item!=null && item!=this.getTail()){
			arrayList.add(item.getObject());
			item = item.getNext();
		}
		return arrayList;
	}

	public ArrayList<T> revertToArray(){
		ArrayList<T> arrayList = new ArrayList<T>();
		LinkItem<T> item = this.getTail().getPrev();
		while(item!=null && item!=this.getHead()){
			arrayList.add(item.getObject());
			item = item.getPrev();
		}
		return arrayList;
	}
}
