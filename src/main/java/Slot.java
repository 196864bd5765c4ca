/**
 * A football player on the pitch: an animated actor with a team, a formation role and place, cards,
 * and the per-frame AI or key control in think(). The statics point at the players the match and the
 * HUD follow (ball holder, selected player, last touches, scorer) and hold the shot bar.
 */
public class Slot extends GameApp {

    /** Player holding the ball, frames since the grab, and the player the keys move. */
    public static Slot grabbed;
    public static int grabTime;
    public static Slot selected;
    /** Player driving the shot bar. */
    public static Slot current;
    /** Player whose name label is shown at a kick-off. */
    public static Slot highlighted;
    /** Goal credit: the last two touches, the scorer and the assist. */
    public static Slot lastTouch;
    public static Slot previousTouch;
    public static Slot scorer;
    public static Slot assist;
    /** Player a challenge's set piece starts from. */
    public static Slot focusPlayer;
    /** Shooter and second player, for the ball trail effects. */
    public static Slot activeActor;
    public static Slot otherActor;
    public static boolean bobbing;
    public static int throwStartY;
    public static int throwEndY;
    /** Shot and pass power bar: mode, value, marker, and the frame until which it stays shown. */
    public static int barMode;
    public static int barValue;
    public static int barMarker;
    public static long barUntil;
    public static int markerFrame;
    /** Range of the aiming slide panel, and what freezes its marker. */
    public static int scrollStart;
    public static int scrollEnd;
    public static Slot view;
    public static int actionKind;
    public static int activeAction;
    public static int counter;

    public GameState team;
    /** Formation role 0 goalkeeper, 1 defender, 2 midfielder, 3 forward. */
    public int role;
    /** Place on the formation board. */
    public int posX;
    public int posY;
    /** Cards shown: 1 a yellow, 2 sent off; foulState 1 while a foul's card (cardState 1 yellow, 2 red) is due at the restart. */
    public int cards;
    public int cardState;
    public int foulState;
    /** Tiredness. */
    public int fatigue;
    public int matchRating;
    public int ticks;
    /** Squad index 0..20 into the name tables. */
    public int nameIndex;
    public int effectSlot;
    public boolean labelVisible;
    /** Facing direction 0..7. */
    public int direction;
    public int action;
    public int powerFlags;
    public boolean active;
    public int turnFlag;
    public int mode;
    public Slot board;
    /** Frames left of a kick or a tackle; while above 0 the player cannot take the ball. */
    public int count;
    /** World spot the player runs to this frame. */
    public int goX;
    public int goY;

    /** World step per frame at unit speed (256) in each screen direction, 0 up-left clockwise to 7 left. */
    public static final int[] DX = {0, 181, 256, 181, 0, -181, -256, -181};
    public static final int[] DY = {-256, -181, 0, 181, 256, 181, 0, -181};
    // direction by (vertical + 1) * 3 + horizontal + 1 of the held keys, -1 for none
    private static final int[] COMPASS = {0, 1, 2, 7, -1, 3, 6, 5, 4};
    /** Speeds in world units per frame: running, dribbling, the goalkeeper. */
    static final int RUN = 1500;
    static final int DRIBBLE = 1300;
    static final int KEEPER = 1200;

    /**
     * Once per frame before the referee: in open play the player nearest a loose ball within reach
     * takes it (a keeper in his penalty area reaches further and higher; a fast ball is harder to
     * stop), then the holder's clock and the dribble bob.
     */
    public static void updateAll() {
        GameApp ball = GameApp.ball;
        // This counts every frame, held or not. receive() sets it back to 0.
        grabTime++;
        // The ball is only picked up in open play, when nobody holds it and it is inside the goal
        // lines and touch lines.
        if (grabbed == null && GameState.phase == 0 && Math.abs(ball.worldX) <= GameState.GOAL_X && Math.abs(ball.worldY) <= GameState.TOUCH_Y) {
            // Ball speed is measured as |velX| + |velY|, not the true length.
            boolean fast = Math.abs(ball.velX) + Math.abs(ball.velY) > 5000;
            Slot best = null;
            int bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < 22; i++) {
                Slot p = GameState.teams[i / 11].players[i % 11];
                // own is the ball's depth toward this player's own goal, so the test below means
                // within 45056 of his goal line.
                int own = p.team.mirrored ? -ball.worldX : ball.worldX;
                boolean keeper = p.role == 0 && own > GameState.GOAL_X - 45056 && Math.abs(ball.worldY) < 45056;
                int d = GameCanvas.distance(p.worldX - ball.worldX, p.worldY - ball.worldY);
                // Only players with status 0 and no kick or tackle cooldown (count 0) may take the
                // ball. The ball must also be low enough and close enough. Ties keep the lower
                // index, because the test is a strict <.
                if (p.status == 0 && p.count == 0 && ball.worldZ < (keeper ? 7680 : 1800)
                        && d < (keeper ? 2600 : fast ? 900 : 1400) && d < bestDistance) {
                    best = p;
                    bestDistance = d;
                }
            }
            if (best != null) {
                best.receive();
            }
        }
        // The bob is on for two frames and off for two, following bit 1 of frameTime.
        bobbing = grabbed != null && (grabbed.velX != 0 || grabbed.velY != 0) && (GameCanvas.frameTime & 2) != 0;
    }

    /** The player has the ball at his feet. */
    public boolean isReady() {
        return grabbed == this;
    }

    /**
     * One frame of this player: in open play the keys move the controlled player and every other
     * player plays by itself; at a restart the taker waits at the ball and the others go to their
     * places; then the player runs and takes his animation.
     */
    public void think() {
        if (status != 0) {
            if (status == 1) {
                // sent off: he has left the pitch, out of sight
                worldX = 0;
                // There is no move() for him, so he stays parked far outside the touch line.
                worldY = -4 * GameState.TOUCH_Y;
            }
            return;
        }
        // The cooldown counts down, and when it ends the kick or tackle pose ends too.
        if (count > 0 && --count == 0) {
            action = 0;
        }
        // The default target is where the player stands, so a player given no target stops.
        goX = worldX;
        goY = worldY;
        int speed = RUN;
        int phase = GameState.phase;
        // In the shoot-out only the defending keeper in open play keeps moving.
        if (GameCanvas.matchPeriod == 99 && (phase != 0 || role != 0 || team.side == GameState.activeTeam)) {
            // the shoot-out: the players stay where the kick put them; after the kick the keeper
            // in goal plays on
            speed = 0;
        } else if (phase == 0) {
            speed = this == GameState.controlled ? control() : play();
        } else if (phase > 2 && phase < 9) {
            home(false);
        } else {
            // kick-off, goal, break and intro: back to the kick-off places
            home(true);
            speed = RUN / 2;
        }
        // A tackling or selected player stands still, but move(0) still sets his animation.
        if (this == selected || action == 2) {
            speed = 0;
        }
        move(speed);
    }

    // The keys: the joystick runs; with the ball 5 passes toward the way held (or faced) and 0
    // fills the shot bar while held and shoots on release; without it 5 tackles and * hands the
    // keys to the team-mate nearest the ball.
    private int control() {
        int dir = heldDirection();
        if (dir >= 0) {
            // The target is 16 unit steps ahead in the held direction, at most 4096 away.
            goX = worldX + DX[dir] * 16;
            goY = worldY + DY[dir] * 16;
        }
        if (grabbed == this) {
            if (GameCanvas.isKeyPressed(1024)) {
                current = this;
                barMode = 2;
                barValue = 0;
            }
            if (barMode == 2) {
                // The bar grows one step a frame up to 12 while key 1024 is held. Releasing the
                // key shoots with the value reached. The aim is 2048 inside a post, or the middle.
                if (!GameCanvas.isKeyDown(1024)) {
                    shoot(barValue, aim(dir) * (GameState.POST_Y - 2048));
                } else if (barValue < 12) {
                    barValue++;
                }
            } else if (GameCanvas.isKeyPressed(256)) {
                // With no direction held, the pass goes the way the player faces.
                Slot to = bestPass(dir >= 0 ? dir : direction);
                if (to != null) {
                    pass(to, false);
                }
            }
            // A player carrying the ball runs at dribbling speed.
            return DRIBBLE;
        }
        if (GameCanvas.isKeyPressed(256)) {
            tackle(55);
        } else if (GameCanvas.isKeyPressed(2048)) {
            control(team.nearest(GameApp.ball.worldX, GameApp.ball.worldY, this));
        }
        return RUN;
    }

    // The side of the goal a shot in direction dir goes for: -1 up, 1 down, 0 the middle.
    private static int aim(int dir) {
        return dir < 0 || DY[dir] == 0 ? 0 : DY[dir] > 0 ? 1 : -1;
    }

    // Direction of the held joystick or digit keys, -1 for none.
    private static int heldDirection() {
        int h = (GameCanvas.isKeyDown(0x800E) ? 1 : 0) - (GameCanvas.isKeyDown(0x200E0) ? 1 : 0);
        int v = (GameCanvas.isKeyDown(0x10038) ? 1 : 0) - (GameCanvas.isKeyDown(0x4083) ? 1 : 0);
        // Opposite keys held together cancel out. No key gives index 4, which maps to -1.
        return COMPASS[(v + 1) * 3 + h + 1];
    }

    // Open play without the keys: the holder plays the ball, the keeper guards his goal, the one a
    // pass is meant for runs onto it, the player nearest the ball goes for it (and tackles its
    // holder), the others keep their places, moved with the ball.
    private int play() {
        GameApp ball = GameApp.ball;
        Slot holder = grabbed;
        if (holder == this) {
            return carry();
        }
        if (role == 0) {
            return keep();
        }
        // The player a pass in flight is meant for runs to its target spot.
        if (this == otherActor && holder == null && GameApp.ballState == 1) {
            goX = GameApp.targetX;
            goY = GameApp.targetY;
        } else if (this == team.chaser && (holder == null || holder.team != team)) {
            // The chaser runs to where the ball will be in 3 frames.
            goX = ball.worldX + ball.velX * 3;
            goY = ball.worldY + ball.velY * 3;
            if (holder != null && count == 0 && GameCanvas.randomRange(0, 7) == 0
                    && GameCanvas.distance(holder.worldX - worldX, holder.worldY - worldY) < 2300) {
                // A tackle by the user's team succeeds 30% of the time. An AI tackle succeeds 20%
                // plus 6% per difficulty level.
                tackle(team == GameState.player ? 30 : 20 + GameCanvas.difficultyLevel * 6);
            }
        } else {
            home(false);
            // Players off the ball go back to their places at three quarters of running speed.
            return RUN * 3 / 4;
        }
        return RUN;
    }

    // The AI on the ball: a keeper clears it after a moment; others shoot in range, pass when
    // pressed or after a while, and otherwise run at goal, away from the nearest opponent.
    private int carry() {
        // s is the sign of the goal this team attacks; its own goal is at -s.
        int s = team.mirrored ? 1 : -1;
        Slot to = null;
        if (role == 0) {
            // The keeper stands still with the ball and clears it lofted after 15 frames.
            if (grabTime > 15) {
                to = bestPass(-1);
                pass(to != null ? to : team.nearest(s * GameState.GOAL_X, 0, this), true);
            }
            return 0;
        }
        Slot press = GameState.teams[1 - team.side].nearest(worldX, worldY, null);
        int near = press == null ? Integer.MAX_VALUE : GameCanvas.distance(press.worldX - worldX, press.worldY - worldY);
        // The distance is measured to the middle of the opponent goal; the sign of worldY does not
        // matter for a distance.
        int toGoal = GameCanvas.distance(s * GameState.GOAL_X - worldX, worldY);
        if (grabTime > 3 && toGoal < 62000 && GameCanvas.randomRange(0, 5) == 0) {
            // Power grows with distance. For example 30000 gives 30000 / 5000 + 2 = 8, and the
            // result is kept in 3..12. The aim lies strictly between the posts.
            shoot(GameCanvas.clamp(toGoal / 5000 + 2, 3, 12), GameCanvas.randomRange(1 - GameState.POST_Y, GameState.POST_Y - 1));
            return DRIBBLE;
        }
        // The player passes when pressed within 5000 at random, or always after 40 frames. When
        // bestPass finds nobody, he keeps dribbling.
        if (grabTime > 3 && (near < 5000 && GameCanvas.randomRange(0, 3) == 0 || grabTime > 40)) {
            to = bestPass(-1);
        }
        if (to != null) {
            pass(to, false);
        }
        goX = s * GameState.GOAL_X;
        goY = worldY * 3 / 4;
        // near < 10000 can only hold when press is set, because near is Integer.MAX_VALUE without
        // one.
        if (near < 10000) {
            goY += worldY > press.worldY ? 16384 : -16384;
        }
        // The target stays 6144 inside the touch lines.
        goY = GameCanvas.clamp(goY, 6144 - GameState.TOUCH_Y, GameState.TOUCH_Y - 6144);
        return DRIBBLE;
    }

    // The keeper keeps between the ball and the middle of his goal, on his line; he comes out for
    // a loose ball in his penalty area. Down after his dive at a penalty, he gets up once the shot
    // is over.
    private int keep() {
        GameApp ball = GameApp.ball;
        // The dive pose lasts only while a shot (ball state 10) is in flight.
        if (action == 2 && GameApp.ballState != 10) {
            action = 0;
        }
        int s = team.mirrored ? 1 : -1;
        // The keeper keeps 2048 in front of his own goal line.
        goX = -s * (GameState.GOAL_X - 2048);
        // During a shot the keeper follows the ball's full y, otherwise a quarter of it, and stays
        // 1024 inside the posts.
        goY = GameCanvas.clamp(GameApp.ballState == 10 ? ball.worldY : ball.worldY / 4, 1024 - GameState.POST_Y, GameState.POST_Y - 1024);
        if (grabbed == null && GameApp.ballState != 10 && -s * ball.worldX > GameState.GOAL_X - 40000 && Math.abs(ball.worldY) < 40000) {
            goX = ball.worldX;
            goY = ball.worldY;
        }
        return KEEPER;
    }

    /**
     * The team-mate to pass to: with dir >= 0 (the user) the one best in line with that direction,
     * otherwise (the AI) the one furthest forward and most free with no opponent in the way.
     */
    Slot bestPass(int dir) {
        int s = team.mirrored ? 1 : -1;
        GameState other = GameState.teams[1 - team.side];
        Slot best = null;
        int bestScore = Integer.MIN_VALUE;
        for (int i = 0; i < 11; i++) {
            Slot q = team.players[i];
            int dx = q.worldX - worldX;
            int dy = q.worldY - worldY;
            int d = GameCanvas.distance(dx, dy);
            // Only team-mates from 6000 to 110000 away are considered.
            if (q == this || q.status != 0 || d < 6000 || d > 110000) {
                continue;
            }
            int score;
            if (dir >= 0) {
                // The score favours direction over distance. A mate 20000 straight ahead scores
                // 20000*256/20000*512 - 20000 = 111072.
                score = (dx * DX[dir] + dy * DY[dir]) / d * 512 - d;
            } else {
                Slot mark = other.nearest(q.worldX, q.worldY, null);
                score = s * dx - d / 2 + Math.min(20000, GameCanvas.distance(mark.worldX - q.worldX, mark.worldY - q.worldY));
                for (int k = 0; k < 11; k++) {
                    Slot o = other.players[k];
                    if (o.status == 0 && GameCanvas.isPointNearSegment(o.worldX >> 8, o.worldY >> 8, worldX >> 8, worldY >> 8, q.worldX >> 8, q.worldY >> 8, 8)) {
                        // Integer.MIN_VALUE never beats the starting bestScore, so a mate with an
                        // opponent in the lane is never picked. If every lane is blocked the
                        // result is null.
                        score = Integer.MIN_VALUE;
                    }
                }
            }
            if (score > bestScore) {
                best = q;
                bestScore = score;
            }
        }
        return best;
    }

    /** Passes to team-mate to, ahead of his run: along the ground, or lofted when far or asked. */
    void pass(Slot to, boolean lofted) {
        // The pass aims 6 frames ahead of the receiver's run.
        int tx = to.worldX + to.velX * 6;
        int ty = to.worldY + to.velY * 6;
        int d = GameCanvas.distance(tx - worldX, ty - worldY);
        if (lofted || d > 60000) {
            kick(tx, ty, d / 20 + 600, 1400, 1);
        } else {
            // The ground pass speed is d / 16 + 800, kept in 2000..6000. For example d = 40000
            // gives 3300.
            kick(tx, ty, GameCanvas.clamp(d / 16 + 800, 2000, 6000), 0, 1);
        }
        otherActor = to;
        GameCanvas.addStat(team.side, 10);
        // When the user passes, the keys follow the ball to the receiver.
        if (GameState.controlled == this) {
            control(to);
        }
    }

    /** Shoots at y = aimY on the opponent goal line with power 0..12 (the shot bar): harder and higher with power. */
    void shoot(int power, int aimY) {
        // Power 0 gives speed 5000 and lift 500; power 12 gives 9200 and 1820.
        kick((team.mirrored ? 1 : -1) * GameState.GOAL_X, aimY, 5000 + power * 350, 500 + power * 110, 10);
        GameCanvas.addStat(team.side, 0);
        barMode = 0;
        barValue = power;
        // The bar stays shown, with the power used, for 12 frames after the shot.
        barUntil = GameCanvas.frameTime + 12;
    }

    // Kicks the ball toward (tx, ty) at speed, with upward speed lift; state is the ball state
    // (1 pass, 10 shot). The kicker cannot touch it again for a few frames.
    private void kick(int tx, int ty, int speed, int lift, int state) {
        GameApp ball = GameApp.ball;
        int dx = tx - ball.worldX;
        int dy = ty - ball.worldY;
        // At least 1, so a target on the ball does not divide by zero.
        int d = Math.max(1, GameCanvas.distance(dx, dy));
        // The sum is done in long, because dx * speed can pass the int range.
        ball.velX = (int) ((long) dx * speed / d);
        ball.velY = (int) ((long) dy * speed / d);
        ball.velZ = lift;
        grabbed = null;
        GameApp.ballState = state;
        GameApp.targetX = tx;
        GameApp.targetY = ty;
        GameApp.trailMode = speed > 6000;
        activeActor = this;
        otherActor = null;
        touch(this);
        // updateAll only lets players with count 0 take the ball, so the kicker cannot retake it
        // for 6 frames.
        count = 6;
        action = 1;
    }

    /**
     * Takes restart type at the ball: a penalty is shot, and a free kick the user takes with 0 or
     * the AI within 24 m of goal, into a corner or the middle of the goal (the user's by the
     * joystick held up or down, the AI's at random); the rest is passed (aimed by the user's
     * joystick; goal kicks and corners lofted).
     */
    void restart(int type) {
        boolean user = team == GameState.player;
        int dir = user ? heldDirection() : -1;
        // A penalty (8) is always shot. A free kick (7) is shot when the user presses key 1024, or
        // for the AI when distance() is under 240.
        if (type == 8 || type == 7 && (user ? GameCanvas.isKeyPressed(1024) : GameState.distance() < 240)) {
            shoot(8, (user ? aim(dir) : GameCanvas.randomRange(-1, 1)) * (GameState.POST_Y - 2048));
            return;
        }
        // Type 3 starts from a raised ball.
        GameApp.ball.worldZ = type == 3 ? 1536 : 0;
        // Type 2 with no direction held goes to the nearest team-mate.
        Slot to = type == 2 && dir < 0 ? null : bestPass(dir);
        pass(to != null ? to : team.nearest(worldX, worldY, this), type == 4 || type == 5);
    }

    // Tries to take the ball off an opponent within reach (not a keeper holding it; chance in %);
    // a slide that misses leaves the player down for a moment, and with the Fouls option on
    // (foulsOn), one miss in eight brings the holder down: a foul.
    private void tackle(int chance) {
        Slot holder = grabbed;
        // A tackle only works on an opponent holding the ball within 4096, and never on a keeper
        // who holds it.
        if (holder == null || holder.team == team || holder.role == 0 || GameCanvas.distance(holder.worldX - worldX, holder.worldY - worldY) > 4096) {
            return;
        }
        GameCanvas.addStat(team.side, 11);
        action = 2;
        count = 12;
        if (GameCanvas.randomRange(0, 99) < chance) {
            GameCanvas.addStat(team.side, 9);
            holder.action = 2;
            holder.count = 10;
            // The cooldown is cleared before receive(), so the tackler holds the ball at once. The
            // holder is down for 10 frames.
            action = 0;
            count = 0;
            receive();
        } else if (GameCanvas.foulsOn && GameCanvas.randomRange(0, 7) == 0) {
            holder.action = 2;
            holder.count = 10;
            GameState.foul(this);
        }
    }

    // Takes the ball: a completed pass or a keeper's save is counted, the touch recorded, and the keys
    // follow the ball to the user's player who has it, or go to the user's player nearest it.
    private void receive() {
        Slot from = activeActor;
        // These counts only apply to a loose ball. A ball won by a tackle is never counted as a
        // pass or a save.
        if (grabbed == null && from != null) {
            if (GameApp.ballState == 1 && from.team == team && from != this) {
                GameCanvas.addStat(team.side, 8);
            }
            if (GameApp.ballState == 10 && from.team != team && role == 0) {
                GameCanvas.addStat(team.side, 7);
                GameCanvas.addStat(from.team.side, 1);
            }
        }
        touch(this);
        grabbed = this;
        grabTime = 0;
        GameApp.ballState = 2;
        GameApp.trailMode = false;
        // When the opponent gets the ball, the keys go to the user's player nearest it. When the
        // user's keeper gets it, the keys stay where they are.
        if (team != GameState.player) {
            control(GameState.player.nearest(worldX, worldY, null));
        } else if (role != 0) {
            control(this);
        }
    }

    // Records a touch of the ball, keeping the one before it.
    private static void touch(Slot p) {
        // Touches in a row by one player do not shift previousTouch.
        if (lastTouch != p) {
            previousTouch = lastTouch;
            lastTouch = p;
        }
    }

    /** Gives the keys to player p of the user's team; his name shows in the bottom bar. */
    static void control(Slot p) {
        // Changing the controlled player drops a shot bar that was being filled.
        if (p != GameState.controlled) {
            barMode = 0;
        }
        if (GameState.controlled != null) {
            GameState.controlled.active = false;
        }
        p.active = true;
        GameState.controlled = p;
        GameCanvas.setControlledName(GameCanvas.slotNames[p.team.side][p.nameIndex]);
    }

    /**
     * Sets goX/goY to the player's formation place: at a kick-off his defensive place kept in his
     * own half, otherwise his attacking or defensive place (as his team has the ball or not),
     * moved a third of the ball's depth and a quarter of its width.
     */
    void home(boolean kickoff) {
        int i = 0;
        // This player must be in team.players, or the search runs past the array.
        while (team.players[i] != this) {
            i++;
        }
        byte[] f = GameCanvas.formationData;
        // Each formation is 67 bytes: 2 bytes first, then 6 per player. The first pair of a
        // player's entry is his defensive place, and the next pair is used when team.role is 1.
        int at = team.position * 67 + 2 + i * 6 + (!kickoff && team.role == 1 ? 2 : 0);
        int s = team.mirrored ? 1 : -1;
        GameApp ball = GameApp.ball;
        // The shift counts the ball's depth in DEPTH_STEP units from this team's own goal line,
        // minus 50, and takes a third of it.
        int depth = kickoff ? Math.min(f[at], 44) : f[at] + ((s * ball.worldX + GameState.GOAL_X) / GameState.DEPTH_STEP - 50) / 3;
        int lateral = kickoff ? f[at + 1] : f[at + 1] + s * ball.worldY / GameState.SIDE_STEP / 4;
        // Depth 0 is the team's own goal line. Depth is kept in 2..98 and lateral in -48..48.
        goX = s * (GameCanvas.clamp(depth, 2, 98) * GameState.DEPTH_STEP - GameState.GOAL_X);
        goY = s * GameCanvas.clamp(lateral, -48, 48) * GameState.SIDE_STEP;
    }

    // Runs toward (goX, goY) at most speed per frame, turns the way it runs, and takes the
    // animation of its action: 0-7 standing, 8-15 running, 16-23 kicking, 24-31 tackling, by direction.
    private void move(int speed) {
        int dx = goX - worldX;
        int dy = goY - worldY;
        int d = GameCanvas.distance(dx, dy);
        // Within 128 of the target the player stops, so he does not jitter around the spot.
        if (d < 128 || speed == 0) {
            velX = 0;
            velY = 0;
        } else if (d <= speed) {
            // A target closer than one step is reached exactly.
            velX = dx;
            velY = dy;
        } else {
            velX = (int) ((long) dx * speed / d);
            velY = (int) ((long) dy * speed / d);
        }
        // Players may run 12288 past the goal lines and 8192 past the touch lines.
        worldX = GameCanvas.clamp(worldX + velX, -GameState.GOAL_X - 12288, GameState.GOAL_X + 12288);
        worldY = GameCanvas.clamp(worldY + velY, -GameState.TOUCH_Y - 8192, GameState.TOUCH_Y + 8192);
        boolean moving = velX != 0 || velY != 0;
        if (moving) {
            int best = Integer.MIN_VALUE;
            for (int k = 0; k < 8; k++) {
                // The facing is the direction with the largest dot product with the velocity. Ties
                // keep the lower k.
                int dot = velX * DX[k] + velY * DY[k];
                if (dot > best) {
                    best = dot;
                    direction = k;
                }
            }
        }
        // The animation only loops for a plain run. Kick and tackle animations play once.
        looping = action == 0 && moving;
        setAnimation(direction + (action == 1 ? 16 : action == 2 ? 24 : moving ? 8 : 0), false);
    }

    /** After two starters traded places in play: the player takes the look of the record now at his place. */
    public void resetSlot() {
        refreshTurn(GameCanvas.minutes);
    }

    /** A bench player comes on in this player's place: fresh, rated 6, nothing pending from a foul. */
    public void refreshStats(int minute) {
        // minute is not used here.
        fatigue = 0;
        matchRating = 6;
        cardState = 0;
        foulState = 0;
    }

    /**
     * The player whose squad record is now at this place plays on from minute: his kit palette (a
     * keeper's own at place 0) and, at home, the name his goals are recorded under.
     */
    public void refreshTurn(int minute) {
        int side = team.side;
        // Squad records are 14 values per player, 21 players per side (294). Value 9 is the kit
        // palette. Place 0 uses the keeper slot 2+side of the player sprite.
        palette = nameIndex == 0 ? 2 + side : GameCanvas.squadRecords[side * 294 + nameIndex * 14 + 9];
        if (side == 0) {
            GameCanvas.homePlaceNames[nameIndex] = GameCanvas.slotNames[0][nameIndex];
        }
    }
}
