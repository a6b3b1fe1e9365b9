/*
 * Keeps redstone-logic circuits in step with one Minecraft world. checkCircuit flood-fills
 * connected concrete into a circuit, event handlers queue changed blocks and redstone currents,
 * and onTick applies the queued changes once per tick before advancing the circuits. Positions are
 * packed into longs by toLong and unpacked by toBlock, and every map here is keyed by them. Coop
 * nodes are circuit blocks beside a lamp, or beside a repeater fed from them; they are swapped to
 * redstone blocks while high and back to their saved material while low. All state is static, and
 * setWorld must run before any position is resolved.
 */
package net.bellaria.minelogic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import net.bellaria.minelogic.logic.Circuit;
import net.bellaria.minelogic.logic.Circuits;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.FaceAttachable;
import org.bukkit.block.data.FaceAttachable.AttachedFace;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Player;

public class Coop {

	private static Circuits circuits = new Circuits();
	
	/**
	 * Coop blocks currently shown as REDSTONE_BLOCK, mapped to the material they had before, so
	 * tryRemoveCoop can put it back.
	 */
	private static Map<Long, Material> coopBlocks = new HashMap<Long, Material>();
	/**
	 * Redstone source position to the circuit block it powers; kept as the inverse of
	 * poweredBlocks.
	 */
	private static Map<Long, Long> poweringBlocks = new HashMap<Long, Long>();
	/**
	 * Circuit block to the set of sources powering it; the block is switched on when its set is
	 * created and off when the set empties, so several sources count once.
	 */
	private static Map<Long, Set<Long>> poweredBlocks = new HashMap<Long, Set<Long>>();

	/**
	 * Positions changed since the last tick, with the material read when the event fired; a later
	 * event for the same position replaces the earlier one, and the TreeMap makes onTick visit
	 * them in packed order.
	 */
	private static Map<Long, Material> pendingBlocks = new TreeMap<Long, Material>();
	/**
	 * Computers being generated; onTick runs one step of the head each tick and requeues it while
	 * that step returns true, so several computers take turns.
	 */
	private static Queue<BitMapComputer> pendingBmps = new LinkedList<BitMapComputer>();

	private static World world;
	private static Logger logger;

	public static void clear() {
		
		circuits.clear();
		
		coopBlocks.clear();
		poweringBlocks.clear();
		poweredBlocks.clear();
		
		pendingBlocks.clear();
		pendingBmps.clear();
	}
	
	public static void setWorld(World w) {
		
		world = w;
	}
	
	public static World getWorld() {
		
		return world;
	}
	
	public static void setLogger(Logger l) {
		
		logger = l;
	}
	
	public static Logger getLogger() {
		
		return logger;
	}
	
	public static boolean isCircuitMaterial(Material mat) {
		
		return mat != null && mat.name().endsWith("CONCRETE");
	}
	
	/**
	 * Returns the circuit containing block, building it first if none exists. In the fill,
	 * concrete nodes pass their own material to the candidates they queue, so a redstone block
	 * reached from concrete remembers that material. Once the circuit is created, that redstone
	 * block is set back to it. The start block must be concrete, because a redstone block is only
	 * accepted after one node has been collected.
	 */
	public static Circuit checkCircuit(Player player, Block block) {
	
		long pos = toLong(block);
		
		Circuit circuit = circuits.getCircuit(pos);
		
		if (circuit != null)
			return circuit;
		
		Set<Long> allNodes = new HashSet<Long>();
		Set<Long> coopNodes = new HashSet<Long>();
		Set<Long> poweredNodes = new HashSet<Long>();
		// Positions found not to be circuit blocks, kept so neighbours stop queuing them again.
		Set<Long> badNodes = new HashSet<Long>();
		
		Map<Long, Material> redNodes = new HashMap<Long, Material>();
		
		// Frontier of the fill, mapping each candidate to the material of the node that queued it;
		// being a map, a position reached from several nodes appears once per round.
		Map<Long, Material> currentNodes = new HashMap<Long, Material>();
		currentNodes.put(pos, block.getType());

		// flood fill over all 26 neighbours of connected circuit blocks
		while (currentNodes.size() > 0) {
			
			Map<Long, Material> nextNodes = new HashMap<Long, Material>();
		
			for (Map.Entry<Long, Material> entry : currentNodes.entrySet()) {
				
				long t = entry.getKey();
				Material v = entry.getValue();
				
				Block b = toBlock(t);
				
				Material m = (b != null) ? b.getType() : null;
				
				// Rejects anything that is neither concrete nor, once the fill has started, a
				// redstone block; a null block gives a null material and is rejected too.
				if (!isCircuitMaterial(m) && (allNodes.size() <= 0 || m != Material.REDSTONE_BLOCK)) {
					badNodes.add(t);
					continue;
				}
					
				// A position can return to the frontier after being added earlier, so it is only
				// expanded the first time.
				if (!allNodes.contains(t)) {
					
					allNodes.add(t);
					
					// Redstone blocks keep the inherited v for the later restore; concrete
					// replaces v with its own type so its neighbours inherit that.
					if (m == Material.REDSTONE_BLOCK)
						redNodes.put(t, v);
					else
						v = m;
				
					if (allNodes.size() % 20000 == 0)
						player.sendMessage("Creating circuit ... " + allNodes.size() + " blocks.");
					
					if (shouldBeCoop(t))
						coopNodes.add(t);
					
					// Records the source in poweringBlocks and poweredBlocks as well, so the new
					// circuit starts with these nodes on.
					if (b != null && b.isBlockPowered() && checkPowering(b))
						poweredNodes.add(t);
					
					// Steps -1, 0 and 1 in each of the x, y and z fields of the packed value,
					// giving 27 offsets; the all-zero one is skipped.
					for (long x = -0x1000000000L; x <= 0x1000000000L; x += 0x1000000000L)
					for (long y = -0x4000000L; y <= 0x4000000L; y += 0x4000000L)
					for (int z = -1; z <= 1; ++z) {
						if (x == 0 && y == 0 && z == 0)
							continue;
						
						long u = t + x + y + z;
						
						if (allNodes.contains(u) || badNodes.contains(u))
							continue;

						nextNodes.put(u, v);
					}
				}
			}
			
			currentNodes = nextNodes;
		}
		
		// The return value is the block count of the new circuit; zero or less skips the message
		// and the restore below.
		int retc = circuits.createCircuit(allNodes, coopNodes, poweredNodes);
		
		if (retc > 0) {
			
			player.sendMessage("Circuit created with " + retc + " blocks.");
			
			// restore the material of redstone blocks left over from coop state
			for (Map.Entry<Long, Material> entry : redNodes.entrySet()) {
				Block b = toBlock(entry.getKey());
				b.setType(entry.getValue());
			}
		}
		
		return circuits.getCircuit(pos);
	}
	
	/**
	 * Releases every circuit that contains the block or any of its 26 neighbours, so a changed
	 * block also frees circuits it only touches. The zero offset is not skipped here, so 27
	 * positions are tried. Each released node gets its saved material back and loses all power
	 * bookkeeping, and the result is the sum of the counts circuits reports.
	 */
	public static int releaseCircuit(Block block) {
		
		long pos = toLong(block);
		
		int n = 0;
		
		for (long x = -0x1000000000L; x <= 0x1000000000L; x += 0x1000000000L)
		for (long y = -0x4000000L; y <= 0x4000000L; y += 0x4000000L)
		for (int z = -1; z <= 1; ++z) {
			
			long u = pos + x + y + z;
			
			Set<Long> allNodes = new HashSet<Long>();
			Set<Long> coopNodes = new HashSet<Long>();
			
			int retc = circuits.releaseCircuit(u, allNodes, coopNodes);
			
			if (retc > 0) {
				
				n += retc;
				
				for (long a : allNodes) {
					
					tryRemoveCoop(a);
					
					if (poweredBlocks.containsKey(a)) {
						Set<Long> s = poweredBlocks.get(a);
						// Forgets each source powering a, keeping poweringBlocks the inverse of
						// poweredBlocks.
						for (long b : s)
							poweringBlocks.remove(b);
						poweredBlocks.remove(a);
					}
				}
			}
		}
		
		return n;
	}
	
	// packs x into bits 36+, y into bits 26..35 and z into bits 0..25, each offset to be non-negative
	public static long toLong(Block block) {
		
		if (block == null)
			return 0;
		
		Location loc = block.getLocation();
		
		// One step in y changes the result by exactly 0x4000000 and one in x by 0x1000000000, the
		// steps used for neighbours; for example y = 64 stores 0x200 + 64 = 576 in its field.
		return ((0x2000000L + loc.getBlockX()) << 36) + ((0x200L + loc.getBlockY()) << 26) + (0x2000000L + loc.getBlockZ());
	}
	
	public static Block toBlock(long pos) {
		
		// Reverses toLong: shifts out each field, masks y to 10 bits and z to 26 bits, and
		// subtracts the same offsets; a y field of 576 gives 576 - 512 = 64.
		return world.getBlockAt((int) (pos >> 36) - 0x2000000, (int) (pos >> 26 & 0x3ff) - 0x200, (int) (pos & 0x3ffffff) - 0x2000000);
	}
	
	// offsets of the six face neighbours in packed coordinates
	private static final long[] neighbors = {
		-0x1000000000L,
		0x1000000000L,
		-1,
		1,
		-0x4000000L,
		0x4000000L
	};
	
	/**
	 * Returns whether any face neighbour is a powered Powerable attached to block, and records
	 * each such neighbour as a source in both power maps, the same bookkeeping checkRedstone does
	 * for live events.
	 */
	public static boolean checkPowering(Block block) {
		
		long pos = toLong(block);
		boolean retc = false;
		
		for (int i = 0; i < neighbors.length; ++i) {
			
			long a = pos + neighbors[i];
			
			Block b = toBlock(a);
			
			if (b == null)
				continue;
			
			BlockData data = b.getBlockData();
			
			if (data instanceof Powerable && ((Powerable) data).isPowered()) {
				
				Block attachedBlock = getAttachedBlock(b);
				
				if (pos == toLong(attachedBlock)) {
				
					retc = true;
					
					poweringBlocks.put(a, pos);
					
					Set<Long> s = poweredBlocks.get(pos);
					if (s == null) {
						s = new TreeSet<Long>();
						poweredBlocks.put(pos, s);
					}
					s.add(a);
				}
			}
		}
		
		return retc;
	}
	
	/**
	 * Shows a node as high by swapping its concrete for REDSTONE_BLOCK and saving the concrete; a
	 * node already swapped is no longer concrete, so the first saved material is kept.
	 */
	private static void tryAddCoop(long pos) {
		
		Block block = toBlock(pos);
		
		if (block != null && isCircuitMaterial(block.getType())) {
			
			coopBlocks.put(pos, block.getType());
			block.setType(Material.REDSTONE_BLOCK);
		}
	}
	
	/**
	 * Restores the saved material only while the block is still a redstone block, so a block
	 * replaced in the meantime is not overwritten; the saved entry is dropped either way.
	 */
	private static void tryRemoveCoop(long pos) {
		
		Material mat = coopBlocks.get(pos);
		
		if (mat != null) {
			
			Block block = toBlock(pos);
			
			if (block != null && block.getType() == Material.REDSTONE_BLOCK)
				block.setType(mat);
			
			coopBlocks.remove(pos);
		}
	}
	
	/**
	 * True when a face neighbour is a redstone lamp, or a repeater whose facing direction,
	 * followed one block from the repeater, lands back on pos.
	 */
	public static boolean shouldBeCoop(long pos) {
		
		for (int i = 0; i < neighbors.length; ++i) {
		
			long a = pos + neighbors[i];
			
			Block block = toBlock(a);
			
			if (block == null)
				continue;
			
			Material mat = block.getType();
			
			if (mat == Material.REDSTONE_LAMP)
				return true;
			
			if (mat == Material.REPEATER) {
				
				BlockData data = block.getBlockData();
				
				if (!(data instanceof Directional))
					continue;
				
				Block fromBlock = block.getRelative(((Directional) data).getFacing());
				
				if (toLong(fromBlock) == pos)
					return true;	
			}
		}
		
		return false;
	}
	
	/**
	 * Re-evaluates every circuit block next to pos after a lamp or repeater there changed. Nodes
	 * that no longer qualify are unset and restored at once; qualifying ones are swapped only when
	 * setCoop returns true.
	 */
	public static void checkCoop(long pos) {
		
		for (int i = 0; i < neighbors.length; ++i) {
		
			long a = pos + neighbors[i];
			
			Circuit circuit = circuits.getCircuit(a);
			
			if (circuit == null)
				continue;

			if (shouldBeCoop(a)) {
				
				if (circuit.setCoop(a))
					tryAddCoop(a);
			}
			else {
				circuit.unsetCoop(a);
				tryRemoveCoop(a);
			}
		}
	}
	
	/**
	 * Turns current changes into circuit input, treating a current above 8 as on. The block a
	 * source is attached to is powered when its first source appears and unpowered when its last
	 * one goes.
	 */
	public static void checkRedstone(Block block, int oldCurrent, int newCurrent) {
		
		long pos = toLong(block);
		
		// Only crossing the 8/9 boundary matters: 5 to 7 or 12 to 15 returns here, 8 to 9 powers
		// and 15 to 0 unpowers.
		if ((oldCurrent <= 8 && newCurrent <= 8) || (oldCurrent > 8 && newCurrent > 8)) 
			return;
	
		boolean powered = (newCurrent > 8);
		
		Block attachedBlock = getAttachedBlock(block);
		
		long a = toLong(attachedBlock);
		
		Circuit circuit = circuits.getCircuit(a);
		
		if (circuit == null)
			return;
		
		if (powered) {
			
			if (poweringBlocks.containsKey(pos))
				return;
			
			poweringBlocks.put(pos, a);
			
			Set<Long> s = poweredBlocks.get(a);
			
			// A new set means this is the block's first source, so only then is the circuit told.
			if (s == null) {
				s = new TreeSet<Long>();
				poweredBlocks.put(a, s);
				circuit.power(a, powered);
			}
			
			s.add(pos);
		}
		else {
			
			if (!poweringBlocks.containsKey(pos))
				return;
			
			poweringBlocks.remove(pos);
			
			Set<Long> s = poweredBlocks.get(a);
			
			if (s == null)
				return;
			
			s.remove(pos);
			
			if (s.isEmpty()) {
				poweredBlocks.remove(a);
				circuit.power(a, powered);
			}
		}
	}

	/**
	 * Returns the block a component hangs on: up for ceiling, down for floor, otherwise the block
	 * behind its facing, which also covers wall-mounted face-attachable data. Returns null when
	 * the data is neither face-attachable nor directional.
	 */
	public static Block getAttachedBlock(Block block) {
		
		BlockData data = block.getBlockData();
		
		if (data instanceof FaceAttachable) {

			AttachedFace face = ((FaceAttachable) data).getAttachedFace();
						
			if (face == AttachedFace.CEILING)
				return block.getRelative(BlockFace.UP);

			if (face == AttachedFace.FLOOR)
				return block.getRelative(BlockFace.DOWN);
		}
		
		if (data instanceof Directional)
			return block.getRelative(((Directional) data).getFacing().getOppositeFace());
		
		return null;
	}
	
	public static void genComputer(BitMapComputer bmp) {

		pendingBmps.offer(bmp);
	}
	
	public static void checkBlockChange(Block block) {
			
		pendingBlocks.put(toLong(block), block.getType());
	}
	
	/**
	 * Runs one computer-generation step, then the queued block changes, then one circuit step
	 * whose low and high node sets drive the coop swaps. Block changes come first, so that step
	 * sees circuits already released and inputs already unpowered this tick.
	 */
	public static void onTick() {
		
		{
			BitMapComputer bmp = pendingBmps.poll();
			if (bmp != null && bmp.genComputer(world))
				pendingBmps.offer(bmp);
		}
		
		for (Map.Entry<Long, Material> entry : pendingBlocks.entrySet()) {

			long pos = entry.getKey();
		
			Block block = toBlock(pos);
			
			if (block == null)
				continue;
			
			Material oldMat = entry.getValue();
			Material newMat = block.getType();
			
			// A powering source that became air is removed from both maps, and its circuit block
			// loses power when its last source goes.
			if (newMat == Material.AIR && poweringBlocks.containsKey(pos)) {
		
				long a = poweringBlocks.get(pos);

				poweringBlocks.remove(pos);
				
				Set<Long> s = poweredBlocks.get(a);
				
				if (s != null) {
					s.remove(pos);
					if (s.isEmpty()) {
						Circuit circuit = circuits.getCircuit(a);
						if (circuit != null)
							circuit.power(a, false);
						poweredBlocks.remove(a);
					}
				}
			}
			else if (oldMat == Material.REDSTONE_LAMP
					|| newMat == Material.REDSTONE_LAMP
					|| oldMat == Material.REPEATER
					|| newMat == Material.REPEATER)
			{
				checkCoop(pos);
			}
			else if (isCircuitMaterial(oldMat) 
					|| oldMat == Material.REDSTONE_BLOCK
					|| isCircuitMaterial(newMat)
					|| newMat == Material.REDSTONE_BLOCK)
			{
				releaseCircuit(block);
			}
		}
		
		// Cleared after the loop, since removing entries while iterating the entry set would
		// throw.
		pendingBlocks.clear();
		
		Set<Long> lowNodes = new HashSet<Long>();
		Set<Long> highNodes = new HashSet<Long>();
		
		circuits.tick(lowNodes, highNodes);
		
		for (long a : lowNodes)
			tryRemoveCoop(a);
		
		for (long a : highNodes)
			tryAddCoop(a);
	}
	
	/**
	 * Replaces all state with the file: circuits first, then the three maps, then an End line. Any
	 * failure, including a short file where readLine returns null, is logged and leaves everything
	 * cleared; the logger and world must already be set.
	 */
	public static boolean load(File dataFolder, String statFile) {
		
		clear();
		
		File file = new File(dataFolder, statFile);
		
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			
			circuits.readObject(reader);
			
			readObject(reader);
			
			String s = reader.readLine();
			
			if (!s.equals("End"))
				throw new Exception("Bad Format");
		}
		catch (Exception e) {
			logger.info("load circuits failed.");
			clear();
			return false;
		}
		
		logger.info("load " + circuits.count() + " circuits, " + circuits.blocks() + " blocks into " + world.getName() + ".");
		
		return true;
	}
	
	/**
	 * Writes in the order load reads: circuits, the maps, then End.
	 */
	public static boolean save(File dataFolder, String statFile) {
		
		try {
			
			if (!dataFolder.exists())
				dataFolder.mkdir();
			
			File file = new File(dataFolder, statFile);
					
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			
			circuits.writeObject(writer);
			
			writeObject(writer);
			
			writer.println("End");
			
			writer.close();
		}
		catch (Exception e) {
			logger.info("save " + circuits.count() + " circuits failed, " + e.getMessage() + ".");
			return false;
		}
		
		logger.info("save " + circuits.count() + " circuits, " + circuits.blocks() + " blocks from " + world.getName() + ".");
		
		return true;
	}
	
	/**
	 * Each map is written as a count line followed by one value per line; each powered set is
	 * written as its key, its size and then its members.
	 */
	public static void writeObject(PrintWriter out) throws IOException {
	
		out.println(coopBlocks.size());
		for (Map.Entry<Long, Material> entry : coopBlocks.entrySet()) {
			out.println(entry.getKey());
			
			out.println(entry.getValue());
		}
		
		out.println(poweringBlocks.size());
		for (Map.Entry<Long, Long> entry : poweringBlocks.entrySet()) {
			out.println(entry.getKey());
			out.println(entry.getValue());
		}
		
		out.println(poweredBlocks.size());
		for (Map.Entry<Long, Set<Long>> entry : poweredBlocks.entrySet()) {
			out.println(entry.getKey());
			out.println(entry.getValue().size());
			for (long a : entry.getValue())
				out.println(a);
		}
	}

	/**
	 * Mirrors writeObject and adds to the maps without clearing them, which load does first; a
	 * malformed number throws and is caught by load.
	 */
	public static void readObject(BufferedReader in) throws IOException {
	
		for (int i = Integer.parseInt(in.readLine()); i > 0; --i) {
			long a = Long.parseLong(in.readLine());
			Material m = Material.getMaterial(in.readLine());
			coopBlocks.put(a, m);
		}
		
		for (int i = Integer.parseInt(in.readLine()); i > 0; --i) {
			long a = Long.parseLong(in.readLine());
			long b = Long.parseLong(in.readLine());
			poweringBlocks.put(a, b);
		}
		
		for (int i = Integer.parseInt(in.readLine()); i > 0; --i) {
			Long a = Long.parseLong(in.readLine());
			Set<Long> s = new TreeSet<Long>();
			for (int j = Integer.parseInt(in.readLine()); j > 0; --j) {
				long b = Long.parseLong(in.readLine());
				s.add(b);
			}
			poweredBlocks.put(a, s);
		}
	}
}
