/*
 * Handles a control command that has no effect when executed and only builds outgoing text. The
 * first static block decodes CANONICAL_FORM, and the second decodes two strings into sequences and
 * then creates the single instance. send uses sequences[0] for the bare form and sequences[1] as
 * the prefix when parameters are given, joining them with ';' and ending with 'y'. CANONICAL_FORM
 * is public, but send itself does not use it.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class DECTSTCommand implements ControlCommand
{
	public static final String CANONICAL_FORM;
	
	private static final String[] sequences;
    
	private static final DECTSTCommand instance;

    static {
        // decode the XOR-masked constant
        int 
            k;
        char[] chars;
        char[] source = "".toCharArray();
        int len = (chars = source).length;
        for (int i = 0; i < (len = len); i++) chars[i] = (char)(chars[i] ^ ((k = i % 5) == 0 ? 77 :k == 1 ? 77 : k == 2 ? 51 : k == 3 ? 34 :42));
        CANONICAL_FORM = new String(chars).intern();
    }
    static {
        // decode the XOR-masked constants
        String[] decoded = new String[2];
        int 
            k;
        char[] chars;
        char[] source = "".toCharArray();
        int len = (chars = source).length;
        for (int i = 0; i < (len = len); i++) chars[i] = (char)(chars[i] ^ ((k = i % 5) == 0 ? 77 :k == 1 ? 77 : k == 2 ? 51 : k == 3 ? 34 :42));
        decoded[0] = new String(chars).intern();
        source = "".toCharArray();
        len = (chars = source).length;
        for (int i = 0; i < (len = len); i++) chars[i] = (char)(chars[i] ^ ((k = i % 5) == 0 ? 77 :k == 1 ? 77 : k == 2 ? 51 : k == 3 ? 34 :42));
        decoded[1] = new String(chars).intern();
        sequences = decoded;
        instance = new DECTSTCommand();
    }
	
	public static DECTSTCommand getInstance()
	{
		return instance;
	}

	private DECTSTCommand()
	{}

	/**
	 * @see com.elrorio.inet.terminal.commands.ControlCommand#execute(int[], com.elrorio.inet.terminal.Terminal)
	 */
	public void execute(int[] parameters, Terminal term)
	{}
	
	/**
	 * @see com.elrorio.inet.terminal.commands.ControlCommand#send(int[], com.elrorio.inet.terminal.Terminal)
	 */
	public void send(int[] parameters, Terminal term)
	{
		// Without parameters the fixed sequences[0] is sent, not CANONICAL_FORM.
		if (parameters == null || parameters.length == 0)
		{
			term.send(sequences[0]);
		}
		else
		{
			StringBuffer buf = new StringBuffer(sequences[1]);
			
			// A ';' goes between parameters with none trailing, so {2, 1} gives sequences[1] plus
			// "2;1y".
			for (int i = 0; i < parameters.length; i++)
			{
				buf.append(parameters[i]);
				
				if (i < parameters.length - 1)
				{
					buf.append(';');
				}
			}
			
			buf.append('y');
			
			term.send(buf.toString());
		}
	}
}
