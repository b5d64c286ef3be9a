/*
 * Wraps the list of saved pickup predictions so the whole history reads and writes as one JSON
 * object with a predictions array.
 */
package com.ralbedor.hirecab.Module;

import java.util.ArrayList;

/**
 * The saved pickup history, stored as JSON under ADDRESS_HISTORY; newest entry first.
 */
public class AddressListResponse {
    ArrayList<Predictions> predictions;

    public ArrayList<Predictions> getPredictions() {
        return predictions;
    }

    public void setPredictions(ArrayList<Predictions> predictions) {
        this.predictions = predictions;
    }
}
