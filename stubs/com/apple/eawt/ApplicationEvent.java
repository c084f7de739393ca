/******************************************************
 *   Stand-in for the Mac application menu: one choice of the menu, as handed to a listener.
 ******************************************************/
package com.apple.eawt;

public class ApplicationEvent
{
	// nothing here reads whether a choice was handled
	public void setHandled(boolean state) { }
}
