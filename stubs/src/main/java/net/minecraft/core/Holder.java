// Stand-in for Minecraft's Holder: a registry entry and its value.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface Holder<T> {
    T value();

    final class Reference<T> implements Holder<T> {
        private final Identifier key;
        private final T value;

        public Reference(Identifier key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }

        public String getRegisteredName() {
            return key.toString();
        }

        @Override
        public String toString() {
            // Minecraft prints Reference{key=value} here, not the bare name.
            return getRegisteredName();
        }
    }
}
