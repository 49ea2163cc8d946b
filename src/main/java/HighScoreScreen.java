/*
 * Keeps a five-entry local high-score table in the record store, shows an online top-ten list, and
 * submits a score with the player's name, email and country over HTTP. The constructor loads one
 * delimited string from record 1, writing a default when none exists, and splits it into names,
 * scoreValues and the player fields; insertScore rebuilds that string and writes it back.
 * showScreen builds a Form for the chosen state, and commandAction decides what OK and Cancel do
 * from the state it recorded. fetchScores reads the server reply as text, and parseScores splits
 * it into scores before showing the list. controller supplies the display, the score and the menu,
 * so it must be set before any screen or score call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Registered as listener on every form it builds, so OK and Cancel from any of its screens reach
 * commandAction.
 */
public final class HighScoreScreen implements CommandListener {

    // variables for Alert
    private Alert alert;
    // class variables
    private String[][] scores;
    /**
     * Stored after the five table entries; the submit form is pre-filled from playerName and
     * playerEmail, and submitScore sends all three.
     */
    String playerName, playerEmail, country;
    /**
     * Last string read from or written to the record; insertScore writes it back even when the
     * table did not change.
     */
    private String savedData = null;
    HighScoreScreen() {
        // load highscore from RMS
        savedData = loadRecord("_ArmyAssault");
        // set players' names and scores if not existed
        if (savedData == null || savedData.equals("")) {
            // Five entries A to E with score 0 and empty player details; each name and score pair
            // has its own pair of delimiters, so the parse below can find every field with
            // indexOf.
            savedData = "A@0/B*0~C^0(D)0!E#0%&$+";
            // playerName, playerEmail and country start empty
            saveRecord(savedData, "_ArmyAssault");
        }
        // Field initializers for names and scoreValues run before this constructor body, so both
        // arrays exist here although they are declared further down. Each field is cut at the
        // first occurrence of its delimiter, so the parse relies on names and email holding none
        // of the delimiter characters.
        try {
            /* 
             * get players names and scores
             * Format: name@score/name*score~name^score(name)score!name#score%playerName&playerEmail$country+
             * 
             */
            names[0] = savedData.substring(0,
                    savedData.indexOf('@'));
            // A non-numeric score throws NumberFormatException and ends the parse; fields after it
            // keep their earlier values, such as the A to E names, zero scores and null player
            // details.
            scoreValues[0] = Integer.parseInt(savedData.substring(
                    savedData.indexOf('@') + 1,
                    savedData.indexOf('/')));

            names[1] = savedData.substring(
                    savedData.indexOf('/') + 1,
                    savedData.indexOf('*'));
            scoreValues[1] = Integer.parseInt(savedData.substring(
                    savedData.indexOf('*') + 1,
                    savedData.indexOf('~')));

            names[2] = savedData.substring(
                    savedData.indexOf('~') + 1,
                    savedData.indexOf('^'));
            scoreValues[2] = Integer.parseInt(savedData.substring(
                    savedData.indexOf('^') + 1,
                    savedData.indexOf('(')));

            names[3] = savedData.substring(
                    savedData.indexOf('(') + 1,
                    savedData.indexOf(')'));
            scoreValues[3] = Integer.parseInt(savedData.substring(
                    savedData.indexOf(')') + 1,
                    savedData.indexOf('!')));

            names[4] = savedData.substring(
                    savedData.indexOf('!') + 1,
                    savedData.indexOf('#'));
            scoreValues[4] = Integer.parseInt(savedData.substring(
                    savedData.indexOf('#') + 1,
                    savedData.indexOf('%')));

            // With the default record, playerName, playerEmail and country all parse as empty
            // strings, since each pair of their delimiters is adjacent.
            playerName = savedData.substring(
                    savedData.indexOf('%') + 1,
                    savedData.indexOf('&'));

            playerEmail = savedData.substring(
                    savedData.indexOf('&') + 1,
                    savedData.indexOf('$'));

            // country stays null if this parse is not reached, and insertScore would then write
            // the text "null" into the record. The record ends with '+', so a '+' in the email
            // does not end the country.
            country = savedData.substring(savedData.indexOf('$') + 1,
                    savedData.lastIndexOf('+'));

        } catch (Exception e4) {
            // A parse failure is only printed; the object is still built and both commands below
            // are still created.
            System.out.println(e4);
        }
        System.out.println(savedData);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        okCommand = new Command("OK", Command.SCREEN, 1);
    }
    // enums of screen states
    private static final int GLOBALLOADING = 0;
    private static final int GLOBALSCORE = 1;
    private static final int SUBMIT = 2;
    private static final int SUBMITTING = 3;
    private static final int ERROR = 4;
    /**
     * LOCALSCORE has no case in showScreen; commandAction only handles it under Cancel.
     */
    private static final int LOCALSCORE = 5;
    // indicates current state
    private int screenState;

    /**
     * Records the state first, because commandAction chooses what OK and Cancel do from
     * screenState alone, then builds a fresh Form for the handled states.
     */
    final void showScreen(final int newState) {
        screenState = newState;
        switch (newState) {
            case GLOBALLOADING:
                form = new Form("Global Scorecard");
                // use global highscore
                form.append(
                        "Please wait while retrieving online scores...");

                final Ticker t = new Ticker(this); // start background thread
                t.start();

                controller.app.display.setCurrent(form);
                break;
            case GLOBALSCORE:
                // display top 10 scores
                form = new Form("Global Scorecard");
                form.addCommand(cancelCommand);
                form.append("Top 10 scores\n");
                // Only the first ten rows are shown although scores has eleven; rows that are
                // empty or hold the text "null" are skipped.
                // parseScores fills only the rows it reaches, so the list ends at the first unfilled
                // row when the server sent fewer than ten.
                for (int i = 0; i < 10 && scores[i][0] != null; i++) {
                    if (scores[i][0].length()
                            != 0 && !scores[i][0].equals("null")) {
                        form.append((i + 1) + ". " + scores[i][0] + " - "
                                + scores[i][1] + "\n");
                    } else if (scores[i][0].length()
                            != 0 && scores[i][0].equals("null")) {
                    }
                }
                controller.app.display.setCurrent(form);
                break;
            case ERROR:
                form = new Form("Error");
                form.append("Connection Failed\n");
                form.addCommand(cancelCommand);
                break;
            case SUBMITTING:
            // SUBMITTING and SUBMIT share one form; only commandAction treats their OK
            // differently.
            case SUBMIT:
                // submission options
                form = new Form("Submit");

                // build up Items
                nameField = new TextField("Your name:", "", 15, TextField.ANY);
                emailField = new TextField("Email:", "", 30, TextField.ANY);

                // initialise old values
                nameField.setString(playerName);
                emailField.setString(playerEmail);

                // add buttons
                form.addCommand(okCommand);
                form.addCommand(cancelCommand);
                form.append(nameField);
                form.append(emailField);
                controller.app.display.setCurrent(form);

                break;
        }
        // form is null only before the first form is built; for a state with no case above, the
        // previous form gets the listener again.
        if (form != null) {
            form.setCommandListener(this);
        }
    }
    GameController controller;
    private Form form;
    /**
     * Shared by all instances; each load or save opens it, uses it and sets it back to null
     * through closeRecordStore.
     */
    private static RecordStore recordStore;
    /**
     * Used by both fetchScores and submitScore, and set to null after each one closes it.
     */
    HttpConnection connection;
    private TextField nameField, emailField;
    private Command cancelCommand, okCommand;
    /**
     * Default names and zero scores until the constructor parses the record; insertScore keeps
     * both arrays in step, sorted from highest score to lowest.
     */
    String[] names = {"A", "B", "C", "D", "E"};
    int[] scoreValues = new int[5];

    /**
     * Downloads the online top ten with a plain GET and hands the reply text to parseScores, which
     * shows the list; on any failure the menu is shown instead.
     */
    final void fetchScores() {
        InputStream iStrm = null;
        try {
            scores = null; // initialise array elements
            // Eleven rows leave room for the empty row that a trailing separator opens after the
            // tenth entry.
            scores = new String[11][2]; // top 10 names and scores

            String rawData = "";
            String url = "http://www.scores.example/backend/globalhighscore.asp?game=ArmyAssault&series=N60&top=10";
            connection = (HttpConnection) Connector.open(url);
            iStrm = connection.openInputStream();
            // getLength returns -1 when the server sends no length, which selects the byte-by-byte
            // branch below.
            int len = (int) connection.getLength();
            int ch;
            // The status is not checked; whatever body arrives is passed to parseScores.
            connection.getResponseCode();

            if (len > 0) {
                byte[] data = new byte[len];
                // A single read may return fewer bytes than len, so reading goes on until the
                // buffer is full or the stream ends.
                int off = 0;
                while (off < len && (ch = iStrm.read(data, off, len - off)) != -1) {
                    off += ch;
                }

                // Each byte becomes one char, so the reply is read as single-byte text.
                for (int i = 0; i < data.length; i++) {
                    rawData = rawData + (char) data[i];
                }
            } else {
                while ((ch = iStrm.read()) != -1) {
                    rawData = rawData + (char) ch;
                }

            }
            System.out.println(rawData);
            // parse raw data into string array
            parseScores(rawData);

        } catch (Exception p) {
            // parseScores is not reached on this path, so the score list is never shown after a
            // failure.
            returnToMenu();
            p.printStackTrace();
        } finally {
            // Closing errors are printed and dropped, so they never reach the caller.
            try {
                if (iStrm != null) {
                    iStrm.close();
                }
                connection.close();
                connection = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits the reply on the two-character separator "~~", alternating between a name cell and a
     * score cell and moving to the next row after each score. For "Ann~~120~~Bob~~90", scores[0]
     * becomes {"Ann", "120"} and scores[1] becomes {"Bob", "90"}. A lone '~' stays part of the
     * text.
     */
    private void parseScores(String rawData) {
        try {
            int row = 0; // current entry
            int index = 0; // first in the column

            // Cell 0,0 starts empty so the first character can be appended; every later cell is
            // set to "" when its separator is met.
            scores[0][0] = "";

            for (int i = 0; i < rawData.length(); i++) {
                // A '~' as the last character makes charAt(i + 1) throw; the catch keeps the rows
                // parsed so far.
                if (rawData.charAt(i) == '~'
                        && rawData.charAt(i + 1) == '~') {
                    if (index == 1) { // start of next element
                        row++;
                        index = 0;
                    } else {
                        index++;
                    }
                    // A twelfth row pushes this index past the array; the catch stops parsing
                    // there, and the rows already filled are still shown.
                    scores[row][index] = "";
                    i++; // skip the second '~'
                } else {
                    scores[row][index] = scores[row][index]
                            + rawData.charAt(i);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // Runs whether or not parsing failed, so a partial list is shown; an empty reply leaves
        // only an empty first name and shows no entries.
        showScreen(GLOBALSCORE);
    }

    // get user's action, process it
    public final void commandAction(Command c, Displayable d) {
        // OK button in network options
        if (c == okCommand) {
            // Only SUBMITTING and SUBMIT react to OK; in any other state OK does nothing.
            switch (screenState) {
                // OK in SUBMITTING records the score locally under the name entered and leaves the
                // screen.
                case SUBMITTING:
                    playerName = nameField.getString();
                    playerEmail = emailField.getString();
                    insertScore();
                    break;
                case SUBMIT:
                    // pass becomes 1 only when a name was entered; the email may be empty.
                    int pass = 0;
                    // store details from text field and validate them
                    if (nameField.getString().length() != 0) {
                        pass = 1;
                        playerName = nameField.getString();
                        playerEmail = emailField.getString();
                    } else {
                        alert = new Alert("Error");
                        alert.setString("Name not be null!");
                        alert.setType(AlertType.ERROR);
                        // The alert closes after three seconds, and setCurrent with a lone Alert
                        // returns to the submit form afterwards, so the player can retype the
                        // name.
                        alert.setTimeout(3000);
                        // show the error
                        controller.app.display.setCurrent(alert);
                    }
                    // parameters validated, ready for submission
                    if (pass != 0) {
                        // prepare the country selection screen
                        CountryScreen countryScreen = controller.game.countryScreen;
                        countryScreen.owner = controller.game.game;
                        // The options array has one row per letter from a to z, in the same
                        // order as countries.
                        countryScreen.countries = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k",
                                "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
                        // Every row ends with "other"; the rows for w and x hold nothing else,
                        // since no country in this list starts with those letters.
                        countryScreen.options = new String[][]{{"Algeria", "Argentina", "Armenia", "Australia",
                                "Austria", "Azerbaijan", "other"},
                                {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil",
                                "Brunei", "Bulgaria", "other"},
                                {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus",
                                "Czech Republic", "other"}, {"Denmark", "other"},
                                {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
                                {"Finland", "France", "other"}, {"Germany", "Ghana", "Greece", "other"},
                                {"Hong Kong", "Hungary", "other"},
                                {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
                                {"Jamaica", "Japan", "Jordan", "other"}, {"Kazakhstan", "Kenya", "Kuwait", "other"},
                                {"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
                                {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
                                {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"},
                                {"Oman", "other"},
                                {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"},
                                {"Qatar", "other"}, {"Romania", "Russia", "other"},
                                {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa",
                                "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
                                {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
                                {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States",
                                "Uruguay", "other"}, {"Venezuela", "Vietnam", "other"}, {"other"}, {"other"},
                                {"Yemen", "other"}, {"Zambia", "Zimbabwe", "other"}};
                        countryScreen.arrows = new Image[2];
                        // A missing arrow image is ignored and leaves that slot null.
                        try {
                            countryScreen.arrows[0] = Image.createImage("/text/p0.png");
                            countryScreen.arrows[1] = Image.createImage("/text/p1.png");
                        } catch (IOException e) {
                        }
                        countryScreen.itemImage = controller.game.menu2Image;
                        countryScreen.selectedImage = controller.game.menu3Image;
                        // Hands control to the game canvas for the country choice; this method
                        // neither saves nor sends anything.
                        controller.game.state = 13;
                        controller.app.display.setCurrent(controller.game);
                    }
                    break;
            }
        } else // cancel command
        if (c == cancelCommand) {
            // Cancel returns to the menu from every state this class defines and from 6.
            switch (screenState) {
                case LOCALSCORE:
                case GLOBALSCORE:
                case SUBMIT:
                case ERROR:
                case GLOBALLOADING:
                case SUBMITTING:
                case 6:
                    returnToMenu();
                    break;
            }
        }
    }

    /**
     * Shared exit used by Cancel, a failed fetch, a finished submission and insertScore.
     */
    final void returnToMenu() {
        controller.game.menu.setMenu(true);
        controller.game.setScreen(3);
        controller.app.display.setCurrent(controller.game);
    }

    // load high scores' string from RMS, return it
    private String loadRecord(final String recordName) {
        // return string
        String result = null;
        // Returns the string in record 1, or null when the store has no records, record 1 cannot
        // be read, or its bytes are not valid readUTF data; the constructor treats null as a first
        // run.
        try {
            // open the record store, create if necessary
            recordStore = RecordStore.openRecordStore(recordName, true);
            // load record if exists
            if (recordStore.getNumRecords() != 0) {
                // Reads only record ID 1, the slot that overwriteRecord replaces.
                final byte[] recordData = recordStore.getRecord(1);
                if (recordData != null) {
                    try {
                        final ByteArrayInputStream bas = new ByteArrayInputStream(recordData);
                        final DataInputStream out = new DataInputStream(bas);
                        result = out.readUTF();
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
        // Runs after both success and a caught exception, so a load does not leave the store open.
        closeRecordStore(); // close Record Store correctly
        return result;
    }
    // Close the Record Store correctly

    private static void closeRecordStore() {
        // Setting the field to null afterwards makes a second call do nothing.
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            recordStore = null;
        }
    }

    // Save high scores' string to RMS
    private void saveRecord(final String s, final String recordName) {
        // save data to Record Store
        final ByteArrayOutputStream bas = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bas);
        byte[] buffer;
        try {
            try {
                // writeUTF puts a two-byte length before the UTF-8 text, the layout readUTF in
                // loadRecord expects.
                out.writeUTF(s);
                buffer = bas.toByteArray();
                out.close();
            } catch (IOException e) {
                // An encoding failure is turned into a RecordStoreException so both kinds of
                // failure take the same close-and-print path.
                throw new RecordStoreException();
            }
            // open the record store, create if necessary
            recordStore = RecordStore.openRecordStore(recordName, true);
            // addRecord appends a new record; on a store with no records it gets ID 1, the ID that
            // loadRecord and overwriteRecord use.
            recordStore.addRecord(buffer, 0, buffer.length);
            closeRecordStore();
        } catch (RecordStoreException e3) {
            closeRecordStore();
            System.out.println(e3);
        }
    }

    // insert score
    final void insertScore() {
        // check if current score will be in local highscore table
        boolean isInsert = false;
        // compare score and keep table sorted by score
        int temp = 0; // temporary variable for score
        int tempScore = controller.loop.score; // save score
        String tempName = playerName; // save name
        // Walks the table from the top; at each slot whose score is lower than the carried one, it
        // swaps the carried score and name in and carries the displaced pair down, and the pair
        // carried out of slot 4 is dropped. With scores {500, 300, 200, 100, 0} and 250, slots 2
        // to 4 become 250, 200 and 100. Strict < puts a tie below the existing entry, and a score
        // of 0 never enters an all-zero table.
        for (int i = 0; i < 5; i++) {
            if (scoreValues[i] < tempScore) {
                // score to be inserted
                isInsert = true;
                temp = scoreValues[i];
                // insert score
                scoreValues[i] = tempScore;
                // set current score to next lowest score
                tempScore = temp;
                // insert name
                String name = names[i];
                names[i] = tempName;
                tempName = name;
            }
        }
        // check if insertion has occured
        if (isInsert) {
            // commit new scores if inserted
            savedData = names[0] + '@' + scoreValues[0] + '/'
                    + names[1] + '*' + scoreValues[1] + '~'
                    + names[2] + '^' + scoreValues[2] + '('
                    + names[3] + ')' + scoreValues[3] + '!'
                    + names[4] + '#' + scoreValues[4] + '%'
                    + playerName + '&' + playerEmail + '$'
                    + country + '+';
            // save data to Record Store
            overwriteRecord(savedData, "_ArmyAssault");
        }
        // Writes savedData again even after an insertion; without one, savedData is unchanged, so
        // new player details reach the record only when the table changed.
        overwriteRecord(savedData, "_ArmyAssault");
        returnToMenu();
    }
    // Save data to RMS. Overwrites the old ones

    private void overwriteRecord(final String s, final String recordName) {
        // Replaces record ID 1 in place; setRecord throws InvalidRecordIDException, a
        // RecordStoreException, when that record does not exist, and that is printed like other
        // store errors.
        byte[] buffer;
        try {
            try {
                final ByteArrayOutputStream bas = new ByteArrayOutputStream();
                final DataOutputStream out = new DataOutputStream(bas);
                out.writeUTF(s);
                buffer = bas.toByteArray();
                out.close();
            } catch (IOException e) {
                throw new RecordStoreException();
            }
            // open the record store, create if necessary
            recordStore = RecordStore.openRecordStore(recordName, true);
            // save to the first position
            recordStore.setRecord(1, buffer, 0, buffer.length);
            closeRecordStore();
        } catch (RecordStoreException e) {
            closeRecordStore();
            System.out.println(e);
        }
    }

    // percent-encode a query value as UTF-8; letters, digits and "-_.*" stay as they are
    private static String encode(final String s) throws IOException {
        // A null argument throws NullPointerException here; an IOException from getBytes goes to
        // the caller through the throws clause.
        final byte[] bytes = s.getBytes("UTF-8");
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns Java's signed byte into 0 to 255, so b >> 4 and b & 0xF below index
            // the hex digits correctly.
            final int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
                sb.append((char) b);
            } else {
                // For example, a space becomes "%20", and é, which is the UTF-8 bytes C3 A9,
                // becomes "%C3%A9".
                sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
            }
        }
        return sb.toString();
    }

    // submit score at menu
    final void submitScore() {
        try {
            // Spaces in the name become underscores before encoding, so they reach the server as
            // '_' and not "%20". A null playerName, playerEmail or country throws
            // NullPointerException in encode, and the catch then builds the ERROR screen.
            connection = (HttpConnection) Connector.open(
                    "http://www.scores.example/backend/scoresubmission.asp?game=ArmyAssault&name="
                    + encode(this.playerName.replace(' ', '_')) + "&score=" + controller.loop.score + "&series=" + "N60"
                    + "&email=" + encode(this.playerEmail) + "&country="
                    + encode(this.country));
            // The request is sent when the response code is asked for; the code itself is not
            // checked, so any reply counts as success.
            connection.getResponseCode();
            returnToMenu();
        } catch (Exception ex) {
            ex.printStackTrace();
            showScreen(ERROR);
        } finally {
            try {
                // Closing errors are printed and not passed on.
                connection.close();
                connection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after both success and failure, so the score is also offered to the local table,
        // and insertScore shows the menu last.
        insertScore();
    }
}
