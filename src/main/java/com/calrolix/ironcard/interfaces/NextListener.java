/*
 * Generic single-method callback that receives one value of type T.
 */
package com.calrolix.ironcard.interfaces;

public interface NextListener<T> {
    void next(T t);
}
