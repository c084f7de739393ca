/******************************************************
 *   Stand-in for the Mac application menu: one choice of the menu, as handed to a listener.
 ******************************************************/
package com.apple.eawt;

public class ApplicationEvent
{
	private boolean handled;

	public void setHandled(boolean state)
	{
		handled = state;
	}
}
