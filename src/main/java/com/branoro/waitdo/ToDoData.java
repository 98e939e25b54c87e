/*
 * Holds one page of to-do entries with its count, page count and page number.
 */
package com.branoro.waitdo;

import java.util.List;

public class ToDoData {
    public int count;
    public List<ToDoVo> docs;
    public int pageCount;
    public int pageno;
}
