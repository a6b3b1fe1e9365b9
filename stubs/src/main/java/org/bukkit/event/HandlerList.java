// Stand-in for the Bukkit API (stubs/): only the members this project calls.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

// Here it also keeps the registered listeners and calls their handlers.
public class HandlerList {
	private static final List<Listener> listeners = new ArrayList<>();

	public static void register(Listener listener) {
		listeners.add(listener);
	}

	public static void unregisterAll(Listener listener) {
		listeners.remove(listener);
	}

	// Calls each @EventHandler method whose parameter takes the event.
	public static void call(Object event) throws ReflectiveOperationException {
		// A handler's exception reaches the caller here; Bukkit logs it and goes on.
		for (Listener listener : new ArrayList<>(listeners))
			for (Method m : listener.getClass().getMethods())
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event))
					m.invoke(listener, event);
	}
}
