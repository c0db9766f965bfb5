/*
 * Handles a control command that places the cursor at a given line and column and builds its
 * outgoing form. The two static blocks run in source order: the first decodes the prefix, and the
 * second decodes CANONICAL_FORM and only then creates the shared instance. execute reads up to two
 * parameters as line and column, each defaulting to 1. send either emits the canonical form or
 * assembles the prefix, the line, an optional ";column" and a trailing 'H'.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class CUPCommand implements ControlCommand
{
	public static final String CANONICAL_FORM;
	
	private static final String prefix;

	private static final CUPCommand instance;

    static {
        // decode the XOR-masked constant
        int k;
        char[] chars;
        char[] source = "".toCharArray();
        int len = (chars = source).length;
        // Each character is XORed with a key chosen by its index modulo 5; both blocks use the
        // same keys.
        for (int i = 0; i < (len = len); i++) chars[i] = (char)(chars[i] ^ ((k = i % 5) == 0 ? 28 :k == 1 ? 13 : k == 2 ? 122 : k == 3 ? 125 :62));
        prefix = new String(chars).intern();
    }
    static {
        // decode the XOR-masked constant
        int 
            k;
        char[] chars;
        char[] source = "".toCharArray();
        int len = (chars = source).length;
        for (int i = 0; i < (len = len); i++) chars[i] = (char)(chars[i] ^ ((k = i % 5) == 0 ? 28 :k == 1 ? 13 : k == 2 ? 122 : k == 3 ? 125 :62));
        CANONICAL_FORM = new String(chars).intern();
        instance = new CUPCommand();
    }
	
	public static final CUPCommand getInstance()
	{
		return instance;
	}

	private CUPCommand()
	{}
	
	/**
	 * @see com.elrorio.inet.terminal.commands.ControlCommand#execute(int[], com.elrorio.inet.terminal.Terminal)
	 */
	public void execute(int[] parameters, Terminal term)
	{
		// The default of 1 applies to whichever coordinate is absent; unlike the cursor-step
		// commands, a 0 parameter is passed to moveTo unchanged.
		int line = 1;
		int column = 1;
		
		if (parameters != null)
		{
			if (parameters.length > 0)
			{
				line = parameters[0];
			}
			
			if (parameters.length > 1)
			{
				column = parameters[1];
			}
		}
		
		term.getScreen().getCursor().moveTo(line, column);
	}
	
	/**
	 * @see com.elrorio.inet.terminal.commands.ControlCommand#send(int[], com.elrorio.inet.terminal.Terminal)
	 */
	public void send(int[] parameters, Terminal term)
	{
		if (parameters == null || parameters.length == 0)
		{
			term.send(CANONICAL_FORM);
		}
		else
		{
			StringBuffer buf = new StringBuffer(prefix);
			
			// This is always true inside this branch, since the empty case was handled above.
			if (parameters.length > 0)
			{
				buf.append(parameters[0]);
			}
			
			if (parameters.length > 1)
			{
				// With parameters {3, 7} the result is the prefix plus "3;7H"; with {3} it is the
				// prefix plus "3H".
				buf.append(';').append(parameters[1]);
			}
			
			buf.append('H');
			
			term.send(buf.toString());
		}
	}
}
