/**
 * Keeps a 128-slot ring buffer of integer commands that post fills at tail and pump drains from
 * head, one command per call, each dispatched by execute to a loader or screen action. The upper
 * 16 bits of a command choose a loader and the lower 16 bits are its argument; commands with zero
 * upper bits are plain actions, and command 0 is a one-second pause. Startup, level load, reload,
 * stage switch and menu sequences post ordered batches and then call sendCommand, which starts
 * Camera with a string and an argument. pending counts commands run since the last post, and
 * queueLength is recomputed on each post from tail minus head.
 */
abstract class EventQueue {
    private static int[] queue = new int[128];
    private static int head;
    private static int tail;
    protected static int pending;
    protected static int queueLength;

    /**
     * Advances tail modulo 128, so slot 127 is followed by slot 0.
     */
    public static final void post(int event) {
        queue[tail] = event;
        EventQueue.tail = (tail + 1) % 128;
        pending = 0;
        queueLength = MathUtil.wrap(tail - head, 0, 128);
    }

    public static final void postDelay(int count) {
        // Posts count pause commands, each sleeping 1000 ms when run; zero or a negative count
        // posts nothing.
        while (--count >= 0) {
            post(0);
        }
    }

    public static final void pump() {
        processNext();
    }

    public static final void sendCommand(int command, int arg) {
        Camera.start(Strings.get(command), arg);
    }

    /**
     * head moves on only after execute returns, and commands posted by execute queue up behind the
     * rest.
     */
    private static final void processNext() {
        if (head != tail) {
            execute(queue[head]);
            pending += 1;
            EventQueue.head = (head + 1) % 128;
        }
    }

    // the upper 16 bits select the loader, the lower 16 bits its argument
    private static final void execute(int command) {
        int kind;
        int value;
        // For example 65536 * 4 + 44 gives kind 262144 and value 44, which leads to
        // BitmapFont.ensureLoaded(44).
        kind = command & -65536;
        value = command & 65535;
        if (command == 0) {
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
        } else if (kind == 65536) {
            ImageBank.ensureLoaded(value);
        } else if (kind == 131072) {
            Clock2.load(value);
        } else if (kind == 65536 * 3) {
            TableCache.ensureLoaded(value);
        } else if (kind == 65536 * 4) {
            BitmapFont.ensureLoaded(value);
        } else if (kind == 65536 * 6) {
            PathSearch.load(value);
        } else if (kind == 65536 * 7) {
            GameState.loadStage(value);
        } else if (kind == 65536 * 5) {
            FontSheet.load(value);
        } else if (kind == 524288) {
            if (value != -1) {
                Clock2.load(value);
                AudioPlayer.play(value);
            }
        } else if (command == 1) {
            Bootstrap.prepare();
            CampaignProgress.load();
        } else if (command == 2) {
            FadeEffect.startFadeOut(41, 2);
        } else if (command == 6) {
            Clock.beginLoad();
        } else if (command == 7) {
            Clock.finishLoad();
        } else if (command == 3) {
            Clock.start();
        } else if (command == 4) {
            MenuScreens.selectedItem = 0;
            MenuScreens.showMainMenu(12);
        } else if (command == 5) {
            MenuScreens.showCongratulations();
        } else if (command == 8) {
            FadeEffect.startFadeOut(281, 8);
        }
    }

    /**
     * Queues the font, image and font-sheet loads used at startup, in a fixed order.
     */
    private static final void postAll() {
        post(65536 * 4 + 44);
        post(65536 * 4 + 45);
        post(65536 + 3);
        post(65536 + 4);
        post(65536 + 5);
        post(65536 + 6);
        post(65536 + 7);
        post(65536 + 8);
        post(65536 + 9);
        post(65536 + 10);
        post(65536 + 11);
        post(65536 + 12);
        post(65536 + 13);
        post(65536 + 14);
        post(65536 * 5 + 15);
    }

    public static final void startup() {
        post(1);
        postDelay(1);
        postAll();
        postDelay(2);
        // Kind 8 with value 69 loads clip 69 into Clock2 and plays it.
        post(65536 * 8 + 69);
        post(2);
        sendCommand(0, 0);
    }

    public static final void unloadStage() {
        if (GameState.loaded) {
            PathSearch.clear();
            GameState.unload();
        }
    }

    /**
     * The unloads, PathSearch.init and reloadAll run at once, but the loads that reloadAll posts
     * run later, between commands 6 and 7.
     */
    public static final void loadLevel() {
        AudioPlayer.play(-1);
        Clock2.unload(69);
        unloadStage();
        System.gc();
        post(6);
        PathSearch.init(false);
        GameState.reloadAll();
        post(7);
        // The track number must fit in 16 bits to stay in the argument half of the command.
        post(524288 | Clock.getLevelTrack());
        post(3);
        sendCommand(1, 0);
    }

    /**
     * Unlike loadLevel, the stage is reset through GameState.reset instead of being unloaded, and
     * no stage steps are posted.
     */
    public static final void reloadGame() {
        AudioPlayer.play(-1);
        Clock2.unload(Clock.getLevelTrack());
        System.gc();
        post(6);
        PathSearch.init(true);
        GameState.reset();
        post(7);
        post(524288 | Clock.getLevelTrack());
        post(3);
        sendCommand(1, 0);
    }

    public static final void switchStage(int stage) {
        AudioPlayer.play(-1);
        int i;
        i = 3;
        while (--i >= 0) {
            // Unloads clips 72, 71 and 70.
            Clock2.unload(i + 70);
        }
        unloadStage();
        System.gc();
        post(65536 * 8 + 69);
        // The stage argument is itself posted as a command, so it selects one of the plain command
        // codes in execute.
        post(stage);
        sendCommand(1, 0);
    }

    public static final void showMenu() {
        // Loads images 0, 1 and 2, then command 8 starts the fade.
        post(65536);
        post(65536 + 1);
        post(65536 + 2);
        post(8);
        sendCommand(1, 8);
    }

    /**
     * Unloads images 0 to 2, then command 4 resets the selection and shows the main menu.
     */
    public static final void clearSaves() {
        ImageBank.unload(0);
        ImageBank.unload(1);
        ImageBank.unload(2);
        System.gc();
        post(4);
        sendCommand(1, 8);
    }
}
