/******************************************************
 *   Stand-in for the Mac application menu: the listener that Application hands its choices to.
 ******************************************************/
package com.apple.eawt;

public class ApplicationAdapter
{
	public void handleAbout(ApplicationEvent e) { }

	public void handleOpenApplication(ApplicationEvent e) { }

	public void handleQuit(ApplicationEvent e) { }
}
