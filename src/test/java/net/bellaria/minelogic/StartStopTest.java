/*
 * Checks that a circuit survives a restart through the minelogic.stat file in the plug-in's
 * folder, and that a damaged file loads nothing.
 */
package net.bellaria.minelogic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {

	Path stat() {
		
		return folder.toPath().resolve("plugins/minelogic/minelogic.stat");
	}
	
	@Test
	void circuitRunsOnAfterRestart() throws Exception {
		
		line();
		watch(4, 5, 64, 0);
		server.stop();
		List<String> lines = Files.readAllLines(stat());
		assertEquals("End", lines.get(lines.size() - 1));
		
		out.reset();
		server.start();
		assertTrue(out.toString().contains("load 1 circuits, 6 blocks into World."));
		// The circuit came back at 2Hz, so this click raises its speed instead of creating a new
		// circuit.
		assertEquals("Circuit speed set to 4Hz.\n", run("tick 100\nright 0 64 0"));
		assertTrue(watch(6, 5, 64, 0).contains("R"));
	}
	
	@Test
	void damagedStatLoadsNothing() throws Exception {
		
		// Even the first start, with no stat file yet, reports a failed load.
		assertTrue(out.toString().contains("load circuits failed."));
		line();
		server.stop();
		// Removing the final End line is enough to make the next start refuse the load.
		Files.writeString(stat(), Files.readString(stat()).replace("End", ""));
		
		out.reset();
		server.start();
		assertTrue(out.toString().contains("load circuits failed."));
		assertEquals("Circuit created with 6 blocks.\nCircuit speed set to 2Hz.\n", run("tick 100\nright 0 64 0"));
	}
}
