// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

public class BlockState {
    private final int lightEmission;

    /**
     * Holds only a light level, unlike Minecraft's block state.
     */
    public BlockState(int lightEmission) {
        this.lightEmission = lightEmission;
    }

    public int m_60791_() { return lightEmission; }
}
