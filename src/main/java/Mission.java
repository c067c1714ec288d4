/** The running mission: its goal, and the menu commands that begin, leave or end it. */
abstract class Mission {
    /** Goal of the loaded level (read with its map), -1 for none. */
    public static int goalId = -1;
    private static boolean active;
    private static final String[] goals = {
        "Выберись из <c1>камеры<c0>: открой <c1>дверь<c0>, пройди коридор и доберись до <c1>шлюза<c0> в конце зала.",
        "Отмеченный <c1>противник<c0> должен пасть. Парализатор его не убьет: захвати <c1>носителя<c0> с оружием.",
        "Пройди <c1>испытательный коридор<c0> до выхода."
    };

    public static final String getGoalText(int id) {
        return goals[id];
    }

    /** True from the start of play until the mission is left or ended. */
    public static final boolean isActive() {
        return active;
    }

    /** Command 266: play starts after the goal screen. */
    public static final void begin() {
        active = true;
        CampaignProgress.setStage(1);
        Camera.show(-1, 0);
    }

    /** Command 258: back to play from the pause menu. */
    public static final void resume() {
        Camera.show(-1, 0);
    }

    /** Command 213: the level again from its start. */
    public static final void restart() {
        EventQueue.reloadGame();
    }

    /** Command 214: back to the main menu; the level must be played again. */
    public static final void abandon() {
        end();
        EventQueue.switchStage(4);
    }

    /** Command 215: the level is done; progress is saved and the next level loads. */
    public static final void proceed() {
        end();
        CampaignProgress.advance();
    }

    private static final void end() {
        active = false;
        CampaignProgress.setStage(0);
    }
}
