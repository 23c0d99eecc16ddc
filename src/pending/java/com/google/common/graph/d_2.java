package com.google.common.graph;

import com.google.common.base.Function;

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
        // c of 0 calls ImmutableNetwork.c and any other value calls ImmutableValueGraph.a; e must
        // match the chosen cast.
        switch (this.c) {
            case 0:
                Network tmpGraph = (Network) this.e;
                Object tmpNode = this.d;
                return ImmutableNetwork.c(tmpGraph, tmpNode, input);
            default:
                return ImmutableValueGraph.a((ValueGraph) this.e, this.d, input);
        }
    }
}
