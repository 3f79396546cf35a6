/*
 * Checks the chat memory built per player and the text clean-up around it. build returns a message
 * window backed by a store keyed by the given id. sanitizeMessagesJson repairs stored history
 * before langchain4j deserializes it. sanitizeReply turns raw model output into one short plain
 * line, with a fixed fallback when nothing is left.
 */
package eldalia.verity.entity.llm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.langchain4j.agent.tool.ToolExecutionRequest;
import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.ChatMessageDeserializer;
import dev.langchain4j.data.message.ChatMessageSerializer;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.memory.chat.MessageWindowChatMemory;
import dev.langchain4j.store.memory.chat.InMemoryChatMemoryStore;

class ChatMemoryFactoryTest {
    /**
     * The text sanitizeReply returns when the cleaned reply is empty.
     */
    private static final String FALLBACK = "Нет ответа, попробуй ещё раз!";

    @Test
    void aTwentyMessageWindowThatKeepsTheSystemMessageFirst() {
        InMemoryChatMemoryStore store = new InMemoryChatMemoryStore();
        MessageWindowChatMemory memory = ChatMemoryFactory.build("player", store);
        memory.add(SystemMessage.from("You are Verity."));
        // Thirty user messages after the system message overflow the 20-message window. The oldest
        // user messages are evicted while the system message stays at index 0, so 19 user messages
        // remain, 11 to 29.
        for (int i = 0; i < 30; i++) memory.add(UserMessage.from("message " + i));
        List<ChatMessage> messages = memory.messages();
        assertEquals(20, messages.size());
        assertInstanceOf(SystemMessage.class, messages.get(0));
        assertEquals("message 29", ((UserMessage) messages.get(19)).singleText());
        // The store holds the same trimmed list under the id passed to build.
        assertEquals(20, store.getMessages("player").size());
    }

    @Test
    void storedJsonLosesToolNameRemnantsAndSystemMessages() {
        String json = ChatMessageSerializer.messagesToJson(List.of(SystemMessage.from("system"), UserMessage.from("hi"),
                AiMessage.from(ToolExecutionRequest.builder().id("1").name("queryKnowledge").arguments("{}").build())));
        // Appends a chat-template token remnant to the tool name. Sanitizing must strip it back to
        // queryKnowledge and also drop the system message, leaving the user message and the AI
        // message.
        String broken = json.replace("\"queryKnowledge\"", "\"queryKnowledge<|channel|>commentary\"");
        List<ChatMessage> repaired = ChatMessageDeserializer.messagesFromJson(ChatMemoryFactory.sanitizeMessagesJson(broken));
        assertEquals(2, repaired.size());
        assertInstanceOf(UserMessage.class, repaired.get(0));
        assertEquals("queryKnowledge", ((AiMessage) repaired.get(1)).toolExecutionRequests().get(0).name());
        // Blank or null JSON becomes an empty array, so deserializing gives no messages.
        assertEquals("[]", ChatMemoryFactory.sanitizeMessagesJson("  "));
        assertEquals("[]", ChatMemoryFactory.sanitizeMessagesJson(null));
    }

    @Test
    void repliesLoseTokensAndMarkdown() {
        // Tokens vanish without leaving a space, so there<|eot_id|>, ends as there, while
        // backticks leave a space, so `now`! ends as now !; bold markers go, and runs of spaces
        // fold into one.
        assertEquals("Hi there, friend now !", ChatMemoryFactory.sanitizeReply("**Hi** there<|eot_id|>, friend <|a|b> `now`!"));
        // List dashes and line breaks go, a Markdown link is dropped together with its URL, and a
        // tab becomes one space.
        assertEquals("one two done", ChatMemoryFactory.sanitizeReply("- one\n- two [link](http://x)\tdone"));
        assertEquals(FALLBACK, ChatMemoryFactory.sanitizeReply(" \n"));
        // A reply made only of markup and tokens cleans to nothing, so it also yields the
        // fallback.
        assertEquals(FALLBACK, ChatMemoryFactory.sanitizeReply("** `` # <|im_end|>"));
    }

    @Test
    void longRepliesAreCutAfterTwoSentencesOrAtAWord() {
        // Two sentences ending in full stops are kept whole, and the words after them are dropped.
        String two = "This first sentence is long enough to count as one. And here is the second sentence.";
        assertEquals(two, ChatMemoryFactory.sanitizeReply(two + " " + "word ".repeat(60)));
        // With no sentence end, 70 words are cut at a word boundary to 56 words plus an ellipsis:
        // 56 four-letter words with 55 spaces take 279 characters, and a 57th word would pass the
        // 280 limit shown by the next line.
        assertEquals(String.join(" ", java.util.Collections.nCopies(56, "word")) + "…",
                ChatMemoryFactory.sanitizeReply("word ".repeat(70)));
        // A single 300-character word has no boundary, so it is cut hard at 280 characters before
        // the ellipsis.
        assertEquals("x".repeat(280) + "…", ChatMemoryFactory.sanitizeReply("x".repeat(300)));
    }
}
