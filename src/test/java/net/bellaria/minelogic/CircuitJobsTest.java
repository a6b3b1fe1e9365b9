/*
 * Checks what golden-sword clicks, levers, lamps, repeaters and breaks do to a circuit, watching
 * block types through ServerTest.
 */
package net.bellaria.minelogic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class CircuitJobsTest extends ServerTest {

	@Test
	void goldenSwordMakesCircuitAndSetsSpeed() throws Exception {
		
		assertEquals("Circuit created with 1 blocks.\nCircuit speed set to 2Hz.\n",
				run("place 0 64 0 WHITE_CONCRETE\ntick 100\nhold GOLDEN_SWORD\nright 0 64 0"));
		assertEquals("Circuit speed set to 4Hz.\n", run("right 0 64 0"));
		assertEquals("Circuit speed set to 2Hz.\n", run("left 0 64 0"));
	}
	
	@Test
	void leverDrivesLampOutput() throws Exception {
		
		line();
		// line() ends with the lever on, so heads reach x 5 from the sixth sample on and then on
		// every third sample.
		assertEquals(".....R..R..R", watch(12, 5, 64, 0));
		run("flip 0 65 0");
		// After the lever goes off, the one head still in the line arrives, then none.
		assertEquals("..R.........", watch(12, 5, 64, 0));
		assertEquals(Material.RED_CONCRETE, at(5, 64, 0));
	}
	
	@Test
	void leverOnBeforeCircuitAndRepeaterOutput() throws Exception {
		
		// The lever is on before the click at x 1, and the west-facing repeater at x 3 takes its
		// input from x 2; x 2 still pulses.
		for (int x = 0; x < 3; ++x)
			run("place " + x + " 64 0 RED_CONCRETE");
		run("place 3 64 0 REPEATER WEST\nplace 0 65 0 LEVER NORTH FLOOR\nflip 0 65 0\ntick 100\nhold GOLDEN_SWORD\nright 1 64 0");
		assertEquals("..R..R", watch(6, 2, 64, 0));
	}
	
	@Test
	void editsChangeOutputsPowerAndCircuit() throws Exception {
		
		line();
		run("place 3 65 0 REDSTONE_LAMP");
		assertTrue(watch(6, 3, 64, 0).contains("R"));
		run("hold AIR\nbreak 3 65 0");
		assertFalse(watch(6, 3, 64, 0).contains("R"));
		
		// The first watch lets heads already in the line run out before the second watch expects
		// none.
		run("break 0 65 0");
		watch(6, 5, 64, 0);
		assertEquals("......", watch(6, 5, 64, 0));
		
		// A golden-sword break keeps the circuit.
		run("hold GOLDEN_SWORD\nplace 0 65 0 LEVER NORTH FLOOR\nflip 0 65 0\nbreak 4 64 0");
		for (int i = 0; at(5, 64, 0) != Material.REDSTONE_BLOCK; ++i) {
			assertTrue(i < 100);
			run("tick");
		}
		// A bare-hand break at x 2 splits the line: x 5 stays red concrete, and the new circuit
		// from x 0 has only x 0 and x 1.
		run("hold AIR\nbreak 2 64 0\ntick");
		assertEquals(Material.RED_CONCRETE, at(5, 64, 0));
		assertEquals("Circuit created with 2 blocks.\nCircuit speed set to 2Hz.\n", run("hold GOLDEN_SWORD\nright 0 64 0"));
	}
}
