package eldalia.verity.types;

/** Voices of a local Kokoro speech server. */
public enum KokoroVoice {
    am_fenrir
}
