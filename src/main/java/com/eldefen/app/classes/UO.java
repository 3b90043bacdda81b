/*
 * Tree node: each UO can hold child UO entries in alb, which getUOs returns as stored, so nesting
 * can go to any depth; a leaf's alb may be null.
 */
package com.eldefen.app.classes;

import java.util.List;

public class UO {

    public String eid;
    public int ord;
    public String ec;
    public String ecl;
    public String ed;
    public boolean er;
    public boolean ers;
    public boolean rair;
    public int rsn;
    public String rsc;

    public List<UO> alb;
    public List<UO> getUOs() {
        return alb;
    }
}
