// Stand-in for the Bukkit API (stubs/): only the members this project calls.
package org.bukkit.block.data;

public interface Powerable extends BlockData {
	boolean isPowered();

	void setPowered(boolean powered);
}
