/*
 * Handles a control command that moves the screen cursor right and builds its outgoing text form.
 * The static initializer fills CANONICAL_FORM first and only then creates the single instance, so
 * getInstance hands out one shared object whose constant is already set. execute reads a count
 * from the parameters. send writes either the bare canonical form or a copy with the first
 * parameter spliced in.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class CUFCommand implements ControlCommand
{
	public static final String CANONICAL_FORM;

	private static final CUFCommand instance;

    static {
        // decode the XOR-masked constant
        int 
            k;
        char[] chars;
        char[] source = "".toCharArray();
        int len = (chars = source).length;
        // Each character is XORed with one of five keys chosen by its index modulo 5, so index 7
        // uses the key for 7 % 5 = 2.
        for (int i = 0; i < (len = len); i++) chars[i] = (char)(chars[i] ^ ((k = i % 5) == 0 ? 84 :k == 1 ? 34 : k == 2 ? 14 : k == 3 ? 82 :58));
        CANONICAL_FORM = new String(chars).intern();
        instance = new CUFCommand();
    }
	
	public static final CUFCommand getInstance()
	{
		return instance;
	}

	private CUFCommand()
	{}
	
	/**
	 * @see com.elrorio.inet.terminal.commands.ControlCommand#execute(int[], com.elrorio.inet.terminal.Terminal)
	 */
	public void execute(int[] parameters, Terminal term)
	{
		// A missing or empty parameter array gives a count of 1, and the next line turns an
		// explicit 0 into 1, so both {} and {0} move one column; only the first parameter is read.
		int n = (parameters != null && parameters.length > 0) ? parameters[0] : 1;
		n = n == 0 ? 1 : n;
		
		term.getScreen().getCursor().moveRight(n);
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
			// The count is inserted at character offset 2 of the canonical form, so parameter 5
			// places the text "5" there; any further parameters are ignored.
			term.send(new StringBuffer(CANONICAL_FORM).insert(2, parameters[0]).toString());
		}
	}
}
