/*
 * Keeps one static HashMap from game blocks to ThermalProperties records of four floats, and
 * answers lookups with a fixed DEFAULT record for any block without an entry. register writes one
 * entry, get reads one, size counts entries, and the package-private clear empties the map.
 * registerAll fills the table from hard-coded groups, mostly by building one record per group and
 * passing that same instance to register for each block. The map starts empty, so registerAll must
 * run before get returns anything but DEFAULT. Any register call meant to override a table entry
 * must come after registerAll, or registerAll's put will replace it.
 */
package com.meltanor.client.thermal;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Maps blocks to their ThermalProperties.
 *
 * Unregistered blocks fall back to DEFAULT.
 *
 * Call ThermalRegistry.registerAll() to fill the registry.
 */
public class ThermalRegistry {

    /**
     * The only state in the class, shared by every static method; it holds at most one record per
     * block because HashMap.put replaces the earlier value for an equal key. It starts empty when
     * the class loads and only register and clear change it.
     */
    private static final Map<Block, ThermalProperties> REGISTRY = new HashMap<>();

    /** All-zero properties. */
    public static final ThermalProperties ATLAS_DEFAULT =
            new ThermalProperties(0.0f, 0.0f, 0.0f, 0.0f);

    /** Fallback for blocks not in the registry. */
    public static final ThermalProperties DEFAULT =
            new ThermalProperties(0.12f, 0.90f, 0.0f, 0.50f);

    /**
     * No checks are made on either argument, and a repeated block replaces its older record rather
     * than adding a second entry. Custom entries added here before registerAll are overwritten if
     * registerAll also lists that block, while blocks it does not list keep them.
     */
    public static void register(Block block, ThermalProperties props) {
        REGISTRY.put(block, props);
    }

    /**
     * getOrDefault means a lookup never returns null for a missing key: a block with no entry, or
     * any block at all before registerAll, gets DEFAULT (0.12, 0.90, 0.0, 0.50). After
     * registerAll, looking up Blocks.f_49991_ returns the lava instance (1.0, 1.0, 1.0, 0.90).
     */
    public static ThermalProperties get(Block block) {
        return REGISTRY.getOrDefault(block, DEFAULT);
    }

    /**
     * Counts distinct keys, not register calls, so re-registering a block or running registerAll
     * twice leaves the count unchanged.
     */
    public static int size() { return REGISTRY.size(); }

    /** Clear the full registry. */
    static void clear() { REGISTRY.clear(); }

    // -----------------------------------------------------------------------
    // Registration
    // -----------------------------------------------------------------------

    public static void registerAll() {
        // ===== Fire / lava =====
        ThermalProperties lava = new ThermalProperties(1.0f, 1.0f, 1.0f, 0.90f);
        // The lava record is passed to register just once here, but it is still built as a named
        // local, as the other groups are.
        register(Blocks.f_49991_, lava);

        // The named fire record is used only on the next line; the block after it gets a separate
        // instance that differs only in its first value, 0.82 instead of 0.95.
        ThermalProperties fire = new ThermalProperties(0.95f, 1.00f, 1.0f, 0.10f);
        register(Blocks.f_50083_, fire);
        // Separate instances with equal field values are distinct objects, so only blocks given
        // the same local share one record reference.
        register(Blocks.f_50084_, new ThermalProperties(0.82f, 1.00f, 1.0f, 0.10f));

        // The third value here is 0.0, whereas lava, fire, campfire and torch records all carry
        // 1.0 in that slot.
        ThermalProperties magma = new ThermalProperties(0.88f, 0.95f, 0.0f, 0.90f);
        register(Blocks.f_50450_, magma);

        // As with fire, the second block of this pair gets its own record whose first value drops
        // from 0.90 to 0.82, with the other three values unchanged.
        ThermalProperties campfire = new ThermalProperties(0.90f, 1.00f, 1.0f, 0.30f);
        register(Blocks.f_50683_, campfire);
        // Built inline, so this record is not shared with any other block.
        register(Blocks.f_50684_, new ThermalProperties(0.82f, 1.00f, 1.0f, 0.30f));

        // ===== Active furnaces =====
        ThermalProperties furnaceActive = new ThermalProperties(0.78f, 0.9f, 0.0f, 0.80f);
        // These three blocks share one instance, so get returns the identical reference for each
        // of them.
        register(Blocks.f_50094_, furnaceActive);
        register(Blocks.f_50620_, furnaceActive);
        register(Blocks.f_50619_, furnaceActive);

        // ===== Torches / light sources =====
        ThermalProperties torch = new ThermalProperties(0.90f, 1.00f, 1.0f, 0.10f);
        // The torch group shares the fire record's second, third and fourth values (1.00, 1.0,
        // 0.10) but uses 0.90 as its first value.
        register(Blocks.f_50081_,  torch);
        register(Blocks.f_50082_,  torch);
        register(Blocks.f_50681_, torch);

        ThermalProperties soulTorch = new ThermalProperties(0.82f, 1.00f, 1.0f, 0.10f);
        register(Blocks.f_50139_,  soulTorch);
        register(Blocks.f_50140_,  soulTorch);
        register(Blocks.f_50682_, soulTorch);

        // ===== Wood =====
        ThermalProperties wood = new ThermalProperties(0.55f, 0.90f, 0.0f, 0.40f);
        // Thirty-two blocks from here through the end of the group share the single wood instance.
        register(Blocks.f_49999_,     wood);
        register(Blocks.f_50000_,   wood);
        register(Blocks.f_50001_,    wood);
        register(Blocks.f_50002_,    wood);
        register(Blocks.f_50003_,     wood);
        register(Blocks.f_50004_, wood);
        register(Blocks.f_220832_,  wood);
        register(Blocks.f_271170_,  wood);
        register(Blocks.f_50010_,     wood);
        register(Blocks.f_50005_,   wood);
        register(Blocks.f_50006_,    wood);
        register(Blocks.f_50007_,    wood);
        register(Blocks.f_50008_,     wood);
        register(Blocks.f_50009_,  wood);
        register(Blocks.f_220835_,  wood);
        register(Blocks.f_271326_,  wood);
        register(Blocks.f_50011_,    wood);
        register(Blocks.f_50012_,  wood);
        register(Blocks.f_50013_,   wood);
        register(Blocks.f_50014_,   wood);
        register(Blocks.f_50015_,    wood);
        register(Blocks.f_50043_,     wood);
        register(Blocks.f_220836_,  wood);
        register(Blocks.f_271348_,  wood);
        register(Blocks.f_50044_,  wood);
        register(Blocks.f_50045_,wood);
        register(Blocks.f_50046_, wood);
        register(Blocks.f_50047_, wood);
        register(Blocks.f_50048_,  wood);
        register(Blocks.f_50049_,wood);
        register(Blocks.f_220837_,wood);
        register(Blocks.f_271145_,wood);

        // ===== Planks =====
        ThermalProperties planks = new ThermalProperties(0.53f, 0.90f, 0.0f, 0.30f);
        // The planks record is registered again near the end of registerAll for four more blocks,
        // so those lookups return this same instance too.
        register(Blocks.f_50705_,      planks);
        register(Blocks.f_50741_,    planks);
        register(Blocks.f_50742_,     planks);
        register(Blocks.f_50743_,     planks);
        register(Blocks.f_50744_,     planks);
        register(Blocks.f_50745_, planks);
        register(Blocks.f_220865_,  planks);
        register(Blocks.f_271304_,  planks);
        register(Blocks.f_244477_,    planks);
        register(Blocks.f_50655_, planks);
        register(Blocks.f_50656_,       planks);

        // ===== Wool =====
        ThermalProperties wool = new ThermalProperties(0.52f, 0.90f, 0.0f, 0.20f);
        // All sixteen blocks in this group map to one wool record.
        register(Blocks.f_50041_, wool);
        register(Blocks.f_50042_, wool);
        register(Blocks.f_50096_, wool);
        register(Blocks.f_50097_, wool);
        register(Blocks.f_50098_, wool);
        register(Blocks.f_50099_, wool);
        register(Blocks.f_50100_, wool);
        register(Blocks.f_50101_, wool);
        register(Blocks.f_50102_, wool);
        register(Blocks.f_50103_, wool);
        register(Blocks.f_50104_, wool);
        register(Blocks.f_50105_, wool);
        register(Blocks.f_50106_,    wool);
        register(Blocks.f_50107_, wool);
        register(Blocks.f_50108_, wool);
        register(Blocks.f_50109_,       wool);

        // ===== Hay =====
        register(Blocks.f_50335_,   new ThermalProperties(0.50f, 0.9f, 0.0f, 0.20f));

        // ===== Leaves =====
        ThermalProperties leaves = new ThermalProperties(0.07f, 0.95f, 0.0f, 0.10f);
        // The leaves record has the lowest fourth value used outside the zero-valued records,
        // 0.10, a value also given to fire, campfire-free torches and snow.
        register(Blocks.f_50050_,   leaves);
        register(Blocks.f_50051_,    leaves);
        register(Blocks.f_50052_,     leaves);
        register(Blocks.f_50053_,     leaves);
        register(Blocks.f_50054_,    leaves);
        register(Blocks.f_50055_, leaves);
        register(Blocks.f_220838_,  leaves);
        register(Blocks.f_271115_,  leaves);
        register(Blocks.f_152470_,    leaves);
        register(Blocks.f_152471_,     leaves);

        // ===== Grass / dirt =====
        ThermalProperties grass = new ThermalProperties(0.08f, 0.93f, 0.0f, 0.30f);
        // Only three blocks in this group use the shared grass record; the rest get their own
        // inline records.
        register(Blocks.f_50440_,  grass);
        // These three lines build three separate but equal records (0.07, 0.92, 0.0, 0.40) rather
        // than sharing one local.
        register(Blocks.f_50493_, new ThermalProperties(0.07f, 0.92f, 0.0f, 0.40f));
        register(Blocks.f_50546_, new ThermalProperties(0.07f, 0.92f, 0.0f, 0.40f));
        register(Blocks.f_152549_, new ThermalProperties(0.07f, 0.92f, 0.0f, 0.40f));
        register(Blocks.f_152481_,       new ThermalProperties(0.18f, 0.92f, 0.0f, 0.40f));
        register(Blocks.f_50599_,              grass);
        register(Blocks.f_50195_, grass);
        register(Blocks.f_50093_,  new ThermalProperties(0.08f, 0.93f, 0.0f, 0.40f));
        // This pair uses 0.50 as the fourth value, the highest in the group.
        register(Blocks.f_220864_, new ThermalProperties(0.06f, 0.95f, 0.0f, 0.50f));
        register(Blocks.f_220834_, new ThermalProperties(0.06f, 0.95f, 0.0f, 0.50f));

        // ===== Sand / gravel =====
        ThermalProperties sand = new ThermalProperties(0.07f, 0.90f, 0.0f, 0.20f);
        register(Blocks.f_49992_, sand);
        register(Blocks.f_49993_,  sand);
        // Only the first two blocks in this group share the sand local; the other three each get
        // an inline record.
        register(Blocks.f_49994_,              new ThermalProperties(0.05f, 0.90f, 0.0f, 0.40f));
        register(Blocks.f_50135_,      new ThermalProperties(0.35f, 0.9f, 0.0f, 0.30f));
        register(Blocks.f_50136_,      new ThermalProperties(0.35f, 0.9f, 0.0f, 0.30f));

        // ===== Stone family =====
        ThermalProperties stone = new ThermalProperties(0.48f, 0.92f, 0.0f, 0.80f);
        // Ten blocks in this group share the stone local; the rest use inline records whose first
        // value ranges from 0.44 to 0.49 and fourth value from 0.70 to 0.90.
        register(Blocks.f_50069_,      stone);
        register(Blocks.f_50470_,    stone);
        register(Blocks.f_50222_,   stone);
        register(Blocks.f_50223_,         new ThermalProperties(0.49f, 0.92f, 0.0f, 0.80f));
        register(Blocks.f_50224_,   stone);
        register(Blocks.f_50225_,         stone);
        register(Blocks.f_50652_,         new ThermalProperties(0.47f, 0.92f, 0.0f, 0.70f));
        register(Blocks.f_50079_,     new ThermalProperties(0.48f, 0.92f, 0.0f, 0.70f));
        register(Blocks.f_50226_,      stone);
        register(Blocks.f_50176_,      stone);
        register(Blocks.f_50122_,new ThermalProperties(0.48f, 0.92f, 0.0f, 0.80f));
        register(Blocks.f_50175_,       new ThermalProperties(0.48f, 0.92f, 0.0f, 0.80f));
        register(Blocks.f_50228_,new ThermalProperties(0.47f, 0.92f, 0.0f, 0.80f));
        register(Blocks.f_50281_,new ThermalProperties(0.47f, 0.92f, 0.0f, 0.80f));
        register(Blocks.f_50334_,      new ThermalProperties(0.48f, 0.92f, 0.0f, 0.80f));
        register(Blocks.f_50387_,      new ThermalProperties(0.48f, 0.92f, 0.0f, 0.80f));
        // Eight consecutive blocks here each get their own record with identical values (0.45,
        // 0.92, 0.0, 0.90).
        register(Blocks.f_152550_,            new ThermalProperties(0.45f, 0.92f, 0.0f, 0.90f));
        register(Blocks.f_152551_,new ThermalProperties(0.45f, 0.92f, 0.0f, 0.90f));
        register(Blocks.f_152555_,  new ThermalProperties(0.45f, 0.92f, 0.0f, 0.90f));
        register(Blocks.f_152589_,     new ThermalProperties(0.45f, 0.92f, 0.0f, 0.90f));
        register(Blocks.f_152594_,         new ThermalProperties(0.45f, 0.92f, 0.0f, 0.90f));
        register(Blocks.f_152559_,                 new ThermalProperties(0.45f, 0.92f, 0.0f, 0.90f));
        register(Blocks.f_152595_,         new ThermalProperties(0.45f, 0.92f, 0.0f, 0.90f));
        register(Blocks.f_152593_,         new ThermalProperties(0.45f, 0.92f, 0.0f, 0.90f));
        register(Blocks.f_152496_,  new ThermalProperties(0.44f, 0.92f, 0.0f, 0.70f));
        register(Blocks.f_152497_,  new ThermalProperties(0.44f, 0.92f, 0.0f, 0.70f));
        register(Blocks.f_152537_,   new ThermalProperties(0.44f, 0.92f, 0.0f, 0.70f));

        // This record carries 1.00 as its fourth value, the highest fourth value anywhere in the
        // table.
        register(Blocks.f_50752_,              new ThermalProperties(0.20f, 0.90f, 0.0f, 1.00f));

        // ===== Obsidian =====
        ThermalProperties obsidian = new ThermalProperties(0.30f, 0.90f, 0.0f, 0.95f);
        // These two blocks share one obsidian record whose fourth value, 0.95, is matched only by
        // water.
        register(Blocks.f_50080_,            obsidian);
        register(Blocks.f_50723_,       obsidian);

        // ===== Bricks =====
        ThermalProperties bricks = new ThermalProperties(0.50f, 0.93f, 0.0f, 0.70f);
        // Only the first brick block uses the shared local; the next two get equal inline records
        // with a first value of 0.48.
        register(Blocks.f_50076_,             bricks);
        register(Blocks.f_50197_,   new ThermalProperties(0.48f, 0.93f, 0.0f, 0.70f));
        register(Blocks.f_50452_,        new ThermalProperties(0.48f, 0.93f, 0.0f, 0.70f));

        // ===== Concrete =====
        ThermalProperties concrete = new ThermalProperties(0.46f, 0.92f, 0.0f, 0.70f);
        // Sixteen blocks share one concrete record.
        register(Blocks.f_50542_, concrete);
        register(Blocks.f_50543_,  concrete);
        register(Blocks.f_50544_, concrete);
        register(Blocks.f_50545_,   concrete);
        register(Blocks.f_50494_,  concrete);
        register(Blocks.f_50495_,     concrete);
        register(Blocks.f_50496_,  concrete);
        register(Blocks.f_50497_, concrete);
        register(Blocks.f_50498_,  concrete);
        register(Blocks.f_50499_,concrete);
        register(Blocks.f_50500_,  concrete);
        register(Blocks.f_50501_,concrete);
        register(Blocks.f_50502_,  concrete);
        register(Blocks.f_50503_, concrete);
        register(Blocks.f_50504_,concrete);
        register(Blocks.f_50505_,        concrete);

        // ===== Terracotta =====
        ThermalProperties terracotta = new ThermalProperties(0.47f, 0.92f, 0.0f, 0.70f);
        // Seventeen blocks share one terracotta record, whose values differ from concrete's only
        // in the first field, 0.47 against 0.46.
        register(Blocks.f_50352_,              terracotta);
        register(Blocks.f_50287_, terracotta);
        register(Blocks.f_50288_,  terracotta);
        register(Blocks.f_50289_,     terracotta);
        register(Blocks.f_50290_,    terracotta);
        register(Blocks.f_50291_,   terracotta);
        register(Blocks.f_50292_,      terracotta);
        register(Blocks.f_50293_,       terracotta);
        register(Blocks.f_50294_,      terracotta);
        register(Blocks.f_50295_,     terracotta);
        register(Blocks.f_50296_,  terracotta);
        register(Blocks.f_50297_,   terracotta);
        register(Blocks.f_50298_,       terracotta);
        register(Blocks.f_50299_,     terracotta);
        register(Blocks.f_50300_,    terracotta);
        register(Blocks.f_50301_,           terracotta);
        register(Blocks.f_50302_,           terracotta);

        // ===== Sandstone =====
        ThermalProperties sandstone = new ThermalProperties(0.45f, 0.90f, 0.0f, 0.60f);
        // Eight blocks share one sandstone record.
        register(Blocks.f_50062_,        sandstone);
        register(Blocks.f_50063_,   sandstone);
        register(Blocks.f_50064_,   sandstone);
        register(Blocks.f_50471_,    sandstone);
        register(Blocks.f_50394_,      sandstone);
        register(Blocks.f_50395_, sandstone);
        register(Blocks.f_50396_,         sandstone);
        register(Blocks.f_50473_,          sandstone);

        // ===== Water =====
        ThermalProperties water = new ThermalProperties(0.14f, 0.96f, 0.75f, 0.95f);
        // Apart from the fire-group records, water has the largest third value in the table, 0.75.
        register(Blocks.f_49990_, water);

        // ===== Metal =====
        ThermalProperties iron = new ThermalProperties(0.05f, 0.35f, 0.5f, 0.90f);
        // The metal records, including gold, copper and rails, all share second and third values
        // of 0.35 and 0.5; nine blocks use the iron instance.
        register(Blocks.f_50075_, iron);
        register(Blocks.f_50183_, iron);
        register(Blocks.f_50166_, iron);
        register(Blocks.f_50376_, iron);
        register(Blocks.f_50327_, iron);
        register(Blocks.f_50184_, iron);
        register(Blocks.f_50322_, iron);
        register(Blocks.f_50323_, iron);
        register(Blocks.f_50324_, iron);
        ThermalProperties gold = new ThermalProperties(0.06f, 0.35f, 0.5f, 0.85f);
        register(Blocks.f_50074_, gold);
        register(Blocks.f_50326_, gold);
        // The copper record holds the same four values as gold but is a separate instance, so the
        // two groups do not share a reference.
        ThermalProperties copper = new ThermalProperties(0.06f, 0.35f, 0.5f, 0.85f);
        register(Blocks.f_152504_,         copper);
        register(Blocks.f_152510_,      copper);
        register(Blocks.f_152503_,         copper);
        register(Blocks.f_152502_,     copper);
        register(Blocks.f_152501_, copper);
        register(Blocks.f_152571_,   copper);

        // The rails record keeps the metal second and third values but lowers the fourth to 0.50.
        ThermalProperties rails = new ThermalProperties(0.05f, 0.35f, 0.5f, 0.50f);
        register(Blocks.f_50156_,           rails);
        register(Blocks.f_50030_,                rails);
        register(Blocks.f_50031_,       rails);
        register(Blocks.f_50285_,      rails);

        // ===== Wood furniture / doors / fences =====
        ThermalProperties woodDoor = new ThermalProperties(0.53f, 0.90f, 0.0f, 0.30f);
        // The woodDoor record holds the same values as the planks record but is a separate object,
        // so the twenty-two blocks in this group are not reference-equal to the plank entries.
        register(Blocks.f_50154_,   woodDoor);
        register(Blocks.f_50484_,   woodDoor);
        register(Blocks.f_50485_, woodDoor);
        register(Blocks.f_50486_,   woodDoor);
        register(Blocks.f_50487_,   woodDoor);
        register(Blocks.f_50488_,     woodDoor);
        register(Blocks.f_220853_, woodDoor);
        register(Blocks.f_271169_, woodDoor);
        register(Blocks.f_244648_,   woodDoor);
        register(Blocks.f_50671_,   woodDoor);
        register(Blocks.f_50672_, woodDoor);
        register(Blocks.f_50216_,  woodDoor);
        register(Blocks.f_50217_, woodDoor);
        register(Blocks.f_50218_, woodDoor);
        register(Blocks.f_50219_, woodDoor);
        register(Blocks.f_50220_,   woodDoor);
        register(Blocks.f_50221_,     woodDoor);
        register(Blocks.f_220842_,   woodDoor);
        register(Blocks.f_271350_,   woodDoor);
        register(Blocks.f_244549_,    woodDoor);
        register(Blocks.f_50663_,    woodDoor);
        register(Blocks.f_50664_, woodDoor);

        // ===== Snow / ice =====
        ThermalProperties snow = new ThermalProperties(0.04f, 0.98f, 0.0f, 0.10f);
        // Three blocks share the snow record, which has the highest second value in the table,
        // 0.98.
        register(Blocks.f_50125_,        snow);
        register(Blocks.f_50127_,   snow);
        register(Blocks.f_152499_,      snow);

        // Across the ice records the first value falls 0.03, 0.02, 0.01 while the fourth rises
        // 0.60, 0.80, 0.90.
        ThermalProperties ice = new ThermalProperties(0.03f, 0.96f, 0.0f, 0.60f);
        register(Blocks.f_50126_,         ice);
        register(Blocks.f_50449_,    ice);
        register(Blocks.f_50354_,      new ThermalProperties(0.02f, 0.96f, 0.0f, 0.80f));
        register(Blocks.f_50568_,       new ThermalProperties(0.01f, 0.96f, 0.0f, 0.90f));

        // ===== Glass =====
        ThermalProperties glass = new ThermalProperties(0.12f, 0.05f, 0.25f, 0.40f);
        // The glass record is shared by thirty-five blocks and has the lowest non-zero second
        // value in the table, 0.05, with a third value of 0.25.
        register(Blocks.f_50058_,       glass);
        register(Blocks.f_50185_,            glass);
        register(Blocks.f_152498_,                glass);
        register(Blocks.f_50147_,   glass);
        register(Blocks.f_50148_,    glass);
        register(Blocks.f_50202_,   glass);
        register(Blocks.f_50203_, glass);
        register(Blocks.f_50204_,           glass);
        register(Blocks.f_50205_,           glass);
        register(Blocks.f_50206_,           glass);
        register(Blocks.f_50207_,            glass);
        register(Blocks.f_50208_,      glass);
        register(Blocks.f_50209_,            glass);
        register(Blocks.f_50210_,          glass);
        register(Blocks.f_50211_,           glass);
        register(Blocks.f_50212_,          glass);
        register(Blocks.f_50213_,           glass);
        register(Blocks.f_50214_,            glass);
        register(Blocks.f_50215_,          glass);
        register(Blocks.f_50303_,  glass);
        register(Blocks.f_50304_,   glass);
        register(Blocks.f_50305_, glass);
        register(Blocks.f_50306_,glass);
        register(Blocks.f_50307_,         glass);
        register(Blocks.f_50361_,          glass);
        register(Blocks.f_50362_,          glass);
        register(Blocks.f_50363_,           glass);
        register(Blocks.f_50364_,     glass);
        register(Blocks.f_50365_,           glass);
        register(Blocks.f_50366_,         glass);
        register(Blocks.f_50367_,          glass);
        register(Blocks.f_50368_,         glass);
        register(Blocks.f_50369_,          glass);
        register(Blocks.f_50370_,           glass);
        register(Blocks.f_50371_,         glass);

        // ===== Redstone components =====
        ThermalProperties redstoneOn = new ThermalProperties(0.18f, 0.9f, 0.0f, 0.30f);
        // Two blocks share redstoneOn; the next two get equal inline records (0.28, 0.9, 0.0,
        // 0.20) instead of a shared local.
        register(Blocks.f_50088_, redstoneOn);
        register(Blocks.f_50330_,        redstoneOn);
        register(Blocks.f_50174_,new ThermalProperties(0.28f, 0.9f, 0.0f, 0.20f));
        register(Blocks.f_50123_, new ThermalProperties(0.28f, 0.9f, 0.0f, 0.20f));

        // ===== Nether blocks =====
        ThermalProperties netherrack = new ThermalProperties(0.30f, 0.90f, 0.0f, 0.50f);
        // Three blocks share the netherrack record.
        register(Blocks.f_50134_,        netherrack);
        register(Blocks.f_50699_, netherrack);
        register(Blocks.f_50690_,   netherrack);

        ThermalProperties basalt = new ThermalProperties(0.33f, 0.90f, 0.0f, 0.80f);
        // Nine blocks share the basalt record; the three after them get inline records with second
        // value 0.95 and fourth value 0.30.
        register(Blocks.f_50137_,               basalt);
        register(Blocks.f_50138_,          basalt);
        register(Blocks.f_152597_,        basalt);
        register(Blocks.f_50730_,       basalt);
        register(Blocks.f_50734_,       basalt);
        register(Blocks.f_50735_,        basalt);
        register(Blocks.f_50736_,basalt);
        register(Blocks.f_50737_,      basalt);
        register(Blocks.f_50706_,   basalt);
        register(Blocks.f_50141_,        new ThermalProperties(0.40f, 0.95f, 0.0f, 0.30f));
        register(Blocks.f_50701_,      new ThermalProperties(0.35f, 0.95f, 0.0f, 0.30f));
        register(Blocks.f_50386_,               new ThermalProperties(0.35f, 0.95f, 0.0f, 0.30f));

        // ===== End / special =====
        ThermalProperties endStone = new ThermalProperties(0.06f, 0.90f, 0.0f, 0.80f);
        // Four blocks share the endStone record.
        register(Blocks.f_50259_,         endStone);
        register(Blocks.f_50443_,    endStone);
        register(Blocks.f_50492_,  endStone);
        register(Blocks.f_50441_,  endStone);

        // A standalone inline record used by one block only.
        register(Blocks.f_50077_,             new ThermalProperties(0.15f, 0.9f, 0.0f, 0.30f));

        // Further wooden blocks share the plank properties
        register(Blocks.f_50078_,     planks);
        // Together with the register call just above this line, these four calls reuse the planks
        // local from earlier in the method.
        register(Blocks.f_50091_,     planks);
        register(Blocks.f_50087_,    planks);
        register(Blocks.f_50618_,    planks);

        // ===== Air =====
        ThermalProperties air = new ThermalProperties(0.00f, 0.00f, 0.0f, 0.00f);
        // Air blocks get an explicit all-zero record because a missing entry would make get return
        // DEFAULT, whose values are non-zero. The values equal ATLAS_DEFAULT's, but this is a
        // separate instance, so a reference comparison against ATLAS_DEFAULT would not match.
        register(Blocks.f_50016_,                   air);
        register(Blocks.f_50627_,            air);
        register(Blocks.f_50626_,            air);
    }
}
