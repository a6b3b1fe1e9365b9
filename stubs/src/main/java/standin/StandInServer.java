// Stand-in for a Minecraft server (stubs/): loads the plug-in from plugin.yml and takes one
// player's actions as typed commands, one a line. It is not a Minecraft server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.FaceAttachable.AttachedFace;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
	private final File folder;
	private final PrintStream out;
	private final StandInWorld world = new StandInWorld();
	private final StandInPlayer player = new StandInPlayer();
	private final List<Task> tasks = new ArrayList<>();
	private JavaPlugin plugin;

	// folder holds plugins/, out takes what the server prints.
	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out);
		server.start();
		server.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	// Creates the class that plugin.yml names, gives it plugins/<name> and a logger, and enables it.
	public void start() throws Exception {
		Properties yml = new Properties();
		// plugin.yml is read as Java properties, which take flat "key: value" lines; Bukkit parses
		// it as YAML.
		yml.load(getClass().getResourceAsStream("/plugin.yml"));
		String name = yml.getProperty("name");
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) {
				out.println("[" + name + "] " + r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		new File(folder, "plugins").mkdirs();
		plugin = (JavaPlugin) Class.forName(yml.getProperty("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + name), logger);
		plugin.onEnable();
	}

	public void stop() {
		plugin.onDisable();
		tasks.clear();
	}

	// Runs commands until "stop" or the end of input, then stops.
	public void run(BufferedReader in) throws IOException {
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				if (!line.isBlank())
					command(line.trim().split("\\s+"));
			}
			catch (Exception e) {
				out.println("bad command: " + line + " (" + e + ")");
			}
		}
		stop();
	}

	public void command(String... a) throws Exception {
		switch (a[0]) {
			case "hold" -> player.setItemInMainHand(new ItemStack(Material.valueOf(a[1])));
			case "left", "right" -> HandlerList.call(new PlayerInteractEvent(player,
					a[0].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block(a), EquipmentSlot.HAND));
			case "place" -> {
				StandInBlock b = block(a);
				b.set(Material.valueOf(a[4]), a.length > 5 ? BlockFace.valueOf(a[5]) : BlockFace.NORTH,
						a.length > 6 ? AttachedFace.valueOf(a[6]) : AttachedFace.WALL);
				HandlerList.call(new BlockPlaceEvent(b));
			}
			case "break" -> {
				StandInBlock b = block(a);
				HandlerList.call(new BlockBreakEvent(b, player));
				b.setType(Material.AIR);
			}
			case "flip" -> {
				StandInBlock b = block(a);
				if (b.getBlockData() instanceof Powerable p) {
					p.setPowered(!p.isPowered());
					HandlerList.call(new BlockRedstoneEvent(b, p.isPowered() ? 0 : 15, p.isPowered() ? 15 : 0));
				}
			}
			case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
			case "look" -> out.println(block(a).getType());
			default -> out.println("unknown command: " + a[0]);
		}
	}

	private StandInBlock block(String[] a) {
		return world.getBlockAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
	}

	// 20 ticks to a second.
	private void tick(int n) {
		// Time passes only through the tick command; a Minecraft server ticks on its own, twenty
		// times a second.
		for (; n > 0; --n)
			for (Task task : new ArrayList<>(tasks))
				if (--task.wait <= 0) {
					task.wait = task.period;
					task.run.run();
				}
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	/**
	 * The plug-in argument is ignored and listeners stay in one static list; Bukkit ties them to
	 * the plug-in and drops them when it is disabled.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		HandlerList.register(listener);
	}

	// First after the delay, then every period.
	public BukkitTask runTaskTimer(Plugin plugin, Runnable run, long delay, long period) {
		Task task = new Task(run, delay, period);
		tasks.add(task);
		return task;
	}

	private static class Task implements BukkitTask {
		private final Runnable run;
		private final long period;
		private long wait;

		Task(Runnable run, long wait, long period) {
			this.run = run;
			this.wait = wait;
			this.period = period;
		}
	}

	private class StandInPlayer implements Player, PlayerInventory {
		private ItemStack hand = new ItemStack(Material.AIR);

		public PlayerInventory getInventory() {
			return this;
		}

		public void sendMessage(String message) {
			out.println(message);
		}

		public ItemStack getItemInMainHand() {
			return hand;
		}

		public void setItemInMainHand(ItemStack item) {
			hand = item;
		}
	}
}
