/*
 * Generic envelope: a typed payload, a message and a success flag.
 */
package com.elmelio.entity;

public class ResultData<T> {

    public T data;
    public String msg;
    public boolean ok;

}
