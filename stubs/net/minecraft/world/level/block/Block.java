// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    /**
     * Takes a light level, not Minecraft's block properties.
     */
    public Block(int lightEmission) {
        this.defaultState = new BlockState(lightEmission);
    }

    public BlockState m_49966_() { return defaultState; }
}
