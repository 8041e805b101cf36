/*
 * Serializable root of the Aurora settings structure, holding the node list that AuroraHelper
 * reads back from saved preferences.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Aurora;

import java.io.Serializable;
import java.util.List;

/**
 * AuroraData
 * JSON data objects of Aurora .
 */
public class AuroraData implements Serializable {
    private List<NodesData> nodes;

    public List<NodesData> getNodes() {
        return nodes;
    }

    /**
     * Stores the given list as is; the parameter name differs from the field it fills.
     */
    public void setNodes(List<NodesData> messages) {
        this.nodes = messages;
    }

}
