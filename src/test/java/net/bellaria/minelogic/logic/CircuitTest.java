/*
 * Tests Circuit on its own: circuits come from create or from a hand-written save fed to
 * readObject, and each tick's high set is the result that is checked.
 */
package net.bellaria.minelogic.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CircuitTest {
    private static final long C = 1L << 40;

    // Reads a circuit at 20Hz, a generation a tick, whose coop node C is a conductor with the
    // given neighbour states (1 is a head).
    private Circuit around(int... states) throws Exception {
        // Speed 20, which doubling from 1 never reaches but readObject accepts, makes each tick
        // one generation; C is written first, as a conductor.
        String s = "20\n" + (states.length + 1) + "\n" + C + "\n0\n";
        // z + 1, z - 1 and y + 1 in Circuit's packing, so around takes at most three neighbours.
        long[] offsets = {1, -1, 0x4000000L};
        for (int i = 0; i < states.length; ++i) {
            s += (C + offsets[i]) + "\n" + states[i] + "\n";
        }
        Circuit circuit = new Circuit();
        // A coop list holding only C, then an empty powered list.
        circuit.readObject(new BufferedReader(new StringReader(s + "1\n" + C + "\n0\n")));
        return circuit;
    }

    private Set<Long> high(Circuit circuit) {
        Set<Long> high = new HashSet<>();
        circuit.tick(new HashSet<>(), high);
        return high;
    }

    @Test
    void conductorNeedsOneOrTwoHeads() throws Exception {
        // Two heads make C a head, three do not, and a tail counts as no head.
        assertEquals(Set.of(C), high(around(1, 1, 0)));
        assertEquals(Set.of(), high(around(1, 1, 1)));
        assertEquals(Set.of(), high(around(0, 2, 0)));
    }

    @Test
    void speedStopsAtOneAnd1024() {
        Circuit circuit = new Circuit();
        circuit.create(Set.of(C), Set.of(), Set.of());
        assertEquals(1, circuit.speedDown());
        for (int i = 0; i < 10; ++i) {
            circuit.speedUp();
        }
        assertEquals(1024, circuit.speedUp());
    }

    @Test
    void reloadedCircuitGoesOn() throws Exception {
        Set<Long> line = Set.of(C, C + 1, C + 2, C + 3);
        Circuit circuit = new Circuit();
        // Four nodes in a row along z, powered at the first and reported at the last.
        circuit.create(line, Set.of(C + 3), Set.of(C));
        circuit.speedUp();
        circuit.speedUp();
        // 25 ticks at 4Hz make 5 generations and leave no part of one.
        for (int i = 0; i < 25; ++i) {
            high(circuit);
        }
        StringWriter saved = new StringWriter();
        circuit.writeObject(new PrintWriter(saved));
        Circuit reloaded = new Circuit();
        reloaded.readObject(new BufferedReader(new StringReader(saved.toString())));
        for (int i = 0; i < 100; ++i) {
            // Both circuits tick in step, so equal high sets across 100 ticks show that state,
            // speed and flags survived the save.
            assertEquals(high(circuit), high(reloaded));
        }
    }
}
