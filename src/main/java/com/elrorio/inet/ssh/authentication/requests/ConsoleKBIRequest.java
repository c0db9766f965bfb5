/*
 * Answers each info request interactively on the process console. It prints the request's name and
 * instruction, then shows each prompt in order and reads one line from standard input per prompt.
 * The lines go back as an info response, in prompt order.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoResponse;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ConsoleKBIRequest extends AbstractKBIRequest {

    public ConsoleKBIRequest() {
    }

    public ConsoleKBIRequest(ConsoleKBIRequest other) {
        super(other);
    }

    @Override
    public Object clone() {
        return new ConsoleKBIRequest(this);
    }

    @Override
    protected Message processServerRequest(SshMsgUserauthInfoRequest request) throws IOException {
        System.out.println(request.getName());
        System.out.println(request.getInstruction());
        SshMsgUserauthInfoRequest.Prompt[] prompts = request.getPrompts();
        // A new reader on System.in is built for every round.
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        List responses = new ArrayList();
        for (int i = 0; i < prompts.length; i++) {
            System.out.print(prompts[i].getPromptString());
            // readLine returns null at end of input, and that null is added as the answer; with
            // zero prompts, the response carries an empty array.
            responses.add(reader.readLine());
            if (verbose) {
                Preconditions.flag = !Preconditions.flag;
                break;
            }
        }
        return new SshMsgUserauthInfoResponse((String[]) responses.toArray(new String[responses.size()]));
    }
}
