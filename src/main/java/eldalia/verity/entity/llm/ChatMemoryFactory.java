package eldalia.verity.entity.llm;

import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.ChatMessageDeserializer;
import dev.langchain4j.data.message.ChatMessageSerializer;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.memory.chat.MessageWindowChatMemory;
import dev.langchain4j.store.memory.chat.ChatMemoryStore;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class ChatMemoryFactory {

  /** Special tokens that must never reach the chat reply. */
  private static final String[] LEAKED_TOKENS = {"<|endoftext|>", "<|end|>",
      "<|eot_id|>", "<|im_end|>", "</s>"};

  // Matches a tool name in stored JSON that is directly followed by a "<|...|>" control-token
  // remnant and a closing quote, e.g. "name": "queryKnowledge<|commentary". The tool name is
  // captured so the remnant can be stripped and the tool call parsed normally.
  private static final Pattern TOOL_NAME_CHANNEL_LEAK =
      Pattern.compile("(\"(?:name|toolName)\"\\s*:\\s*\")([a-zA-Z0-9_-]+)<\\|[^\"\\\\]*\"");

  /** Maximum length of a reply. */
  private static final int MAX_REPLY_CHARS = 280;

  private ChatMemoryFactory() {}

  public static MessageWindowChatMemory build(Object memoryId, ChatMemoryStore store) {
    return MessageWindowChatMemory.builder()
        .id(memoryId)
        .maxMessages(20)
        .chatMemoryStore(store)
        .alwaysKeepSystemMessageFirst(true)
        .build();
  }

  /**
   * Repairs a stored conversation: strips control-token remnants from tool names, then rebuilds
   * the history through {@link ChatMessage} objects and drops every {@code SystemMessage}.
   *
   * @param messagesJson the stored message list in LangChain4j's JSON form (may be null/blank)
   * @return a sanitized message-list JSON (possibly {@code []})
   */
  public static String sanitizeMessagesJson(String messagesJson) {
    // Empty input returns "[]" without deserializing.
    if (messagesJson == null || messagesJson.isBlank() || "[]".equals(messagesJson.trim())) {
      return "[]";
    }
    List<ChatMessage> messages = ChatMessageDeserializer.messagesFromJson(
        TOOL_NAME_CHANNEL_LEAK.matcher(messagesJson).replaceAll("$1$2\""));

    List<ChatMessage> kept = new ArrayList<>(messages.size());
    for (ChatMessage message : messages) {
      // After this step the rewritten JSON holds no system message.
      if (message instanceof SystemMessage) {
        continue;
      }
      kept.add(message);
    }
    return ChatMessageSerializer.messagesToJson(kept);
  }

  /**
   * Strips model artifacts and caps length so the reply is safe to speak. Removes special tokens
   * and {@code <|...|...>} control tokens, strips markdown, collapses whitespace, and truncates
   * long replies at a sentence or word boundary. Falls back to a default text when nothing is left.
   */
  public static String sanitizeReply(String reply) {
    if (reply == null || reply.isBlank()) {
      return "Нет ответа, попробуй ещё раз!";
    }
    String out = reply;
    for (String token : LEAKED_TOKENS) {
      out = out.replace(token, "");
    }
    // Runs after the known tokens are removed and needs two pipes inside the brackets, so a lone
    // "<|x>" stays.
    out = out.replaceAll("<\\|[^|>]+\\|[^>]*>", ""); // any unknown <|...|...> control token
    out = stripMarkdown(out);
    out = out.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');
    // A single pass over three or more spaces can leave pairs behind, so this repeats until none
    // remain.
    while (out.contains("  ")) {
      out = out.replace("  ", " ");
    }
    out = out.trim();
    // Runs after whitespace is collapsed, so the length budget counts single spaces.
    out = truncateSpoken(out, MAX_REPLY_CHARS);
    if (out.isEmpty()) {
      out = "Нет ответа, попробуй ещё раз!";
    }
    return out;
  }

  /**
   * Strips markdown/formatting -- {@code **bold**}, {@code `code`}, list bullets,
   * {@code [text](url)} links, {@code |}, {@code #}. A reply that is mostly formatting reduces
   * to blanks here and falls through to the empty fallback.
   */
  private static String stripMarkdown(String text) {
    String out = text;
    out = out.replace('|', ' ');                    // table pipes
    out = out.replace("**", "");                    // bold
    out = out.replace("__", "");                    // bold/italic alt
    out = out.replace("``", "");                    // code fence remnants
    out = out.replace('`', ' ');                    // inline code -> space
    out = out.replace('*', ' ');                    // remaining stray asterisks
    out = out.replace('#', ' ');                    // markdown headings
    // Asterisk bullets are already spaces at this point, so only '-' and '•' remain to match.
    out = out.replaceAll("(?m)^\\s*[-•]+\\s+", ""); // leading list bullets
    out = out.replaceAll("\\[[^\\]]*\\]\\([^)]*\\)", " "); // [label](link) -> space
    return out;
  }

  /**
   * Only the first max characters are scanned for sentence endings, and the scan stops at the
   * second one. For example, a 300-character reply with endings at 60 and 150 is cut to its first
   * 150 characters.
   */
  private static String truncateSpoken(String text, int max) {
    if (text.length() <= max) {
      return text;
    }
    // Keep up to two leading sentences that fit within the budget.
    int endings = 0;
    int sentenceEnd = -1;
    for (int i = 0; i < text.length() && i < max; i++) {
      char c = text.charAt(i);
      if (c == '.' || c == '!' || c == '?' || c == '…') {
        endings++;
        sentenceEnd = i + 1;
        if (endings >= 2) {
          break;
        }
      }
    }
    // A cut ending at character 40 or earlier is too short to use, so the word-boundary cut is
    // tried instead.
    if (sentenceEnd > 40) {
      return text.substring(0, sentenceEnd).trim();
    }
    // Searches backward from index max, so the ellipsis may make the result max + 1 characters
    // long.
    int space = text.lastIndexOf(' ', max);
    if (space > 40) {
      return text.substring(0, space).trim() + "…";
    }
    // With no space past index 40, the text is cut mid-word at exactly max.
    return text.substring(0, max).trim() + "…";
  }
}
