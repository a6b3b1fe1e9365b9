// Stand-in for a Minecraft server's world (stubs/): one world held in memory.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.World;

public class StandInWorld implements World {
	private final Map<List<Integer>, StandInBlock> blocks = new HashMap<>();

	public String getName() {
		// Always "World" here, unlike Bukkit, which returns each world's own name.
		return "World";
	}

	// Every block is AIR until set.
	public StandInBlock getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(List.of(x, y, z), k -> new StandInBlock(this, x, y, z));
	}
}
