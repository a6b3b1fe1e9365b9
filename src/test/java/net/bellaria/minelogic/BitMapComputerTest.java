/*
 * Drives the concrete-gate builder through ServerTest: nine sword clicks on one block form a code
 * that decides whether a gate is built and how it lies, and the flat gate is then run as an OR
 * gate.
 */
package net.bellaria.minelogic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class BitMapComputerTest extends ServerTest {

	// Clicks the code on (0, 64, 0): '1' with the netherite sword, '0' with the diamond one.
	String code(String code) throws Exception {
		
		run("place 0 64 0 WHITE_CONCRETE\ntick 100");
		String s = "";
		for (char c : code.toCharArray())
			s += run((c == '1' ? "hold NETHERITE_SWORD" : "hold DIAMOND_SWORD") + "\nright 0 64 0");
		return s + run("tick 9");
	}
	
	int concrete(int y0, int y1, int z1) {
		
		int n = 0;
		for (int x = 0; x < 15; ++x)
			for (int y = y0; y <= y1; ++y)
				for (int z = 0; z <= z1; ++z)
					n += at(x, y, z) == Material.WHITE_CONCRETE ? 1 : 0;
		return n;
	}
	
	@Test
	void codesBuildTheGateFlatOrUpright() throws Exception {
		
		// Flat: all 24 cells lie in y 66, z 0 to 8; the output end is (14, 66, 4), and y 65 stays
		// air.
		assertEquals("Generating computer ...\n[minelogic] Computer generated with 24 blocks.\n", code("101010101"));
		assertEquals(24, concrete(66, 66, 8));
		assertEquals(Material.WHITE_CONCRETE, at(14, 66, 4));
		assertEquals(Material.AIR, at(0, 65, 0));
		
		// Upright: x 0 to 14, y 66 to 74, at z 0; row 0 starts at (0, 74, 0) and the middle row
		// ends at (14, 70, 0).
		code("100010001");
		assertEquals(24, concrete(66, 74, 0));
		assertEquals(Material.WHITE_CONCRETE, at(0, 74, 0));
		assertEquals(Material.WHITE_CONCRETE, at(14, 70, 0));
	}
	
	@Test
	void wrongSequenceBuildsNothing() throws Exception {
		
		// The ninth click, made on air, does not count.
		assertEquals("", code("111111111") + code("10101010") + run("hold NETHERITE_SWORD\nright 0 65 0\ntick 9"));
		assertEquals(0, concrete(65, 74, 8));
	}
	
	@Test
	void computerRunsAsOrGate() throws Exception {
		
		code("101010101");
		// The lever stands on (0, 66, 0), the first row's input, and the lamp sits just past the
		// output end.
		assertEquals("Circuit created with 24 blocks.\nCircuit speed set to 2Hz.\n",
				run("place 0 67 0 LEVER NORTH FLOOR\nplace 15 66 4 REDSTONE_LAMP\ntick\nhold GOLDEN_SWORD\nright 0 66 0"));
		run("flip 0 67 0");
		// The first head reaches the output after 14 generations, then one arrives every third
		// generation.
		assertEquals("..............R..R..R..R", watch(24, 14, 66, 4));
		run("flip 0 67 0");
		assertTrue(watch(24, 14, 66, 4).endsWith("............"));
	}
}
