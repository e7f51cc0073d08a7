// Stand-in for Minecraft's PlayerAbilities: whether the player flies.
package net.minecraft;

public class class_1656 {
    public boolean field_7479;
}
