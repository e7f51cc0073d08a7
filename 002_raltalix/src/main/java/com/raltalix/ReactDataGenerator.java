/*
 * Supplies the Fabric data generation entry point with an empty body, so running data generation
 * produces nothing from this mod.
 */
package com.raltalix;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

@Environment(EnvType.CLIENT)
public class ReactDataGenerator implements DataGeneratorEntrypoint {
    /**
     * 初始化数据生成器
     * @param fabricDataGenerator Fabric数据生成器实例
     */
    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
    }
}
