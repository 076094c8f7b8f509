package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/** Stand-in of Bukkit's PlayerInventory: the items in the order they were added. */
public class PlayerInventory {
    public final List<ItemStack> contents = new ArrayList<>();

    public void addItem(ItemStack item) {
        contents.add(item);
    }
}
