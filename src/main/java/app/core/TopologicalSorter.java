/*
 * Orders nodes so that each one's dependencies come before it, using depth-first search.
 * dependencies maps each node to its edge list, which is null when it has none; addNode registers
 * a node without replacing edges it already has. visit appends nodes in post-order to the list the
 * caller passes in, and uses the visiting set to detect cycles.
 */
package app.core;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.HashSet;

// Using DFS to detect cycles in the graph and visit it in topological order.
public final class TopologicalSorter<T> {

    public final Pools.SimplePool<ArrayList<T>> arrayPool = new Pools.SimplePool<>(10);
    public final SimpleArrayMap<T, ArrayList<T>> dependencies = new SimpleArrayMap<>();

    public final ArrayList<T> sorted = new ArrayList<>();
    public final HashSet<T> visiting = new HashSet<>();

    public void addNode(T node) {
        if (dependencies.indexOfKey(node) < 0) {
            dependencies.put(node, null);
        }
    }

    public final void visit(T node, ArrayList<T> sorted, HashSet<T> visiting) {
        if (sorted.contains(node)) return;
        // A node already on the current path means the search has come back to it through its own
        // dependencies, for example A→B→A.
        if (visiting.contains(node)) throw new RuntimeException("This graph contains cyclic dependencies");
        visiting.add(node);
        ArrayList<T> edges = dependencies.getOrDefault(node, null);
        if (edges != null) {
            for (int n = 0, s = edges.size(); n < s; n++) {
                visit(edges.get(n), sorted, visiting);
            }
        }
        visiting.remove(node);
        // A node is appended only after all of its dependencies, which is what puts them earlier
        // in the list.
        sorted.add(node);
    }
}
