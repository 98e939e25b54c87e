/*
 * Holds a count together with its type as two public ints.
 */
package com.branoro.waitdo;

public class ToDoCountVo {
    public int count;
    public int type;
}
