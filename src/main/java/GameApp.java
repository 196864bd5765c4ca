import javax.microedition.lcdui.Graphics;

/**
 * An animated object: a Hud sprite with its current animation, aframe and frame, flips, a world
 * position (8.8 fixed point) and the pixel position it projects to. The statics register the shared
 * actors (interface, menus, effects, the ball, the match entities) and hold the ball and trail state.
 */
public class GameApp {

    // ---- all match entities, and the same list sorted by drawY for drawing
    public static GameApp[] entities;
    public static int entityCount;
    public static GameApp[] sortedEntities;
    public static int sortedCount;
    // ---- shared actors whose sprite is Hud.huds[kind], attached after the huds are loaded
    public static GameApp[] sprites;
    public static int spriteCount;

    // ---- the ball, its landing target and its trail
    public static GameApp ball;
    public static int ballState;
    public static boolean ballHeld;
    public static int targetX;
    public static int targetY;
    public static int[] trailPositions;
    public static int trailLength;
    public static int trailStride;
    public static boolean trailMode;
    public static boolean drawingTrail;
    public static int shotType;
    public static int anchorX;
    public static int anchorY;

    // ---- match scenery and effects
    public static GameApp ambientEffect;
    public static GameApp hitEffect;
    public static GameApp overlayEffect;
    public static GameApp projectile;
    public static GameApp mainEntity;
    public static GameApp specialEntityOne;
    public static GameApp specialEntityTwo;
    public static GameApp marker;
    public static GameApp fieldOverlay;
    public static GameApp shadowOverlay;
    public static GameApp indicator;
    public static GameApp cursorSprite;
    public static GameApp board;
    public static GameApp buttonA;
    public static GameApp buttonB;

    // ---- interface and menu actors
    public static GameApp uiSprites;
    public static GameApp dialogScreen;
    public static GameApp pitchScreen;
    public static GameApp portrait;
    public static GameApp menuActor;
    public static GameApp gameBar;
    public static GameApp refereeActor;
    public static GameApp boardActor;
    public static GameApp formationActor;
    public static GameApp firstEffect;
    public static GameApp secondEffect;
    public static GameApp mainMenu;
    public static GameApp optionsMenu;
    public static GameApp helpMenu;
    public static GameApp helpScreen;
    public static GameApp defaultMenu;
    public static GameApp fallbackMenu;
    public static GameApp versusBanner;
    public static GameApp overlay;
    public static GameApp matchInfoPanel;

    public Hud sprite;
    /** Sprite id into Hud.huds. */
    public int kind;
    /** Current animation, its aframe, the game frames spent on that aframe, and completed loops. */
    public int animId;
    public int step;
    public int animTick;
    public int cycle;
    /** The absolute frame of the current aframe, as passed to Hud.draw. */
    public int frame;
    /** Palette the actor is painted with. */
    public int palette;
    public boolean looping;
    /** A non-looping animation has shown its last aframe. */
    public boolean finished;
    public boolean flipped;
    public boolean mirrored;
    /** Set by updateScreenPos: the actor lies in the 176x220 view. */
    public boolean visible;
    /** 0 active, 1 sent off, 2 drawn unsorted, 3 hidden. */
    public int status;
    /** Pixel position in the stadium map. */
    public int drawX;
    public int drawY;
    /** World position and velocity, 8.8 fixed point. */
    public int worldX;
    public int worldY;
    public int worldZ;
    public int velX;
    public int velY;
    public int velZ;

    /** A new actor that owns an empty sprite. */
    public static GameApp create() {
        GameApp actor = new GameApp();
        actor.sprite = new Hud();
        return actor;
    }

    /**
     * Creates every shared actor and the match entities. sprites[k] is the actor of sprite kind k
     * (its Hud is attached by kind once the huds are loaded); further actors of the same kinds follow.
     */
    public static void loadShared() {
        sprites = new GameApp[48];
        // Kinds 0 to 25 come first so that sprites[k] is kind k; the later actor calls take
        // indices 26 to 44 of the 48.
        for (int k = 0; k < 26; k++) {
            actor(k);
        }
        portrait = sprites[0];
        mainEntity = sprites[1];
        ball = sprites[2];
        uiSprites = sprites[4];
        cursorSprite = sprites[5];
        marker = sprites[6];
        boardActor = sprites[7];
        fieldOverlay = sprites[8];
        menuActor = sprites[9];
        specialEntityOne = sprites[10];
        shadowOverlay = sprites[11];
        ambientEffect = sprites[13];
        board = sprites[15];
        hitEffect = sprites[16];
        matchInfoPanel = sprites[17];
        buttonA = sprites[18];
        buttonB = sprites[19];
        overlayEffect = sprites[20];
        // These append after the first 26, so they must follow the loop.
        indicator = actor(4);
        projectile = actor(20);
        specialEntityTwo = actor(10);
        refereeActor = actor(7);
        formationActor = actor(7);
        firstEffect = actor(13);
        secondEffect = actor(13);
        dialogScreen = actor(13);
        pitchScreen = actor(13);
        gameBar = actor(16);
        mainMenu = actor(16);
        optionsMenu = actor(16);
        helpMenu = actor(16);
        helpScreen = actor(16);
        defaultMenu = actor(16);
        fallbackMenu = actor(16);
        versusBanner = actor(20);
        overlay = actor(20);
        GameApp otherGoal = actor(3);

        GameState.homeTeam = new GameState();
        GameState.awayTeam = new GameState();
        GameState.teams = new GameState[] {GameState.homeTeam, GameState.awayTeam};
        GameState.player = GameState.homeTeam;
        GameState.opponent = GameState.awayTeam;
        // 22 players and the 8 actors below fill all 30 places; another entity needs a bigger
        // array.
        entities = new GameApp[30];
        for (int side = 0; side < 2; side++) {
            GameState team = GameState.teams[side];
            team.side = side;
            team.players = new Slot[11];
            for (int i = 0; i < 11; i++) {
                Slot player = new Slot();
                player.team = team;
                player.nameIndex = i;
                team.players[i] = player;
                // Players take entities 0 to 21, home team first.
                entities[entityCount++] = player;
            }
            team.spare = team.players[0];
        }
        entities[entityCount++] = ball;
        entities[entityCount++] = sprites[3];
        entities[entityCount++] = otherGoal;
        entities[entityCount++] = mainEntity;
        entities[entityCount++] = specialEntityOne;
        entities[entityCount++] = specialEntityTwo;
        entities[entityCount++] = sprites[21];
        entities[entityCount++] = sprites[22];
        // Same length as entities, so every entity can be sorted in.
        sortedEntities = new GameApp[entities.length];
        trailStride = 3;
        // Four trail entries of x, y and z.
        trailPositions = new int[4 * trailStride];
    }

    // A new shared actor of sprite kind k, listed in sprites.
    private static GameApp actor(int kind) {
        GameApp actor = new GameApp();
        actor.kind = kind;
        // Its sprite stays null until the Hud is attached; draw and advance then do nothing.
        sprites[spriteCount++] = actor;
        return actor;
    }

    /** A ball past the near goal line (-x) but outside the goal frame is drawn in front of that goal. */
    public static boolean isReversed() {
        // Inside the frame the ball is in the net and keeps the normal order.
        return ball.worldX < 0 && (Math.abs(ball.worldY) >= GameState.POST_Y || ball.worldZ >= GameState.BAR_Z);
    }

    /** The ball is put down still at (x, y), its shadow with it (a challenge that starts in the shoot-out, a lesson's step). */
    public static void placeBall(int x, int y) {
        ball.worldX = x;
        ball.worldY = y;
        ball.worldZ = 0;
        ball.velX = 0;
        ball.velY = 0;
        ball.velZ = 0;
        // At height 0 the anchor is the ball's own spot.
        GameCanvas.projectToScreen(x, y, 0);
        anchorX = GameCanvas.projectedX;
        anchorY = GameCanvas.projectedY;
    }

    /**
     * Selects animation anim. restart starts it again from its first aframe; without it a call with
     * the animation already running keeps its position, so callers may issue it every frame.
     */
    public void setAnimation(int anim, boolean restart) {
        if (restart || anim != animId) {
            animId = anim;
            step = 0;
            animTick = 0;
            cycle = 0;
            finished = false;
        }
        // Recomputed also when nothing is reset, so frame follows the sprite's current data.
        frame = currentFrame();
    }

    /** Rewinds the current animation to its first aframe. */
    public void resetFrame() {
        setAnimation(animId, true);
    }

    /** One game frame of the animation: the aframe moves on when its duration is over. */
    public void advance() {
        // An actor without a sprite or frames reports finished at once.
        int count = sprite == null ? 0 : sprite.frameCount(animId);
        if (count == 0) {
            finished = true;
            return;
        }
        if (finished) {
            return;
        }
        // Durations are unsigned bytes; a duration of 0 or 1 shows the aframe for one game frame,
        // since animTick is at least 1 here.
        int duration = sprite.durations[animId][step] & 0xFF;
        if (++animTick >= duration) {
            animTick = 0;
            if (step + 1 < count) {
                step++;
            } else if (looping) {
                step = 0;
                cycle++;
            } else {
                finished = true;
            }
        }
        frame = currentFrame();
    }

    private int currentFrame() {
        if (sprite == null || sprite.frameCount(animId) == 0) {
            return 0;
        }
        // The modulo keeps the index inside the animation whatever step holds.
        return sprite.frameSets[animId][step % sprite.frameCount(animId)];
    }

    /** Paints the sprite at its pixel position relative to the camera. */
    public void draw(Graphics g, int camX, int camY) {
        draw(g, camX, camY, palette);
    }

    /** Paints the sprite at its pixel position relative to the camera, with palette pal. */
    public void draw(Graphics g, int camX, int camY, int pal) {
        if (sprite == null || sprite.frameCount(animId) == 0) {
            return;
        }
        int i = step % sprite.frameCount(animId);
        // Offsets hold an x,y pair per aframe.
        int dx = sprite.offsets[animId][i * 2];
        int dy = sprite.offsets[animId][i * 2 + 1];
        // A flip negates the offset, so the sprite mirrors about its pixel position.
        int x = drawX - camX + (flipped ? -dx : dx);
        int y = drawY - camY + (mirrored ? -dy : dy);
        // what the match paints is also recorded for the instant replay (while play is on)
        GameCanvas.recordSprite(kind, x, y, flipped, mirrored, frame, pal);
        sprite.draw(g, x, y, flipped, mirrored, frame, pal);
    }

    /** Projects the world position to the pixel position and tests it against the view. */
    public void updateScreenPos(int camX, int camY) {
        GameCanvas.projectToScreen(worldX, worldY, worldZ);
        drawX = GameCanvas.projectedX;
        drawY = GameCanvas.projectedY;
        // The view counts a 32-pixel margin left, right and above, and 48 below, e.g. with camX 0
        // drawX -31 to 207 is visible.
        visible = drawX > camX - 32 && drawX < camX + 176 + 32 && drawY > camY - 32 && drawY < camY + 220 + 48;
    }

    /**
     * End of the frame for the ball: at the holder's feet while dribbled; else velocity, gravity,
     * bounce, friction (rolling) or drag (flying), the posts and bar, the net; then the trail and
     * the ground spot it is sorted by.
     */
    public void finishFrame() {
        Slot holder = Slot.grabbed;
        ballHeld = holder != null;
        if (holder != null) {
            // Held, the ball sits three DX/DY steps ahead of the holder in his facing direction
            // and takes his velocity, so it leaves at that speed when he lets go.
            worldX = holder.worldX + Slot.DX[holder.direction] * 3;
            worldY = holder.worldY + Slot.DY[holder.direction] * 3;
            worldZ = 0;
            velX = holder.velX;
            velY = holder.velY;
            velZ = 0;
        } else {
            int lastX = worldX;
            worldX += velX;
            worldY += velY;
            worldZ += velZ;
            if (worldZ > 0) {
                // Gravity is 224 a frame (0.875 units in 8.8); air drag takes 1/128 of the run
                // each frame.
                velZ -= 224;
                velX -= velX >> 7;
                velY -= velY >> 7;
            } else {
                // a bounce keeps half the fall and four fifths of the run; a small one dies
                worldZ = 0;
                // A landing faster than 640 (2.5 units a frame) bounces up at half speed, e.g.
                // -1000 gives 500; anything slower stays on the ground.
                velZ = velZ < -640 ? -velZ / 2 : 0;
                if (velZ != 0) {
                    velX = velX * 4 / 5;
                    velY = velY * 4 / 5;
                } else {
                    // Rolling friction takes 1/16 a frame, e.g. 1600 becomes 1500.
                    velX -= velX >> 4;
                    velY -= velY >> 4;
                }
            }
            // Below a combined speed of 64 the ball stops outright rather than creeping on.
            if (Math.abs(velX) + Math.abs(velY) < 64) {
                velX = 0;
                velY = 0;
            }
            int ax = Math.abs(worldX);
            int ay = Math.abs(worldY);
            // Only a ball that crossed the goal line this frame and lies within 384 of a post or
            // the bar rebounds, at half speed; the last test leaves the open mouth to the goal
            // check.
            if (ax > GameState.GOAL_X && Math.abs(lastX) <= GameState.GOAL_X && ay < GameState.POST_Y + 384 && worldZ < GameState.BAR_Z + 384
                    && (ay > GameState.POST_Y - 384 || worldZ > GameState.BAR_Z - 384)) {
                // off the post or the bar, back into play
                worldX = lastX;
                velX = -velX / 2;
            } else if (ax > GameState.GOAL_X + 4096 && ay < GameState.POST_Y && worldZ < GameState.BAR_Z) {
                // the back of the net
                worldX = worldX < 0 ? -GameState.GOAL_X - 4096 : GameState.GOAL_X + 4096;
                velX = 0;
                velY /= 2;
            }
        }
        if (trailMode) {
            // Newest position first: the array shifts one x,y,z stride back, so its four entries
            // hold the last four frames and trailLength stops at 4.
            System.arraycopy(trailPositions, 0, trailPositions, trailStride, trailPositions.length - trailStride);
            trailPositions[0] = worldX;
            trailPositions[1] = worldY;
            trailPositions[2] = worldZ;
            trailLength = Math.min(trailLength + 1, trailPositions.length / trailStride);
            // The trail ends once the speed falls to 3000, but this frame's position is already
            // recorded.
            trailMode = Math.abs(velX) + Math.abs(velY) > 3000;
        } else {
            trailLength = 0;
        }
        // The anchor is projected at height 0: the ground spot under the ball, also while it
        // flies.
        GameCanvas.projectToScreen(worldX, worldY, 0);
        anchorX = GameCanvas.projectedX;
        anchorY = GameCanvas.projectedY;
    }
}
