// Stand-in for Minecraft's Resource.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public record Resource(String packId, Path file) {
    public String m_215506_() { return packId; }

    public BufferedReader m_215508_() throws IOException { return Files.newBufferedReader(file); }
}
