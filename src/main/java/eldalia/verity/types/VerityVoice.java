package eldalia.verity.types;

/** Voices of the operating system's speech synthesizer. */
public enum VerityVoice {
    DANIEL
}
