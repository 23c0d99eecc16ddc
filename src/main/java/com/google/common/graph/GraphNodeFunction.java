/*
 * Adapts a graph and a fixed node into a single-argument Guava Function, so that a view over
 * neighbours or edges can map each element. All three fields are final and set once in the
 * constructor.
 */
package com.google.common.graph;

import com.google.common.base.Function;
import java.util.Objects;

/**
 * One Function class serves two callers; type picks the target call, and graph and node are
 * forwarded unchanged.
 */
public final class GraphNodeFunction implements Function {
    public final int type;
    public final Object graph;
    public final Object node;

    public GraphNodeFunction(int type, Object graph, Object node) {
        this.type = type;
        this.graph = graph;
        this.node = node;
    }

    @Override
    public final Object apply(Object input) {
        // type 0 gives the node across edge input from node (ImmutableNetwork's adjacent-node
        // function); any other value gives the value of the edge from node to input
        // (ImmutableValueGraph's successor-value function). graph must match the chosen cast.
        switch (this.type) {
            case 0:
                // EndpointPair.adjacentNode throws IllegalArgumentException when node is not an
                // endpoint of the edge.
                return ((Network) this.graph).incidentNodes(input).adjacentNode(this.node);
            default:
                // The default is null, so a missing edge becomes a NullPointerException rather
                // than a null result.
                return Objects.requireNonNull(((ValueGraph) this.graph).edgeValueOrDefault(this.node, input, null));
        }
    }
}
