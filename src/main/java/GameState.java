/**
 * A team in a match (its players, score, side and tactics), and in its statics the match itself:
 * both teams, the phase machine run by advance(), messages, set pieces and the penalty shoot-out.
 */
public class GameState {

    public Slot[] players;
    public Slot spare;
    public int score;
    /** 0 home, 1 away. */
    public int side;
    /** The team attacks toward positive x (the aim indicator, the camera lead and the set pieces read it so). */
    public boolean mirrored;
    /** Formation index into /f7. */
    public int position;
    public int power;
    public int attackShift;
    public int defenseShift;
    public int role;
    public int cooldown;
    public int[] entries;
    /** The outfield player nearest the ball, who goes for it (set by refresh). */
    public Slot chaser;

    // ---- the pitch in world units: goal lines, touch lines, posts and bar; one step of formation
    // depth (0..100 from the own goal line) and of formation width (-50..50)
    public static final int GOAL_X = 135168;
    public static final int TOUCH_Y = 85248;
    public static final int POST_Y = 9216;
    public static final int BAR_Z = 7168;
    public static final int DEPTH_STEP = 2703;
    public static final int SIDE_STEP = 1705;
    /** Frames of the intro phases 11 to 17, and per stadium (stadiumType) the map spot each one shows. */
    private static final short[] INTRO_FRAMES = {45, 45, 100, 45, 170, 1036, 40};
    private static final short[] INTRO_VIEW = {
        300, 420, 1872, 384, 1175, 450, 1600, 500, 580, 308, 1175, 728, 744, 647,
        300, 420, 1408, 128, 392, 376, 1600, 500, 744, 647, 1175, 728, 744, 647,
        300, 420, 1400, 300, 448, 384, 1936, 120, 744, 647, 1175, 728, 744, 647};

    public static GameState homeTeam;
    public static GameState awayTeam;
    public static GameState[] teams;
    /** The user's team and its opponent. */
    public static GameState player;
    public static GameState opponent;
    /** The player the keys control, the player who fouled (booked at the restart), the shoot-out's taker, and others. */
    public static Slot controlled;
    public static Slot selectedPlayer;
    public static Slot shooter;
    public static Slot pendingTarget;
    public static Slot setPieceTaker;
    public static GameState levelData;

    /** Match phase (0 open play, 1 kick-off or goal, 2-8 set pieces, 9 break, 11-17 intro, 18 replay). */
    public static int phase;
    public static int subPhase;
    public static int phaseTimer;
    public static int nextState;
    public static int matchType;
    public static int screenId;
    public static int hudHidden;
    public static int eventCode;
    public static boolean messageShown;
    public static int messageId;
    public static long messageUntil;
    public static long messageClosedAt;
    public static int messageIndex;
    public static boolean pendingAlert;
    public static int pendingIndex;
    public static boolean showHints;
    public static int homeSide;
    public static int awaySide;
    public static int kickoffSide;
    public static int activeTeam;
    /** The dive the user's keeper picked against a penalty: -1 up, 1 down, 0 none. */
    public static int attackDirection;
    public static int activePlayer;
    public static int currentPlayer;
    public static int controlMode;
    public static int opponentType;
    public static boolean inPlay;
    /** Shoot-out kicks taken, with the last (up to) ten results for the grid, and every kick's result (home kicks first). */
    public static int shotCount;
    public static boolean[] shotResults = new boolean[10];
    public static int penaltyCount;
    public static boolean[] penaltyScored = new boolean[100];
    public static int pendingAction;
    /** The aiming ellipse around the ball: its half width in pixels, and the angle of its running mark. */
    public static int ringRadius;
    public static int ringAngle;
    public static boolean aimDirty;
    public static boolean transitioning;
    public static int transitionTimer;
    public static boolean showingSummary;
    public static boolean replayDone;
    public static boolean demoRunning;
    public static boolean showAmbient;
    public static boolean devMode;
    public static boolean flagX;
    public static boolean reduced;
    public static int shadowFrame;
    public static int teamCount;
    public static boolean started;
    public static boolean ended;
    public static boolean ready;
    public static boolean interrupted;
    public static boolean completed;

    /**
     * Takes the team's formation from /f7 record number formation (after its id byte, 11 x role,
     * defending x and y, attacking x and y, spare; x 0..100 from the own goal line, y -50..50):
     * each player's role and board place, halfway between its two places in 32-pixel pitch units
     * from the centre spot (own goal line -16), and the formation's name such as "4-4-2" from the
     * role counts.
     */
    public void setFormation(int formation) {
        byte[] data = GameCanvas.formationData;
        int[] lines = new int[4];
        position = formation;
        // A record is 67 bytes: the id byte and 11 players of 6 bytes.
        for (int i = 0, at = formation * 67 + 1; i < 11; i++, at += 6) {
            Slot p = players[i];
            p.role = data[at];
            // Both places sum to 0..200, giving -16..16, e.g. 50 + 70 = 120 gives 19 - 16 = 3; y
            // sums -100..100 give -10..10, truncated toward zero.
            p.posX = (data[at + 1] + data[at + 3]) * 16 / 100 - 16;
            p.posY = (data[at + 2] + data[at + 4]) / 10;
            // Roles must be 0 to 3; role 0, the keeper, is left out of the name.
            lines[p.role]++;
        }
        GameCanvas.formationNames[side] = lines[1] + "-" + lines[2] + "-" + lines[3];
    }

    /** loadScenarioTeam's name for setFormation: byte 10 of a challenge team's record is its formation. */
    public void applyFormation(int rating) {
        setFormation(rating);
    }

    /** Per-frame team step: possession (role 1), the player who goes for the ball, the power bar. */
    public void refresh() {
        if (Slot.grabbed != null) {
            // Possession changes only while someone holds the ball; a loose ball keeps it.
            role = Slot.grabbed.team == this ? 1 : 0;
        }
        chaser = nearest(GameApp.ball.worldX, GameApp.ball.worldY, null);
        // One point every fourth frame in open play with the ball: 0 to 110 takes 440 frames.
        if (role == 1 && phase == 0 && power < 110 && (GameCanvas.frameTime & 3) == 0) {
            power++;
        }
    }

    /** The outfield player of this team on the pitch nearest (x, y), other than skip. */
    public Slot nearest(int x, int y, Slot skip) {
        Slot best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < 11; i++) {
            Slot p = players[i];
            int d = GameCanvas.distance(p.worldX - x, p.worldY - y);
            // Keepers and players off the pitch are skipped; ties go to the lower number, and with
            // no one left the result is null.
            if (p.status == 0 && p.role != 0 && p != skip && d < bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * The match referee, once per frame: the stadium intro and team presentations (11-17), open
     * play (0: goals and the ball out), the goal sequence (1), the restarts waiting for their kick
     * (2-8) and the period break (9), and from there half time, the next period, full time or a
     * challenge's result; in a training lesson, the lesson.
     */
    public static void advance() {
        // Incremented before any phase reads it, so a phase's first frame sees 1 after phaseTimer
        // was reset to 0.
        phaseTimer++;
        if (GameCanvas.trainingMode == 6) {
            lesson();
        } else if (phase == 0 && GameCanvas.matchPeriod == 99) {
            checkKick();
        } else if (phase == 0) {
            checkBall();
        } else if (phase == 1) {
            // GOAL banner, score panel and comment, then the instant replay (phase 18, which comes
            // back at sub-phase 4) and the kick-off
            if (subPhase == 0 && (phaseTimer >= 200 || phaseTimer > 35 && GameCanvas.isKeyPressed(4352))) {
                phase = 18;
                phaseTimer = 0;
            }
            if (subPhase == 4) {
                startSetPiece(2, activeTeam, 0, 0);
            }
        } else if (phase == 9) {
            if (GameCanvas.isKeyPressed(2048)) {
                showingSummary = !showingSummary;
            }
            if (subPhase == 4 && GameCanvas.matchPeriod == 4) {
                startShootout();
            } else if (subPhase == 4) {
                // the interval is over: the next period, sides swapped, kicked off by the other team
                GameCanvas.matchPeriod++;
                GameCanvas.swapSides();
                GameCanvas.periodElapsed = 0;
                GameCanvas.addedMinutes = GameCanvas.randomRange(2, 5);
                // Periods 1 and 2 run 45 minutes plus two to five added; later periods 15.
                GameCanvas.periodLength = GameCanvas.matchPeriod <= 2 ? 45 + GameCanvas.addedMinutes : 15;
                startSetPiece(2, kickoffSide, 0, 0);
            } else if (phaseTimer >= 160 || phaseTimer > 55 && GameCanvas.isKeyPressed(4352)) {
                // Returning here skips updateOverlay for this frame.
                if (GameCanvas.endChallenge()) {
                    return;
                } else if (GameCanvas.isFinalPeriod()) {
                    GameCanvas.screenAfterLoad = 106;
                    GameCanvas.leaveMatch();
                } else {
                    GameCanvas.halfTimeFlag = true;
                    GameCanvas.setScreenState(3);
                }
            }
        } else if (phase >= 11 && phase <= 17) {
            int k = phase - 11;
            if (phaseTimer == 1) {
                // 14 values, seven x,y pairs, per stadium.
                int v = (GameCanvas.stadiumType * 7 + k) * 2;
                GameCanvas.setTargetPosition(phase == 11 || phase == 12 && GameCanvas.stadiumType == 0, INTRO_VIEW[v], INTRO_VIEW[v + 1], 16, -1);
                GameCanvas.resetPanelAnimation();
                if (phase == 15) {
                    GameApp.versusBanner.setAnimation(0, true);
                    GameCanvas.currentText = GameCanvas.teamNames[homeSide] + " " + GameCanvas.strings[429] + " " + GameCanvas.teamNames[awaySide];
                }
            }
            // 5 or the right soft key moves on; the line-ups first skip to the second team
            boolean skip = GameCanvas.isKeyPressed(4352);
            // 520 frames are past the first team of the line-ups' 1036.
            if (phase == 16 && skip && phaseTimer < 520) {
                phaseTimer = 520;
            } else if (skip || phaseTimer >= INTRO_FRAMES[k]) {
                if (phase == 17) {
                    GameCanvas.setAutoCamera(false);
                    startSetPiece(2, kickoffSide, 0, 0);
                } else {
                    phase++;
                    phaseTimer = 0;
                }
            }
        } else if (phase < 9) {
            // a restart: its caption (sub-phase 0), the card of the foul behind it (2), then ready
            // (4, a penalty 5); the user's team kicks on 5 (0 shoots a free kick), aimed with the
            // joystick, the other team after a moment, while the user's keeper picks his dive
            // against a penalty with the joystick up or down
            Slot taker = Slot.selected;
            if (subPhase == 0 && phaseTimer >= 35 || subPhase == 2 && (phaseTimer >= 60 || phaseTimer > 10 && GameCanvas.isKeyPressed(4352))) {
                // The card check follows the sub-phase change: book sets sub-phase 2 when a card
                // is due, and as it clears selectedPlayer the next pass goes on to 4 or 5 without
                // booking again.
                phaseTimer = 0;
                subPhase = phase == 8 ? 5 : 4;
                if (phase >= 7 && selectedPlayer != null) {
                    book();
                }
            } else if (subPhase >= 4) {
                if (phase == 8 && taker.team != player && GameCanvas.isKeyPressed(17)) {
                    attackDirection = GameCanvas.isKeyPressed(1) ? -1 : 1;
                }
                // The other team's taker waits 10 frames, 35 for a penalty.
                if (taker.team == player ? GameCanvas.isKeyPressed(phase == 7 ? 1280 : 256) : phaseTimer >= (phase == 8 ? 35 : 10)) {
                    int type = phase;
                    // Play resumes before the kick so the shot runs in open play.
                    phase = 0;
                    Slot.selected = null;
                    setPieceTaker = null;
                    GameCanvas.setAutoCamera(false);
                    if (type == 8) {
                        // the keeper, on his line, dives (and stays down while the shot is on):
                        // the user's keeper the way picked, the other at random
                        Slot keeper = teams[1 - taker.team.side].players[0];
                        keeper.worldX = (taker.team.mirrored ? 1 : -1) * (GOAL_X - 2048);
                        // The dive ends 7168 from the middle, or stays central.
                        keeper.worldY = (keeper.team == player ? attackDirection : GameCanvas.randomRange(-1, 1)) * (POST_Y - 2048);
                        keeper.action = 2;
                        shooter = taker;
                    }
                    taker.restart(type);
                }
            }
        }
        updateOverlay();
    }

    // The foul of selectedPlayer is counted (a free kick or penalty for the other team), and his
    // card, if the foul earned one (foulState), is shown in sub-phase 2: a yellow (cardState 1),
    // or a red (2) that sends him off as a second yellow does.
    private static void book() {
        Slot p = selectedPlayer;
        int side = p.team.side;
        selectedPlayer = null;
        GameCanvas.addStat(side, 4);
        GameCanvas.addStat(1 - side, 3);
        if (p.foulState == 0) {
            return;
        }
        p.foulState = 0;
        GameCanvas.currentText = GameCanvas.strings[p.cardState > 1 ? 358 : p.cards > 0 ? 359 : 357];
        // A red, or a yellow on a booked player, makes two cards and sends him off.
        p.cards = p.cardState > 1 ? 2 : p.cards + 1;
        if (p.cardState == 1) {
            GameCanvas.addStat(side, 5);
        }
        if (p.cards > 1) {
            GameCanvas.addStat(side, 6);
            p.status = 1;
            // Control passes to the nearest player still on the pitch.
            if (p == controlled) {
                Slot.control(p.team.nearest(GameApp.ball.worldX, GameApp.ball.worldY, null));
            }
        }
        GameCanvas.resetPanelAnimation();
        subPhase = 2;
    }

    /**
     * A foul by fouler on the ball holder: play stops for the other team's penalty when it is in
     * fouler's penalty area, otherwise for its free kick at the ball. One foul in four earns a
     * card, one in thirty-three a straight red; the card is shown at the restart.
     */
    public static void foul(Slot fouler) {
        GameApp ball = GameApp.ball;
        GameState team = fouler.team;
        int s = team.mirrored ? 1 : -1;
        int r = GameCanvas.randomRange(0, 99);
        selectedPlayer = fouler;
        // A card for r under 25, straight red under 3.
        if (r < 25) {
            fouler.foulState = 1;
            fouler.cardState = r < 3 ? 2 : 1;
        }
        // Within 45056 of the fouler's goal line and of the pitch's middle; the spot is 31488 out
        // from that line.
        if (-s * ball.worldX > GOAL_X - 45056 && Math.abs(ball.worldY) < 45056) {
            startSetPiece(8, 1 - team.side, -s * 103680, 256);
        } else {
            startSetPiece(7, 1 - team.side, ball.worldX, ball.worldY);
        }
    }

    /**
     * The penalty shoot-out (period 99, the clock stopped): both teams kick at the goal at +x, the
     * home team first; kicks alternate until one team cannot be caught.
     */
    public static void startShootout() {
        GameCanvas.matchPeriod = 99;
        GameCanvas.periodElapsed = 0;
        penaltyCount = 0;
        shotCount = 0;
        kickoffSide = 0;
        // Home attacks +x, so both teams shoot at the goal checkKick watches.
        homeTeam.mirrored = true;
        awayTeam.mirrored = false;
        nextKick();
    }

    // The shoot-out's next kick, by team kickoffSide (which attacks +x), from the penalty spot:
    // its outfield players take their turns from number 10 down; the other team's keeper is in
    // his goal, and the rest wait around the centre spot, each team in its own half.
    private static void nextKick() {
        // penaltyCount / 2 is the team's kick number; takers run 10 down to 1 and then again from
        // 10, so the keeper never kicks.
        Slot taker = teams[kickoffSide].players[10 - penaltyCount / 2 % 10];
        for (int i = 0; i < 22; i++) {
            Slot p = teams[i / 11].players[i % 11];
            // The keeper facing the kick stays at his full home place; everyone else goes to an
            // eighth of it, near the centre spot.
            int k = p.role == 0 && p.team.side != kickoffSide ? 1 : 8;
            p.home(true);
            p.worldX = p.goX / k;
            p.worldY = p.goY / k;
            p.action = 0;
        }
        // A sent-off taker is skipped and startSetPiece picks the nearest player instead.
        Slot.focusPlayer = taker.status == 0 ? taker : null;
        startSetPiece(8, kickoffSide, 103680, 256);
    }

    // A shoot-out kick is over when the ball is in the net (a goal), held by the keeper, out of play
    // or all but still (a miss).
    private static void checkKick() {
        GameApp ball = GameApp.ball;
        // The goal test comes first, so a ball past the line outside the frame counts as a miss.
        if (ball.worldX > GOAL_X && Math.abs(ball.worldY) < POST_Y && ball.worldZ < BAR_Z) {
            goal(teams[activeTeam]);
        } else if (Slot.grabbed != null || ball.worldX > GOAL_X || Math.abs(ball.worldY) > TOUCH_Y || Math.abs(ball.velX) + Math.abs(ball.velY) < 1000) {
            kickTaken(false);
        }
    }

    /**
     * A shoot-out kick is over: its result is recorded (and shown in the grid), then the shoot-out
     * ends once one team is ahead by more than the other can still score in the round (five kicks
     * each, then one each in sudden death), or the other team kicks next. Shoot-out goals count
     * in the teams' scores, so their difference is the shoot-out's.
     */
    public static void kickTaken(boolean scored) {
        penaltyScored[penaltyCount++] = scored;
        shotResults[shotCount++ % 10] = scored;
        // Five kicks a side, then the round grows by one with each pair: eleven kicks give 6.
        int round = Math.max(5, (penaltyCount + 1) / 2);
        int lead = homeTeam.score - awayTeam.score;
        // Home kicks first, so home has taken (count + 1) / 2 and away count / 2; the shoot-out
        // ends when a lead beats the other side's kicks left. After six kicks, 3-0 ends it (3 > 5
        // - 3); in sudden death, after twelve any lead ends it.
        if (lead > round - penaltyCount / 2 || -lead > round - (penaltyCount + 1) / 2) {
            GameCanvas.endPeriod();
        } else {
            GameCanvas.swapSides();
            nextKick();
        }
    }

    // Open play: a ball over a goal line is a goal between the posts and under the bar, otherwise a
    // corner (the defenders touched it last) or a goal kick; over a touch line it is a throw-in for
    // the team that did not touch it last.
    private static void checkBall() {
        GameApp ball = GameApp.ball;
        int x = ball.worldX;
        int y = ball.worldY;
        Slot last = Slot.lastTouch;
        if (x > GOAL_X || x < -GOAL_X) {
            // a team attacking toward +x defends the goal at -x
            GameState defending = (x > 0) == homeTeam.mirrored ? awayTeam : homeTeam;
            GameState attacking = teams[1 - defending.side];
            int end = x > 0 ? 1 : -1;
            int corner = y < 0 ? -1 : 1;
            if (y > -POST_Y && y < POST_Y && ball.worldZ < BAR_Z) {
                goal(attacking);
            } else if (last != null && last.team == defending) {
                GameCanvas.addStat(attacking.side, 2);
                // Corner 768 inside the goal line at the touch line; goal kick 15872 out and 10240
                // to the side.
                startSetPiece(5, attacking.side, end * 134400, corner * TOUCH_Y);
            } else {
                startSetPiece(4, defending.side, end * 119296, corner * 10240);
            }
        } else if (y > TOUCH_Y || y < -TOUCH_Y) {
            // With no touch yet the throw goes to kickoffSide.
            startSetPiece(3, last == null ? kickoffSide : 1 - last.team.side, x, y < 0 ? -TOUCH_Y : TOUCH_Y);
        }
    }

    // A goal for team: the score, the goal record (scorer, minute, assist) and its banner text,
    // then the goal sequence with the kick-off for the other team (in the shoot-out the next
    // kick; a golden goal ends the match).
    private static void goal(GameState team) {
        team.score++;
        Slot last = Slot.lastTouch;
        Slot previous = Slot.previousTouch;
        // a goalkeeper's touch on the way in does not take the goal from the shooter
        Slot scorer = last.role == 0 && previous != null && previous.team == team ? previous : last;
        Slot.scorer = scorer;
        // An assist is a different player of the scorer's team.
        Slot.assist = previous != null && previous.team == scorer.team && previous != scorer ? previous : null;
        GameCanvas.recordGoal(team.side);
        GameCanvas.updateGoalText();
        if (GameApp.ballState == 10 && Slot.activeActor.team == team) {
            GameCanvas.addStat(team.side, 1);
        }
        if (scorer.team == team && scorer.matchRating < 10) {
            scorer.matchRating++;
        }
        Slot.highlighted = scorer;
        if (GameCanvas.challengeMode) {
            GameCanvas.evaluateResult();
        }
        activePlayer = 1 - team.side;
        if (GameCanvas.matchPeriod == 99) {
            kickTaken(true);
        } else if (GameCanvas.challengeMode && GameCanvas.isGoldenGoalPeriod()) {
            // a golden goal ends the period, and the match with it
            GameCanvas.endPeriod();
        } else {
            startSetPiece(1, 1 - team.side, 0, 0);
        }
    }

    /**
     * Stops play for a restart taken by team side (as the debug menu and the challenges call it):
     * 1 after a goal (the kick-off follows at the centre; the ball stays in the net), 2 kick-off,
     * 3 throw-in, 4 goal kick, 5 corner, 7 free kick, 8 penalty, at (x, y). The phase becomes
     * type; the taker (the keeper for a goal kick) waits at the ball, from sub-phase 4 ready to kick.
     */
    public static void startSetPiece(int type, int side, int x, int y) {
        GameApp ball = GameApp.ball;
        phase = type;
        subPhase = 0;
        phaseTimer = 0;
        activeTeam = side;
        attackDirection = 0;
        GameCanvas.resetPanelAnimation();
        Slot.grabbed = null;
        Slot.barMode = 0;
        GameApp.ballState = 0;
        GameApp.trailMode = false;
        ball.velX = 0;
        ball.velY = 0;
        ball.velZ = 0;
        // After a goal the ball is left where it is; only its motion stops.
        if (type == 1) {
            return;
        }
        ball.worldX = x;
        ball.worldY = y;
        ball.worldZ = 0;
        if (type == 2) {
            // Placed first, so the taker is chosen from the kick-off places.
            placePlayers();
        }
        GameState team = teams[side];
        // A taker chosen in advance (the shoot-out's) wins if he is in this team, and is used
        // once.
        Slot taker = Slot.focusPlayer != null && Slot.focusPlayer.team == team ? Slot.focusPlayer
                : type == 4 ? team.players[0] : team.nearest(x, y, null);
        Slot.focusPlayer = null;
        int s = team.mirrored ? 1 : -1;
        // The taker stands 1024 behind the ball on his own side, or 768 past the touch line for a
        // throw-in.
        taker.worldX = x - (type == 3 ? 0 : s * 1024);
        taker.worldY = y + (type == 3 ? (y < 0 ? -768 : 768) : 0);
        taker.velX = 0;
        taker.velY = 0;
        taker.direction = s > 0 ? 2 : 6;
        Slot.selected = taker;
        setPieceTaker = taker;
        if (team == player) {
            Slot.control(taker);
        }
        // the view is on the ball, for a penalty 7/16 of the way on to the goal line, to see the keeper
        GameCanvas.projectToScreen(type == 8 ? x + ((x > 0 ? GOAL_X : -GOAL_X) - x) * 7 / 16 : x, y, 0);
        GameCanvas.setTargetPosition(false, GameCanvas.projectedX, GameCanvas.projectedY, 12, -1);
    }

    /** Puts both teams at their kick-off places: the formation's defensive places in their own half. */
    public static void placePlayers() {
        for (int i = 0; i < 22; i++) {
            Slot p = teams[i / 11].players[i % 11];
            p.home(true);
            p.worldX = p.goX;
            p.worldY = p.goY;
            p.velX = 0;
            p.velY = 0;
            p.direction = p.team.mirrored ? 2 : 6;
        }
    }

    /** Both teams' per-frame step at once, for a challenge that starts at a restart. */
    public static void refreshTeams() {
        homeTeam.refresh();
        awayTeam.refresh();
    }

    /** Nobody moves during the set-piece screen wipe. */
    public static boolean isHalted() {
        return transitioning;
    }

    /** The user's team is ready to take a restart: the aiming ellipse is drawn around the ball. */
    public static boolean isAiming() {
        return phase > 1 && phase < 9 && subPhase >= 4 && Slot.selected != null && Slot.selected.team == player;
    }

    /** Distance from the ball to the middle of the goal the restart's team attacks, in decimetres (256 world units). */
    public static int distance() {
        return GameCanvas.distance((teams[activeTeam].mirrored ? GOAL_X : -GOAL_X) - GameApp.ball.worldX, GameApp.ball.worldY) / 256;
    }

    /** A free kick shows its distance to goal once its caption (and card) is over. */
    public static boolean showDistance() {
        return phase == 7 && subPhase >= 4;
    }

    /** One frame of the aiming ellipse: it opens to 16 pixels while the user aims, and is shut otherwise. */
    public static void updateOverlay() {
        // Two pixels a frame: fully open after eight frames.
        ringRadius = isAiming() ? Math.min(ringRadius + 2, 16) : 0;
    }

    /** One frame of the set-piece screen wipe; it ends after one 16-frame cycle. */
    public static void advanceTransition() {
        if (++transitionTimer >= 16) {
            transitionTimer = 0;
            transitioning = false;
        }
    }

    /** A page of the briefing's demo (or of the interval's dialog) is over: no demo runs. */
    public static void closeDialog(int page) {
        demoRunning = false;
    }

    /** The briefing's demo of a challenge plays again from its first page. */
    public static void startDemo(int challenge) {
        GameApp.dialogScreen.setAnimation(challenge, true);
    }

    /**
     * Two starters of a team trade places in the line-up: their names and 14-byte squad records,
     * and what each carries in the match (tiredness, rating, cards, fouls, sent off), go to the
     * other's place; the places (role and board spot) stay.
     */
    public static void swap(Slot a, Slot b) {
        int side = a.team.side;
        String[] names = GameCanvas.slotNames[side];
        String name = names[a.nameIndex];
        names[a.nameIndex] = names[b.nameIndex];
        names[b.nameIndex] = name;
        byte[] records = GameCanvas.squadRecords;
        // 14 bytes a player and 294 (21 players) a side.
        for (int i = side * 294 + a.nameIndex * 14, j = side * 294 + b.nameIndex * 14, k = 0; k < 14; i++, j++, k++) {
            byte t = records[i];
            records[i] = records[j];
            records[j] = t;
        }
        int[] kept = {a.fatigue, a.matchRating, a.cards, a.cardState, a.foulState, a.status};
        a.fatigue = b.fatigue;
        a.matchRating = b.matchRating;
        a.cards = b.cards;
        a.cardState = b.cardState;
        a.foulState = b.foulState;
        a.status = b.status;
        b.fatigue = kept[0];
        b.matchRating = kept[1];
        b.cards = kept[2];
        b.cardState = kept[3];
        b.foulState = kept[4];
        b.status = kept[5];
    }

    /** The HUD's restart layout: the user's team is ready to take a restart. */
    public static boolean isPaid() {
        return isAiming();
    }

    // ---- the training lessons (trainingMode 6, opponentType 0 attack, 1 defence): the referee is
    // the lesson, whose steps (subPhase, from 1 in the attack lesson and from 33 in the defence
    // one) are told in the message box; phase 10 sets a step up, and there is no clock.

    // The text of each step of the lessons.
    private static int lessonText(int step) {
        switch (step) {
            case 1: return 404;
            case 2: return 405;
            case 3: return 407;
            case 4: return 408;
            case 33: return 415;
            case 34: return 416;
            case 35: return 417;
            default: return 424;
        }
    }

    private static void show(int text) {
        messageId = text;
        messageShown = true;
        // The box shows for ten frameTime units from now.
        messageUntil = GameCanvas.frameTime + 10;
    }

    // The lesson goes on to step, told by its text; the shot bar shows for the shot (11) and the
    // clearance (29).
    private static void nextStep(int step) {
        subPhase = step;
        screenId = step == 4 ? 11 : step == 36 ? 29 : 0;
        show(lessonText(step));
    }

    // The lesson tries step again, or ends (subPhase 98 its last text, 99 over), from phase 10.
    private static void retry(int step) {
        phase = 10;
        subPhase = step;
    }

    /** One frame of a training lesson, in place of the referee. */
    static void lesson() {
        GameApp ball = GameApp.ball;
        boolean attack = opponentType == 0;
        int s = player.mirrored ? 1 : -1;
        // Held at 0 every frame, so the lesson has no clock.
        GameCanvas.periodElapsed = 0;
        if (phase == 10) {
            if (subPhase == 99) {
                // the lesson is over: back to the training menu, or on to the quick match
                if (GameCanvas.lastSelection >= 2) {
                    GameCanvas.leaveMatch();
                    GameCanvas.screenAfterLoad = 131;
                } else {
                    GameCanvas.nextLesson = opponentType + 1;
                    GameCanvas.saveGame(true);
                    GameCanvas.trainingMode = 0;
                    GameCanvas.setScreenState(3);
                }
                return;
            }
            if (subPhase == 98) {
                show(attack ? 413 : 427);
                subPhase = 99;
                return;
            }
            if (subPhase == 0) {
                show(attack ? 403 : 414);
                // Phase stays 10: the next frame sets the first step up.
                subPhase = attack ? 1 : 33;
                return;
            }
            placePlayers();
            Slot.grabbed = null;
            Slot.lastTouch = null;
            Slot.previousTouch = null;
            GameApp.ballState = 0;
            // the attack lesson's ball lies ahead of the user's forward (for the run toward goal,
            // at his feet); the defence lesson's is at the feet of the other team's forward, deep
            // in his own half
            Slot at = attack ? player.players[10] : opponent.players[9];
            if (!attack) {
                // A third of the way toward the goal the user attacks, inside the other team's
                // half.
                at.worldX = s * GOAL_X / 3;
                at.worldY = 0;
            }
            // Steps 1 and 2 put the ball 16384 ahead and 12288 to the side of the forward; later
            // steps at his feet.
            GameApp.placeBall(at.worldX + (attack && subPhase < 3 ? s * 16384 : 0), at.worldY + (attack && subPhase < 3 ? 12288 : 0));
            Slot.control(attack ? at : player.nearest(ball.worldX, ball.worldY, null));
            GameCanvas.setAutoCamera(false);
            GameCanvas.updateCamera(true);
            phase = 0;
            nextStep(subPhase);
            return;
        }
        if (phase > 1 && phase < 9) {
            // a foul in the lesson: no restart, the step again
            show(phase == 8 ? 423 : 422);
            // Any foul restarts the defence lesson.
            retry(33);
            return;
        }
        if (phase != 0) {
            return;
        }
        Slot holder = Slot.grabbed;
        boolean ours = holder != null && holder.team == player;
        if (Math.abs(ball.worldX) > GOAL_X || Math.abs(ball.worldY) > TOUCH_Y) {
            boolean goal = Math.abs(ball.worldX) > GOAL_X && Math.abs(ball.worldY) < POST_Y && ball.worldZ < BAR_Z;
            // s * x > 0 is the goal the user attacks; only there does the attack lesson end well.
            if (attack && goal && s * ball.worldX > 0) {
                show(410);
                retry(98);
            } else if (attack) {
                show(411);
                retry(subPhase < 3 ? 1 : 3);
            } else if (goal && s * ball.worldX < 0) {
                show(426);
                retry(33);
            } else if (subPhase == 36) {
                show(425);
                retry(98);
            } else {
                retry(33);
            }
            return;
        }
        switch (subPhase) {
            case 1:
                if (ours) {
                    pendingTarget = holder;
                    nextStep(2);
                }
                break;
            case 2:
                // Step 2 needs the ball with a different team-mate than in step 1.
                if (ours && holder != pendingTarget) {
                    nextStep(3);
                }
                break;
            case 3:
                // Step 3 needs the ball carried past half the distance to the goal line.
                if (ours && s * ball.worldX > GOAL_X / 2) {
                    nextStep(4);
                }
                break;
            case 4:
                if (holder != null && !ours) {
                    // the keeper has it
                    show(411);
                    retry(3);
                }
                break;
            case 33:
            case 34:
                if (ours) {
                    nextStep(35);
                } else if (subPhase == 33 && GameCanvas.distance(controlled.worldX - ball.worldX, controlled.worldY - ball.worldY) < 12288) {
                    nextStep(34);
                }
                break;
            case 35:
                // Step 35 only shows its text and gives way to 36 next frame.
                nextStep(36);
                break;
            default:
                // the clearance is over once the ball is in the other half
                if (holder == null && s * ball.worldX > 0) {
                    show(425);
                    retry(98);
                }
                break;
        }
    }
}
