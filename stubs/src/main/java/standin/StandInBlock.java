// Stand-in for a Minecraft server's block (stubs/): a type and, for levers and repeaters, their data.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.FaceAttachable;
import org.bukkit.block.data.Powerable;

public class StandInBlock implements Block {
	private final StandInWorld world;
	private final int x, y, z;
	private Material type = Material.AIR;
	private BlockData data = new Data();

	StandInBlock(StandInWorld world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public StandInWorld getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		set(type, BlockFace.NORTH, FaceAttachable.AttachedFace.WALL);
	}

	// A repeater's facing points at its input side; a lever hangs on the side its face names.
	void set(Material type, BlockFace facing, FaceAttachable.AttachedFace face) {
		this.type = type;
		data = type == Material.LEVER ? new Lever(facing, face) : type == Material.REPEATER ? new Repeater(facing) : new Data();
	}

	public BlockData getBlockData() {
		return data;
	}

	public Block getRelative(BlockFace face) {
		return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
	}

	// Powered by a redstone block, or a powered lever or repeater, on any face.
	public boolean isBlockPowered() {
		for (BlockFace face : BlockFace.values()) {
			Block b = getRelative(face);
			// A powered repeater counts from any side here, while in Minecraft it powers only the
			// block in front of it.
			if (b.getType() == Material.REDSTONE_BLOCK || b.getBlockData() instanceof Powerable p && p.isPowered())
				return true;
		}
		return false;
	}

	static class Data implements BlockData {
	}

	static class Repeater extends Data implements Directional, Powerable {
		private final BlockFace facing;
		private boolean powered;

		Repeater(BlockFace facing) {
			this.facing = facing;
		}

		public BlockFace getFacing() {
			return facing;
		}

		public boolean isPowered() {
			return powered;
		}

		public void setPowered(boolean powered) {
			this.powered = powered;
		}
	}

	static class Lever extends Repeater implements FaceAttachable {
		private final AttachedFace face;

		Lever(BlockFace facing, AttachedFace face) {
			super(facing);
			this.face = face;
		}

		public AttachedFace getAttachedFace() {
			return face;
		}
	}
}
