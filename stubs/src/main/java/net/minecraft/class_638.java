// Stand-in for Minecraft's ClientWorld: the world the player is in (the host has no blocks or entities).
package net.minecraft;

public class class_638 {
}
