import javax.microedition.lcdui.Graphics;

// Shared layout and rendering utilities for menus
abstract class MenuLayout {
    // Tile/text cell size, a quarter of image 5
    public static final int cellWidth;
    public static final int cellHeight;

    /**
     * Vertical grid phase, 402 modulo cellHeight. snapToCellHeight and drawStarfield align rows to
     * this phase rather than to y = 0.
     */
    private static int gridPhase;
    
    public static final int paddedWidth;
    public static final int paddedHeight;
    /**
     * Width in cells for each carousel item, indexed by the wrapped item index. drawCarousel reads
     * itemSpans[i], so items[] passed there must have at most 14 entries.
     */
    private static int[] itemSpans;
    
    private static int footerHeight;
    
    private static int startPosition;
    public static int topMargin;
    public static int middleMargin;
    public static int bottomMargin;
    
    public static int upperHeight;
    public static int middleHeight;
    public static int lowerHeight;
    
    // Snapped to cellHeight for clean alignment
    public static int upperSnapped;
    public static int middleSnapped;
    public static int lowerSnapped;
    
    // Scrollbar
    public static final int barWidth;
    private static int usableWidth;
    private static int gap;
    public static final int maxOffset;
    public static final int minOffset;
    
    // wobble timer for the starfield
    private static int timer;

    static {
        BitmapFont.ensureLoaded(44);
        // Both cell sizes are image 5 split into a 4x4 grid. For example, a 40x48 image gives
        // 10x12 cells.
        cellWidth = ImageBank.getWidth(ImageBank.ensureLoaded(5)) / 4;
        cellHeight = ImageBank.getHeight(ImageBank.ensureLoaded(5)) / 4;
        // For example, cellHeight 12 gives 402 % 12 = 6.
        gridPhase = 402 % cellHeight;
        paddedWidth = 2 * cellWidth;
        paddedHeight = 2 * cellHeight;
        itemSpans = new int[] { 3, 5, 7, 4, 5, 3, 5, 7, 5, 3, 5, 4, 7, 5 };
        barWidth = cellWidth;
        // This is the width left after two paddedWidth margins, rounded down to whole cells. With
        // cellWidth 10: (352 - 40) / 10 * 10 = 310.
        usableWidth = (352 - 2 * paddedWidth) / cellWidth * cellWidth;
        gap = 2 * cellHeight;
        // maxOffset is assigned usableWidth first, and minOffset is one bar width less: 310 - 10 =
        // 300 in the example above.
        minOffset = (maxOffset = usableWidth) - barWidth;
        int[] keepR = { 1336270, 1007046, 809154, 611517 };
        int[] addR = { 1664717, 1729735, 1794754, 1859774 };
    }

    // ================== INITIALIZATION ==================
    public static final void initLayout() {
        // This only makes sure font 45 is loaded. The result is discarded, since getCellHeight
        // ignores its argument.
        getCellHeight(BitmapFont.ensureLoaded(45));
        
        // The top margin starts below image 12, the image drawTabBar uses for its left edge. It is
        // then snapped to the row grid and pushed down one more row.
        startPosition = ImageBank.getHeight(ImageBank.ensureLoaded(12));
        topMargin = startPosition;
        topMargin = snapToCellHeight(topMargin);
        topMargin += cellHeight;
        
        // The middle margin leaves paddedHeight plus the height of image 4 (the badge), snapped,
        // plus one row.
        middleMargin = snapToCellHeight(paddedHeight + ImageBank.getHeight(ImageBank.ensureLoaded(4)));
        middleMargin += cellHeight;
        
        // --- Bottom margin ---
        bottomMargin = snapToCellHeight(gridPhase);
        
        // footerHeight starts as the height of image 7. Snapping 416 minus it and subtracting
        // again rounds the bottom strip up, so its top edge lands on a grid row.
        footerHeight = ImageBank.getHeight(ImageBank.ensureLoaded(7));
        footerHeight = 416 - snapToCellHeight(416 - footerHeight);
        
        upperHeight = 416 - topMargin - footerHeight;
        middleHeight = 416 - middleMargin - footerHeight;
        lowerHeight = 416 - bottomMargin - footerHeight;

        // Rounded down to a multiple of cellHeight. For example, 173 with cellHeight 12 gives 168.
        upperSnapped = upperHeight - (upperHeight % cellHeight);
        middleSnapped = middleHeight - (middleHeight % cellHeight);
        lowerSnapped = lowerHeight - (lowerHeight % cellHeight);
        
        // Row count for ScrollSelector: the middle height minus two gaps (4 * cellHeight), divided
        // by cellHeight.
        ScrollSelector.rowLimit = (middleHeight - (gap << 1)) / cellHeight;
    }
    
    /**
     * Draws a side image anchored at a bottom corner, with a label 20 pixels in from that edge
     * whose top sits ascent pixels above y 412. When keep is set and the fade is nonzero, image
     * and label slide outward by up to the width of image 8.
     */
    private static final void drawSideIcon(Graphics g, int menuId, int boxFlags, boolean keep) {
        int font = FontSheet.load(15);
        int printableWidth = FontSheet.stringWidth(font, Camera.getLabel(menuId));
        int printableHeight = FontSheet.getAscent(font);
        int base = FadeEffect.getProgress();
        int delta = (keep && base != 0) ? FixedMath.lerp(0, ImageBank.getWidth(ImageBank.ensureLoaded(8)), base) : 0;
        
        int textX, textY;
        
        int img;
        
        textY = 412 - printableHeight;
        
        // A RIGHT flag selects image 8 at the right edge. Any other flags use image 7 at the left
        // edge, sliding left instead.
        if ((boxFlags & Graphics.RIGHT) != 0) {
            textX = 332 - printableWidth + delta;
            img = ImageBank.ensureLoaded(8);
            ImageBank.drawImage(img, g, delta + 352, 416, boxFlags);
        } else {
            textX = 20 - delta;
            img = ImageBank.ensureLoaded(7);
            ImageBank.drawImage(img, g, -delta, 416, boxFlags);
        }
        
        FontSheet.drawString(font, g, Camera.getLabel(menuId), textX, textY);
    }
    
    /**
     * Only boxDir 8 and 4 draw anything; other values leave the screen unchanged.
     */
    public static final void drawTabIcon(Graphics g, int menuId, int boxDir) {
        if (boxDir == 8) drawSideIcon(g, menuId, Graphics.RIGHT | Graphics.BOTTOM, true);
        else if (boxDir == 4) drawSideIcon(g, menuId, Graphics.LEFT | Graphics.BOTTOM, true);
    }
    
    /**
     * Returns s unchanged if it fits in the cells from xStart to 352. Otherwise it returns a
     * maxChars-long window that pans back and forth over s on a 4000-unit cycle of
     * ScrollSelector.elapsed.
     */
    public static final String fitText(int xStart, String s) {
        int maxChars = (352 - xStart) / cellWidth;

        if (s.length() > maxChars) {
            int j, k;
            // t becomes a 16.16 triangle wave: it rises from 0 to 65536 over 2000 units, then
            // falls back. For example, elapsed 1000 gives 32768, and 3000 gives 131072 - 98304 =
            // 32768.
            int t = ScrollSelector.elapsed % 4000;
            t <<= 16;
            t /= 2000;
        
            if (t > 65536) t = 131072 - t;
            
            // Scaling by 1.4 and shifting down by 0.2 before clamping makes the window hold still
            // at each end for part of the cycle. For example, t 32768 becomes 45875 - 13107 =
            // 32768.
            t = MathUtil.clamp(
                            (t * 7 / 5) - 13107,
                            0,
                            65536
                        );
            
            // k is the pan offset in characters, from 0 to length - maxChars.
            k = (t * (s.length() - maxChars)) >> 16;
            
            // When ". " appears after the first character and ends within maxChars, the text up to
            // and including it stays fixed and only the rest pans. The result is still maxChars
            // long.
            if ((j = s.indexOf(". ")) > 0 && j + 2 < maxChars)
                s = new StringBuffer().append(s.substring(0, j + 2)).append(s.substring(j + 2 + k, maxChars + k)).toString();
            else
                s = s.substring(k, k + maxChars);
        }

        return s;
    }
    
    /**
     * Draws rowCount rows stepped by cellHeight, vertically centred in the middle area. offset is
     * 16.16: the integer part picks the centre item and the fraction is scroll progress. Items
     * repeat when rowCount exceeds items.length, and every copy of the centre item gets font 45.
     */
    public static final void drawCarousel(Graphics g, String[] items, int[] heights, int offset, int rowCount, int height) {
        int scrollState = ScrollSelector.getScrollState();
        // While scrolling forward (state 1), the centre is already one item ahead.
        int centerIndex = ((offset) >> 16) + (scrollState == 1 ? 1 : 0);
        int first = centerIndex - ((rowCount - 1) / 2);
        int fontMid = BitmapFont.ensureLoaded(44);
        
        int rowHeight = cellHeight; // step for text rows
        // Padding that centres the rows in middleHeight. For example, middleHeight 168 with 5 rows
        // of 12 gives (168 - 60) / 2 = 54.
        int padding = (middleHeight - (rowCount * rowHeight)) / 2;
        int top = middleMargin + padding;
        
        // The highlighted index is wrapped the same way as the row indices, so the i == j test
        // matches.
        int j = MathUtil.wrap(centerIndex % items.length, 0, items.length);
        int k = 0;
        int yPos = snapToCellHeight(top);
        
        // Loop through visible indices
        int i, infont;
        String str;
        for (int idx = first; idx < first + rowCount; ++idx, ++k) {
            // Wrap index into range of items[]
            i = MathUtil.wrap(idx, 0, items.length);

            str = items[i];             
            int aw = itemSpans[i] * cellWidth;            // width available in pixels
            infont = (i == j) ? BitmapFont.ensureLoaded(45) : fontMid; // highlight center row
            
            // Animate alignment if at a scroll boundary
            int ff = FadeEffect.getProgressFor(8);
            // Rows normally follow fade 8. The row entering at a scroll edge uses the scroll
            // fraction instead: the last row going forward, the first going back. In fade mode 2
            // the value is negated so text enters from the left.
            if (scrollState == 1 && k == rowCount - 1)
                ff = 65536 - (offset & 0xffff);
            else if (scrollState == -1 && k == 0)
                ff = offset & 0xffff;

            // Draw scrolling text
            drawScrollingText(infont, g, fitText(snapToCellWidth(aw), str),
                snapToCellWidth(aw),
                yPos,
                (FadeEffect.getMode() == 2 ? -ff : ff),
                true
            );
                
            yPos += rowHeight;
        }
    }
    
    /**
     * Draws nb dark blocks, each one pixel smaller than a cell, left to right from (x0 + 1, y0 +
     * 2). nb <= 0 draws nothing.
     */
    public static final void drawTicks(Graphics g, int x0, int y0, int nb) {
        x0 += 1;
        y0 += 2;
        
        for (int i = nb; --i >= 0; x0 += cellWidth) ImageDrawer.fillRect(g, x0, y0, cellWidth - 1, cellHeight - 1, 0x31250C);
    }
    
    /**
     * alignment is a 16.16 fraction from -65536 to 65536. A negative value hides that share of the
     * leading characters, and the rest stays at its own cell position. A non-negative value cuts
     * characters from the end. While anything is hidden, Strings.texts[0] is drawn in font 44 at
     * the cut. Positions assume one cellWidth per character.
     */
    public static final void drawScrollingText(int fontActual, Graphics g, String str, int x, int y, int alignment, boolean tinyTicks) {
        if (str == null) return;
        int infont = BitmapFont.ensureLoaded(44);
        
        if (alignment < 0) {
            // Negative alignment -> text enters from the left
            int reveal = FixedMath.lerp(0, str.length(), -alignment);
            int left = x + cellWidth * reveal;
            int revealed = str.length() - reveal;
            // Draw ticks behind the visible part
            if (tinyTicks) drawTicks(g, left, y, revealed);
            // Draw visible portion
            BitmapFont.drawString(fontActual, g, str.substring(reveal), left, y, Graphics.TOP | Graphics.LEFT);
            // Draw placeholder while text is cut
            if (reveal < str.length()) {
                BitmapFont.drawString(infont, g, Strings.texts[0], left, y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // Non-negative alignment -> shrink away text
            int remaining = FixedMath.lerp(str.length(), 0, alignment);
            int progressed = str.length() - remaining;
            if (tinyTicks) drawTicks(g, x, y, remaining);
            // Draw text portion still visible
            BitmapFont.drawString(fontActual, g, str.substring(0, remaining), x, y, Graphics.TOP | Graphics.LEFT);
            // Draw placeholder while text is cut
            if (remaining < str.length()) {
                BitmapFont.drawString(infont, g, Strings.texts[0], x + progressed * cellWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /**
     * Multi-line form of drawScrollingText. Character counts come from TextLayout.measure, fontMid
     * is passed as the y coordinate, and state is the colour mark in force at the start of str.
     */
    public static final void drawWrappedText(int fontActual, Graphics g, String str, int xStart, int fontMid, int ratio, int state, boolean tinyTicks) {
        if (str == null) return;
        int infont = BitmapFont.ensureLoaded(44);
        int charCount = TextLayout.measure(str);

        if (ratio < 0) {
            // Negative ratio -> text enters from the left
            int reveal = FixedMath.lerp(0, charCount, -ratio);
            int left = xStart + cellWidth * reveal;
            int revealed = str.length() - reveal;
            if (tinyTicks) drawTicks(g, left, fontMid, revealed); // ticks behind the visible part
            TextLayout.drawLines(fontActual, g,
                                   TextLayout.slice(str, reveal, charCount),
                                   left, fontMid, Graphics.TOP | Graphics.LEFT,
                                   TextLayout.stateAt(str, reveal, state));
            if (reveal < charCount) BitmapFont.drawString(infont, g, Strings.texts[0], left, fontMid, Graphics.TOP | Graphics.LEFT);
    
        } else {
            // Non-negative ratio -> shrink away text
            int remaining = FixedMath.lerp(charCount, 0, ratio);
            int progressed = charCount - remaining;
            if (tinyTicks) drawTicks(g, xStart, fontMid, remaining);
            TextLayout.drawLines(fontActual, g,
                                   TextLayout.slice(str, 0, remaining),
                                   xStart, fontMid, Graphics.TOP | Graphics.LEFT,
                                   state);
            if (remaining < charCount) BitmapFont.drawString(infont, g, Strings.texts[0],
                                   xStart + progressed * cellWidth, fontMid,
                                   Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a 2 px outline and shadow outside (x, y, w, h), then a two-tone fill. The left part is
     * split + 1 wide and the right part w - split, so the fill spans x..x+w and y..y+h-1 and never
     * covers the outline.
     */
    public static final void drawFramedBox(
        Graphics g,
        int x, int y,
        int w, int h,
        int split,
        int borderClr, int shadowClr,
        int leftClr, int rightClr)
    {
        // === --- Border + Shadow 1px outside ---
        g.setColor(borderClr);
        // Outer border rectangle with 1px margin
        g.drawLine(x - 1, y - 2, x + w + 1, y - 2);          // top
        g.drawLine(x - 1, y + h + 1, x + w + 1, y + h + 1);  // bottom
        g.drawLine(x - 2, y, x - 2, y + h);          // left
        g.drawLine(x + w + 2, y, x + w + 2, y + h);  // right

        // Shadow (offset flat)
        g.drawLine(x - 1, y - 1, x + w + 1, y - 1);        // top
        g.drawLine(x - 1, y - 1, x - 1, y + h);            // left

        g.setColor(shadowClr);
        g.drawLine(x, y + h, x + w, y + h);  // bottom
        g.drawLine(x + w + 1, y, x + w + 1, y + h); // right
        
        // === --- Two-tone fill ---
        g.setColor(leftClr);
        g.fillRect(x, y, split + 1, h);

        g.setColor(rightClr);
        g.fillRect(x + split + 1, y, w - split, h);
    }
    
    // ================== BADGE ==================
    public static final void drawBadge(Graphics g) {
        int img = ImageBank.ensureLoaded(4);
        int badgeBase = FadeEffect.getProgressFor(4);
        // The badge slides from y = paddedWidth to fully above the top as fade 4 goes from 0 to
        // 65536.
        int badgeY = FixedMath.lerp(paddedWidth, -ImageBank.getHeight(img), badgeBase);
        ImageBank.drawImage(img, g, 176, badgeY, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * The backdrop slides up with fade 4 like the badge, from y 0 to minus the left image height.
     * The tile image width must be positive, or the tiling loop never ends.
     */
    public static final void drawBackdrop(Graphics g) {
        int leftImg = ImageBank.ensureLoaded(9);
        int x0;

        x0 = 0;
        int rightImg = ImageBank.ensureLoaded(10);
        int tileImg = ImageBank.ensureLoaded(11);
        
        // --- Shared tab backdrop ---
        int backBase = FadeEffect.getProgressFor(4);
        int backY    = FixedMath.lerp(x0, -ImageBank.getHeight(leftImg), backBase);

        // Tile the middle
        for (int x = x0; x < 352;
            x += ImageBank.getWidth(tileImg)) {
            ImageBank.drawImage(tileImg, g, x, backY, Graphics.TOP | Graphics.LEFT);
        }

        // The edges are drawn after the tiles so they cover the tile ends.
        ImageBank.drawImage(leftImg, g, 0, backY, Graphics.TOP | Graphics.LEFT);
        
        ImageBank.drawImage(rightImg, g, 352, backY, Graphics.TOP | Graphics.RIGHT);
    }

    // ================== ANIMATIONS ==================
    public static final void updateWobble() {
        // When timer drops below 0 it is reset to a random 300 to 1000. drawStarfield seeds from
        // timer / 200, so the pattern changes only when that quotient changes.
        timer -= GameScreen.getFrameMillis();

        if (timer < 0) timer = MathUtil.randomInRange(GameState.random, 300, 1000);
    }

    public static final void drawStarfield(Graphics g) {
        int img;
        
        // Reseeding the shared generator redraws the same layout on consecutive frames. Any later
        // use of GameState.random in the frame continues from this seed.
        GameState.random.setSeed(timer / 200);

        int noise1 = ImageBank.ensureLoaded(5);
        int noise2 = ImageBank.ensureLoaded(6);
        int tilewidth = ImageBank.getWidth(noise1);
        int tileheight = ImageBank.getHeight(noise1);

        // Draw noise across screen; each row gets its own random x offset
        int firstY = -cellHeight * MathUtil.randomInRange(GameState.random, 0, 3) - (cellHeight - gridPhase);

        // Rows start above the top edge by 0 to 3 cells plus cellHeight - gridPhase, so the first
        // row may be partly off-screen.
        for (int y = firstY; y < 416; y += tileheight) {
            // Each row draws its own random shift, and each tile is picked at random from images 5
            // and 6.
            for (int x = -cellWidth * MathUtil.randomInRange(GameState.random, 0, 3); x < 352; x += tilewidth) {
                img = MathUtil.randomBool(GameState.random) ? noise1 : noise2;
                ImageBank.drawImage(img, g, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    // ================== SCROLLBAR ==================
    public static final void drawBar(Graphics g, int barY, int barH, int thumbY, int thumbBottom, int outline) {
        // The bar sits at the right edge, snapped to the cell grid. For example, cellWidth 10
        // gives snapToCellWidth(342) = 340.
        int barX = snapToCellWidth(352 - barWidth);
        
        int rim        = ColorUtil.blendColor(0x000000, 0xffbb44, outline);
        int rimHi      = ColorUtil.blendColor(0x332200, 0xffbb44, outline);
        int thumbLine  = ColorUtil.blendColor(0xffbb44, 0xffbb44, outline);

        // Outer rim
        g.setColor(rim);
        // Rim and fills sit one pixel lower than barY.
        barY += 1;
        g.drawRect(barX, barY, barWidth, barH);

        // Rail fill
        g.setColor(rimHi);
        g.fillRect(barX + 1, barY + 1, barWidth - 1, barH - 1);
        
        // Thumb fill
        g.setColor(thumbLine);
        // The thumb is inset 2 px on each side inside the rail.
        g.fillRect(barX + 1 + 2, barY + thumbY + 1 + 2, barWidth - 1 - 4, thumbBottom - thumbY);
    }
    
    // ================== TAB BAR ==================
    public static final void drawTabBar(Graphics g, String selectedLabel, int selectedIndex, int tabCount, int sunsetProgress) {
        // A null label draws nothing, not even the bar.
        if (selectedLabel == null) return;
        
        int font = BitmapFont.ensureLoaded(45);
        int textWidth = BitmapFont.stringWidth(font, selectedLabel);
        
        final int top = 0;
        
        int leftImg = ImageBank.ensureLoaded(12); // left edge
        int tileImg = ImageBank.ensureLoaded(14); // middle tile
        int rightImg = ImageBank.ensureLoaded(13); // right edge
        
        // Middle tiles run up to where the right edge starts. The right edge is drawn last and may
        // cover part of the final tile.
        int rightX = 352 - ImageBank.getWidth(rightImg);
        int tileWidth = ImageBank.getWidth(tileImg);
        
        ImageBank.drawImage(leftImg, g, 0, top, Graphics.TOP | Graphics.LEFT);
        
        int x, i;
        for (x = ImageBank.getWidth(leftImg); x < rightX; x += tileWidth) {
            ImageBank.drawImage(tileImg, g, x, top, Graphics.TOP | Graphics.LEFT);
        }
        
        ImageBank.drawImage(rightImg, g, rightX, top, Graphics.TOP | Graphics.LEFT);
        
        // --- Tab separators and selection marker ---
        final int margin = 36;
        int sunY = 38, sunH = 2, tabGap = 1;

        // 280 pixels are split into tabCount slots with a 1 px separator between each, and the
        // leftover goes to the first slot. tabCount must be at least 1. For example, 3 tabs give
        // gap = 278 / 3 = 92 and gapLast = 278 - 184 = 94.
        int gap = (280 - tabCount + 1) / tabCount;
        int gapLast = 280 - tabCount + 1 - ((tabCount - 1) * gap);
        
        // x1 is the right end of the current slot. Separators go there for every slot but the
        // last.
        int x1 = gapLast + margin;
        
        int gap_use;
        for (i = 0; i < tabCount; i++) {
            if (i < tabCount - 1) {
                ImageDrawer.drawLine(g, x1, sunY, x1, sunY + 3, 0x151005);
            }
            
            // The selected slot gets a two-tone 4 px bar across its width, using the first slot's
            // width when it is slot 0.
            if (i == selectedIndex) {
                gap_use = (i == 0) ? gapLast : gap;
                
                ImageDrawer.fillRect(g, x1 - gap_use, sunY, gap_use, sunH, 0xffbb44);
                ImageDrawer.fillRect(g, x1 - gap_use, sunY + 2, gap_use, sunH, 0x996622);
            }
            
            x1 += gap + tabGap;
        }
        
        // --- Tab label ---
        x = (352 - textWidth) / 2;
        // The label is centred horizontally by its measured width.
        BitmapFont.drawString(font, g, selectedLabel, x, 6, Graphics.TOP | Graphics.LEFT);
    }
    
    // ================== HELPERS ==================
    // Height of a menu cell; the argument is ignored.
    public static final int getCellHeight(int i) {
        return cellHeight;
    }
    
    /**
     * Rounds down to a multiple of cellWidth for w >= 0. Java % keeps the sign, so -15 with
     * cellWidth 10 gives -10.
     */
    public static final int snapToCellWidth(int w) {
        return w - (w % cellWidth);
    }
    
    /**
     * Moves y up to the nearest row where y + 2 - gridPhase is a multiple of cellHeight. For
     * example, with cellHeight 12 and gridPhase 6, y 50 gives 50 - 10 = 40.
     */
    public static final int snapToCellHeight(int y) {
        int mod = (y + 2 - gridPhase) % cellHeight;
        return y - mod;
    }
}
