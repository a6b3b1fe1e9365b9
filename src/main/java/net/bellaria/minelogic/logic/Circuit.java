/*
 * Runs Wireworld over nodes kept as packed long positions. create or readObject fills parallel
 * per-node arrays, and link turns positions into neighbour lists. tick runs as many generations as
 * its speed credit pays for, then sorts the coop nodes into high and low sets. Every lookup by
 * position goes through index, so a position must be a node before it is flagged, powered or
 * queried.
 */
package net.bellaria.minelogic.logic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Runs one circuit as Wireworld over the 26 neighbours of each packed position. A coop node is
 * high while it is a head.
 */
public class Circuit {
    private static final byte CONDUCTOR = 0, HEAD = 1, TAIL = 2;

    private Map<Long, Integer> index = new HashMap<>();
    private long[] nodes;
    private byte[] states;
    private boolean[] coop;
    private boolean[] powered;
    private int[][] neighbours;

    // Generations a second; each tick adds speed, and each generation spends 20.
    private int speed = 1;
    /**
     * Remainder below 20 carried between ticks; e.g. at speed 4 every fifth tick runs a
     * generation, and at 1024 each tick runs 51 and carries 4.
     */
    private int credit;

    /**
     * Node numbers follow the set's iteration order; every coop and powered position must also be
     * in allNodes, else unboxing a null index throws. Returns the node count.
     */
    public int create(Set<Long> allNodes, Set<Long> coopNodes, Set<Long> poweredNodes) {
        init(allNodes.size());
        int i = 0;
        for (long pos : allNodes) {
            nodes[i++] = pos;
        }
        link();
        for (long pos : coopNodes) {
            coop[index.get(pos)] = true;
        }
        for (long pos : poweredNodes) {
            powered[index.get(pos)] = true;
        }
        return nodes.length;
    }

    private void init(int size) {
        nodes = new long[size];
        states = new byte[size];
        coop = new boolean[size];
        powered = new boolean[size];
    }

    // Indexes the nodes and lists each one's neighbours once, so a generation is linear.
    private void link() {
        index.clear();
        for (int i = 0; i < nodes.length; ++i) {
            index.put(nodes[i], i);
        }
        neighbours = new int[nodes.length][];
        int[] found = new int[26];
        for (int i = 0; i < nodes.length; ++i) {
            int n = 0;
            // In the packed value x steps by 2^36, y by 2^26 and z by 1; the zero offset finds the
            // node itself, which j != i drops, so at most 26 remain.
            for (long x = -0x1000000000L; x <= 0x1000000000L; x += 0x1000000000L)
            for (long y = -0x4000000L; y <= 0x4000000L; y += 0x4000000L)
            for (int z = -1; z <= 1; ++z) {
                Integer j = index.get(nodes[i] + x + y + z);
                if (j != null && j != i) {
                    found[n++] = j;
                }
            }
            neighbours[i] = Arrays.copyOf(found, n);
        }
    }

    /**
     * Adds to the given sets without clearing them; either set may be null to skip it.
     */
    public void release(Set<Long> allNodes, Set<Long> coopNodes) {
        for (int i = 0; i < nodes.length; ++i) {
            if (allNodes != null) {
                allNodes.add(nodes[i]);
            }
            if (coopNodes != null && coop[i]) {
                coopNodes.add(nodes[i]);
            }
        }
    }

    public void exportAllNodes(Set<Long> allNodes) {
        release(allNodes, null);
    }

    /**
     * Returns whether the node is a head now, so the caller can show its level at once.
     */
    public boolean setCoop(long pos) {
        int i = index.get(pos);
        coop[i] = true;
        return states[i] == HEAD;
    }

    public void unsetCoop(long pos) {
        coop[index.get(pos)] = false;
    }

    public void power(long pos, boolean on) {
        powered[index.get(pos)] = on;
    }

    public int speedUp() {
        speed = Math.min(speed * 2, 1024);
        return speed;
    }

    public int speedDown() {
        speed = Math.max(speed / 2, 1);
        return speed;
    }

    /**
     * E.g. at speed 2 a generation runs on every tenth call; the sets are only added to, and a
     * coop node goes to highNodes while it is a head.
     */
    public void tick(Set<Long> lowNodes, Set<Long> highNodes) {
        for (credit += speed; credit >= 20; credit -= 20) {
            step();
        }
        for (int i = 0; i < nodes.length; ++i) {
            if (coop[i]) {
                (states[i] == HEAD ? highNodes : lowNodes).add(nodes[i]);
            }
        }
    }

    // A head becomes a tail, a tail a conductor, and a conductor a head beside one or two heads
    // or while powered.
    private void step() {
        // Writing into a new array keeps every cell reading the old generation; cells left unset
        // stay 0, CONDUCTOR, so tails and conductors with the wrong head count both end as
        // conductors.
        byte[] next = new byte[nodes.length];
        for (int i = 0; i < nodes.length; ++i) {
            if (states[i] == HEAD) {
                next[i] = TAIL;
            } else if (states[i] == CONDUCTOR) {
                int heads = 0;
                for (int j : neighbours[i]) {
                    if (states[j] == HEAD) {
                        ++heads;
                    }
                }
                // Three or more heads leave a conductor as it is unless it is powered; a powered
                // node pulses head, tail, conductor, so it is a head every third generation.
                if (heads == 1 || heads == 2 || powered[i]) {
                    next[i] = HEAD;
                }
            }
        }
        states = next;
    }

    /**
     * credit is not written, so a reloaded circuit starts with no leftover ticks.
     */
    public void writeObject(PrintWriter out) throws IOException {
        out.println(speed);
        out.println(nodes.length);
        for (int i = 0; i < nodes.length; ++i) {
            out.println(nodes[i]);
            out.println(states[i]);
        }
        writeNodes(out, coop);
        writeNodes(out, powered);
    }

    private void writeNodes(PrintWriter out, boolean[] flags) {
        int n = 0;
        for (boolean flag : flags) {
            if (flag) {
                ++n;
            }
        }
        out.println(n);
        for (int i = 0; i < nodes.length; ++i) {
            if (flags[i]) {
                out.println(nodes[i]);
            }
        }
    }

    /**
     * Reads lines in writeObject's order; link must come before readNodes, which resolves
     * positions through index, and a missing line gives parseInt null and throws.
     */
    public void readObject(BufferedReader in) throws IOException {
        speed = Integer.parseInt(in.readLine());
        init(Integer.parseInt(in.readLine()));
        for (int i = 0; i < nodes.length; ++i) {
            nodes[i] = Long.parseLong(in.readLine());
            states[i] = Byte.parseByte(in.readLine());
        }
        link();
        readNodes(in, coop);
        readNodes(in, powered);
    }

    private void readNodes(BufferedReader in, boolean[] flags) throws IOException {
        for (int n = Integer.parseInt(in.readLine()); n > 0; --n) {
            flags[index.get(Long.parseLong(in.readLine()))] = true;
        }
    }
}
