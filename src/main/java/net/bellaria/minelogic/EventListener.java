/*
 * Forwards Bukkit events in the Coop world to Coop. Placed and broken blocks are queued for the
 * next tick, and redstone current changes are passed on at once. Clicks on concrete either change
 * a circuit's speed or enter a click code that starts computer generation.
 */
package net.bellaria.minelogic;

import net.bellaria.minelogic.logic.Circuit;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class EventListener implements Listener {
	
	/**
	 * Recent click digits, shared by every player because Main registers one listener; only
	 * netherite clicks trim it.
	 */
	private String serialCode = "";
	
	@EventHandler
    public void onBlockUse(PlayerInteractEvent event) {
		
		// Only main-hand clicks on concrete in the Coop world go further.
		if (event.getAction() != Action.LEFT_CLICK_BLOCK && event.getAction() != Action.RIGHT_CLICK_BLOCK)
			return;
		
		if (!event.getHand().equals(EquipmentSlot.HAND))
			return;

		Block block = event.getClickedBlock();
		
		if (block.getWorld() != Coop.getWorld())
			return;
		
		if (!Coop.isCircuitMaterial(block.getType()))
			return;
	
		Player player = event.getPlayer();

		Material inHand = player.getInventory().getItemInMainHand().getType();
		
		// Any item other than a golden sword is handled here and never builds a circuit.
		if (inHand != Material.GOLDEN_SWORD) {
			
			// netherite and diamond sword clicks enter a bit sequence that triggers computer generation
			if (inHand == Material.NETHERITE_SWORD) {
				serialCode += "1";
				// Keeps the nine most recent digits, so 1010101010 becomes 010101010.
				if (serialCode.length() > 9)
					serialCode = serialCode.substring(serialCode.length() - 9);
				// Either code queues a computer at the clicked block, the second with the flag
				// set, and resets the sequence.
				if (serialCode.equals("101010101") || serialCode.equals("100010001")) {
					BitMapComputer bmp = new BitMapComputer(Coop.getLogger(), block.getX(), block.getY(), block.getZ(), 
							serialCode.equals("100010001"));
					Coop.genComputer(bmp);
					player.sendMessage("Generating computer ...");
					serialCode = "";
				}
			}
			
			if (inHand == Material.DIAMOND_SWORD) {
				serialCode += "0";
			}
			
			return;
		}
		
		// Builds the circuit on first use; then a left click lowers its speed and a right click
		// raises it, and the returned value is reported.
		Circuit circuit = Coop.checkCircuit(player, block);
		
		if (circuit != null) {
		
			int speed = (event.getAction() == Action.LEFT_CLICK_BLOCK) ? circuit.speedDown() : circuit.speedUp();
			
			player.sendMessage("Circuit speed set to " + speed + "Hz.");
		}
	}
	
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
    	
    	Block block = event.getBlock();
    	
    	if (block.getWorld() != Coop.getWorld())
    		return;
    	
    	Coop.checkBlockChange(block);
    }
    
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
    	
    	Player player = event.getPlayer();
    	
    	// A block broken with a golden sword is not queued, so its circuit is not released.
    	if (player.getInventory().getItemInMainHand().getType() == Material.GOLDEN_SWORD)
    		return;

    	Block block = event.getBlock();
    	
    	if (block.getWorld() != Coop.getWorld())
    		return;
    	
    	Coop.checkBlockChange(block);
    }
    
    @EventHandler
    public void onBlockRedstone(BlockRedstoneEvent event) {
    	
    	Block block = event.getBlock();
    	
    	if (block.getWorld() != Coop.getWorld())
    		return;
    	
    	Coop.checkRedstone(block, event.getOldCurrent(), event.getNewCurrent());
    }
}
