// Stand-in for the Bukkit API (stubs/): only the members this project calls.
package org.bukkit.block.data;

public interface FaceAttachable extends BlockData {
	AttachedFace getAttachedFace();

	enum AttachedFace {
		FLOOR, WALL, CEILING
	}
}
