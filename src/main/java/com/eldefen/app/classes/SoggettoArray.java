/*
 * Wraps a list of Soggetto objects; getSoggetti returns the sog field unchanged.
 */
package com.eldefen.app.classes;

import java.util.List;

public class SoggettoArray {

    public List<Soggetto> sog;

    public List<Soggetto> getSoggetti() {
        return sog;
    }
}
