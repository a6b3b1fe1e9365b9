/*
 * Sets a fixed 15-by-9 pattern of white concrete and air, one row per call, until genComputer
 * returns false and logs the total; the air cells clear whatever stood in the pattern's area.
 */
package net.bellaria.minelogic;

import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Builds a Wireworld OR gate of concrete above a block, one row a call. Its inputs are the left
 * ends of the top and bottom rows, its output the right end of the middle row.
 */
public class BitMapComputer {

	/**
	 * Nine rows of 15 cells; the 24 '#' cells give the count that is logged at the end.
	 */
	private static final String[] bitmap = {
		"###............",
		"...#...........",
		"....###........",
		".......#.......",
		".......########",
		".......#.......",
		"....###........",
		"...#...........",
		"###............"
	};
	
	private Logger logger;
	private int x, y, z;
	private boolean upright;
	
	private int row = 0;
	private int blocks = 0;
	
	public BitMapComputer(Logger logger, int x, int y, int z, boolean upright) {
		
		this.logger = logger;
		this.x = x;
		this.y = y;
		this.z = z;
		this.upright = upright;
	}
	
	/**
	 * Sets the next row, from y + 2 on so that the clicked block stays apart. Flat rows go along z,
	 * upright ones down from the top. Returns true while rows remain.
	 */
	public boolean genComputer(World world) {
		
		String line = bitmap[row];
		
		for (int c = 0; c < line.length(); ++c) {
			
			// Upright, row 0 lands on y + 10 and row 8 on y + 2, so the top row is placed highest;
			// flat, row r lands on z + r.
			Block block = upright ? world.getBlockAt(x + c, y + 2 + bitmap.length - 1 - row, z)
					: world.getBlockAt(x + c, y + 2, z + row);
			
			if (line.charAt(c) == '#') {
				block.setType(Material.WHITE_CONCRETE);
				++blocks;
			}
			else
				block.setType(Material.AIR);
		}
		
		if (++row < bitmap.length)
			return true;
		
		logger.info("Computer generated with " + blocks + " blocks.");
		
		return false;
	}
}
