package com.meltanor.client;

import net.minecraft.nbt.CompoundTag;

/**
 * One LiPo pack: cell count, capacity and the charge left. Both sides use it: the server's drone
 * and battery items carry it, the client's BatteryManager starts from it.
 */
public class BatteryData {
    private static final int DEFAULT_CELLS = 6;
    private static final int DEFAULT_CAPACITY_MAH = 3300;
    /** A 6S 3300 mAh pack weighs 470 g; with the 580 g drone that is BatteryManager's 1050 g reference. */
    private static final float GRAMS_PER_CELL_MAH = 470.0f / (DEFAULT_CELLS * DEFAULT_CAPACITY_MAH);

    private final int cells;
    private final int capacityMah;
    private int remainingMah;

    private BatteryData(int cells, int capacityMah, int remainingMah) {
        this.cells = cells;
        this.capacityMah = capacityMah;
        this.remainingMah = remainingMah;
    }

    public static BatteryData defaults() {
        return new BatteryData(DEFAULT_CELLS, DEFAULT_CAPACITY_MAH, DEFAULT_CAPACITY_MAH);
    }

    /** Missing keys take the defaults; a pack without a charge entry is full. */
    public static BatteryData fromNbt(CompoundTag tag) {
        int capacity = tag.m_128441_("CapacityMah") ? tag.m_128451_("CapacityMah") : DEFAULT_CAPACITY_MAH;
        return new BatteryData(tag.m_128441_("Cells") ? tag.m_128451_("Cells") : DEFAULT_CELLS, capacity,
                tag.m_128441_("RemainingMah") ? tag.m_128451_("RemainingMah") : capacity);
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Cells", cells);
        tag.m_128405_("CapacityMah", capacityMah);
        tag.m_128405_("RemainingMah", remainingMah);
        return tag;
    }

    public int getCells() {
        return cells;
    }

    public int getCapacityMah() {
        return capacityMah;
    }

    public int getRemainingMah() {
        return remainingMah;
    }

    public void setRemainingMah(int remainingMah) {
        this.remainingMah = remainingMah;
    }

    public boolean isFullCharge() {
        return remainingMah >= capacityMah;
    }

    public float getWeightGrams() {
        return cells * capacityMah * GRAMS_PER_CELL_MAH;
    }
}
