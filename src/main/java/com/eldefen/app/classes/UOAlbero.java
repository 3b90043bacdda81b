/*
 * Root wrapper holding the top-level list of UO nodes, returned unchanged by getUOs.
 */
package com.eldefen.app.classes;

import java.util.List;

public class UOAlbero {

    public List<UO> alb;

    public List<UO> getUOs() {
        return alb;
    }
}
