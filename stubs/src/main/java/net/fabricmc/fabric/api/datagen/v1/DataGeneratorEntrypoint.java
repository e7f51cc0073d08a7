// Stand-in for Fabric API's DataGeneratorEntrypoint (type only: the host runs no data generation).
package net.fabricmc.fabric.api.datagen.v1;

public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator);
}
