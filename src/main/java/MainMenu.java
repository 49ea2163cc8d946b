/**
 * Holds the menu labels and selection. setMenu swaps in a seven-item list starting with "Start
 * Game" or a four-item list starting with "Continue", and resets selected to 0. setSound acts only
 * on the longer list, writing its slot 2 and starting or stopping sound 0 through game.game.
 */
final class MainMenu {
    boolean mainMenu;
    int selected;
    String items[];
    GameController game;
    boolean soundOn; 
    MainMenu() {
        mainMenu = true;
        soundOn = false;
        setMenu(true);
    }
    final void setMenu(boolean b) {
        mainMenu = b;
        selected = 0;
        if (mainMenu) {
            items = new String[] { "Start Game", "Instructions", " ", "Top Score", "Global Scorecard", "About Acme Games", "Exit" };
        }else{
            items = new String[] { "Continue", "New Game", "Main Menu", "Exit" };
        }
    }
    final void setSound(boolean turnSoundOn) {
        if (mainMenu) {
            if (turnSoundOn) {
                items[2] = "Sound On";
                game.game.playSound(0);
            } else {
                items[2] = "Sound Off";
                game.game.stopSound(0);
            }
        }
    }
}
