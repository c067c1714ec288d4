import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play on mission 2 (level 1): the hero faces a guard down the corridor; the guard's
 * scripts set lights blinking when it is taken over and stop them when it is left.
 */
public class CombatTest {
    @BeforeClass
    public static void toMainMenu() throws Exception {
        MenuJobsTest.mainMenu();
    }

    static Hero hero() {
        return Clock.getPlayer();
    }

    static Body guard() {
        return (Body) ActorTable.getActor(1);
    }

    /** Stuns the guard with the paralyser and walks into it. */
    static void capture() throws Exception {
        Emulator.key(Emulator.FIRE);
        assertEquals(3, guard().state);
        GameMidlet.screen.keyPressed(Emulator.UP);
        for (int i = 0; i < 80 && hero().carried == null; i++) {
            Emulator.frames(1, 50);
        }
        GameMidlet.screen.keyReleased(Emulator.UP);
        Emulator.frames(1, 50);
    }

    @Test
    public void theParalyserSpendsFiveEnergyAndStunsTheBodyItMeets() throws Exception {
        MissionTest.play(1);
        assertEquals(10, hero().charge);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, hero().charge);
        assertEquals(3, guard().state);
        assertEquals(Body.SHOCKED, guard().behavior);
        // At 5 energy it does not fire: more than 5 is needed.
        Emulator.frames(10, 50);
        hero().charge = 5;
        int rest = guard().restCharge;
        Emulator.key(Emulator.FIRE);
        assertEquals(5, hero().charge);
        assertTrue(guard().restCharge < rest);
        // The stun runs out: restCharge counts tenths of a second.
        Emulator.frames(rest * 2 + 2, 50);
        assertEquals(0, guard().state);
    }

    @Test
    public void walkingIntoAStunnedBodyTakesItOver() throws Exception {
        MissionTest.play(1);
        capture();
        Body guard = guard();
        assertSame(guard, hero().getController());
        assertSame(guard, GameState.focus);
        assertEquals(1, guard.owner);
        assertTrue(Clock.blinkEnabled);
        int z = guard.position[2];
        Emulator.hold(Emulator.DOWN, 5);
        assertTrue(guard.position[2] < z);
        // The host's own weapon fires and spends its ammo.
        int ammo = guard.weapon.getProgress(0);
        Emulator.key(Emulator.FIRE);
        assertEquals(ammo - 1, guard.weapon.getProgress(0));
    }

    @Test
    public void anUnstunnedBodyIsPushedNotTakenOver() throws Exception {
        MissionTest.play(1);
        hero().charge = 5;
        Emulator.hold(Emulator.UP, 60);
        assertSame(hero(), hero().getController());
    }

    @Test
    public void hashLeavesTheHostShocked() throws Exception {
        MissionTest.play(1);
        capture();
        Emulator.key('#');
        Body guard = guard();
        assertSame(hero(), hero().getController());
        assertEquals(0, guard.owner);
        assertEquals(3, guard.state);
        assertEquals(Body.SHOCKED, guard.behavior);
        assertEquals(Body.chargeTable[guard.chargeIndex], guard.restCharge, 1);
        assertFalse(Clock.blinkEnabled);
        assertTrue(hero().position[2] > guard.position[2]);
    }

    @Test
    public void enemiesNoticeRaiseTheAlarmTurnAndShoot() throws Exception {
        MissionTest.play(0);
        // In the far hall, south of the guard: looking east, it does not see the player.
        Body guard = guard();
        MapPlayTest.place(96, 300, 180);
        Emulator.frames(2, 50);
        assertEquals(Body.UNAWARE, guard.behavior);
        assertFalse(Clock.alarmFlag);
        // Looking south-east, it does, and turns to face the player.
        guard.angle = 140 << 16;
        Emulator.frames(2, 50);
        assertEquals(Body.NOTICED, guard.behavior);
        assertTrue(Clock.alarmFlag);
        Emulator.frames(21, 50);
        assertEquals(Body.ATTACKING, guard.behavior);
        assertEquals(180 << 16, guard.angle, 10 << 16);
        for (int i = 0; i < 20 && hero().charge == 10; i++) {
            Emulator.frames(1, 50);
        }
        // From beyond point blank, the lone hero takes the undoubled damage of the guard's
        // weapon, 5 of its 10 energy.
        assertEquals(5, hero().charge);
    }

    @Test
    public void aHostTakesAmmoAndWeaponsTheHeroDoesNot() throws Exception {
        MissionTest.play(1);
        MapActor ammo = ActorTable.getActor(4);
        // The hero alone walks over the ammo and leaves it.
        MapPlayTest.place(ammo.position[0] >> 12, (ammo.position[2] >> 12) - 20, 0);
        Emulator.hold(Emulator.UP, 8);
        assertTrue(ammo.pathLength > 0);
        MissionTest.play(1);
        capture();
        ammo = ActorTable.getActor(4);
        Body host = guard();
        host.weapon.addProgress(1, -10);
        int progress = host.weapon.getProgress(0);
        MapPlayTest.place(ammo.position[0] >> 12, (ammo.position[2] >> 12) - 20, 0);
        Emulator.hold(Emulator.UP, 8);
        assertEquals(0, ammo.pathLength);
        assertTrue(host.weapon.getProgress(0) > progress);
        MapActor weapon = ActorTable.getActor(2);
        MapPlayTest.place(weapon.position[0] >> 12, (weapon.position[2] >> 12) - 20, 0);
        Emulator.hold(Emulator.UP, 8);
        assertEquals(0, weapon.pathLength);
        Emulator.frames(25, 50);
        assertEquals(2, host.weapon.kind);
    }

    @Test
    public void theHudShowsEnergyAmmoTargetsAndHurt() throws Exception {
        MissionTest.play(1);
        int[] pixels = Emulator.paint();
        // The energy bar, full, and the target's triangle on the top edge.
        assertEquals(0x44BBFF, pixels[12 * 352 + 50] & 0xFFFFFF);
        assertTrue(MenuJobsTest.count(pixels, 0, 24, 352, 10, 0xFFBB44) > 20);
        // Actor 3 is the mission's target; the guard is not.
        assertTrue(StateFlags.testFlag((Body) ActorTable.getActor(3), Body.TARGET));
        assertFalse(StateFlags.testFlag(guard(), Body.TARGET));
        hero().onHit(2, 0, 0);
        Emulator.frames(1, 50);
        pixels = Emulator.paint();
        assertEquals(0xFF0000, pixels[200 * 352] & 0xFFFFFF);
        assertEquals(0x44BBFF, pixels[12 * 352 + 50] & 0xFFFFFF);
        assertEquals(0x31250C, pixels[12 * 352 + 100] & 0xFFFFFF);
    }

    @Test
    public void whenThePlayerFallsTheLevelStartsAgain() throws Exception {
        MissionTest.play(1);
        capture();
        guard().onHit(100, 0, 0);
        Emulator.frames(2, 50);
        Emulator.settle(20);
        assertEquals(11, MissionTest.screen());
        assertEquals(1, Clock.level);
        assertNotSame(guard(), hero().getController());
        assertEquals(ActorTable.spawnData[1], hero().position[2]);
    }

    @Test
    public void theCheatCodesWorkInPlay() throws Exception {
        // In the test corridor, whose guards carry harmless paralysers, near the watcher.
        MissionTest.play(12);
        MapPlayTest.place(48, 500, 0);
        Emulator.frames(2, 50);
        assertTrue(Clock.alarmFlag);
        // NOMORECRY: the message shows for about a second, and the player is not hurt.
        Emulator.type("666673279");
        assertTrue(CheatCodes.isMessageShown());
        Emulator.frames(25, 50);
        assertFalse(CheatCodes.isMessageShown());
        int charge = hero().charge;
        hero().onHit(5, 0, 0);
        assertEquals(charge, hero().charge);
        Emulator.type("666673279");
        Emulator.frames(25, 50);
        charge = hero().charge;
        hero().onHit(5, 0, 0);
        assertEquals(charge - 5, hero().charge);
        // DISABLEALARM switches the alarm the watcher raised (until it sees the player again).
        Emulator.type("34722532527");
        assertTrue(Clock.alarmFlag);
        GameMidlet.screen.keyPressed('6');
        assertFalse(Clock.alarmFlag);
        GameMidlet.screen.keyReleased('6');
        Emulator.frames(25, 50);
        // CANTSEEME: the watcher no longer notices the player.
        Emulator.type("226873363");
        Emulator.frames(25, 50);
        MissionTest.play(12);
        MapPlayTest.place(48, 500, 0);
        Emulator.frames(20, 50);
        assertEquals(Body.UNAWARE, ((Body) ActorTable.getActor(2)).behavior);
        assertFalse(Clock.alarmFlag);
        Emulator.type("226873363");
        Emulator.frames(25, 50);
    }
}
