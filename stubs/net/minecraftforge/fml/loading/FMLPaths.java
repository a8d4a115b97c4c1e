// Stand-in for Forge's FMLPaths.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path = Path.of("config");

    public Path get() { return path; }

    /** Stand-in: the host points the folder elsewhere. */
    public void set(Path path) { this.path = path; }
}
