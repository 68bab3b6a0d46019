// Stand-in for NeoForge's ModelData: extra model data, none here.
package net.neoforged.neoforge.client.model.data;

public class ModelData {
    public static final ModelData EMPTY = new ModelData();
}
