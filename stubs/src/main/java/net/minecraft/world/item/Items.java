// Stand-in for Minecraft's Items: the items the mod names, and the vanilla items its default trades
// name, registered in BuiltInRegistries.ITEM; the game has many more.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item DIRT = register("dirt");
    public static final Item EMERALD = register("emerald");
    public static final Item ENCHANTED_BOOK = register("enchanted_book");

    /**
     * Minecraft's Items has a public field for each of these items; here they are reachable only
     * through BuiltInRegistries.ITEM.
     */
    private static final String OTHER_VANILLA_ITEMS =
            "amethyst_block amethyst_shard axolotl_bucket bamboo bee_nest bee_spawn_egg beehive "
            + "big_dripleaf blaze_rod blue_ice brain_coral bread brown_mushroom brown_mushroom_block "
            + "calibrated_sculk_sensor campfire cherry_sapling chorus_flower chorus_fruit cocoa_beans "
            + "diamond dragon_breath echo_shard elytra enchanted_golden_apple end_rod end_stone "
            + "fermented_spider_eye flowering_azalea frog_spawn_egg glass_bottle glow_berries glow_lichen "
            + "goat_horn gold_ingot hanging_roots heart_of_the_sea heavy_core honey_block honey_bottle "
            + "honeycomb_block ice jungle_sapling lead lilac lily_pad lodestone magma_block "
            + "mangrove_propagule mangrove_roots melon_seeds mooshroom_spawn_egg moss_block moss_carpet "
            + "mossy_cobblestone mossy_stone_bricks mud mud_bricks mycelium name_tag nautilus_shell "
            + "nether_star nether_wart netherite_ingot ocelot_spawn_egg packed_ice packed_mud "
            + "parrot_spawn_egg peony pink_dye pink_petals podzol polar_bear_spawn_egg powder_snow_bucket "
            + "purpur_block quartz raw_gold_block red_mushroom reinforced_deepslate rose_bush sculk "
            + "sculk_catalyst sculk_sensor sculk_shrieker sculk_vein sea_lantern sea_pickle shroomlight "
            + "shulker_box shulker_shell slime_ball small_dripleaf snow_block soul_lantern sponge "
            + "spore_blossom spruce_sapling strider_spawn_egg suspicious_stew sweet_berries torch "
            + "totem_of_undying trident tube_coral tube_coral_block turtle_spawn_egg vine warped_fungus "
            + "white_wool wolf_armor wolf_spawn_egg";

    // Of the items above, these stack to 1 in the game, and honey_bottle to 16; the rest to 64.
    private static final String UNSTACKABLE_ITEMS = " axolotl_bucket elytra enchanted_book goat_horn "
            + "powder_snow_bucket shulker_box suspicious_stew totem_of_undying trident wolf_armor ";

    static {
        for (String path : OTHER_VANILLA_ITEMS.trim().split(" +")) {
            register(path);
        }
    }

    private Items() {
    }

    /** Loads this class, so that the item registry is filled. */
    public static void bootstrap() {
    }

    /**
     * Minecraft gives each item Item.Properties that set its stack size; this stub picks 1, 16 or
     * 64 from the path alone.
     */
    private static Item register(String path) {
        Identifier id = Identifier.withDefaultNamespace(path);
        int maxStackSize = UNSTACKABLE_ITEMS.contains(" " + path + " ") ? 1 : path.equals("honey_bottle") ? 16 : 64;
        return BuiltInRegistries.ITEM.register(id, new Item(id, maxStackSize));
    }
}
