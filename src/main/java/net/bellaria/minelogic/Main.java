/*
 * Plugin entry point: on enable it binds Coop to the world named World, loads saved state,
 * registers the listener and runs Coop.onTick every tick after a 100-tick delay; on disable it
 * unregisters, saves and clears.
 */
package net.bellaria.minelogic;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	private static Main that;
	private static final String statFile = "minelogic.stat";
	
	private EventListener listener = new EventListener();
	
	public void onEnable() {
		
		// World and logger are set before load, which logs the world name through the logger.
		Coop.setWorld(getServer().getWorld("World"));
		Coop.setLogger(getLogger());
		Coop.load(getDataFolder(), statFile);
		
		this.getServer().getPluginManager().registerEvents(listener, this);
		
		that = this;
		
		Bukkit.getServer().getScheduler().runTaskTimer(that, new Runnable() {
			@Override
			public void run() {
				Coop.onTick();
			}
		}, 100L, 1L);
	}
	
	public void onDisable() {
		
		that = null;
		
		HandlerList.unregisterAll(listener);
		
		Coop.save(getDataFolder(), statFile);
		Coop.clear();
	}
}
