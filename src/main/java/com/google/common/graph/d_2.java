package com.google.common.graph;

import com.google.common.base.Function;
import java.util.Objects;

/**
 * One Function class serves two callers; c picks the target call, and e and d are forwarded
 * unchanged.
 */
public final class d_2 implements Function {
    public final int c;
    public final Object e;
    public final Object d;

    public d_2(int i, Object graph, Object node) {
        this.c = i;
        this.e = graph;
        this.d = node;
    }

    @Override
    public final Object apply(Object input) {
        // c of 0 gives the node across edge input from node d (ImmutableNetwork's adjacent-node
        // function); any other value gives the value of the edge from node d to input
        // (ImmutableValueGraph's successor-value function). e must match the chosen cast.
        switch (this.c) {
            case 0:
                Network tmpGraph = (Network) this.e;
                Object tmpNode = this.d;
                return tmpGraph.incidentNodes(input).adjacentNode(tmpNode);
            default:
                return Objects.requireNonNull(((ValueGraph) this.e).edgeValueOrDefault(this.d, input, null));
        }
    }
}
