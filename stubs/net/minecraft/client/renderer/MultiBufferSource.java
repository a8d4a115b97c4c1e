// Stand-in for Minecraft's MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        /** Stand-in: every vertex drawn, by RenderType in first-use order (reset by clearing it). */
        public final Map<RenderType, List<Vertex>> recorded = new LinkedHashMap<>();

        public record Vertex(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                             int overlay, int light, float nx, float ny, float nz) {
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Unlike Minecraft, which buffers vertices for drawing, this stub only appends each
            // vertex to a list per render type.
            List<Vertex> list = recorded.computeIfAbsent(type, t -> new ArrayList<>());
            return (x, y, z, r, g, b, a, u, v, o, l, nx, ny, nz) -> list.add(new Vertex(x, y, z, r, g, b, a, u, v, o, l, nx, ny, nz));
        }
    }
}
