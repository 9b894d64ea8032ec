// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Listeners get every posted event that is an instance of their type, HIGHEST to LOWEST, in registration order within a priority. */
public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {}
    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public synchronized void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0]))
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            // Private and other non-public @SubscribeEvent methods are made callable and
            // registered here, whereas Forge's bus registers only public methods.
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            add(new Listener(subscribe.priority(), subscribe.receiveCanceled(), parameters[0], event -> invoke(method, receiver, event)));
        }
    }

    @Override
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, event -> consumer.accept(eventType.cast(event))));
    }

    private void add(Listener listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(Listener::priority)); // stable: keeps registration order within a priority
    }

    @Override
    public boolean post(Event event) {
        List<Listener> current;
        synchronized (this) { current = List.copyOf(listeners); }
        for (Listener listener : current)
            if (listener.type.isInstance(event) && (!event.isCanceled() || listener.receiveCanceled)) listener.call.accept(event);
        return event.isCanceled();
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
