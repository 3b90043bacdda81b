/*
 * Plain holder with public fields and a list of Stamps entries; getStamps returns that list as
 * stored, or null if it was never set.
 */
package com.eldefen.app.classes;

import java.util.List;

public class Soggetto {

    public String id;
    public String no;
    public String con;
    public boolean isp;
    public String e;
    public String et;
    public String pic;

    public List<Stamps> stamps;

    public List<Stamps> getStamps() {
        return stamps;
    }
}
