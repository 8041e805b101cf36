package com.ixdario.philipstvapp2.TVEngine.Engine.Aurora;

import java.io.Serializable;
import java.util.List;

/**
 * Data
 * The "data" object of an Aurora node: the items ("enums") the mode offers.
 */
public class Data implements Serializable {
    private List<Enums> enums;

    public List<Enums> getEnums() {
        return enums;
    }

    public void setEnums(List<Enums> enums) {
        this.enums = enums;
    }
}
