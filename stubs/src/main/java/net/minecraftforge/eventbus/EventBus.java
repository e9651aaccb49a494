// Stand-in for Forge: an event bus that calls listeners of an event's type, or a supertype, in priority order.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
	private record Listener(Class<?> eventType, EventPriority priority, boolean receiveCanceled, Consumer<Event> handler) {
	}

	private final List<Listener> listeners = new ArrayList<>();
	private final Set<Class<?>> registered = new HashSet<>();

	/** A class registered a second time adds no listeners. */
	public void register(Class<?> target) {
		if (!this.registered.add(target))
			return;

		for (Method method : target.getDeclaredMethods()) {
			SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);

			// Forge throws IllegalArgumentException for an annotated static method that does not
			// take exactly one parameter, while this stub skips it silently.
			if (subscribe != null && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1)
				add(new Listener(method.getParameterTypes()[0], subscribe.priority(), subscribe.receiveCanceled(), event -> {
					try {
						method.invoke(null, event);
					} catch (ReflectiveOperationException failure) {
						// Forge lets a listener's exception propagate as itself, while this stub
						// wraps its cause in IllegalStateException.
						throw new IllegalStateException(failure.getCause());
					}
				}));
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Event> void addListener(Consumer<T> listener) {
		add(new Listener(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()), EventPriority.NORMAL, false, (Consumer<Event>) listener));
	}

	public void post(Event event) {
		for (Listener listener : this.listeners)
			if (listener.eventType().isInstance(event) && (!event.isCanceled() || listener.receiveCanceled()))
				listener.handler().accept(event);
	}

	private void add(Listener listener) {
		this.listeners.add(listener);
		// A stable sort keeps registration order within one priority.
		this.listeners.sort(Comparator.comparing(Listener::priority));
	}
}
