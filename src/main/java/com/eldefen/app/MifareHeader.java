/*
 * Holds the six values parsed from a badge block and prints them comma separated in the order
 * bdgNum, date, key, count, far, pinNum, all as numbers.
 */
package com.eldefen.app;

public class MifareHeader {
    private long bdgNum;
    private long date;
    private int key;
    private int count, far;
    private long pinNum;

    public MifareHeader(long bdgNum, long date, int key, int count, int far, long pinNum)
    {
        this.bdgNum = bdgNum;
        this.date = date;
        this.key = key;
        this.count = count;
        this.far = far;
        this.pinNum = pinNum;
    }

    public String toString()
    {
        return bdgNum+","+date+","+key+","+count+","+far+","+pinNum;
    }
}
