// Stand-in for Minecraft's CommandRegistryAccess (type only: the mod's commands use no registry).
package net.minecraft;

public interface class_7157 {
}
