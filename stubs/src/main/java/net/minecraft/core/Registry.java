// Stand-in for Minecraft's Registry: entries by id, in the order they were registered.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, Holder.Reference<T>> entries = new LinkedHashMap<>();

    public T register(Identifier id, T value) {
        // A duplicate id replaces the entry; Minecraft's registry throws instead.
        entries.put(id, new Holder.Reference<>(id, value));
        return value;
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(entries.get(id));
    }

    public Stream<Holder.Reference<T>> listElements() {
        return entries.values().stream();
    }
}
