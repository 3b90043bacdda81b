/*
 * Holds the six values parsed from a badge block and prints them comma separated in the order
 * bdgNum, date, key, count, far, pinNum; count and far print as characters, not numbers.
 */
package com.eldefen.app;

public class MifareHeader {
    private long bdgNum;
    private long date;
    private short key;
    private char count, far;
    private long pinNum;

    public MifareHeader(long bdgNum, long date, short key, char count, char far, long pinNum)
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
