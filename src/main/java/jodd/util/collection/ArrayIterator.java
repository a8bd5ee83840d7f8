/*
 * Walks an array, or a slice of it given by a start index and a length, one element at a time,
 * reading the caller's array directly and refusing removal.
 */
package jodd.util.collection;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator<E> implements Iterator<E>, Serializable 
{
    private E[] array;
    private int ndx;
    private int endNdx;

    public ArrayIterator(E[] array)
    {
        this.array = array;
        this.ndx = 0;
        this.endNdx = array.length;
    }

    public ArrayIterator(E[] array,int ndx,int length)
    {
        this.array = array;
        this.ndx = ndx;
        // The end index is exclusive: a start of 2 and a length of 3 yield elements 2, 3 and 4.
        this.endNdx = ndx + length;
    }

    public boolean hasNext()
    {
        return ndx < endNdx;
    }

    public E next()
     throws NoSuchElementException
    {
        if( ndx < endNdx )
            return array[ndx++];
        throw new NoSuchElementException();
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }

}
