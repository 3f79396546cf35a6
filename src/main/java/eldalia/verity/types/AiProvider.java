package eldalia.verity.types;

/** Where Verity's AI runs. */
public enum AiProvider {
    OPENAI("https://api.openai.com/v1"),
    OLLAMA("http://localhost:11434");

    private final String defaultUrl;

    AiProvider(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    /** The address used when the AI URL setting is blank. */
    public String getDefaultUrl() {
        return this.defaultUrl;
    }
}
