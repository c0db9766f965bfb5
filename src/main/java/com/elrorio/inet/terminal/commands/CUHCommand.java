package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class CUHCommand implements ControlCommand
{
	public static final String CANONICAL_FORM;

	private static final CUHCommand instance;

    static {
        // decode the XOR-masked constant
        int 
            k;
        char[] chars;
        char[] source = "".toCharArray();
        int len = (chars = source).length;
        // Same five-key XOR pass as the other commands, with this class's own key values.
        for (int i = 0; i < (len = len); i++) chars[i] = (char)(chars[i] ^ ((k = i % 5) == 0 ? 65 :k == 1 ? 100 : k == 2 ? 80 : k == 3 ? 45 :108));
        CANONICAL_FORM = new String(chars).intern();
        instance = new CUHCommand();
    }
    
	public static CUHCommand getInstance()
	{
		return instance;
	}

	private CUHCommand()
	{}
	
	/**
	 * @see com.elrorio.inet.terminal.commands.ControlCommand#execute(int[], com.elrorio.inet.terminal.Terminal)
	 */
	public void execute(int[] parameters, Terminal term)
	{
		// The target is fixed, so the result does not depend on the current cursor position.
		term.getScreen().getCursor().moveTo(1, 1);
	}
	
	/**
	 * @see com.elrorio.inet.terminal.commands.ControlCommand#send(int[], com.elrorio.inet.terminal.Terminal)
	 */
	public void send(int[] parameters, Terminal term)
	{
		term.send(CANONICAL_FORM);
	}
}
