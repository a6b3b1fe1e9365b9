/*
 * Keeps a registry of circuits: a map from each block position to the Circuit covering it, plus
 * the set of live circuits that are ticked and saved. Creating a circuit first releases any
 * circuit found at its positions, then maps every position to the new one. Saving writes a format
 * number, the circuit count and each circuit; loading rebuilds the position map from each
 * circuit's exported nodes.
 */
package net.bellaria.minelogic.logic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Circuits {
    private Map<Long, Circuit> nodes = new HashMap<>();
    private Set<Circuit> circuits = new HashSet<>();
    
    public void clear() {
        nodes.clear();
        circuits.clear();
    }
    
    public int createCircuit(Set<Long> allNodes, Set<Long> coopNodes, Set<Long> poweredNodes) {
        for (long pos : allNodes) {
            // With null sets, release returns 0 and leaves position entries in place; the puts
            // below overwrite those the new circuit covers.
            releaseCircuit(pos, null, null);
        }
        Circuit circuit = new Circuit();
        for (long pos : allNodes) {
            nodes.put(pos, circuit);
        }
        
        circuits.add(circuit);
        
        return circuit.create(allNodes, coopNodes, poweredNodes);
    }

    /**
     * Returns -1 when no circuit owns pos, 0 when allNodes is null, otherwise the size of allNodes
     * after the circuit's release, and each of those positions is unmapped.
     */
    public int releaseCircuit(long pos, Set<Long> allNodes, Set<Long> coopNodes) {
        Circuit circuit = nodes.get(pos);
        
        if (circuit == null) {
            return -1;
        }
        
        circuits.remove(circuit);
        
        circuit.release(allNodes, coopNodes);
        
        if (allNodes == null) {
            return 0;
        }
        
        for (long node : allNodes) {
            nodes.remove(node);
        }
        return allNodes.size();
    }

    public Circuit getCircuit(long pos) {
        return nodes.get(pos);
    }
    
    public int count() {
        return circuits.size();
    }
    
    public int blocks() {
        return nodes.size();
    }

    public void tick(Set<Long> lowNodes, Set<Long> highNodes) {
        for (Circuit circuit : circuits) {
            circuit.tick(lowNodes, highNodes);
        }
    }

    /**
     * Format number written first on save; reading throws IOException when it differs.
     */
    private final int version = 100;
    
    public void writeObject(PrintWriter out) throws IOException {
        out.println(version);
        out.println(circuits.size());
        
        for (Circuit circuit : circuits) {
            circuit.writeObject(out);
        }
        
    }

    public void readObject(BufferedReader in) throws IOException {
        // Clearing first makes loaded circuits replace the current ones instead of merging.
        clear();
        
        int ref = Integer.parseInt(in.readLine());
        if (ref != version) {
            throw new IOException();
        }
        
        ref = Integer.parseInt(in.readLine());
        for (; ref>0; ref--) {
            Circuit circuit = new Circuit();
            
            circuit.readObject(in);
            
            circuits.add(circuit);
            
            Set<Long> allNodes = new HashSet<>();
            // Positions are not stored separately in the file, so the map is rebuilt from each
            // circuit.
            circuit.exportAllNodes(allNodes);
            
            for (long pos : allNodes) {
                nodes.put(pos, circuit);
            }
        }
    }
}
