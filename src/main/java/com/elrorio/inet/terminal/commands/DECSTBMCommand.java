/*
 * Handles a control command that sets the screen's top and bottom margins and builds its outgoing
 * form. The first static block decodes the prefix, and the second decodes CANONICAL_FORM and then
 * creates the shared instance. execute maps missing or zero values to the full screen range from 1
 * to getMaxRow. send joins all parameters with ';' after the prefix and ends the text with 'r'.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class DECSTBMCommand implements ControlCommand
{
	public static final String CANONICAL_FORM;
	
	private static final String prefix;

	private static final DECSTBMCommand instance;

    static {
        // decode the XOR-masked constant
        int 
            k;
        char[] chars;
        char[] source = "".toCharArray();
        int len = (chars = source).length;
        for (int i = 0; i < (len = len); i++) chars[i] = (char)(chars[i] ^ ((k = i % 5) == 0 ? 46 :k == 1 ? 49 : k == 2 ? 29 : k == 3 ? 118 :33));
        prefix = new String(chars).intern();
    }
    static {
        // decode the XOR-masked constant
        int 
            k;
        char[] chars;
        char[] source = "".toCharArray();
        int len = (chars = source).length;
        for (int i = 0; i < (len = len); i++) chars[i] = (char)(chars[i] ^ ((k = i % 5) == 0 ? 46 :k == 1 ? 49 : k == 2 ? 29 : k == 3 ? 118 :33));
        CANONICAL_FORM = new String(chars).intern();
        instance = new DECSTBMCommand();
    }
	
	public static DECSTBMCommand getInstance()
	{
		return instance;
	}

	private DECSTBMCommand()
	{}

	/**
	 * @see com.elrorio.inet.terminal.commands.ControlCommand#execute(int[], com.elrorio.inet.terminal.Terminal)
	 */
	public void execute(int[] parameters, Terminal term)
	{
		Screen screen = term.getScreen();
		
		if (parameters == null || parameters.length == 0)
		{
			screen.setMargins(1, screen.getMaxRow());
		}
		else
		{
			// A top of 0 becomes 1, and a bottom of 0 or a missing bottom becomes the last row; if
			// getMaxRow returns 24, {0} gives margins 1 to 24 and {5, 0} gives 5 to 24.
			int topMargin = parameters[0] == 0 ? 1 : parameters[0];
			int bottomMargin = screen.getMaxRow();
			
			if (parameters.length > 1)
			{
				bottomMargin = parameters[1] == 0 ? screen.getMaxRow() : parameters[1];
			}
			
			screen.setMargins(topMargin, bottomMargin);
		}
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
			
			// Every parameter is written as given, zeros included, so {2, 20} gives the prefix
			// plus "2;20r".
			for (int i = 0; i < parameters.length; i++)
			{
				buf.append(parameters[i]);
				
				if (i < parameters.length - 1)
				{
					buf.append(';');
				}
			}
			
			buf.append('r');
			
			term.send(buf.toString());
		}
	}
}
