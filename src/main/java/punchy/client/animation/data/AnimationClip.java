package punchy.client.animation.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

/**
 * One clip of a Bedrock animation file: per-bone position, rotation (degrees) and scale tracks,
 * linear between keyframes, and a timeline of named effects.
 */
public final class AnimationClip {
    private static final String[] CHANNELS = {"position", "rotation", "scale"};

    private final String name;
    private final float length;
    private final boolean looping;
    private final boolean holdOnLastFrame;
    /** Bone name to its channels in CHANNELS order; a missing channel is null. */
    private final Map<String, Track[]> bones = new HashMap<>();
    private final List<Effect> effects = new ArrayList<>();

    private AnimationClip(String name, JsonObject json) {
        this.name = name;
        this.length = json.has("animation_length") ? json.get("animation_length").getAsFloat() : 0f;
        JsonElement loop = json.get("loop");
        // loop is true, false or "hold_on_last_frame" (which reads as false for looping).
        this.looping = loop != null && loop.getAsBoolean();
        this.holdOnLastFrame = loop != null && "hold_on_last_frame".equals(loop.getAsString());
        if (json.has("bones")) {
            for (Map.Entry<String, JsonElement> bone : json.getAsJsonObject("bones").entrySet()) {
                JsonObject channels = bone.getValue().getAsJsonObject();
                Track[] tracks = new Track[CHANNELS.length];
                for (int i = 0; i < CHANNELS.length; i++) {
                    if (channels.has(CHANNELS[i])) {
                        tracks[i] = Track.parse(channels.get(CHANNELS[i]));
                    }
                }
                bones.put(bone.getKey(), tracks);
            }
        }
        if (json.has("timeline")) {
            // Each entry is a single name or a list of names at that time.
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("timeline").entrySet()) {
                float time = Float.parseFloat(entry.getKey());
                if (entry.getValue().isJsonArray()) {
                    for (JsonElement effect : entry.getValue().getAsJsonArray()) {
                        effects.add(new Effect(time, effect.getAsString()));
                    }
                } else {
                    effects.add(new Effect(time, entry.getValue().getAsString()));
                }
            }
        }
    }

    /** Parses every clip under the file's "animations" object, keyed by clip name. */
    public static Map<String, AnimationClip> parseFile(JsonObject root) {
        Map<String, AnimationClip> clips = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("animations").entrySet()) {
            clips.put(entry.getKey(), new AnimationClip(entry.getKey(), entry.getValue().getAsJsonObject()));
        }
        return clips;
    }

    public String getName() {
        return name;
    }

    /** Length in seconds. */
    public float getLength() {
        return length;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isHoldOnLastFrame() {
        return holdOnLastFrame;
    }

    public boolean hasBone(String bone) {
        return bones.containsKey(bone);
    }

    /** True when the timeline names this effect anywhere. */
    public boolean hasEffectAny(String effectName) {
        return effects.stream().anyMatch(e -> e.name.equals(effectName));
    }

    /** True when a timeline entry with this name lies at or before time. */
    public boolean isEffectActive(String effectName, float time) {
        return effects.stream().anyMatch(e -> e.name.equals(effectName) && e.time <= time);
    }

    public Vector3f samplePosition(String bone, float time) {
        return sample(bone, 0, time);
    }

    /** Rotation in degrees. */
    public Vector3f sampleRotation(String bone, float time) {
        return sample(bone, 1, time);
    }

    public Vector3f sampleScale(String bone, float time) {
        return sample(bone, 2, time);
    }

    private Vector3f sample(String bone, int channel, float time) {
        Track[] tracks = bones.get(bone);
        return tracks == null || tracks[channel] == null ? null : tracks[channel].sample(time);
    }

    private record Effect(float time, String name) {
    }

    /** Keyframes sorted by time; a constant vector is one key at time 0. */
    private record Track(float[] times, Vector3f[] values) {
        static Track parse(JsonElement json) {
            if (json.isJsonArray()) {
                return new Track(new float[]{0f}, new Vector3f[]{vector(json.getAsJsonArray())});
            }
            List<Map.Entry<String, JsonElement>> keys = new ArrayList<>(json.getAsJsonObject().entrySet());
            keys.sort((a, b) -> Float.compare(Float.parseFloat(a.getKey()), Float.parseFloat(b.getKey())));
            float[] times = new float[keys.size()];
            Vector3f[] values = new Vector3f[keys.size()];
            for (int i = 0; i < times.length; i++) {
                times[i] = Float.parseFloat(keys.get(i).getKey());
                values[i] = vector(keys.get(i).getValue().getAsJsonArray());
            }
            return new Track(times, values);
        }

        private static Vector3f vector(JsonArray array) {
            return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
        }

        /** Holds the first key before it and the last key after it; linear in between. */
        Vector3f sample(float time) {
            int last = times.length - 1;
            if (time <= times[0]) {
                return new Vector3f(values[0]);
            }
            if (time >= times[last]) {
                return new Vector3f(values[last]);
            }
            int i = 1;
            while (times[i] < time) {
                i++;
            }
            float t = (time - times[i - 1]) / (times[i] - times[i - 1]);
            return new Vector3f(values[i - 1]).lerp(values[i], t);
        }
    }
}
