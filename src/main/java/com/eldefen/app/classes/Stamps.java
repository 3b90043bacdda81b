/*
 * Plain holder of public fields, including the two doubles lat and lng, with no methods or checks.
 */
package com.eldefen.app.classes;

public class Stamps {

    public double a;
    public int s;
    public String m;
    public boolean tr;
    public int sg;
    public String i;
    public String v;
    public double lat;
    public double lng;
}
