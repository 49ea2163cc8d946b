/*
 * Turns one of five fixed help texts into display lines and sets a title for most of them.
 * showInfo picks the text and resets page, setWrappedText splits it into words, and wrapLines
 * packs those words into lines against a 22-character limit.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class InfoPanel
{

	Image iconImage, selectedIcon;
	  
    boolean blink = false;
    int page = 0;
    MessageLabel painter;
    String lines[], title;
    GameCanvas owner;
    
    InfoPanel(MessageLabel p, GameCanvas o)
    {
        painter = p;
        owner = o;
    }

    private void setWrappedText(String s, int i)
    {
        String s1 = " ";
        String str = s;
        int op = 0;
        Vector vector = new Vector();

        int j = 0;
        int k;

        // Each space ends a word, so two spaces in a row give an empty word.
        for(k = str.indexOf(s1); k < str.length() && k != -1; k = str.indexOf(s1, k + s1.length()))
        {
            vector.addElement(str.substring(j, k));

            j = k + s1.length();
        }

        // The text after the last space becomes the final word.
        vector.addElement(str.substring((j + 1) - s1.length()));

        String as[] = new String[vector.size()];
        for(int l = 0; l < vector.size(); l++)
        {
            as[l] = (String)vector.elementAt(l);
        }
        lines = wrapLines(as, 22);
    }

    /**
     * Each line is built as the previous line plus " " plus the word, so the first line starts
     * with a space. When a word pushes the line past the limit, the previous line is stored and
     * the word starts the next one: with a limit of 4, the words ab and cd give " ab" and "cd".
     */
    private static String[] wrapLines(String as[], int i)
    {
        String line = "";
        String oldline = "";
        Vector v = new Vector();
        for(int j = 0; j < as.length; j++)
        {
            line = oldline + " " + as[j];

            if(line.length() > i)
            {
                v.addElement(oldline);
                line = as[j];
            }
            oldline = line;
        }

        v.addElement(line);

        // The array has one more slot than there are lines, and that last slot stays null.
        String strs[] = new String[v.size() + 1];

        for(int k = 0; k < v.size(); k++)
        {
            strs[k] = (String)v.elementAt(k);
        }
        
        return strs;
    }

    final void showInfo(int i)
    { 
    	page = 0;
        switch(i)
        {
        // Case 0 leaves title as it was; codes outside 0 to 4 change neither title nor lines.
        case 0:
            setWrappedText("Take on waves of invading soldiers and hold your position on the beach head in a solo attempt to decimate the enemy\'s forces. It\'s a battle of blood, grit, gore and hopefully glory as you lay waste to the army assault.", 22);
        	break;
        case 1:
            title = "About Pufferplay";
            setWrappedText("Did you know that blowfish is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @www.pufferplay.example. What r u waiting for? Get Hooked!", 22);
        	break;
        case 2:
            title = "Global Scorecard";
            setWrappedText("Retrieval of Global Scorecard depends on carrier network and handset compatibility", 22);
        	break;
        case 3:
            title = "Submit";
            setWrappedText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 22);
        	break;
        case 4:
            title = "Instructions";
            setWrappedText("Use your mobile keypad to control your machine gun to mow down advancing soldiers. Shoot down planes, bombs and grenades for more points", 22);
        	break;
        }
    }
    
}
