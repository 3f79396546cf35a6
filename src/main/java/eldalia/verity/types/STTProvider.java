package eldalia.verity.types;

/** Speech recognition services. */
public enum STTProvider {
    GROQ
}
