/**
 * The running mission's world: its level, its actors and the time they run by, the alarm, the
 * countdown, blinking lights, and the end of the level when its goal is met or the player falls.
 */
abstract class Clock {
    /** 0 while a campaign level is played; the cheat actions need it. */
    public static int mode;
    public static boolean alarmFlag;
    public static boolean blinkEnabled;
    public static boolean blinkPending;
    /** Milliseconds left; when it runs out the countdown's line op runs. */
    public static int countdown;
    public static int countdownId;
    /** Set by op 20: the level's goal is met. */
    public static int stageId;
    static int level;
    private static Hero hero;
    private static MapActor[] actors = new MapActor[16];
    private static int actorCount;
    private static boolean paused;
    private static boolean suspended;
    private static int speed;
    private static int delta;
    /** Length the countdown was set to, and its value after the last frame. */
    private static int countdownStart;
    private static int lastCountdown;
    private static int blinkTimer;
    private static boolean blinkDark;
    private static boolean ending;

    /** Starts a level: the load is queued and runs behind the loading screen. */
    public static final void loadLevel(int newMode, int newLevel) {
        mode = newMode;
        level = newLevel;
        EventQueue.loadLevel();
    }

    /** The level's music resource: the levels take the three tracks 70 to 72 in turn. */
    public static final int getLevelTrack() {
        return 70 + level % 3;
    }

    /** Event 6: a fresh world before the map's parts load. */
    public static final void beginLoad() {
        actorCount = 0;
        hero = null;
        Collision.clear();
        alarmFlag = false;
        blinkEnabled = false;
        blinkPending = false;
        blinkDark = false;
        countdown = 0;
        countdownStart = 0;
        lastCountdown = 0;
        stageId = 0;
        paused = false;
        suspended = false;
        speed = 100;
        delta = 0;
        ending = false;
    }

    /** Event 7: the map is loaded; the hero and the level's bodies and items are made. */
    public static final void finishLoad() {
        EntityIndex.init();
        hero = new Hero();
        hero.reset();
        hero.placeAt(0);
        InputState.setPlayer(hero);
        GameState.focus = hero;
        // The weapon aims through the view, so the camera is set before the first frame runs.
        hero.updateCamera();
        addActor(hero);
        byte[] data = ActorTable.bodyData;
        for (int i = 0; i * ActorTable.BODY_FIELDS < data.length; i++) {
            int at = i * ActorTable.BODY_FIELDS;
            int type = data[at];
            MapActor actor;
            if (type <= 3) {
                Body body = new Body(type);
                body.scripts[0] = data[at + 2] & 0xFF;
                body.scripts[1] = data[at + 3] & 0xFF;
                body.scripts[2] = data[at + 4] & 0xFF;
                TileData.attach(body, data[at + 5]);
                body.flags = data[at + 6] >> 1 & Body.TARGET;
                actor = body;
            } else {
                actor = new MapActor();
                actor.initType(3, type - 4);
                actor.initDirection(27 + type - 4, 4096);
                actor.setRadius(8 << 12);
            }
            int spawn = data[at + 1] * 3;
            actor.position[0] = ActorTable.spawnData[spawn];
            actor.position[2] = ActorTable.spawnData[spawn + 1];
            actor.angle = ActorTable.spawnData[spawn + 2];
            ActorTable.set(i + 1, actor);
            if ((data[at + 6] & 1) != 0) {
                addActor(actor);
            }
        }
    }

    /** Event 3: the level is ready; the goal screen follows. */
    public static final void start() {
        FadeEffect.startFadeOut(264, 2);
    }

    public static final Hero getPlayer() {
        return hero;
    }

    /** Milliseconds of world time in this frame, scaled by the speed. */
    public static final int getDelta() {
        return delta;
    }

    /** Op 1: actors stop and the weapon is hidden; time, scripts and movers go on. */
    public static final void pause() {
        paused = true;
    }

    /** Op 25. */
    public static final void resume() {
        paused = false;
    }

    public static final boolean isPaused() {
        return paused;
    }

    /** Ops 12 and 13: the player's keys are ignored while suspended. */
    public static final void setSuspended(boolean on) {
        suspended = on;
    }

    public static final boolean isSuspended() {
        return suspended;
    }

    /** Op 24: world time runs at percent of real time. */
    public static final void setSpeed(int percent) {
        speed = percent;
    }

    /** Op 18: the countdown starts again from its full length. */
    public static final void resetTimers() {
        countdown = lastCountdown = countdownStart;
    }

    /** A sound of a script, lowered or raised with the world's speed. */
    public static final int resolveSound(int sound) {
        return sound * speed / 100;
    }

    /** Alarm on: enemies see through a host. Off: they calm down. */
    public static final void setAlarmFlag(boolean on) {
        alarmFlag = on;
        if (!on) {
            for (int i = 0; i < actorCount; i++) {
                if (actors[i] instanceof Body && ((Body) actors[i]).behavior != Body.SHOCKED) {
                    ((Body) actors[i]).behavior = Body.UNAWARE;
                }
            }
        }
    }

    /** True while blinking lights are in their dark phase. */
    public static final boolean isBlinkDark() {
        return blinkDark;
    }

    /** Ops 19 and 21: an actor joins or leaves the world. */
    public static final void addActor(MapActor actor) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] == actor) {
                return;
            }
        }
        if (actorCount == actors.length) {
            actors = MathUtil.resizeArray(actors, actorCount << 1);
        }
        actors[actorCount++] = actor;
        ActorTable.load(actor);
    }

    public static final void removeActor(MapActor actor) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] == actor) {
                actors[i] = actors[--actorCount];
                EntityIndex.unregister(actor);
                actor.pathLength = 0;
                return;
            }
        }
    }

    /** After a capture or a release: the hero is hidden and met by nothing while it rides. */
    public static final void refreshHero() {
        if (hero.carried != null) {
            hero.tileLayer |= 0x20 | 64;
        } else {
            hero.tileLayer &= ~(0x20 | 64);
        }
    }

    /** Bodies standing in a sector. */
    public static final int countBodiesIn(int sector) {
        int n = 0;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].tileIndex == sector && actors[i].category == 2 && (actors[i].tileLayer & 0x20) == 0) {
                n++;
            }
        }
        return n;
    }

    public static final int countTargets() {
        int n = 0;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] instanceof Body && (((Body) actors[i]).flags & Body.TARGET) != 0 && ((Body) actors[i]).charge > 0) {
                n++;
            }
        }
        return n;
    }

    static final MapActor getActor(int i) {
        return i < actorCount ? actors[i] : null;
    }

    /** A frame of play. */
    public static final void update() {
        int ms = GameScreen.getFrameMillis();
        delta = ms * speed / 100;
        // Weapons sway towards what the player aims at, seen through the last frame's view.
        Body player = hero.getController();
        hero.target = GameState.focus == player ? EventDispatcher.findTarget(player) : null;
        for (int i = actorCount; --i >= 0 && !paused; ) {
            if (i < actorCount) {
                actors[i].onUpdate();
            }
        }
        ScriptPlayer.updateScripts();
        Collision.update();
        GameState.update();
        if (countdown != lastCountdown) {
            countdownStart = countdown;
        }
        if (countdown > 0 && (countdown -= ms) <= 0) {
            countdown = 0;
            ScriptPlayer.clearWaitFor(2, null);
            CommandDispatcher.tryRunObject(null, countdownId);
        }
        lastCountdown = countdown;
        if (blinkPending) {
            blinkPending = false;
            blinkDark = false;
            blinkTimer = 0;
        }
        if (blinkEnabled && (blinkTimer -= ms) < 0) {
            blinkTimer = MathUtil.randomInRange(GameState.random, 80, 400);
            blinkDark = !blinkDark;
        }
        if (!ending && (stageId != 0 || hero.getController().charge <= 0)) {
            // The goal is met, or the player fell: the level ends or starts again.
            ending = true;
            FadeEffect.startFade(16, stageId != 0 ? 215 : 213, 2);
        }
    }
}
