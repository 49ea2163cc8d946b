/*
 * Paints a full-screen country picker: a row of up to 15 country names, scroll arrows, and the
 * option list of the selected country, with the chosen entries highlighted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CountryScreen
{
	Image itemImage = null;
	Image selectedImage = null;
	Image[] arrows;
	int selectedIndex = 0;
	int subIndex = 0;
	String options[][], countries[];
	GameController owner;

	public final void paint(Graphics g, MessageLabel painter)
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 240, 320);
		painter.setFont(itemImage, 1);
		painter.drawMessage(g, "select your country", 120, 10);

		// countries needs at least 15 entries, because every slot is read.
		for (int s = 0; s < 15; s++)
		{
			// Past the fifteenth entry the row scrolls so the selection stays in the last slot:
			// selectedIndex 20 shows countries 6 to 20.
			if (selectedIndex < 15)
			{
				if (s == selectedIndex)
				{
					painter.setFont(selectedImage, 1);
					painter.drawMessage(g, countries[s], 18 + (10 * s), 30);
				}
				else
				{
					painter.setFont(itemImage, 1);
					painter.drawMessage(g, countries[s], 18 + (10 * s), 30);
				}
			}
			else
			{
				if (s == 14)
				{
					painter.setFont(selectedImage, 1);
					painter.drawMessage(g, countries[s + (selectedIndex - 14)], 18 + (10 * s), 30);
				}
				else
				{
					painter.setFont(itemImage, 1);
					painter.drawMessage(g, countries[s + (selectedIndex - 14)], 18 + (10 * s), 30);
				}
			}
		}

		g.drawImage(arrows[1], 4, 29, Graphics.TOP | Graphics.LEFT);
		g.drawImage(arrows[0], 230, 29, Graphics.TOP | Graphics.LEFT);

		// Options are listed in a column below the row, with subIndex highlighted.
		for (int s = 0; s < options[selectedIndex].length; s++)
		{
			if (s == subIndex)
			{
				painter.setFont(selectedImage, 1);
				painter.drawMessage(g, options[selectedIndex][s], 120, 50 + (10 * s));
			}
			else
			{
				painter.setFont(itemImage, 1);
				painter.drawMessage(g, options[selectedIndex][s], 120, 50 + (10 * s));
			}
		}
	}
}
