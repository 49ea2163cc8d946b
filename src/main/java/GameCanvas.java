/*
 * Runs a MIDP game screen: the constructor builds the game objects, fonts, images and MIDI
 * players, and a separate thread calls run() to request a repaint about every 80 ms. Everything is
 * driven by the integer state field: paint() picks what to draw from it, and
 * keyPressed/keyReleased pick how to react from the state read through the GameController's game
 * reference. Raw key codes are first turned into action numbers by keyToAction, so both handlers
 * and all screens share one action scheme. Screen changes go through setScreen or the controller's
 * changeScreen, and sounds go through playSound/stopSound, which do nothing audible when the
 * menu's sound option is off.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Game Canvas
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Screen selector read by paint(): 1 loading, 2 splash, 3 menu, 4 play, 5 to 8 and 12 text
     * screens, 7 top scores, 9 level banner, 10 game over, 11 scorecard, 13 country picker, 11111
     * sound prompt; 0 has no case and draws nothing.
     */
    int state;
    /**
     * Drives the loading bar width at 5 pixels per unit, so 20 fills the 100-pixel interior of the
     * outline drawn in paint().
     */
    int loadProgress;
    MainMenu menu;
    private BitmapFont2 smallFont;
    private BitmapFont2 highlightFont;
    BitmapFont2 font;
    Thread gameThread;
    /**
     * Loop condition for run(); once false the repaint thread ends after its current sleep.
     */
    boolean running = true;
    public VolumeControl volumeControl;
    /**
     * Ranges 0 to 5 through the menu's left/right keys; it sets both the width of the volume bar
     * and the player volume as volumeLevel * 20.
     */
    public int volumeLevel = 5;

    private Image loadingImage;
    private Image introImage;
    private Image[] backgroundImages;
    private Image barImage;
    private Image menuBackground;
    private Image gunImage;
    private Image targetImage;
    private Image fireImage;
    Image selectIcon;
    Image tickIcon;
    Image[] waveImages;
    private Image rocketImage;
    private Image[] enemyImages;
    private Image[] boatImages;
    private Image[] weaponImages;
    private Image[] planeImages;
    private Image[] blastImages;
    private Image buttonImage;
    private Image selectedButtonImage;
    private Image fireMenuImage;
    private Image volume0Image;
    private Image volume1Image;
    private Image soundImage;
    private Image[] digitImages;
    private Image panelImage;
    private Image dashImage;
    private Image healthImage;
    private Image[] planeBlastImages;
    private Image gameOverImage;
    private Image[] levelImages;
    private Image levelImage;
    private Image[] scoreDigitImages;
    private Image scoreCardImage;
    private Image menu1Image;
    Image menu2Image;
    Image menu3Image;
    private Image help1Image;
    /**
     * Image-based text painter shared by the scorecard, top-scores and message screens; setFont
     * switches its glyph image before each use.
     */
    private MessageLabel painter;
    Player2 gun;
    SpritePool markers;
    ObjectPool boats;
    ItemPool soldiers;
    EnemyPool weapons;
    Turret planes;
    Actor2 rockets;
    GameController game;
    InfoPanel messages;
    HighScoreScreen scores;
    CountryScreen countryScreen;
    /**
     * Toggled by the pause key during play; drawScene shows only the pause text while it is set,
     * and setScreen clears it on every screen change.
     */
    boolean paused = false;
    Player introPlayer;
    private Player blastPlayer;
    private Player gunPlayer;

    /**
     * Creates all game objects before loading resources, so the long loading work runs while
     * paint() still shows the loading screen set here.
     */
    GameCanvas() {
        menu = new MainMenu();
        this.countryScreen = new CountryScreen();
        this.scores = new HighScoreScreen();
        this.gun = new Player2();
        this.markers = new SpritePool(this);
        this.painter = new MessageLabel();
        this.weapons = new EnemyPool();
        this.rockets = new Actor2();
        this.messages = new InfoPanel(this.painter, this);

        // Construction order matters: each pool receives an object built just above it (weapons
        // into soldiers, soldiers into boats, rockets into planes), so moving these lines up would
        // pass null references.
        this.soldiers = new ItemPool(this.weapons);
        this.boats = new ObjectPool(this.soldiers);
        this.planes = new Turret(this.rockets);

        // Start on the loading screen with an empty progress bar.
        this.state = 1;
        this.loadProgress = 0;
        try {
            // If any font file fails, the message is printed and the remaining fonts in this block
            // stay null.
            this.smallFont = BitmapFont2.load("/15b_Fugu.fnt", 15);
            highlightFont = BitmapFont2.load("/15b_y_Fugu.fnt", 15);
            font = BitmapFont2.load("/15_Fugu.fnt", 15);
        } catch (IOException e) {
            System.out.println("font fail!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
        // loadImage never throws; a missing file leaves its field null and prints the path.
        menu1Image = loadImage("/text/Menu1.png");
        menu2Image = loadImage("/text/Menu2.png");
        menu3Image = loadImage("/text/Menu3.png");
        help1Image = loadImage("/text/Help1.png");
        loadImage("/text/Help2.png");
        soundImage = loadImage("/sound.png");
        volume0Image = loadImage("/vol0.png");
        volume1Image = loadImage("/vol1.png");
        // Digit images are indexed by the digit itself, so drawDigits can use value % 10 directly
        // as the index.
        digitImages = new Image[10];
        for (int i = 0; i < 10; i++) {
            digitImages[i] = loadImage("/nos/" + new StringBuffer().append(i).append(".png").toString());
        }
        panelImage = loadImage("/panel.png");
        dashImage = loadImage("/nos/dash.png");
        healthImage = loadImage("/health.png");
        buttonImage = loadImage("/mbtn_0.png");
        selectedButtonImage = loadImage("/mbtn_1.png");
        fireMenuImage = loadImage("/menu_fire.png");
        menuBackground = loadImage("/menubg.png");
        loadingImage = loadImage("/loading.gif");
        introImage = loadImage("/intro.png");
        backgroundImages = new Image[2];
        backgroundImages[0] = loadImage("/bg1.png");
        backgroundImages[1] = loadImage("/bg2.png");
        barImage = loadImage("/barb.png");
        gunImage = loadImage("/gun.png");
        targetImage = loadImage("/target.png");
        fireImage = loadImage("/fire.png");
        selectIcon = loadImage("/s.png");
        tickIcon = loadImage("/t.png");
        waveImages = new Image[5];
        for (int i = 0; i < 5; i++) {
            waveImages[i] = loadImage("/w/w" + i + ".png");
        }
        // Thirty soldier frames; drawScene guards against computed indices of 30 or more.
        enemyImages = new Image[30];
        boatImages = new Image[6];
        for (int i = 0; i < 30; i++) {
            enemyImages[i] = loadImage("/enemy/" + i + ".png");
        }
        for (int i = 0; i < 6; i++) {
            boatImages[i] = loadImage("/boat/boat" + i + ".png");
        }
        weaponImages = new Image[4];
        for (int i = 0; i < 4; i++) {
            weaponImages[i] = loadImage("/weapon" + (i + 1) + ".png");
        }
        planeImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            planeImages[i] = loadImage("/plane/" + i + ".png");
        }
        rocketImage = loadImage("/plane/rocket.png");
        blastImages = new Image[4];
        for (int i = 0; i < 4; i++) {
            blastImages[i] = loadImage("/blast" + i + ".png");
        }
        planeBlastImages = new Image[4];
        for (int i = 0; i < 4; i++) {
            planeBlastImages[i] = loadImage("/plane/planeblast" + i + ".png");
        }
        levelImages = new Image[10];
        for (int i = 0; i < 10; i++) {
            levelImages[i] = loadImage("/level/" + i + ".png");
        }
        levelImage = loadImage("/level/level.png");
        scoreDigitImages = new Image[10];
        for (int i = 0; i < 10; i++) {
            scoreDigitImages[i] = loadImage("/scorecard/" + i + ".png");
        }
        scoreCardImage = loadImage("/scorecard/bg.png");
        gameOverImage = loadImage("/gameover.png");
        try {
            // Each MIDI player is created and prefetched here so later start() calls in playSound
            // need no loading; a failure in any of the three leaves it and the later ones null,
            // and the exception is only printed.
            this.introPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
            this.introPlayer.prefetch();
            introPlayer.realize();
            this.blastPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/blast.mid"), "audio/midi");
            this.blastPlayer.prefetch();
            blastPlayer.realize();
            this.gunPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/gun.mid"), "audio/midi");
            this.gunPlayer.prefetch();
            gunPlayer.realize();

        } catch (MediaException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Gives the info panel its glyph image for message pages (iconImage) and the image whose
        // presence enables the title in paint case 5 (selectedIcon).
        InfoPanel panel = this.messages;
        panel.iconImage = this.help1Image;
        panel.selectedIcon = this.menu1Image;
    }

    /**
     * Draws the whole 240x320 screen for the current state; states with no case, such as 0 during
     * a screen change, draw nothing.
     */
    public final void paint(Graphics g) {
    switch (this.state) {
        case 1: //loading Screen
        {
            // Clear to white before the optional loading picture and the progress bar.
            fillScreen(g, 0xFFFFFF);
            if (this.loadingImage != null) {
                g.drawImage(this.loadingImage,
                120, 160,
                Graphics.VCENTER | Graphics.HCENTER);
            }
            g.setColor(0, 0, 0);
            // Outline is 101x9 starting one pixel left of and above the bar, so the red fill at
            // 70,300 sits inside it.
            g.drawRect(69, 299, 101, 9);
            g.setColor(255, 0, 0);
            // Example: loadProgress 12 gives a 60-pixel red fill.
            g.fillRect(70, 300, 5 * this.loadProgress, 8);
            break;
        }
        case 2: //splash Screen
        {
            if (this.introImage != null) {
                g.drawImage(this.introImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            }
            // Re-applies the current sound setting on every splash frame, keeping audio in step
            // with the menu's soundOn flag.
            menu.setSound(menu.soundOn);
            break;
        }
        case 3: //main menu Screen
        {
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);

            this.menu.setSound(this.menu.soundOn);

        drawBackground(g);
        // Buttons are stacked 30 pixels apart from y 120, so item 2 is centred at y 180; the
        // selected item uses the highlighted button and font.
        for (int i = 0; i < this.menu.items.length; i++) {
            if (i == this.menu.selected) {
                g.drawImage(this.selectedButtonImage, 120, 120 + (i * 30), Graphics.VCENTER | Graphics.HCENTER);
                this.highlightFont.draw(g, this.menu.items[i], 120, 120 + (i * 30), Graphics.VCENTER | Graphics.HCENTER);
            } else {
                g.drawImage(this.buttonImage, 120, 120 + (i * 30), Graphics.VCENTER | Graphics.HCENTER);
                this.smallFont.draw(g, this.menu.items[i], 120, 120 + (i * 30), Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        // Anchored by its bottom edge to the screen bottom at y 320.
        g.drawImage(this.fireMenuImage, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
        if (menu.mainMenu) {
            if(menu.soundOn)
            {
            // volume bar, clipped to the current level
            g.drawImage(this.volume0Image,160, 173, Graphics.TOP | Graphics.LEFT);
            // The clip limits the filled volume image to 5 pixels per level, so level 3 shows 15
            // pixels; at level 0 the clip width is zero and only the empty bar shows.
            g.setClip(169,173, 5 * this.volumeLevel,20);
            g.drawImage(this.volume1Image, 169, 174, Graphics.TOP | Graphics.LEFT);
            }
        }
        break;
        }
        case 4: //game Screen
        {
        drawScene(g);
        break;
        }
        case 5:
        {
        drawBackground(g);
        // Title drawn only when the panel has a selectedIcon, which the constructor sets.
        InfoPanel panel = this.messages;
        if (panel.selectedIcon != null) {
            panel.owner.font.draw(g, panel.title, 120, 110, Graphics.VCENTER | Graphics.HCENTER);
        }
        drawMessages(g);
        break;
        }
        case 6:
        {
            drawBackground(g);
            // Same text page as state 8, with soft-key labels for the continue/back choice handled
            // in keyReleased state 6.
            drawMessages(g);
            this.font.draw(g, "Continue(*)", 30, 300, Graphics.BOTTOM | Graphics.LEFT);
            this.font.draw(g, "Back(#)", 210, 300, Graphics.BOTTOM | Graphics.RIGHT);
            break;
        }
        case 7: //score display Screen
        {
            drawBackground(g);
            // Rows are 16 pixels apart from y 162, names centred at x 90 and scores at x 150,
            // under headers at y 145.
            this.painter.setFont(this.help1Image, 2);
            // Reads exactly five entries, so scoreValues and names must each hold at least five.
            for (int i = 0; i < 5; i++) {
                this.font.draw(g, new StringBuffer().append(this.scores.scoreValues[i]).toString(), 150, 162 + (i * 16), Graphics.VCENTER | Graphics.HCENTER);
            }
            for (int i = 0; i < 5; i++) {
                this.font.draw(g, new StringBuffer().append(this.scores.names[i]).toString(), 90, 162 + (i * 16), Graphics.VCENTER | Graphics.HCENTER);
            }
            this.font.draw(g, "Name", 90,145,Graphics.VCENTER | Graphics.HCENTER);
            this.font.draw(g, "Score", 150,145,Graphics.VCENTER | Graphics.HCENTER);
            this.font.draw(g, "TOP 5", 120, 115, Graphics.VCENTER | Graphics.HCENTER);
            break;
        }
        case 8:
        {
            drawBackground(g);
            drawMessages(g);
            break;
        }
        case 9:
        {
            drawScene(g);
            g.drawImage(this.levelImage, 120, 40, Graphics.TOP | Graphics.HCENTER);
            // The image index is level + 1, so level 0 shows levelImages[1]; with ten images the
            // highest level that can be shown is 8.
            g.drawImage(this.levelImages[this.game.loop.level + 1], 120, 90, Graphics.TOP | Graphics.HCENTER);
            break;
        }
        case 10:
        {
            drawScene(g);
            g.drawImage(this.gameOverImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            break;
        }
        case 11:
        {
            fillScreen(g, 0);
            // Scorecard screen on black; the four category counts and the total are drawn
            // right-aligned by drawScoreDigits.
            g.drawImage(this.scoreCardImage, 43, 66, Graphics.TOP | Graphics.LEFT);
            this.painter.setFont(this.menu1Image, 1);
            this.painter.drawMessage(g, "scorecard", 120, 54);
            this.painter.setFont(this.help1Image, 2);
            this.painter.drawMessage(g, "total score:", 90, 244);
            // Counts are placed 40 pixels apart from y 80, with the total lower at y 238 and
            // further right at x 190.
            this.drawScoreDigits(g, this.game.loop.soldierHits, 177, 80);
            this.drawScoreDigits(g, this.game.loop.planeKills, 177, 120);
            this.drawScoreDigits(g, this.game.loop.rocketHits, 177, 160);
            this.drawScoreDigits(g, this.game.loop.grenadeHits, 177, 200);
            this.drawScoreDigits(g, this.game.loop.score, 190, 238);
            break;
        }
        case 12: {
            drawBackground(g);
            drawMessages(g);
            this.font.draw(g, "Yes(*)", 30, 300, Graphics.BOTTOM | Graphics.LEFT);
            this.font.draw(g, "No(#)", 210, 300, Graphics.BOTTOM | Graphics.RIGHT);
            break;
        }
        case 13: {
            this.countryScreen.paint(g, this.painter);
            break;
        }
        // Sound prompt: the star and pound soft keys are answered in keyReleased, which sets
        // soundOn and moves on.
        case 11111: //sound prompt Screen
        {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0, 0, 0);
            g.fillRect(0, 300, 240, 20);
            g.drawImage(this.soundImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            this.font.draw(g, "YES(*)", 10, 320, Graphics.BOTTOM | Graphics.LEFT);
            this.font.draw(g, "NO(#)", 230, 320, Graphics.BOTTOM | Graphics.RIGHT);
            break;
        }
    }
    }

    /**
     * Repaint request loop run on gameThread; repaint only queues a paint, so the rate is at most
     * one frame per 80 ms, about 12.5 per second.
     */
    public final void run() {
    while (this.running) {
        this.repaint();
        try {
            // An interrupt is only printed and the loop continues while running stays true.
            Thread.sleep(80L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    }

    /**
     * Handles key-down only during play (state 4): direction keys set the gun's direction code,
     * the pause keys toggle paused, and the fire keys shoot; every other state ignores presses and
     * acts on releases instead.
     */
    public final void keyPressed(int keyCode) {
        int action = keyToAction(keyCode);
        {
            GameController controller = this.game;

            // State 2 and 3 are listed explicitly but behave like the default, doing nothing.
            switch (controller.game.state) {
                case 3:
                case 2:
                {
                    // do nothing this stage
                    break;
                }
                case 4:
                {
                    Player2 gun = controller.game.gun;
                    switch (action) {
                        case 2:
                        case 11: {
                            // Direction codes set for the gun: up 3, right 2, left 1, down 4.
                            // keyReleased resets them to 0.
                            gun.direction = 3;
                            break;
                        }
                        case 6:
                        case 14: {
                            gun.direction = 2;
                            break;
                        }
                        case 4:
                        case 13:{
                            gun.direction = 1;
                            break;
                        }
                        case 8:
                        case 12:{
                            gun.direction = 4;
                            break;
                        }
                        case 16:
                        case 18: {
                            // Pause is toggled on the press, so holding the key toggles once;
                            // right soft (action 16) and pound (18) both map here.
                            GameCanvas canvas = gun.game.game;
                            canvas.paused = !canvas.paused;
                            break;
                        }
                        case 5:
                        case 10:{
                            // Firing is allowed only when the gun is idle (phase 0) and not
                            // firing by itself.
                            if (!gun.autoFire && gun.phase == 0) {
                                gun.fire();
                            }
                            break;
                        }
                    }
                    break;
                }
                default:{
                    break;
                }
            }
        }
    }

    /**
     * Does all screen navigation on key-up; each state case reads the action and either edits
     * menu, panel or picker indices or calls changeScreen, onKey or the game's start/quit methods,
     * then returns.
     */
    public final void keyReleased(int keyCode) {
        int action = keyToAction(keyCode);
        {
            GameController controller = this.game;

            switch (controller.game.state) {
                case 2:
                {
                    // On the splash screen a select key moves to the main menu.
                    if (GameController.isSelectKey(action)) {
                        controller.changeScreen(2, 3);
                        return;
                    }
                    return;
                }
                case 10:
                {
                    if (GameController.isSelectKey(action)) {
                        controller.changeScreen(10, 11);
                        return;
                    }
                    return;
                }
                case 11:
                {
                    if (GameController.isSelectKey(action)) {
                        // The message text is set up before the screen change so the new screen
                        // shows it at once.
                        controller.game.messages.showInfo(3);
                        controller.changeScreen(11, 12);
                        return;
                    }
                    return;
                }
                case 12:
                {
                    switch (action) {
                        // Star (17), left soft (15) and digit 5 answer yes; right soft (16) and
                        // pound (18) answer no.
                        case 15:
                        case 17:
                        case 5: {
                            controller.onKey(2);
                            return;
                        }
                        case 16:
                        case 18: {
                            controller.onKey(3);
                            return;
                        }
                        default:
                        {
                            return;
                        }
                    }
                }
                case 5:
                case 7:
                case 8:
                {
                    // Shared handler for the three scrolling text screens; select keys leave,
                    // up/down keys move the page.
                    switch (action) {
                        case 10:
                        case 5: {
                            switch (controller.game.state) {
                                case 5:
                                case 7: {
                                    controller.changeScreen(controller.game.state, 3);
                                    return;
                                }
                                case 8: {
                                    controller.changeScreen(8, 9);
                                    return;
                                }
                                default:{
                                    return;
                                }
                            }
                        }
                        case 12:
                        case 8: {
                            InfoPanel panel = controller.game.messages;
                            if (panel.page < panel.lines.length - 8) {
                                panel.page++;
                                return;
                            }
                            return;
                        }
                        case 11:
                        case 2: {
                            InfoPanel panel = controller.game.messages;
                            // Scrolling up stops at the first line.
                            if (panel.page > 0) {
                                panel.page--;
                                return;
                            }
                            return;
                        }
                        default:{
                            return;
                        }
                    }
                }
                case 6:
                {
                    switch (action) {
                        case 18:
                        case 16: {
                            controller.changeScreen(6, 3);
                            return;
                        }
                        case 17:
                        case 15:
                        case 5: {
                            controller.onKey(0);
                            return;
                        }
                        default:
                        {
                            return;
                        }
                    }
                }
                case 3:
                {
                    switch (action) {
                        case 11:
                        case 2: {
                            MainMenu currentMenu = controller.game.menu;
                            // Up wraps from the first item to the last; down wraps from the last
                            // back to 0.
                            if (currentMenu.selected <= 0) {
                                currentMenu.selected = currentMenu.items.length - 1;
                                return;
                            }
                            currentMenu.selected--;
                            return;
                        }
                        case 13:
                        case 4: {
                            MainMenu currentMenu = controller.game.menu;
                            if (currentMenu.mainMenu) {
                                // Volume keys act only on the sound item (index 2) of the main
                                // menu with sound enabled.
                                if (currentMenu.selected != 2 || !currentMenu.soundOn) {
                                    return;
                                }
                                if (currentMenu.game.app.canvas.volumeLevel > 0) {
                                    currentMenu.game.app.canvas.volumeLevel--;
                                    // The control is fetched again from the intro player on every
                                    // change and volume is only set on that player.
                                    currentMenu.game.app.canvas.volumeControl = (VolumeControl) currentMenu.game.app.canvas.introPlayer.getControl("VolumeControl");
                                    // Levels 0 to 5 become 0 to 100, the VolumeControl range, in
                                    // steps of 20.
                                    currentMenu.game.app.canvas.volumeControl.setLevel(currentMenu.game.app.canvas.volumeLevel * 20);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        case 12:
                        case 8: {
                            MainMenu currentMenu = controller.game.menu;
                            // Also catches selected already past the end and resets it to 0.
                            if (currentMenu.selected >= currentMenu.items.length - 1) {
                                currentMenu.selected = 0;
                                return;
                            }
                            currentMenu.selected++;
                            return;
                        }
                        case 14:
                        case 6: {
                            MainMenu currentMenu = controller.game.menu;
                            if (currentMenu.mainMenu) {
                                if (currentMenu.selected != 2 || !currentMenu.soundOn) {
                                    return;
                                }
                                if (currentMenu.game.app.canvas.volumeLevel < 5) {
                                    currentMenu.game.app.canvas.volumeLevel++;
                                    currentMenu.game.app.canvas.volumeControl = (VolumeControl) currentMenu.game.app.canvas.introPlayer.getControl("VolumeControl");
                                    currentMenu.game.app.canvas.volumeControl.setLevel(currentMenu.game.app.canvas.volumeLevel * 20);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        case 5:
                        case 10: {
                            MainMenu currentMenu = controller.game.menu;
                            if(currentMenu.mainMenu)
                            {
                            // Main-menu items: 0 new game, 1 info page 4, 2 toggle sound, 3 top
                            // scores, 4 info page 2 on screen 6, 5 info page 1, 6 quit; any other
                            // index does nothing.
                            switch (currentMenu.selected) {
                                case 0: {
                                    currentMenu.game.startNewGame();
                                    break;
                                }
                                case 5: {
                                    currentMenu.game.game.messages.showInfo(1);
                                    currentMenu.game.changeScreen(3, 5);
                                    break;
                                }
                                case 3: {
                                    currentMenu.game.changeScreen(3, 7);
                                    break;
                                }
                                case 4: {
                                    currentMenu.game.game.messages.showInfo(2);
                                    currentMenu.game.changeScreen(3, 6);
                                    break;
                                }
                                case 1: {
                                    currentMenu.game.game.messages.showInfo(4);
                                    currentMenu.game.changeScreen(3, 5);
                                    break;
                                }
                                case 6: {
                                    currentMenu.game.quit();
                                    break;
                                }
                                case 2: {
                                    currentMenu.soundOn = !currentMenu.soundOn;
                                    currentMenu.setSound(currentMenu.soundOn);
                                    break;
                                }
                            }
                            }
                            else
                            {
                            // In-game menu items: 0 resume play, 1 new game, 2 switch back to the
                            // main menu, 3 quit.
                            switch (currentMenu.selected) {
                                case 0: {
                                    currentMenu.game.changeScreen(3, 4);
                                    break;
                                }
                                case 1: {
                                    currentMenu.game.startNewGame();
                                    break;
                                }
                                case 3: {
                                    currentMenu.game.quit();
                                    break;
                                }
                                case 2: {
                                    // After switching menus, the sound setting is re-applied when
                                    // the main menu is now active.
                                    currentMenu.setMenu(true);
                                    if (currentMenu.game.game.menu.mainMenu) {
                                        currentMenu.game.game.menu.setSound(currentMenu.game.game.menu.soundOn);
                                    }
                                    break;
                                }
                            }
                            }
                                    return;
                        }
                        default:{
                            return;
                        }
                    }
                }
                case 4:
                {
                    switch (action) {
                        case 11:
                        case 2:
                        case 13:
                        case 4:
                        case 14:
                        case 6:
                        case 12:
                        case 8: {
                            // Releasing any direction key stops the gun regardless of which
                            // direction was held.
                            controller.game.gun.direction = 0;
                            return;
                        }
                        default: {
                            switch (action) {
                                case 17:
                                case 15: {
                                    // Opening the in-game menu: state 0 is set around the repaint
                                    // request so a paint in between draws nothing, the menu is
                                    // switched to its in-game items, then the menu screen is
                                    // selected; paused is left as it was.
                                    GameCanvas canvas = controller.game.gun.game.game;
                                    canvas.state = 0;
                                    canvas.repaint();
                                    canvas.menu.setMenu(false);
                                    canvas.state = 3;
                                    return;
                                }
                                default:{
                                    return;
                                }
                            }
                        }
                    }
                }
                case 13:
                {
                    switch (action) {
                        case 11:
                        case 2: {
                            CountryScreen screen = controller.game.countryScreen;
                            if (screen.subIndex <= 0) {
                                // Adding length - 1 to 0 wraps the sub-option to the last entry of
                                // the current country.
                                screen.subIndex += (screen.options[screen.selectedIndex].length - 1);
                                return;
                            }
                            screen.subIndex--;
                            return;
                        }
                        case 12:
                        case 8: {
                            CountryScreen screen = controller.game.countryScreen;
                            if (screen.subIndex >= screen.options[screen.selectedIndex].length - 1) {
                                screen.subIndex = 0;
                                return;
                            }
                            screen.subIndex++;
                            return;
                        }
                        case 4:
                        case 13: {
                            {
                                CountryScreen screen = controller.game.countryScreen;
                                // Countries are indexed 0 to 25 with wrap-around; changing country
                                // resets the sub-option to 0 so it stays inside the new country's
                                // option list.
                                if (screen.selectedIndex <= 0) {
                                    screen.selectedIndex += 25;
                                } else {
                                    screen.selectedIndex--;
                                }
                                screen.subIndex = 0;
                                return;
                            }
                        }
                        case 14:
                        case 6: {
                            {
                                CountryScreen screen = controller.game.countryScreen;
                                if (screen.selectedIndex >= 25) {
                                    screen.selectedIndex = 0;
                                } else {
                                    screen.selectedIndex++;
                                }
                                screen.subIndex = 0;
                                return;
                            }
                        }
                        case 5:
                        case 10: {
                            CountryScreen screen = controller.game.countryScreen;
                            // The chosen option string becomes the score's country before
                            // submitScore runs.
                            screen.owner.game.scores.country = screen.options[screen.selectedIndex][screen.subIndex];
                            System.out.println("wwwwwwww");
                            screen.owner.game.scores.submitScore();
                            // release the selection data once the score is submitted
                            screen.countries = null;
                            screen.options = null;
                            screen.arrows = null;
                            // After the arrays are dropped and a collection is requested, the case
                            // falls into the default, which only returns.
                            System.gc();
                        }
                        default: {
                            return;
                        }
                    }
                }
                case 11111:
                {
                    // Pound or right soft turns sound off, star or left soft turns it on; both
                    // then continue with the same changeScreen(1, 2) call.
                    switch (action) {
                        case 16:
                        case 18: {
                            MainMenu currentMenu = controller.game.menu;
                            currentMenu.soundOn = false;
                            currentMenu.setSound(currentMenu.soundOn);
                            controller.changeScreen(1, 2);
                            return;
                        }
                        case 17:
                        case 15: {
                            MainMenu currentMenu = controller.game.menu;
                            currentMenu.soundOn = true;
                            currentMenu.setSound(currentMenu.soundOn);
                            controller.changeScreen(1, 2);
                            return;
                        }
                        default:{
                            return;
                        }
                    }
                }
                default:{
                    return;
                }
            }
        }
    }

    /**
     * Draws the play field back to front: background and bar, boats, soldiers, target and gun,
     * rocket or its blast, plane, grenades, markers and finally the HUD, so later items cover
     * earlier ones.
     */
    private void drawScene(Graphics graphics) {
    // While paused nothing is cleared, so the text is drawn over the last frame still on screen.
    if (paused) {
        font.draw(graphics, "PAUSE", 120, 165, Graphics.VCENTER | Graphics.HCENTER);
    } else {
        fillScreen(graphics, 0);
        if (this.backgroundImages != null) {
            if (this.backgroundImages[0] != null) {
                graphics.drawImage(this.backgroundImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (this.barImage != null) {
                graphics.drawImage(this.barImage, 0, 266, Graphics.TOP | Graphics.LEFT);
            }
            if (this.backgroundImages[1] != null) {
                graphics.drawImage(this.backgroundImages[1], 0, 320,  Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        // Only boats 0 to 3 are drawn, from index 3 down so lower indices end up on top.
        int index = 3;
        while (index >= 0) {
            Actor boat = this.boats.items[index];
            if (boat.state != 0) {
                // Frames 1 and 5 sit 3 pixels lower and frame 3 six pixels lower, giving a bobbing
                // effect; frame 6 reuses image 3 and adds the soldiers on board.
                switch (boat.frame) {
                    case 0:
                    case 2:
                    case 4: {
                        graphics.drawImage(this.boatImages[boat.frame], boat.x, boat.y, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    }
                    case 1:
                    case 5: {
                        graphics.drawImage(this.boatImages[boat.frame], boat.x, boat.y + 3, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    }
                    case 3: {
                        graphics.drawImage(this.boatImages[boat.frame], boat.x, boat.y + 6, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    }
                    case 6: {
                        graphics.drawImage(this.boatImages[3], boat.x, boat.y + 6, Graphics.BOTTOM | Graphics.HCENTER);
                        // soldiers aboard, three per row
                        int i = 0;
                        // Soldiers are placed three per row, 10 pixels apart, each row 2 pixels
                        // lower; soldier 4 lands at x - 4, y.
                        while (i < boat.soldiersAboard) {
                        graphics.drawImage(this.enemyImages[3], boat.x - 14 + (i % 3 * 10), boat.y - 2 + (i / 3 << 1), Graphics.BOTTOM | Graphics.LEFT);
                            i++;
                        }
                        break;
                    }
                }
            }
            index--;
        }
        Sprite soldier;
        int count = this.soldiers.items.length - 1;
        while (count >= 0) {
            soldier = this.soldiers.items[count];
            if (soldier.state != 0) {
                // Frame index is timer + frame * 7; for example timer 2 and frame 3 give image 23,
                // while 30 or more is only logged instead of drawn.
                if ((soldier.timer + soldier.frame * 7) < 30) {
                    graphics.drawImage(this.enemyImages[soldier.timer + soldier.frame * 7],soldier.x,soldier.y,Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    System.out.println("soldier.state::" + soldier.timer + ",soldier.size::" + soldier.frame);
                }
            }
            count--;
        }
        graphics.drawImage(this.targetImage, this.gun.targetX, this.gun.targetY, Graphics.HCENTER | Graphics.VCENTER);
        // The muzzle flash is drawn for a single frame: phase 1 shows it and is moved to 2 here,
        // so painting also advances the gun's state.
        if (this.gun.phase == 1) {
            graphics.drawImage(this.fireImage, this.gun.targetX, 258, Graphics.HCENTER | Graphics.VCENTER);
            this.gun.phase = 2;
        }
        // Shifts the gun down by phase / 2 pixels, so phase 2 draws it one pixel lower than phase
        // 0.
        graphics.drawImage(this.gunImage, this.gun.targetX,320 + (this.gun.phase >> 1), Graphics.BOTTOM | Graphics.HCENTER);
        if (this.rockets.state != 0) {
            switch (this.rockets.state) {
                case 1: {
                    // Rocket y is halved before drawing; the blast cases below also halve their
                    // timers so each of the four frames lasts two ticks.
                    graphics.drawImage(this.rocketImage, this.rockets.posX, this.rockets.posY >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                case 2: {
                    // Ground blast is drawn anchored to the screen bottom, so only x is passed.
                    this.drawBlast(graphics, this.rockets.posX, this.rockets.timer >> 1);
                    break;
                }
                case 3: {
                    this.drawPlaneBlast(graphics, this.rockets.posX, this.rockets.posY >> 1, this.rockets.timer >> 1);
                    break;
                }
            }
        }

        // Plane image is chosen by the turret's level, which must stay below 3.
        if (this.planes.state != 0) {
        graphics.drawImage(this.planeImages[this.planes.level],this.planes.x,this.planes.y,Graphics.HCENTER | Graphics.VCENTER);
        }
        // Grenades, then markers, then the HUD, which is drawn last so it stays above the play
        // field.
        drawWeapons(graphics);
        this.markers.render(graphics);
        drawHud(graphics);
    }
    }

    /**
     * Fills the full 240x320 screen with a packed RGB colour.
     */
    private static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Centres the menu background; screens without it simply keep whatever was under it.
     */
    private void drawBackground(Graphics g) {
        if (this.menuBackground != null) {
            g.drawImage(this.menuBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    // Maps device key codes to game actions; digit keys map to their value.
    private static int keyToAction(int keyCode) {
    // Unlisted codes return -1, which matches no action case in either key handler.
    int action = -1;
    switch (keyCode) {
        case -7: {
            action = 16;
            break;
        }
        case -6: {
            action = 15;
            break;
        }
        case -5: {
            action = 10;
            break;
        }
        case -4: {
            action = 14;
            break;
        }
        case -3: {
            action = 13;
            break;
        }
        case -2: {
            action = 12;
            break;
        }
        case -1:
        case 1: {
            action = 11;
            break;
        }
        case 35: {
            action = 18;
            break;
        }
        case 42: {
            action = 17;
            break;
        }
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57: {
            // Key codes 48 to 57 are the characters 0 to 9, so the digit key 5 gives action 5; 42
            // (star) becomes 17 and 35 (pound) becomes 18.
            action = keyCode - 48;
            break;
        }
        default:{
            break;
        }
    }
    return action;
    }

    /**
     * Clears pause and shows the blank state 0 while the repaint is queued before selecting the
     * new screen.
     */
    final void setScreen(int newState) {
    this.paused = false;
    this.state = 0;
    this.repaint();
    this.state = newState;
    }

    /**
     * Sound ids: 0 intro, 1 gun, 2 blast; does nothing while sound is off, and any exception from
     * a player, including one never created, is swallowed.
     */
    final void playSound(int var) {
    if (menu.soundOn) {
        try {
            switch (var) {
                case 0: {
                    introPlayer.start();
                    return;
                }
                case 2: {
                    // Stopping first returns a running blast to the prefetched state so it can
                    // start again at once.
                    stopSound(2);
                    if (blastPlayer.getState() == Player.PREFETCHED) {
                        blastPlayer.start();
                    }
                    return;
                }
                case 1: {
                    // The gun sound is skipped while a blast is playing or while the gun player is
                    // not prefetched, so a blast is never cut short by gunfire.
                    if ((blastPlayer.getState() == Player.STARTED) || (gunPlayer.getState() != Player.PREFETCHED))
                        return;
                    gunPlayer.start();
                    return;
                }
            }
        } catch (Exception ex) {
            return;
        }
    }
    }

    /**
     * Uses the same ids as playSound; exceptions such as a player in an unstoppable state are
     * ignored.
     */
    final void stopSound(int var) {
    try {
        switch (var) {
            case 0: {
                introPlayer.stop();
                return;
            }
            case 2: {
                blastPlayer.stop();
                return;
            }
            case 1: {
                gunPlayer.stop();
                return;
            }
        }
    } catch (Exception ex) {
        return;
    }
    }

    /**
     * Returns null instead of throwing when the resource cannot be read, printing the failed path.
     */
    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            System.out.println(path);
        }
        return image;
    }

    /**
     * Draws grenades from the last slot to the first: states 1 and 2 are in flight, 3 is a ground
     * blast and 4 an air blast; state 0 slots are skipped.
     */
    private void drawWeapons(Graphics graphics) {
    for (int i = weapons.grenades.length - 1; i >= 0; i--) {
        if (weapons.grenades[i].state != 0) {
            switch (weapons.grenades[i].state) {
                case 1:
                case 2: {
                    graphics.drawImage(weaponImages[weapons.grenades[i].frame], weapons.grenades[i].xPos, weapons.grenades[i].yPos, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                case 4: {
                    // frame >> 1 makes each blast image last two ticks, and out-of-range frames
                    // are ignored by the blast helpers.
                    drawPlaneBlast(graphics, weapons.grenades[i].xPos, weapons.grenades[i].yPos, weapons.grenades[i].frame >> 1);
                    break;
                }
                case 3: {
                    drawBlast(graphics, weapons.grenades[i].xPos, weapons.grenades[i].frame >> 1);
                    break;
                }
            }
        }
    }
    }

    /**
     * Frames outside 0 to 3 draw nothing, so callers may pass timers that run past the animation.
     */
    private void drawBlast(Graphics g, int x, int frame) {
        if (frame >= 0 && frame < 4) {
            g.drawImage(this.blastImages[frame], x, 320, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Same 0 to 3 guard as drawBlast, but centred on x,y instead of resting on the screen bottom.
     */
    final void drawPlaneBlast(Graphics g, int x, int y, int frame) {
        if (frame >= 0 && frame < 4) {
            g.drawImage(this.planeBlastImages[frame], x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Top panel: one health icon per life, then hits this level, a dash, the level target and the
     * score.
     */
    private void drawHud(Graphics g) {
        g.drawImage(this.panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        int life = this.gun.lives;
        while (life > 0) {
            // Icons are 5 pixels apart from x 18; three lives draw at 28, 23 and 18.
            g.drawImage(this.healthImage,13 + (life * 5),19, Graphics.TOP | Graphics.LEFT);
            life--;
        }
        this.drawDigits(g, this.game.loop.levelHits, 116, 20);
        // Level target is 25 per level starting at 25, so level 2 shows 75.
        this.drawDigits(g, (this.game.loop.level * 25) + 25,142,20);
        g.drawImage(this.dashImage,118,20, Graphics.TOP | Graphics.LEFT);
        this.drawDigits(g, this.game.loop.score,220,20);
    }

    /**
     * Draws a number right-aligned at xPos, least significant digit first, each digit 5 pixels
     * further left; 307 draws 7, 0 and 3 at xPos, xPos - 5 and xPos - 10.
     */
    private void drawDigits(Graphics g, int value, int xPos, int yPos) {
    int digitCount = 0;
    int varValue = value;
    while (true) {
        // The loop runs at least once, so a value of 0 still draws a single 0.
        g.drawImage(this.digitImages[varValue % 10], xPos - (digitCount * 5), 20, Graphics.TOP | Graphics.RIGHT);
        varValue /= 10;
        ++digitCount;
        if (varValue == 0)
            break;
    }
    }

    /**
     * Shows up to nine panel lines from the current page, 10 pixels apart from y 145, skipping
     * null or past-the-end entries, then a scroll hint.
     */
    private void drawMessages(Graphics graphics) {
        InfoPanel panel = messages;
        panel.painter.setFont(panel.iconImage, 2);
        // The loop bound is checked against lines.length inside, so pages near the end draw fewer
        // lines.
        for (int i = panel.page; i < panel.page + 9; i++) {
            if ((i < panel.lines.length) && (panel.lines[i] != null)) {
                panel.owner.font.draw(graphics, panel.lines[i], 120, 145 + ((i - panel.page) * 10), Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        // scroll hint, shown on every other frame
        if (panel.blink) {
            if (panel.page + 9 < panel.lines.length) {
                panel.painter.drawMessage(graphics, "}", 120, 270);
            } else if (panel.page > 0) {
                panel.painter.drawMessage(graphics, "{", 120, 270);
            }
        }
        // blink flips on every paint, so the hint appears on alternate frames, about every 160 ms
        // with the 80 ms repaint loop.
        panel.blink = !panel.blink;
    }

    /**
     * Same right-aligned digit drawing as drawDigits, using the larger scorecard digits 12 pixels
     * apart and the given yPos.
     */
    private void drawScoreDigits(Graphics g, int value, int xPos, int yPos) {
        int varValue = value;
        int counter = 0;
        do {
            g.drawImage(this.scoreDigitImages[varValue % 10], xPos - (counter * 12), yPos, Graphics.TOP | Graphics.RIGHT);
            varValue /= 10;
            ++counter;
        } while (varValue != 0);
    }

}
