/*
 * Models the keyboard-interactive info request. readFrom expects the stream to be positioned at
 * the name field and reads the name, instruction, language tag, a uint32 prompt count, then each
 * prompt string followed by its echo flag. writeTo emits the same fields in the same order after
 * what Message writes, so readFrom reads back what writeTo produced. All text passes through
 * readText and writeText as UTF-8.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>RFC4256 Message implementation that is used by the server to ask keyboard-interactive questions.
 */
public final class SshMsgUserauthInfoRequest extends Message {

    /**
     * SshMsgUserauthPasswdChangeReq uses the same number, 60, so the number alone does not tell
     * which of the two to parse.
     */
    public static final int TYPE = 60;

    private final String name;

    private final String instruction;

    private final String languageTag;

    private final Prompt[] prompts;

    /**
     * Creates a SshMsgUserauthInfoRequest instance from the given InputStream.
     *
     * @param is   InputStream
     * @return SshMsgUserauthInfoRequest instance.
     * @throws IOException              if data input/output errors occur during the operation.
     */
    public static SshMsgUserauthInfoRequest readFrom(InputStream is) throws IOException {
        Preconditions.checkNotNull(is);
        String name = readText(is);
        String instruction = readText(is);
        String languageTag = readText(is);
        // The count is read into a long, so a uint32 above Integer.MAX_VALUE stays positive, and
        // the loop index is a long to match.
        long count = SshUint32.readLongFrom(is);
        List<Prompt> prompts = new ArrayList<>();
        // Each pass reads one text and then one boolean. For example, a count of 2 reads text,
        // flag, text, flag.
        for (long i = 0; i < count; i++) {
            String prompt = readText(is);
            prompts.add(new Prompt(prompt, SshBoolean.readBooleanFrom(is)));
        }
        // Passing an empty array makes toArray return a Prompt[] sized to the list. A count of 0
        // gives an empty array, which the constructor accepts.
        return new SshMsgUserauthInfoRequest(name, instruction, languageTag, prompts.toArray(new Prompt[0]));
    }

    public SshMsgUserauthInfoRequest(String name, String instruction, String languageTag, Prompt[] prompts) {
        super(TYPE);
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(instruction);
        Preconditions.checkNotNull(languageTag);
        Preconditions.checkNotNull(prompts);
        this.name = name;
        this.instruction = instruction;
        this.languageTag = languageTag;
        this.prompts = prompts;
    }

    public String getName() {
        return name;
    }

    public String getInstruction() {
        return instruction;
    }

    public Prompt[] getPrompts() {
        return prompts;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        writeText(name, os);
        writeText(instruction, os);
        writeText(languageTag, os);
        // An array length is never negative, so writeIntTo encodes the same uint32 value that
        // readFrom reads back as the count.
        SshUint32.writeIntTo(prompts.length, os);
        for (Prompt prompt : prompts) {
            writeText(prompt.promptString, os);
            SshBoolean.writeBooleanTo(prompt.echo, os);
        }
    }

    /**
     * Decodes as UTF-8 whatever the language tag says.
     */
    private static String readText(InputStream is) throws IOException {
        return new String(SshString.readValue(is), StandardCharsets.UTF_8);
    }

    private static void writeText(String text, OutputStream os) throws IOException {
        SshString.writeValue(text.getBytes(StandardCharsets.UTF_8), os);
    }

    /**
     * One question of the server, and whether the answer may be echoed.
     */
    public static final class Prompt {

        private final String promptString;

        /**
         * When true, the answer to this prompt may be shown as it is typed. It is written as an
         * SSH boolean right after promptString.
         */
        private final boolean echo;

        public Prompt(String promptString, boolean echo) {
            Preconditions.checkNotNull(promptString);
            this.promptString = promptString;
            this.echo = echo;
        }

        public String getPromptString() {
            return promptString;
        }

        public boolean isEcho() {
            return echo;
        }
    }
}
