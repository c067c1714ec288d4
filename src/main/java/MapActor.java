/**
 * Map entity whose position holds x, height and z. Height is a tile height shifted left by 12. The
 * radius is used for path and collision queries.
 */
class MapActor {
    public int category;
    public int subtype;
    public int tileLayer;
    public int speed;
    public int[] pathBuffer = new int[3];
    public int[] position;
    public int radius;
    public int bodyHeight;
    public int tileIndex;
    public int pathIndex;
    public int pathLength;
    public int[] pathNodes;
    private int[] savedPathNodes;
    private int savedPathLength;
    public int angle;
    private int[] scratch;
    private int typeIndex;
    public int frame; // Current frame
    public int spriteIndex;
    public int colorIndex;
    private int scale;
    public int spriteWidth;
    public int spriteHeight;
    public int offsetX; // sprite alignment offset x
    public int offsetY; // sprite alignment offset y
    public int directionIndex;
    public int state;
    public int stateTime;    

    /**
     * Must run before anything reads position. It allocates position and scratch and marks type,
     * direction, cell and tile as unset (-1).
     */
    protected final void initType(int category, int subtype) {
        this.category = category;
        this.subtype = subtype;
        this.position = new int[3];
        this.scratch = new int[3];
        this.typeIndex = -1;
        this.directionIndex = -1;
        this.pathIndex = -1;
        this.tileIndex = -1;
    }
    
    /**
     * palIndex -1 takes the type's default sprite, and colorTable -1 means no colour table. scale
     * is set before updateFrame(0), which multiplies the sizes by it.
     */
    protected final void initSprite(int typeId, int palIndex, int scale, int colorTable) {
        typeIndex = SpriteTable2.ensureLoaded(typeId);
        this.scale = scale;
        
        if (palIndex == -1)
            spriteIndex = SpriteTable2.getPaletteId(typeIndex);
        else
            spriteIndex = ColorTable.getPalette(palIndex);
        
        if (colorTable != -1)
            this.colorIndex = TableCache.ensureLoaded(colorTable);
        else
            this.colorIndex = -1;

        updateFrame(0);
    }
    
    /**
     * A directional image makes draw use drawDirectional. Width comes from its rows and height
     * from its columns.
     */
    protected final void initDirection(int dirImage, int scale) {
        directionIndex = TerrainTiles.ensureLoaded(dirImage);
        this.scale = scale;
        spriteWidth = TerrainTiles.getRows(directionIndex) * this.scale;
        spriteHeight = TerrainTiles.getCols(directionIndex) * this.scale;
    }
    
    public void setRadius(int radius) {
        this.radius = radius;
    }
    
    // --- Animation frame helper ---
    public void updateFrame(int animFrame) {
        frame = SpriteTable2.getFrame(typeIndex, animFrame);
        spriteWidth = SpriteTable.getWidth(frame) * scale;
        spriteHeight = SpriteTable.getHeight(frame) * scale;
        offsetX = SpriteTable2.getOffsetX(typeIndex, animFrame);
        offsetY = SpriteTable2.getOffsetY(typeIndex, animFrame);
    }
    
    protected int getTileType() {
        return ColorTable2.getLight(tileIndex);
    }
    
    // --- Draw hook ---
    public void drawDefault() {
        draw(false, getTileType());
    }
    
    /**
     * Returns the shared scratch array, which the next call overwrites, so callers must not keep
     * it.
     */
    public int[] getScreenPosition() {
        // Compute rotated/projected screen position
        AffineMatrix.transformPoint(position, Viewport.transform, scratch);
        return scratch;
    }
    
    public void draw(boolean alert, int blend) {
        int[] screen = getScreenPosition();

        if (directionIndex != -1) {
            SpriteDraw.drawDirectional(this, directionIndex, screen, blend);
            return;
        }

        // Centered anchor draw
        screen[0] += offsetX - spriteWidth / 2;
        screen[1] += offsetY + spriteHeight;

        SpriteDraw.drawSprite(this, frame, spriteIndex, screen, spriteWidth, spriteHeight, alert, blend);
    }
    
    public void applyWind() {
        // Only tiles with action 20 push the actor, against the table's sign. Integer division by
        // 1000 drops any wind component below 1000.
        if (ColorTable2.kinds[tileIndex] == 20) {
            byte index = ColorTable2.tileWind[tileIndex];
            moveBy(-FixedMath.mul((TileData.windX[index] / 1000) * Clock.getDelta(), 4096), -FixedMath.mul((TileData.windY[index] / 1000) * Clock.getDelta(), 4096));
        }
    }
    
    // --- Recompute the current cell, tile and surrounding path nodes ---
    public void updatePath() {
        // The actor is taken out of the index while its cell changes and registered again
        // afterwards.
        EntityIndex.unregister(this); // remove from actor index before updating pathfinding
        pathIndex = PathSearch.locateCell(position[0], position[2]);
        tileIndex = TileQuery.sectorOf(pathIndex);
        
        // Nodes saved by tryMove or applyMove are reused once instead of searching again, then
        // cleared.
        if (savedPathNodes != null ) {
            pathNodes = savedPathNodes;
            pathLength = savedPathLength;
            savedPathNodes = null;
        } else {
            pathNodes = PathSearch.findPath(position[0], position[2], radius);
            pathLength = PathSearch.getPathLength();
        }
        
        EntityIndex.register(this);
    }
    
    // update actor height based on the highest touched tile
    public void updateElevation() {        
        // Height starts at the actor's own tile and rises only to taller listed tiles that the
        // footprint actually touches.
        VisibilityFilter.configure(7, 0);
        // Default floor/base tile height
        short y = ColorTable2.bottomHeights[tileIndex];
        
        // Look through surrounding tiles (pathNodes that are touched)
        int i = pathLength;
        
        while (--i >= 0) {
            int tile = TileQuery.sectorOf(pathNodes[i]);
            short height = ColorTable2.bottomHeights[tile];
            // Only taller, touched tiles raise the actor
            if (height > y) {
                if (TileQuery.testCell(pathNodes[i], position[0], position[2], radius) != -1) {
                    y = height;
                }
            }
        }
        
        position[1] = y << 12;
    }
    
    public void moveBy(int dx, int dz) {
        moveAndSlide(dx, dz, true);
    }
    
    public void moveAndSlide(int dx, int dz, boolean mayTrigger) {
        // The order matters: actor pushes adjust the move first, the terrain slide trims the
        // adjusted move, and applyMove commits it.
        int[] newPos = { dx, dz };
        resolveActorCollision(newPos);
        resolveTerrain(newPos);
        applyMove(newPos, mayTrigger);
    }
    
    // push out of other actors without moving on its own
    public void tryMove() {
        int[] newPos = { 0, 0 };
        resolveActorCollision(newPos);
        // With no push there is no move; the current nodes are kept and refreshPath reuses them.
        if (newPos[0] != 0 || newPos[1] != 0) {
            applyMove(newPos, true);
        } else {
            // keep the current path nodes
            savedPathNodes = pathNodes;
            savedPathLength = pathLength;
            refreshPath();
        }
    }
    
    private void resolveTerrain(int[] pos) {
        int x1 = position[0];
        int z1 = position[2];
        VisibilityFilter.configure(4, 0);
        VisibilityFilter.reference =  this;
        
        int [] pathNodes = PathSearch.findPathTo(x1, z1, x1 + pos[0], z1 + pos[1], radius);
        int pathLength = PathSearch.getPathLength();
        int n, i;
        
        i = pathLength;
        
        // For each blocking wall crossed, the part of the move going into the wall (positive
        // projection on its normal) is removed. Movement along or away from the wall stays.
        while (--i >= 0) {
            n = TileQuery.findCrossing(pathNodes[i], x1, z1, x1 + pos[0], z1 + pos[1], radius);
            
            // No tile crossing detected, safe to continue
            if (n == -1) continue;
            // No wall associated with that crossing, safe to skip
            if (Blockers.walls[n] == -1) continue;
            
            // Extract the two wall point indices for this segment
            short p0 = Blockers.vertexIndices[n << 1];
            short p1 = Blockers.vertexIndices[(n << 1) + 1];
            int p1x = ShortTable.shortData[p0 << 1] << 12;
            int p1z = ShortTable.shortData[(p0 << 1) + 1] << 12;
            int p2x = ShortTable.shortData[p1 << 1] << 12;
            int p2z = ShortTable.shortData[(p1 << 1) + 1] << 12;
            
            // Wall normal vector (normalized)
            int nx = p1z - p2z;
            int nz = p2x - p1x;
            int len = AngleMath.vectorLength(nx, nz);
            int ax = FixedMath.div(nx, len);
            int az = FixedMath.div(nz, len);
            
            // Project movement onto wall normal
            int proj = MathUtilGeo.dot(pos[0], pos[1], ax, az);
            
            if (proj > 0) {
                pos[0] -= FixedMath.mul(proj, ax);
                pos[1] -= FixedMath.mul(proj, az);
            }
        }
    }
    
    private void resolveActorCollision(int[] pos) {
        int x1 = position[0];
        int z1 = position[2];
        VisibilityFilter.configure(0, getCollisionMode());
        VisibilityFilter.setExcluded(this);
        
        MapActor other = ActorQuery.findActorAt(x1 + pos[0], z1 + pos[1], radius);
        
        if (other != null) {
            int hit = 0;
            
            // Special case: this is category 2, subtype 0 and not in state 3, and it is moving. It
            // touches a category 2 actor in state 3 with nonzero subtype, and the direction from
            // the other actor lies within 45 degrees of angle. Then onCollision runs instead of
            // the push. The casts require this to be a Hero and other to be a Body.
            if (category == 2 && subtype == 0 && state != 3 && other.category == 2 && other.subtype != 0 && other.state == 3 && (pos[0] != 0 || pos[1] != 0)
                    && MathUtil.wrap(AngleMath.pointAngle(position[0] - other.position[0], position[2] - other.position[2]) - angle + (45 << 16), 0, 360 << 16) < (90 << 16)) {
                hit = 1;
            }
            
            if (hit != 0) {
                Collision.onCollision((Hero) this, (Body) other);
                return;
            }
            
            int dx = other.position[0] - (x1 + pos[0]);
            int dz = other.position[2] - (z1 + pos[1]);
            // vlen is now the length of the relative position
            int vlen = AngleMath.vectorLength(dx, dz);
            // <dx,dz> is now the unit relative position vector
            dx = FixedMath.div(dx, vlen);
            dz = FixedMath.div(dz, vlen);

            // Push back by half of the interpenetration (Ra+Rb-len).
            int overlap = (radius + other.radius - vlen) / 2;
            // For example, radii 8 and 8 at distance 12 push back by (16 - 12) / 2 = 2 along the
            // unit vector.
            pos[0] -= FixedMath.mul(overlap, dx);
            pos[1] -= FixedMath.mul(overlap, dz);
        }
    }
    
    private void applyMove(int[] pos, boolean mayTrigger) {
        int x1 = position[0];
        int z1 = position[2];
        position[0] = x1 + pos[0];
        position[2] = z1 + pos[1];
        // A move into a blocking cell is undone, and the old nodes are kept for the refreshPath at
        // the end.
        if (!isPathClear()) {
            position[0] = x1;
            position[2] = z1;
            savedPathNodes = pathNodes;
            savedPathLength = pathLength;
        }
        
        // Only category 2 actors with mayTrigger check whether the move leaves a trigger object's
        // area.
        if (mayTrigger && category == 2) {
            VisibilityFilter.configure(2, 0);
            if (ActorQuery.hasSegmentBetween(x1, z1, position[0], position[2])) {
                short o = Blockers.walls[ActorQuery.lastFound];
                // If we already have the object at our source, and not at our possible
                // destination, then we're moving out -> trigger the object.
                if (o != -1 && ObjectTable.containsPoint(o, x1, z1) && !ObjectTable.containsPoint(o, position[0], position[2])) onTrigger(o);
            }
        }
        
        refreshPath();
    }
    
    /**
     * The search result stays in savedPathNodes. When the move is accepted, refreshPath reuses it
     * instead of searching again.
     */
    private boolean isPathClear() {
        VisibilityFilter.configure(4, 0);
        VisibilityFilter.reference = this;
        
        // search for tiles touched at the current position
        savedPathNodes = PathSearch.findPath(position[0], position[2], radius);
        savedPathLength = PathSearch.getPathLength();
        
        int i = savedPathLength;
        while (--i >= 0) if (TileQuery.testCell(savedPathNodes[i], position[0], position[2], radius) != -1) return false;
        return true;
    }
    
    // Virtual
    public void onTrigger(int objectId) {}
    
    /**
     * Returns false when the object has flag 1 or either side has no cell. It also returns false
     * when the far tile is more than 24 above the actor, when the lower tileLevels value is below
     * the actor plus bodyHeight, or when the opening between the higher floor and that level is
     * bodyHeight or less.
     */
    public final boolean canStepTo(int objectId, int whichEnd) {
        if ((ObjectTable.flags[objectId] & 1) != 0) return false;
        
        short t1 = ObjectTable.sideSectors[(objectId << 1) + whichEnd];
        if (t1 == -1) return false;
        short t2 = ObjectTable.sideSectors[(objectId << 1) + (1 - whichEnd)];
        if (t2 == -1) return false;
        t1 = Sectors.tiles[t1];
        t2 = Sectors.tiles[t2];
        
        if ((ColorTable2.bottomHeights[t2] << 12) > (position[1] + (24 << 12))) return false;
        
        if (((MathUtil.min(ColorTable2.topHeights[t1], ColorTable2.topHeights[t2]) << 12)) < position[1] + bodyHeight) return false;
        if (((MathUtil.min(ColorTable2.topHeights[t1], ColorTable2.topHeights[t2]) << 12) - (MathUtil.max(ColorTable2.bottomHeights[t1], ColorTable2.bottomHeights[t2]) << 12)) <= bodyHeight) return false;

        return true;
    }
    
    public final void setState(int s) {
        // Resets stateTime so each state counts from zero.
        state = s;
        stateTime = 0;
    }
    
    public void onUpdate() {
        return;
    }
    
    public void onHit(int strength, int dir, int attackGroup) {
        return;
    }

    public void updateCamera() {
        return;
    }
    
    public void refreshPath() {
        updatePath();
        updateElevation();
    }
    
    public int getCollisionMode() {
        return 4;
    }
}
