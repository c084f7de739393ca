/******************************************************
 *   Stand-in for the Mac application menu (com.apple.eawt on Apple's Java): keeps the listeners
 *   and shows a small menu window whose About and Quit reach them as the Mac's menu would.
 ******************************************************/
package com.apple.eawt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

public class Application
{
	private static Application application = new Application();
	private List<ApplicationAdapter> listeners = new ArrayList<ApplicationAdapter>();
	private JFrame menuFrame;

	public static Application getApplication()
	{
		return application;
	}

	// the stand-in menu has no Preferences item
	public void setEnabledPreferencesMenu(boolean enable) { }

	public synchronized void addApplicationListener(ApplicationAdapter listener)
	{
		listeners.add(listener);
		if (menuFrame == null) showMenu();
	}

	// the menu's About
	public synchronized void about()
	{
		for (ApplicationAdapter l : listeners) l.handleAbout(new ApplicationEvent());
	}

	// the menu's Quit
	public synchronized void quit()
	{
		for (ApplicationAdapter l : listeners) l.handleQuit(new ApplicationEvent());
	}

	private void showMenu()
	{
		JMenu appMenu = new JMenu("QLaunch");
		JMenuItem aboutItem = new JMenuItem("About QLaunch");
		aboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { about(); }
		});
		appMenu.add(aboutItem);
		JMenuItem quitItem = new JMenuItem("Quit QLaunch");
		quitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { quit(); }
		});
		appMenu.add(quitItem);

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(appMenu);
		menuFrame = new JFrame("Application menu");
		menuFrame.setJMenuBar(menuBar);
		menuFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		menuFrame.setSize(200,60);
		menuFrame.setLocation(0,0);
		menuFrame.setVisible(true);
	}
}
