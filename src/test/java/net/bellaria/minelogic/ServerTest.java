/*
 * Base for the plug-in tests: each test starts a fresh server in its own temporary folder and
 * captures everything it prints. Helpers type commands, read block types and sample one block over
 * time.
 */
package net.bellaria.minelogic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Material;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

// Starts the plug-in on the stand-in server as its start does, and types commands.
abstract class ServerTest {

	@TempDir
	File folder;
	
	/**
	 * Autoflush on println, so run sees each message as soon as it is printed.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	StandInServer server;
	
	@BeforeEach
	void start() throws Exception {
		
		server = new StandInServer(folder, new PrintStream(out, true));
		server.start();
	}
	
	@AfterEach
	void stop() {
		
		server.stop();
	}
	
	// Returns what the commands, one a line, printed.
	String run(String commands) throws Exception {
		
		out.reset();
		// Each line is stripped first, which also drops the text block's indentation in line();
		// words are split on single spaces.
		for (String line : commands.strip().split("\n"))
			server.command(line.strip().split(" "));
		return out.toString();
	}
	
	Material at(int x, int y, int z) {
		
		return Coop.getWorld().getBlockAt(x, y, z).getType();
	}
	
	// One letter a 10 ticks, a generation at 2Hz: R while the block is a redstone block.
	String watch(int samples, int x, int y, int z) throws Exception {
		
		String s = "";
		for (int i = 0; i < samples; ++i) {
			run("tick 10");
			// Printed output is dropped here, since each run resets it; only the block is sampled.
			s += at(x, y, z) == Material.REDSTONE_BLOCK ? "R" : ".";
		}
		return s;
	}
	
	// Six concrete blocks from x 0 to 5, a lamp beyond, a lever on x 0 turned on; a circuit at 2Hz.
	String line() throws Exception {
		
		for (int x = 0; x < 6; ++x)
			run("place " + x + " 64 0 RED_CONCRETE");
		return run("""
				place 6 64 0 REDSTONE_LAMP
				place 0 65 0 LEVER NORTH FLOOR
				tick 100
				hold GOLDEN_SWORD
				right 0 64 0
				flip 0 65 0
				""");
	}
}
