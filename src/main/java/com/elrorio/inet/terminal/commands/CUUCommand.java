/*
 * Handles a control command that moves the cursor up by a count and builds its text form. The
 * static block decodes CANONICAL_FORM and then creates the single instance exposed by getInstance.
 * execute and send work the same way as in the right-move command, differing only in the cursor
 * call and the key values.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class CUUCommand implements ControlCommand
{
	public static final String CANONICAL_FORM;
	
	private static final CUUCommand instance;

    static {
        // decode the XOR-masked constant
        int 
            k;
        char[] chars;
        char[] source = "".toCharArray();
        int len = (chars = source).length;
        // Five-key XOR pass, with the key picked by the character index modulo 5.
        for (int i = 0; i < (len = len); i++) chars[i] = (char)(chars[i] ^ ((k = i % 5) == 0 ? 31 :k == 1 ? 2 : k == 2 ? 73 : k == 3 ? 10 :106));
        CANONICAL_FORM = new String(chars).intern();
        instance = new CUUCommand();
    }
    
	public static final CUUCommand getInstance()
	{
		return instance;
	}

	private CUUCommand()
	{}
	
	/**
	 * @see com.elrorio.inet.terminal.commands.ControlCommand#execute(int[], com.elrorio.inet.terminal.Terminal)
	 */
	public void execute(int[] parameters, Terminal term)
	{
		// No parameters and a first parameter of 0 both give a count of 1; for example {4} moves
		// up four rows and {0} moves up one.
		int n = (parameters != null && parameters.length > 0) ? parameters[0] : 1;
		n = n == 0 ? 1 : n;
		
		term.getScreen().getCursor().moveUp(n);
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
			// Only the first parameter is used, and it is inserted at offset 2 of the canonical
			// form.
			term.send(new StringBuffer(CANONICAL_FORM).insert(2, parameters[0]).toString());
		}
	}
}
