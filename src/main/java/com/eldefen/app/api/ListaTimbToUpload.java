package com.eldefen.app.api;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds a JSON upload payload: the caller appends transactions to Dati and records their IDs in
 * IDtimb.
 */
public class ListaTimbToUpload
{
        public ArrayList<Integer> IDtimb;
        public StringBuilder Dati;
        public ListaTimbToUpload()
        {
            IDtimb = new ArrayList<Integer>();
            // The language is a quoted string, and the array is left open for the caller to append
            // to and close.
            Dati = new StringBuilder("{\"Lingua\":\"" + Locale.getDefault().toString().replace("_", "-") +"\",\"Transazioni\":[");
        }
}
