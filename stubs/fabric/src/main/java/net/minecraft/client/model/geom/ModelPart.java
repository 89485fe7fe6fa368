// Stand-in for Minecraft's ModelPart: baked boxes and named children; nothing is drawn.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;

public record ModelPart(List<float[]> cubes, PartPose pose, Map<String, ModelPart> children) {
}
