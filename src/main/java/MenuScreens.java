/**
 * Builds and shows the game's menu and text screens, and turns each command chosen on them into
 * the next step. Each show method follows the same order: allocate a SlotManager slot under a
 * screen number, fill it with a ScrollSelector list or an OptionMenu dialog, set its layers, then
 * hand the slot to Camera.show with a transition. handleCommand switches on that same screen
 * number; most branches do not open the next screen directly but pass a code to
 * FadeEffect.startFade(16, ...), and the matching screen-16 branch later opens the screen or runs
 * the mission action. The static menu ids and remembered selections are shared between the show
 * methods and handleCommand, so a show method must run before its screen's commands arrive.
 */
abstract class MenuScreens {
    /**
     * Command ids for the main menu, paired by position with the six labels in buildMainMenu: for
     * example the fifth label maps to 17, which handleCommand sends to startFadeOut(282, 12).
     */
    private static final int[] mainMenuActions = new int[]{1, 2, 3, 4, 17, 5};
    /**
     * Command ids for the pause menu, paired by position with the labels in showOptionsMenu:
     * resume is 0, restart 7, mission goal 6, options 2, help 3 and main menu 16.
     */
    private static final int[] pauseMenuIds = new int[]{0, 7, 6, 2, 3, 16};
    /**
     * Ids for the music toggle (42) and volume step (43); handleCommand rebuilds the sound menu
     * after each.
     */
    private static final int[] soundMenuIds = new int[]{42, 43};
    /**
     * Set by showMainMenu and read by handleCommand to record the highlighted row before it acts.
     */
    private static int mainMenuId;
    /**
     * Highlighted main-menu row, kept across rebuilds so the menu reopens on the same entry; reset
     * to 0 after the congratulations screen.
     */
    public static int selectedItem;
    private static int optionsMenuId;
    /**
     * Highlighted pause-menu row, restored when the pause menu is rebuilt; set back to 0 when the
     * player resumes or leaves to the main menu.
     */
    private static int optionsSelection;
    /**
     * Kept so the sound menu's labels can be rebuilt in place when a setting changes.
     */
    private static int soundMenuId;
    private static int resumeState;

    /**
     * Shows whatever Camera.get() returns, with the given transition.
     */
    public static final void showCurrentMenu(int transition) {
        Camera.show(Camera.get(), transition);
    }

    /**
     * Opens the pause menu under screen number 2, which handleCommand treats as the pause screen,
     * and restores the previous selection so that returning from a submenu lands on the same row.
     */
    public static final void showOptionsMenu(int transition) {
        String[] labels = new String[]{"Возобновить", "Рестарт", "Цель миссии", "Опции", "Помощь", "Главное меню"};
        int slot = SlotManager.allocSlot(2);
        optionsMenuId = ScrollSelector.allocate(2);
        ScrollSelector.setItems(optionsMenuId, labels, pauseMenuIds);
        ScrollSelector.selectIndex(optionsMenuId, optionsSelection);
        SlotManager.setSlot(slot, optionsMenuId);
        SlotManager.setLayer(slot, 1, 10);
        Camera.show(slot, transition);
    }

    /**
     * Fills the already allocated main menu; mainMenuId must be set first, as showMainMenu does.
     */
    private static final void buildMainMenu() {
        String[] labels = new String[]{"Новая игра", "Опции", "Помощь", "О программе", "Больше игр", "Выход"};
        int length;
        String[] items = new String[length = mainMenuActions.length];
        int[] ids = new int[length];
        int count = 0;
        // The loop reads mainMenuActions by the label index, so labels and mainMenuActions must
        // stay the same length or the copy goes out of bounds.
        for (int index = 0; index < labels.length; index++) {
            items[count] = labels[index];
            ids[count] = mainMenuActions[index];
            count++;
        }

        ScrollSelector.setItems(mainMenuId, items, ids);
    }

    /**
     * Opens the main menu under screen number 1, the number handleCommand uses for main-menu
     * commands.
     */
    public static final void showMainMenu(int transition) {
        int slot = SlotManager.allocSlot(1);
        mainMenuId = ScrollSelector.allocate(1);
        buildMainMenu();
        ScrollSelector.selectIndex(mainMenuId, selectedItem);
        SlotManager.setSlot(slot, mainMenuId);
        SlotManager.setLayer(slot, 1, 13);
        Camera.show(slot, transition);
    }

    /**
     * Rebuilds both labels from the current Sound state, so after a toggle or volume change the
     * rows show the new values without reallocating the menu.
     */
    private static final void buildSoundMenu() {
        String musicState;
        if (Sound.musicOn) {
            musicState = "вкл.";
        } else {
            musicState = "выкл.";
        }

        // The volume line inserts the value from Sound.getVolume into a template that also ends in
        // a literal percent sign.
        String[] labels = new String[]{StringUtil.formatMessage("Музыка: %1", musicState), StringUtil.formatMessage("Громкость: %1%", Integer.toString(Sound.getVolume()))};
        ScrollSelector.setItems(soundMenuId, labels, soundMenuIds);
    }

    /**
     * Opens the sound settings list under screen number 4 with the first row highlighted, always
     * using transition 8.
     */
    public static final void showSoundMenu() {
        int slot = SlotManager.allocSlot(4);
        soundMenuId = ScrollSelector.allocate(4);
        buildSoundMenu();
        ScrollSelector.selectIndex(soundMenuId, 0);
        SlotManager.setSlot(slot, soundMenuId);
        SlotManager.setLayer(slot, 1, 16);
        Camera.show(slot, 8);
    }

    /**
     * Lists the missions the player may choose under screen number 3, each shown as its one-based
     * number, a dot, and the label from CampaignProgress.
     */
    public static void showMissionList() {
        int slot = SlotManager.allocSlot(3);
        int menu = ScrollSelector.allocate(3);
        String[] labels = new String[13];
        int[] ids = new int[13];
        int count = 0;
        int available;
        // With cheat option 2 on, all 13 missions are listed regardless of progress.
        if (CheatCodes.isOptionOn(2)) {
            available = 13;
        } else {
            // Otherwise the player sees missions up to one past their progress, capped at 13:
            // progress 4 gives 5 entries with ids 100 to 104, and progress 20 still gives 13.
            available = MathUtil.min(CampaignProgress.getProgress() + 1, 13);
        }

        for (int index = 0; index < available; ++index) {
            StringBuffer line = new StringBuffer("");
            int number = index + 1;
            line = line.append(number).append(". ");
            String label = CampaignProgress.getLabel(index);
            labels[count] = line.append(label).toString();
            // mission entries are identified by their index offset by 100
            ids[count++] = index + 100;
        }

        // The arrays were sized for 13 entries, so they are cut to count before being passed to
        // the selector and no empty rows appear.
        String[] trimmedLabels = ArrayUtil.resizeStrings(labels, count);
        int[] trimmedIds = ArrayUtil.resizeInts(ids, count);
        ScrollSelector.setItems(menu, trimmedLabels, trimmedIds);
        SlotManager.setSlot(slot, menu);
        SlotManager.setLayer(slot, 1, 16);
        Camera.show(slot, 8);
    }

    /**
     * Shows a yes/no style dialog under the given screen number; handleCommand then reads command
     * 14 on screens 0, 7 and 10 as the confirming answer.
     */
    public static final void showConfirmDialog(int screenId, String message, int transition) {
        int slot = SlotManager.allocSlot(screenId);
        // Unlike the other text screens, the dialog is shown with the overlay enabled.
        SlotManager.setOverlayEnabled(slot, true);
        SlotManager.setSlot(slot, OptionMenu.showDialogWithFlags(message, 1));
        SlotManager.setLayer(slot, 0, 14);
        SlotManager.setLayer(slot, 1, 15);
        Camera.show(slot, transition);
    }

    /**
     * The caller picks the screen number so the way back differs: 5 (from the main menu) returns
     * to the main menu through code 256, and 8 (from the pause menu) returns to the pause menu
     * through code 262.
     */
    public static final void showHelpTopics(int screenId) {
        int slot = SlotManager.allocSlot(screenId);
        SlotManager.setOverlayEnabled(slot, false);
        String[] titles = new String[]{"Введение", "Управление", "Overtaker", "Экран", "Советы"};
        // Each page is paired by position with a title, five of each. Tokens such as %U and %F are
        // passed through MathUtil.replaceTokens before display.
        String[] pages = new String[]{
            MathUtil.replaceTokens(
                "Проект <c1>Overtaker<c0>\n"
                    + "Запись: <c1>#40-42/67<c0>\n"
                    + "Дата: <c1>T+0082 02-14<c0>\n\n"
                    + "Очередные попытки установления связи с <c1>Координатором проекта<c0> окончены неудачно. Ресурсы <c1>почти исчерпаны<c0>. Начата процедура перехода в <c1>гибернацию<c0>."
            ),
            MathUtil.replaceTokens(
                "<c1>%U<c0> - вперед;\n"
                    + "<c1>%D<c0> - назад;\n"
                    + "<c1>%L, %R<c0> - оборот;\n"
                    + "<c1>%UL, %UR<c0> - движение по полукругу вперед;\n"
                    + "<c1>%DL, %DR<c0> - увертка назад;\n"
                    + "<c1>%F<c0> - выстрел;\n"
                    + "<c1>%S<c0> - покинуть носителя;\n"
                    + "<c1>SOFTKEY<c0> - меню игры"
            ),
            MathUtil.replaceTokens(
                "1) <c1>Захват<c0> - это твое главное умение. Чтобы захватить противника надо оглушить его выстрелом из парализатора (<c1>кнопка %F<c0>) и подойти достаточно близко.\n\n"
                    + "2) В случае надобности покинуть носитель (<c1>кнопка %S<c0>). Покинутый противник некоторое время будет <c1>в шоке<c0>, что даст тебе возможность убежать.\n\n"
                    + "3) В случае смерти носителя уничтожается также Overtaker."
            ),
            MathUtil.replaceTokens(
                "1) В верхнем левом углу экрана показана энергия Overtakera\nили уровень жизни носителя. В верхнем правом углу - количество амуниции.\n\n"
                    + "2) <c1>Треугольники<c0> двигающиеся вдоль верхнего края экрана показывают <c1>цели миссии<c0>, а<c1> икона с прицелом<c0> - их количество.\n\n"
                    + "3) Overtaker чувствует активность противника. <c1>Зеленая<c0> рамка вокруг цели говорит о том, что он не осознает нашего присудствия. <c1>Желтая<c0> означает, что он нас обнаружил. <c1>Красная<c0> говорит о том, что противник приступил к бою.\n\n"
                    + "4) Благодаря термовизии <c1>красным светом<c0> видны противники находящиеся за препядствием или стеной."
            ),
            MathUtil.replaceTokens(
                "1) Если противников сильно много, чтобы приступить к поединку, попробуй их избежать находя другую дорогу или <c1>используя вентиляционные стволы<c0>.\n\n"
                    + "2) Стрельба из парализатора <c1>потребляет энергию<c0>. Стреляй только если ты уверен попадения в цель.\n\n"
                    + "3) Overtaker <c1>видит сквозь стены<c0> и препядствия. Пользуйся этим планируя действие.\n\n"
                    + "4) Если твой носитель близок смерти, можешь его покинуть и захватить другого.\n\n"
                    + "5) Стреляя <c1>в упор<c0> или <c1>неожиданно<c0> ты причинишь больше боли."
            )
        };
        // OptionMenu.showList gets the titles and pages as two parallel arrays of equal length.
        SlotManager.setSlot(slot, OptionMenu.showList(titles, pages));
        SlotManager.setLayer(slot, 1, 16);
        Camera.show(slot, 8);
    }

    /**
     * Shows two pages, program information and credits, under screen number 6; leaving it returns
     * to the main menu through code 256.
     */
    public static final void showAboutScreen() {
        int slot = SlotManager.allocSlot(6);
        SlotManager.setOverlayEnabled(slot, false);
        String[] titles = new String[]{"О программе", "Команда"};
        String[] pages = new String[]{
            "<c1>The Overtaker 3D 1.0.5<c0>\n\n"
                + "Игра основана на технологии GEM Xenotime 3D (C) Example Studio 2005-2008.\n\n"
                + "(C) Example Studio 2008. Все права защищены.\n\n"
                + "<c1>www.studio.example<c0>\n\n"
                + "Контакт по дистрибъюции и лицензии: <c1>sales@studio.example<c0>; в случае технических проблем:<c1> support@studio.example<c0>",
            "<c1>Проект:<c0>\nJohn Doe\nAlex Smith  \n\n"
                + "<c1>Программирование:<c0> \nJane Roe \nSam Brown \n\n"
                + "<c1>Графика:<c0>\nChris Green\nAlex Smith  \n\n"
                + "<c1>Звук:<c0> \nPat White  \n\n"
                + "<c1>Благодарность:<c0> \nLee Black"
        };
        SlotManager.setSlot(slot, OptionMenu.showList(titles, pages));
        SlotManager.setLayer(slot, 1, 16);
        Camera.show(slot, 8);
    }

    /**
     * Shows the intro text under screen number 13; confirming it starts level 0 in handleCommand.
     */
    public static final void showBriefing() {
        int slot = SlotManager.allocSlot(13);
        SlotManager.setOverlayEnabled(slot, false);
        String text = MathUtil.replaceTokens(
            "Проект <c1>Overtaker<c0>\n"
                + "Запись: <c1>#40-42/67<c0>\n"
                + "Дата: <c1>T+0082 02-14<c0>\n\n"
                + "Очередные попытки установления связи с <c1>Координатором проекта<c0> окончены неудачно. Ресурсы <c1>почти исчерпаны<c0>. Начата процедура перехода в <c1>гибернацию<c0>."
        );
        SlotManager.setSlot(slot, OptionMenu.showDialog(text));
        SlotManager.setLayer(slot, 0, 11);
        Camera.show(slot, 8);
    }

    public static final void showCongratulations() {
        int slot = SlotManager.allocSlot(14);
        SlotManager.setOverlayEnabled(slot, false);
        String text = MathUtil.replaceTokens("Мы поздравляем с окончанием игры <c1>The Overtaker 3D<c0>.");
        SlotManager.setSlot(slot, OptionMenu.showDialog(text));
        SlotManager.setLayer(slot, 0, 11);
        Camera.show(slot, 8);
    }

    /**
     * Screen number 11 leads on to Mission.begin through code 266, while 12 returns to the pause
     * menu through code 262.
     */
    public static final void showMissionGoal(int screenId) {
        int slot = SlotManager.allocSlot(screenId);
        SlotManager.setOverlayEnabled(slot, false);
        String text;
        // A goalId of -1 means no goal is set, so a fixed message is shown instead of asking
        // Mission for text.
        if (Mission.goalId != -1) {
            text = Mission.getGoalText(Mission.goalId);
        } else {
            text = "Цель миссии не определена.";
        }

        SlotManager.setSlot(slot, OptionMenu.showDialog(text));
        SlotManager.setLayer(slot, 0, 11);
        Camera.show(slot, 8);
    }

    /**
     * Shows the page view for screen 15; any command there starts a fade-out with code 280.
     */
    public static final void showStatsScreen() {
        int slot = SlotManager.allocSlot(15);
        SlotManager.setOverlayEnabled(slot, false);
        SlotManager.setSlot(slot, PageView.create(15));
        SlotManager.setLayer(slot, 1, 10);
        Camera.show(slot, 8);
    }

    // Dispatches a command chosen on the given screen; screen 16 runs deferred actions after a fade.
    public static final void handleCommand(int screenId, int command) {
        // The highlighted row is saved before acting so the main menu reopens on it.
        if (screenId == 1) {
            selectedItem = ScrollSelector.getSelected(mainMenuId);
            // Command 1 is the first main-menu entry and goes straight to
            // CampaignProgress.showStatus with no fade.
            if (command == 1) {
                CampaignProgress.showStatus();
            } else if (command == 2) {
                FadeEffect.startFade(16, 252, 8);
            } else if (command == 3) {
                FadeEffect.startFade(16, 250, 12);
            } else if (command == 4) {
                FadeEffect.startFade(16, 251, 12);
            } else if (command == 17) {
                FadeEffect.startFadeOut(282, 12);
            } else {
                // Any other command, in practice 5 for the last entry, leads through code 253 to
                // the quit confirmation on screen 10.
                FadeEffect.startFade(16, 253, 8);
            }
        } else if (screenId == 15) {
            FadeEffect.startFadeOut(280, 8);
        } else if (screenId == 10) {
            // Confirming on screen 10 quits; any other answer returns to the main menu through
            // code 255.
            if (command == 14) {
                GameMidlet.quit();
            } else {
                FadeEffect.startFade(16, 255, 8);
            }
        } else if (screenId == 4) {
            // Command 16 saves the sound settings, then returns to the pause menu (code 261) if a
            // mission is active, or to the main menu (code 255) if not.
            if (command == 16) {
                Sound.saveSettings();
                resumeState = 0;
                if (Mission.isActive()) {
                    FadeEffect.startFade(16, 261, 8);
                } else {
                    FadeEffect.startFade(16, 255, 8);
                }
            } else if (command == 42) {
                Sound.toggleMusic();
                buildSoundMenu();
            } else if (command == 43) {
                Sound.cycleVolume();
                buildSoundMenu();
            }
        } else if (screenId == 5) {
            FadeEffect.startFade(16, 256, 8);
        } else if (screenId == 6) {
            FadeEffect.startFade(16, 256, 8);
        } else if (screenId == 13) {
            // Confirming the briefing starts the first level directly.
            CampaignProgress.startLevel(0);
        } else if (screenId == 14) {
            selectedItem = 0;
            FadeEffect.startFade(16, 255, 12);
        } else if (screenId == 3) {
            // Mission entries carry ids from 100 up, so command 103 starts level 3; a lower
            // command returns to the main menu.
            if (command >= 100) {
                CampaignProgress.startLevel(command - 100);
            } else {
                FadeEffect.startFade(16, 255, 8);
            }
        } else if (screenId == 2) {
            // The highlighted row is saved first so returning from a submenu reopens on it.
            optionsSelection = ScrollSelector.getSelected(optionsMenuId);
            // Commands 0 (resume) and 10 both clear the saved row and resume the mission through
            // code 258.
            if (command != 10 && command != 0) {
                if (command == 7) {
                    FadeEffect.startFade(16, 213, 12);
                } else if (command == 6) {
                    FadeEffect.startFade(16, 265, 12);
                } else if (command == 2) {
                    FadeEffect.startFade(16, 252, 8);
                } else if (command == 3) {
                    FadeEffect.startFade(16, 259, 12);
                } else if (command == 16) {
                    // Leaving to the main menu clears the saved row and asks for confirmation
                    // first, through code 260 and screen 7.
                    optionsSelection = 0;
                    FadeEffect.startFade(16, 260, 8);
                }
            } else {
                optionsSelection = 0;
                FadeEffect.startFade(16, 258, 13);
            }
        } else if (screenId == 8) {
            FadeEffect.startFade(16, 262, 8);
        } else if (screenId == 11) {
            FadeEffect.startFade(16, 266, 8);
        } else if (screenId == 12) {
            FadeEffect.startFade(16, 262, 8);
        } else if (screenId == 0) {
            // Command 14 switches the music on or off before the main menu opens.
            if (command == 14) {
                Sound.toggleMusic();
            }

            FadeEffect.startFadeOut(255, 8);
        } else if (screenId == 7) {
            // Confirming on screen 7 abandons the mission through code 214; any other answer goes
            // back to the pause menu.
            if (command == 14) {
                FadeEffect.startFade(16, 214, 12);
            } else {
                FadeEffect.startFade(16, 262, 8);
            }
        } else if (screenId == 16) {
            // The code passed to the earlier fade arrives here as the command: 255 and 256 open
            // the main menu, 261, 262 and 257 the pause menu, and only the transition differs.
            if (command == 255) {
                showMainMenu(8);
            } else if (command == 256) {
                showMainMenu(12);
            } else if (command == 261) {
                showOptionsMenu(8);
            } else if (command == 262) {
                showOptionsMenu(12);
            } else if (command == 257) {
                showOptionsMenu(13);
            } else if (command == 212) {
                CampaignProgress.startLevel();
            } else if (command == 213) {
                Mission.restart();
            } else if (command == 214) {
                Mission.abandon();
            } else if (command == 215) {
                Mission.proceed();
            } else if (command == 41) {
                // Code 41 opens the sound prompt on screen 0, and 260 the quit-mission warning on
                // screen 7.
                showConfirmDialog(0, "Включить звук?", 13);
            } else if (command == 250) {
                showHelpTopics(5);
            } else if (command == 259) {
                showHelpTopics(8);
            } else if (command == 260) {
                showConfirmDialog(7, "<c1>Прекратить игру?<c0> Выход из игры во время выполнения миссии вызовет потребность <c1>прохождения ее заново<c0>.", 8);
            } else if (command == 251) {
                showAboutScreen();
            } else if (command == 252) {
                showSoundMenu();
            } else if (command == 253) {
                showConfirmDialog(10, "Хочешь покинуть игру?", 8);
            } else if (command == 254) {
                showMissionList();
            } else if (command == 258) {
                Mission.resume();
            } else if (command == 264) {
                showMissionGoal(11);
            } else if (command == 265) {
                showMissionGoal(12);
            } else if (command == 266) {
                Mission.begin();
            } else if (command == 267) {
                showBriefing();
            } else if (command == 282) {
                MoreGames.open();
            } else if (command == 281) {
                showStatsScreen();
            } else if (command == 280) {
                MoreGames.close();
            }
        }
    }
}
