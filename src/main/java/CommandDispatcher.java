/**
 * Runs the numbered commands that map objects carry, which change the clock, sound, flashes, table
 * values, actors and the player. tryRunObject decodes an object's attrs word into a layer (bits
 * 0-1), an op (bits 2-9) and a one-shot flag (bit 14). It checks the layer against the body, then
 * calls executeOp with argA and argB as arg and value. executeOp returns true when a command
 * counts as handled, and tryRunObject uses that to retire one-shot objects. canInteract decodes
 * the same fields to decide whether a body may trigger an object.
 */
abstract class CommandDispatcher {
    /**
     * index is the calling object's index, used by findIndex and by op 17 to find its endpoints;
     * ops that match no branch return false.
     */
    public static final boolean executeOp(int index, int op, int arg, int value) {
        if (op == 1) {
            Clock.pause();
            return true;
        }
        if (op == 25) {
            Clock.resume();
            return true;
        }
        if (op == 11) {
            SoundEffects.play(Clock.resolveSound(arg));
            return true;
        }
        if (op == 12) {
            Clock.setSuspended(true);
            return true;
        }
        if (op == 13) {
            Clock.setSuspended(false);
            return true;
        }
        if (op == 27) {
            // arg 0 turns blinking on and any other arg turns it off; blinkPending is set either
            // way.
            Clock.blinkEnabled = arg == 0;
            Clock.blinkPending = true;
            return true;
        }
        if (op == 28) {
            // Args other than 0, 1 and 2 change nothing but still return true.
            switch (arg) {
                case 0:
                    GameState.beginFlash(false);
                    break;
                case 1:
                    GameState.endFlash();
                    break;
                case 2:
                    GameState.beginFlash(true);
                    break;
            }
            return true;
        }
        if (op == 14) {
            // Ops 14, 29, 30, 34 and 31 share this shape. A nonzero arg writes value into every
            // ColorTable2 entry whose id has arg as its low byte, so an arg above 255 matches
            // none. Arg 0 writes only the entry that ObjectTable.findIndex gives for this object.
            // value is cut to a byte, or to a short for the heights.
            if (arg != 0) {
                int i = ColorTable2.ids.length;
                while (--i >= 0) {
                    if ((ColorTable2.ids[i] & 0xFF) == arg) {
                        ColorTable2.lights[i] = (byte) value;
                    }
                }
            } else {
                ColorTable2.lights[ObjectTable.findIndex(index, arg)] = (byte) value;
            }
            return true;
        }
        if (op == 29) {
            if (arg != 0) {
                int i = ColorTable2.ids.length;
                while (--i >= 0) {
                    if ((ColorTable2.ids[i] & 0xFF) == arg) {
                        ColorTable2.bottomHeights[i] = (short) value;
                    }
                }
            } else {
                ColorTable2.bottomHeights[ObjectTable.findIndex(index, arg)] = (short) value;
            }
            return true;
        }
        if (op == 30) {
            if (arg != 0) {
                int i = ColorTable2.ids.length;
                while (--i >= 0) {
                    if ((ColorTable2.ids[i] & 0xFF) == arg) {
                        ColorTable2.topHeights[i] = (short) value;
                    }
                }
            } else {
                ColorTable2.topHeights[ObjectTable.findIndex(index, arg)] = (short) value;
            }
            return true;
        }
        if (op == 34) {
            if (arg != 0) {
                int i = ColorTable2.ids.length;
                while (--i >= 0) {
                    if ((ColorTable2.ids[i] & 0xFF) == arg) {
                        ColorTable2.bottomTextures[i] = (byte) value;
                    }
                }
            } else {
                ColorTable2.bottomTextures[ObjectTable.findIndex(index, arg)] = (byte) value;
            }
            return true;
        }
        if (op == 31) {
            if (arg != 0) {
                int i = ColorTable2.ids.length;
                while (--i >= 0) {
                    if ((ColorTable2.ids[i] & 0xFF) == arg) {
                        ColorTable2.topTextures[i] = (byte) value;
                    }
                }
            } else {
                ColorTable2.topTextures[ObjectTable.findIndex(index, arg)] = (byte) value;
            }
            return true;
        }
        if (op == 15) {
            ScriptPlayer.startScript(arg);
            return true;
        }
        if (op == 18) {
            ScriptPlayer.setWait(ScriptPlayer.getCurrentSlot(), 2);
            Clock.resetTimers();
            return true;
        }
        if (op == 24) {
            Clock.setSpeed(arg);
            return true;
        }
        if (op == 16) {
            // Hides and stops the player and its controller and clears both paths before focus
            // moves to a new Map built for actor arg; op 26 makes both visible again and returns
            // focus to the controller.
            Clock.getPlayer().visible = 0;
            Clock.getPlayer().getController().visible = 0;
            Clock.getPlayer().velocity = 0;
            Clock.getPlayer().getController().velocity = 0;
            Clock.getPlayer().setPath(null);
            Clock.getPlayer().getController().setPath(null);
            ActorTable.load(GameState.focus = new Map(ActorTable.getActor(arg)));
            GameState.beginFadeIn();
            return true;
        }
        if (op == 26) {
            Clock.getPlayer().visible = 1;
            Clock.getPlayer().getController().visible = 1;
            GameState.focus = Clock.getPlayer().getController();
            GameState.beginFadeOut();
            return true;
        }
        if (op == 17) {
            Body partner = Clock.getPlayer().getController();
            MapActor actor = ActorTable.getActor(arg);
            // The object's endpoints are pairs[index*2] and pairs[index*2+1], each an x, z pair in
            // shortData. Summing them, shifting left 12 and halving gives their midpoint: x values
            // 2 and 6 give (8 << 12) >> 1 = 16384.
            int dstCx = (ShortTable.shortData[ObjectTable.pairs[(index * 2)] * 2] + ShortTable.shortData[ObjectTable.pairs[(index * 2 + 1)] * 2]) << 12 >> 1;
            int dstCz = (ShortTable.shortData[ObjectTable.pairs[(index * 2)] * 2 + 1] + ShortTable.shortData[ObjectTable.pairs[(index * 2 + 1)] * 2 + 1]) << 12 >> 1;
            // This is the segment's direction with z negated; its atan2 minus the target actor's
            // angle is the turn given to the partner.
            int srcW = ShortTable.shortData[ObjectTable.pairs[(index * 2 + 1)] * 2] - ShortTable.shortData[ObjectTable.pairs[(index * 2)] * 2] << 12;
            int srcH = -(ShortTable.shortData[ObjectTable.pairs[(index * 2 + 1)] * 2 + 1] - ShortTable.shortData[ObjectTable.pairs[(index * 2)] * 2 + 1]) << 12;
            int angle = AngleMath.atan2(srcH, srcW) - actor.angle;
            // The partner's offset from the midpoint is rotated by that angle (x cos - z sin, x
            // sin + z cos). It is applied with moveAndSlide after the partner is placed at the
            // actor's position and refreshPath has run.
            int dx = partner.position[0] - dstCx;
            int dz = partner.position[2] - dstCz;
            int sin = FixedMath.sin(angle);
            int cos = FixedMath.cos(angle);
            partner.position[0] = actor.position[0];
            partner.position[2] = actor.position[2];
            partner.refreshPath();
            partner.moveAndSlide(FixedMath.mul(dx, cos) - FixedMath.mul(dz, sin),
                    FixedMath.mul(dx, sin) + FixedMath.mul(dz, cos), false);
            partner.angle = AngleMath.normalize(partner.angle - angle);
            return true;
        }
        if (op == 19) {
            // Ops 19, 21, 38, 32, 33, 20, 22 and 23 act and then reach the final return false, so
            // tryRunObject does not retire a one-shot object after them.
            Clock.addActor(ActorTable.getActor(arg));
        } else if (op == 21) {
            Clock.removeActor(ActorTable.getActor(arg));
        } else if (op == 38) {
            ActorTable.getActor(arg).pathBuffer[0] = value;
        } else if (op == 32) {
            ActorTable.getActor(arg).pathBuffer[1] = value;
        } else if (op == 33) {
            ActorTable.getActor(arg).pathBuffer[2] = value;
        } else if (op == 20) {
            Clock.stageId = arg;
        } else if (op == 22) {
            Clock.countdownId = arg;
            // value counts in thousands: 5 sets countdown to 5000.
            Clock.countdown = value * 1000;
        } else if (op == 23) {
            Renderer.buildShadeTable(arg << 12, value);
        } else {
            if (op >= 2 && op <= 4) {
                return Collision.startDoor(ObjectTable.findIndex(index, arg), op);
            }
            if (op >= 5 && op <= 8) {
                return Collision.startLift(ObjectTable.findIndex(index, arg), op);
            }
            if (op == 35) {
                ObjectTable.flags[arg] |= value;
                return true;
            }
            if (op == 36) {
                // value ^ 0xFFFFFFFF is ~value, so only the bits set in value are cleared; op 35
                // sets those same bits.
                ObjectTable.flags[arg] &= value ^ 0xFFFFFFFF;
                return true;
            }
            if (op == 37) {
                // Runs object arg with a null body, which tryRunObject lets through on any layer.
                tryRunObject(null, arg);
                return true;
            }
        }
        return false;
    }

    public static final boolean tryRunObject(Body body, int objectIndex) {
        int layer = ObjectTable.attrs[objectIndex] & 0x3;
        // A body on another layer leaves the object unrun but still reports true; a null body
        // always passes.
        if (!(body == null || body.matchesLayer(layer))) {
            return true;
        }
        boolean valid = executeOp(objectIndex,
                (ObjectTable.attrs[objectIndex] & 0x3FC) >> 2,
                ObjectTable.argA[objectIndex],
                ObjectTable.argB[objectIndex]);
        boolean oneShot = (ObjectTable.attrs[objectIndex] & 0x4000) != 0;

        if (valid && oneShot) {
            // Keeps only bit 0x1000, so the layer, op and one-shot bits become 0; op 0 matches no
            // branch, so later runs return false.
            ObjectTable.attrs[objectIndex] &= 4096;
        }
        return valid;
    }

    private static final boolean isTileBlocked(int objectIndex, int type) {
        int tile = ObjectTable.getTile(objectIndex);
        // True when the object's tile has blocker entry -1.
        return (ColorTable2.blockers[tile] == -1);
    }

    public static final boolean canInteract(Body body, int objectIndex) {
        if (!body.matchesLayer(ObjectTable.attrs[objectIndex] & 0x3)) {
            return false;
        }
        // Hit-test ops 2-8 depend only on the tile. Other ops require that the body is not blocked
        // and is either moving or at subtype 0.
        switch ((ObjectTable.attrs[objectIndex] & 0x3FC) >> 2) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return isTileBlocked(objectIndex, (ObjectTable.attrs[objectIndex] & 0x3FC) >> 2);
        }
        return !((body.subtype != 0 && !body.isMoving()) || body.blocked);
    }
}
