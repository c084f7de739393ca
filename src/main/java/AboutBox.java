import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

// About window, opened from the application menu
public class AboutBox extends JFrame
{
	public AboutBox()
	{
		super("About QLaunch");
		setLayout(new GridLayout(2,1));
		
		JLabel nameLabel = new JLabel("QLaunch",SwingConstants.CENTER);
		nameLabel.setFont(new Font("verdana",Font.BOLD,18));
		add(nameLabel);
		
		JLabel titleLabel = new JLabel("NAS Quick Finding Utility",SwingConstants.CENTER);
		titleLabel.setFont(new Font("verdana",Font.PLAIN,12));
		add(titleLabel);
		
		setSize(300,120);
		setLocationRelativeTo(null);
		// hidden, not disposed, so that it opens again
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	}
}
