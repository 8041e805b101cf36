/*
 * Serializable holder for a list of NodesData, set and read whole through one getter and setter
 * pair.
 */
package com.ixdario.philipstvapp2.aurora.mode;

import java.io.Serializable;
import java.util.List;

public class AuroraData implements Serializable {
    private List<NodesData> nodes;

    public List<NodesData> getNodes() {
        return nodes;
    }

    public void setNodes(List<NodesData> nodes) {
        this.nodes = nodes;
    }
}
