/*
 * Watches raw key presses for typed cheat words on a phone keypad. Each letter maps to its digit
 * key, and every word keeps its own match position. When a word completes, it toggles one of three
 * options, arms a two-key follow-up, or runs a stage-specific action. A successful cheat shows a
 * full-screen message for 1000 ms of frame time, and GameMidlet pauses Camera updates while it is
 * up.
 */
import javax.microedition.lcdui.Graphics;

abstract class CheatCodes {
  private static final String[] codes = new String[] {
      "NOMORECRY", "CANTSEEME", "WHOSDAMAN", "SCRIPT", "LETMEOUT", "DISABLEALARM"
  };
  private static int inputCount = 0;
  /**
   * -1 means no follow-up is armed. Otherwise it holds the index of the code waiting for two
   * further keys.
   */
  private static int activeCode = -1;
  private static final int[] inputBuffer = new int[2];
  private static final boolean[] toggled = new boolean[3];
  /**
   * For each code, the index of the next letter it expects.
   */
  private static final int[] matchPos = new int[6];
  private static int lastTriggered = -1;
  private static int messageTimer;

  // maps a letter to the key code of its phone keypad digit
  private static final int letterToKey(char c) {
    // The key codes are the characters '2'..'9'. For example, 'N' (78) gives 50 + 13/3 = 54, which
    // is '6', and 'S' (83) gives 55 + 3/4 = 55, which is '7'.
    if (c >= 'W') {
      return 57; // W-Z
    } else if (c >= 'P') {
      return 55 + ((c - 80) / 4); // P-V
    } else {
      return 50 + ((c - 65) / 3); // A-O
    }
  }

  public static final void onKey(int keyIndex) {
    if (activeCode >= 0) {
      // Both follow-up keys go into the buffer. The code is disarmed once two have arrived, even
      // when no combo matched.
      inputBuffer[inputCount++] = keyIndex;

      if (checkCombo(activeCode)) {
        lastTriggered = activeCode;
        messageTimer = 1000;
        activeCode = -1;
      }

      if (inputCount == 2) {
        activeCode = -1;
      }
    }

    int i = codes.length;
    while (--i >= 0) {
      // Every code is checked against the same key. A mismatch sends that code back to its first
      // letter, so several words can be in progress at once.
      if (letterToKey(codes[i].charAt(matchPos[i])) == keyIndex) {
        if (++matchPos[i] == codes[i].length()) {
          matchPos[i] = 0;

          // Indices 0-2 are on/off options, index 3 arms the follow-up, and indices 4-5 are
          // actions.
          if (i < 3) {
            if (toggleOption(i)) {
              lastTriggered = i;
              messageTimer = 1000;
            }
          } else if (i < 4) {
            if (selectCombo(i)) {
              lastTriggered = i;
              messageTimer = 1000;
            }
          } else if (runAction(i)) {
            lastTriggered = i;
            messageTimer = 1000;
          }
        }
      } else {
        matchPos[i] = 0;
      }
    }
  }

  public static final boolean isMessageShown() {
    return messageTimer > 0;
  }

  /**
   * The index is the same as the code index, so lastTriggered selects the text directly.
   */
  public static final String getMessageText(int key) {
    String[] texts = new String[]{
        "Бессмертие",
        "Нераскрываемость",
        "Миссия отблокирована",
        "SCRIPT",
        "Конец уровня",
        "ALARM"
    };
    return texts[key];
  }

  public static final void paintMessage(Graphics g) {
    if (isMessageShown()) {
      // Blanks the whole 352x416 screen before drawing the centred message.
      ImageDrawer.fillRect(
          g, 0, 0, 352, 416, 0);
      StringBuffer sb = new StringBuffer(getMessageText(lastTriggered));

      // Only the three toggle codes get an on/off suffix showing their new state.
      if (lastTriggered < 3) {
        sb.append(' ').append(toggled[lastTriggered]
            ? "вкл." : "выкл.");
      }

      g.setColor(16777215);
      BitmapFont.drawString(BitmapFont.ensureLoaded(45), g, sb.toString(), 176,
          208, 65);
    }
  }

  public static final void tickMessage() {
    if (isMessageShown()) {
      // The timer counts down by real frame time, so the message lasts about one second at any
      // frame rate.
      messageTimer -= GameScreen.getFrameMillis();
    }
  }

  public static final boolean isOptionOn(int i) {
    return toggled[i];
  }

  private static final boolean runAction(int n) {
    // Both actions only work on campaign stage 1 while Clock is in mode 0. Outside that state they
    // return false and no message appears.
    if ((CampaignProgress.getStage() == 1)
        && (Clock.mode == 0)) {
      if (n == 4) {
        FadeEffect.startFade(16, 215, 2);
        return true;
      }

      if (n == 5) {
        Clock.setAlarmFlag(!Clock.alarmFlag);
        return true;
      }
    }
    return false;
  }

  private static final boolean checkCombo(int keyIndex) {
    CampaignProgress.getStage();
    return false;
  }

  private static final boolean selectCombo(int keyIndex) {
    // Arming the follow-up resets the buffer position. Returning false means no message is shown
    // for this code.
    activeCode = keyIndex;
    inputCount = 0;
    return false;
  }

  private static final boolean toggleOption(int keyIndex) {
    // The option is flipped in place and the result is always true, so every toggle shows a
    // message.
    return (toggled[keyIndex] = !toggled[keyIndex]) ? true : true;
  }
}
