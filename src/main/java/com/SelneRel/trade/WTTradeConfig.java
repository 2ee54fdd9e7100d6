/*
 * Holds one configured trade as public mutable fields and turns it into a MerchantOffer. toOffer
 * resolves both item ids through the built-in item registry, reached only by reflection. It tries
 * several resource-id classes, factory methods and lookup method names, and unwraps whatever the
 * lookup returns. When resolution fails, the cost falls back to emerald and the result to dirt.
 * Each failing id is logged once for the life of the process.
 */
package com.SelneRel.trade;

import com.SelneRel.SelneRel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

public final class WTTradeConfig {

    /**
     * Ids already warned about; the set is never cleared, so each distinct bad id logs once.
     */
    private static final Set<String> WARNED_INVALID_ITEMS = new HashSet<>();

    public String costItem = "minecraft:emerald";
    public int costCount = 1;
    public String resultItem = "minecraft:dirt";
    public int resultCount = 1;
    public int maxUses = 12;

    public WTTradeConfig() {
    }

    /**
     * Only this constructor normalizes ids. Values put in the fields directly stay raw, and
     * resolveItem normalizes them again in any case.
     */
    public WTTradeConfig(String costItem, int costCount, String resultItem, int resultCount, int maxUses) {
        this.costItem = normalizeItemId(costItem);
        this.costCount = costCount;
        this.resultItem = normalizeItemId(resultItem);
        this.resultCount = resultCount;
        this.maxUses = maxUses;
    }

    public MerchantOffer toOffer() {
        Item cost = resolveItem(costItem, Items.EMERALD);
        Item result = resolveItem(resultItem, Items.DIRT);

        // Counts are clamped to 1..64, so 0 becomes 1 and 100 becomes 64, and the result count to
        // what one stack of its item holds, so 5 elytra become 1. maxUses is floored at 1.
        // Each trade gives 1 XP with a price multiplier of 0.05.
        return new MerchantOffer(
                new ItemCost(cost, clamp(costCount, 1, 64)),
                new ItemStack(result, clamp(resultCount, 1, result.getDefaultMaxStackSize())),
                Math.max(1, maxUses),
                1,
                0.05F
        );
    }

    /**
     * For example, "Diamond Sword" becomes "minecraft:diamond_sword", " mymod:Gem " becomes
     * "mymod:gem", and null or blank becomes "minecraft:air". Any id that already contains a colon
     * keeps its namespace.
     */
    public static String normalizeItemId(String id) {
        if (id == null || id.isBlank()) {
            return "minecraft:air";
        }

        String value = id.trim().toLowerCase().replace(' ', '_');

        return value.contains(":")
                ? value
                : "minecraft:" + value;
    }

    /**
     * Steps run in this order: get the registry, build a resource id, look up, then unwrap. Each
     * step that yields null ends in a warning and the fallback, and any throwable is logged
     * together with its error.
     */
    private static Item resolveItem(String id, Item fallback) {
        String normalizedId = normalizeItemId(id);

        try {
            Object itemRegistry = getItemRegistry();

            if (itemRegistry == null) {
                return warnAndFallback(normalizedId, fallback);
            }

            Object resourceId = createResourceId(normalizedId);

            if (resourceId == null) {
                return warnAndFallback(normalizedId, fallback);
            }

            Item item = unwrapItem(resolveFromRegistry(itemRegistry, resourceId, normalizedId));

            // An id the registry does not know warns like the other failure paths; air, which a
            // blank id becomes, falls back silently.
            if (item == null) {
                return warnAndFallback(normalizedId, fallback);
            }

            if (item == Items.AIR) {
                return fallback;
            }

            return item;
        } catch (Throwable error) {
            warnInvalidItem(normalizedId, error);
            return fallback;
        }
    }

    /**
     * Returns the value of the static ITEM field, or null on any reflective failure, which the
     * caller turns into a warning.
     */
    private static Object getItemRegistry() {
        try {
            Class<?> registriesClass = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
            Field itemField = registriesClass.getField("ITEM");
            return itemField.get(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    // Tries the resource id classes and factory methods of different mappings and versions
    private static Object createResourceId(String id) {
        // For each class name in turn: try parse, then tryParse, then a String constructor, then
        // fromNamespaceAndPath. The first non-null result wins. A class that cannot be loaded
        // throws into the outer catch, and the loop moves to the next name.
        String[] classNames = {
                "net.minecraft.resources.ResourceLocation",
                "net.minecraft.resources.Identifier",
                "net.minecraft.util.Identifier",
                "net.minecraft.util.ResourceLocation"
        };

        for (String className : classNames) {
            try {
                Class<?> idClass = Class.forName(className);

                for (String methodName : new String[]{"parse", "tryParse"}) {
                    try {
                        Method method = idClass.getMethod(methodName, String.class);
                        Object result = method.invoke(null, id);

                        if (result != null) {
                            return result;
                        }
                    } catch (Throwable ignored) {
                    }
                }

                try {
                    Constructor<?> constructor = idClass.getConstructor(String.class);
                    Object result = constructor.newInstance(id);

                    if (result != null) {
                        return result;
                    }
                } catch (Throwable ignored) {
                }

                try {
                    // The limit of 2 keeps later colons in the path, so "a:b:c" splits into "a"
                    // and "b:c". An id with no colon skips to the next class.
                    String[] parts = id.split(":", 2);

                    if (parts.length != 2) {
                        continue;
                    }

                    Method method = idClass.getMethod("fromNamespaceAndPath", String.class, String.class);
                    Object result = method.invoke(null, parts[0], parts[1]);

                    if (result != null) {
                        return result;
                    }
                } catch (Throwable ignored) {
                }
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    // Looks up the item through whichever single-argument lookup method the registry provides
    private static Object resolveFromRegistry(Object registry, Object resourceId, String rawId) {
        // Method names are tried in the listed order, and for each name every public one-argument
        // overload is scanned. An overload accepting the resource id type is called with it, and
        // one taking a String is called with the raw id. Exceptions are swallowed per overload.
        // The first non-null result may be an Item, an Optional or a holder.
        for (String methodName : new String[]{"get", "getValue", "getOptional"}) {
            for (Method method : registry.getClass().getMethods()) {
                if (!method.getName().equals(methodName) || method.getParameterCount() != 1) {
                    continue;
                }

                Class<?> parameterType = method.getParameterTypes()[0];

                try {
                    if (parameterType.isAssignableFrom(resourceId.getClass())) {
                        Object result = method.invoke(registry, resourceId);

                        if (result != null) {
                            return result;
                        }
                    }

                    if (parameterType == String.class) {
                        Object result = method.invoke(registry, rawId);

                        if (result != null) {
                            return result;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        return null;
    }

    // Accepts a plain Item, an Optional or a holder exposing value()
    private static Item unwrapItem(Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof Item item) {
            return item;
        }

        // The recursion also unwraps an Optional that wraps a holder.
        if (value instanceof Optional<?> optional) {
            return optional.map(WTTradeConfig::unwrapItem).orElse(null);
        }

        try {
            Method valueMethod = value.getClass().getMethod("value");
            Object result = valueMethod.invoke(value);
            return result instanceof Item item ? item : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Item warnAndFallback(String id, Item fallback) {
        warnInvalidItem(id, null);
        return fallback;
    }

    private static void warnInvalidItem(String id, Throwable error) {
        if (!WARNED_INVALID_ITEMS.add(id)) {
            return;
        }

        if (error == null) {
            SelneRel.LOGGER.warn("[SelneRel] Could not resolve item ID: {}", id);
        } else {
            // The error goes along as an extra argument after the placeholder value, so the logger
            // can print its stack trace.
            SelneRel.LOGGER.warn("[SelneRel] Could not resolve item ID: {}", id, error);
        }
    }

    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }

        if (value > max) {
            return max;
        }

        return value;
    }
}
