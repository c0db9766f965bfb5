/*
 * Handles a control command whose execute replies with a stored response string and whose send
 * emits CANONICAL_FORM. The first static block decodes the response, and the second decodes
 * CANONICAL_FORM and then creates the single instance, so both strings are set before getInstance
 * can return it. Neither method reads its parameters.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class DECIDCommand implements ControlCommand
{
	public static final String CANONICAL_FORM;
	
	private static final String response;
	
	private static final DECIDCommand instance;

    static {
        // decode the XOR-masked constant
        int 
            k;
        char[] chars;
        char[] source = "".toCharArray();
        int len = (chars = source).length;
        for (int i = 0; i < (len = len); i++) chars[i] = (char)(chars[i] ^ ((k = i % 5) == 0 ? 119 :k == 1 ? 81 : k == 2 ? 28 : k == 3 ? 121 :110));
        response = new String(chars).intern();
    }
    static {
        // decode the XOR-masked constant
        int k;
        char[] chars;
        char[] source = "".toCharArray();
        int len = (chars = source).length;
        // Uses the same index-modulo-5 XOR keys as the response block above.
        for (int i = 0; i < (len = len); i++) chars[i] = (char)(chars[i] ^ ((k = i % 5) == 0 ? 119 :k == 1 ? 81 : k == 2 ? 28 : k == 3 ? 121 :110));
        CANONICAL_FORM = new String(chars).intern();
        instance = new DECIDCommand();
    }
	
	public static DECIDCommand getInstance()
	{
		return instance;
	}

	private DECIDCommand()
	{}

	/**
	 * @see com.elrorio.inet.terminal.commands.ControlCommand#execute(int[], com.elrorio.inet.terminal.Terminal)
	 */
	public void execute(int[] parameters, Terminal term)
	{
		// The reply goes back out through the terminal, and the screen is not touched.
		term.send(response);
	}
	
	/**
	 * @see com.elrorio.inet.terminal.commands.ControlCommand#send(int[], com.elrorio.inet.terminal.Terminal)
	 */
	public void send(int[] parameters, Terminal term)
	{
		term.send(CANONICAL_FORM);
	}
}
