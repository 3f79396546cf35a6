package eldalia.verity.types;

/** Text-to-speech services; NATIVE is the operating system's own voice. */
public enum TTSProvider {
    NATIVE
}
