/*
 * The MIDlet lifecycle decides whether GameScreen is created or resumed. The static entry points
 * pass paint, key, frame and action events onward, and all of them do nothing until the first
 * start completes. Key presses reach CheatCodes before Camera. The cheat message is painted over
 * the Camera frame and stops Camera updates while it is visible.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the game screen and hands its paint, keys and frames to Camera.
 */
public final class GameMidlet extends MIDlet {
   private static GameMidlet instance;
   static GameScreen screen;
   private static int started;

   public GameMidlet() {
      instance = this;
   }

   public final void startApp() {
      GlomoRegStarter.start(this);
      // The first start builds the screen, initialises Camera and EventQueue, and only then shows
      // the screen and starts its thread. Later starts just re-show and resume it.
      if (screen == null) {
         screen = new GameScreen();
         Camera.init();
         EventQueue.startup();
         Display.getDisplay(this).setCurrent(screen);
         screen.startThread();
         // Set last, so that events arriving during startup are ignored by the started checks.
         started = 1;
      } else {
         Display.getDisplay(this).setCurrent(screen);
         screen.resume();
      }
   }

   public final void pauseApp() {
      if (screen != null) {
         screen.pause();
      }
   }

   /**
    * Shuts down Clock2 and runs the normal destroy path, which stops the screen thread, before
    * telling the platform the MIDlet has ended.
    */
   public static final void quit() {
      Clock2.shutdown();
      instance.destroyApp(false);
      instance.notifyDestroyed();
   }

   public final void destroyApp(boolean unconditional) {
      if (screen != null) {
         screen.stopThread();
      }
   }

   public static final void paint(Graphics g) {
      if (started == 1) {
         Camera.paint(g);
         CheatCodes.paintMessage(g);
      }
   }

   public static final void onKeyPressed(int key) {
      if (started == 1) {
         CheatCodes.onKey(key);
         Camera.keyPressed(key);
      }
   }

   public static final void onKeyReleased(int key) {
      if (started == 1) {
         Camera.keyReleased(key);
      }
   }

   public static final void update() {
      // The message timer keeps counting down even before startup.
      CheatCodes.tickMessage();
      // The world is frozen while a cheat message is on screen.
      if (!CheatCodes.isMessageShown() && started == 1) {
         Camera.update();
      }
   }

   public static final void onAction(int action) {
      if (started == 1) {
         Camera.onAction(action);
      }
   }
}
