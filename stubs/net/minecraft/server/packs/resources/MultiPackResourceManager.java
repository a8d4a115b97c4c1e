// Stand-in for Minecraft's MultiPackResourceManager: class path folders holding "assets" (pack id: the mod id),
// then pack folders from disk (pack id: the folder name), later packs on top.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class MultiPackResourceManager implements ResourceManager {
    private final List<Resource> packs = new ArrayList<>();

    /**
     * Class path roots holding an assets folder come first, then the given folders in order, and
     * later packs override earlier ones; vanilla takes ready-made pack objects instead.
     */
    public MultiPackResourceManager(String classPathPackId, List<Path> packFolders) throws Exception {
        for (URL url : Collections.list(getClass().getClassLoader().getResources("assets"))) {
            packs.add(new Resource(classPathPackId, Path.of(url.toURI()).getParent()));
        }
        packFolders.forEach(folder -> packs.add(new Resource(folder.getFileName().toString(), folder)));
    }

    private static Path assets(Resource pack) { return pack.file().resolve("assets"); }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        List<Resource> stack = m_213829_(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public List<Resource> m_213829_(ResourceLocation id) {
        return packs.stream().map(p -> new Resource(p.packId(), assets(p).resolve(id.m_135827_()).resolve(id.m_135815_())))
                .filter(r -> Files.isRegularFile(r.file())).toList();
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        // This map is sorted by the full namespace:path text, whereas vanilla's map orders by path
        // first and then by namespace.
        Map<ResourceLocation, Resource> found = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        for (Resource pack : packs) {
            try (Stream<Path> files = Files.isDirectory(assets(pack)) ? Files.walk(assets(pack)) : Stream.empty()) {
                for (Path f : files.filter(Files::isRegularFile).toList()) {
                    String rel = assets(pack).relativize(f).toString().replace('\\', '/');
                    ResourceLocation id = ResourceLocation.m_135820_(rel.replaceFirst("/", ":"));
                    if (id != null && id.m_135815_().startsWith(path + "/") && filter.test(id)) {
                        found.put(id, new Resource(pack.packId(), f));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return found;
    }
}
