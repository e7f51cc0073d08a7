// Stand-in for Minecraft's PlayerInventory: the selected hotbar slot.
package net.minecraft;

public class class_1661 {
    public int field_7545;

    /** Scrolling up selects the slot to the left, wrapping round the nine slots. */
    public void method_7373(double scrollAmount) {
        field_7545 = Math.floorMod(field_7545 - (int) Math.signum(scrollAmount), 9);
    }
}
