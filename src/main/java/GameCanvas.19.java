import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static int ballStartX;
    public static int ballStartY;
    public static int gameMode = 0;
    private static Graphics graphics;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int frameCounter = 0;
    public static byte[] lineupOrder;
    public static byte[] benchSlots;
    public static byte[] substitutionsLeft = {3, 3};
    public static byte[] substitutionLimit = {3, 3};
    public static byte[] initialLineupOrder;
    public static byte[][][] spriteFrames;
    public static int[][] matchStats = new int[3][6];
    public static int screenX = 0;
    public static int screenY = 0;
    private static int[] teamIds = new int[2];
    public static int kitChoice;
    public static int homeRating = 0;
    public static int awayRating = 0;
    public static int period;
    public static long elapsedMillis;
    private static long startMillis;
    public static int clockMinutes;
    public static int clockSeconds;
    public static int periodLength;
    public static int stoppageTime;
    public static int dialogX;
    public static int dialogY;
    private static boolean clockPaused;
    public static int weatherType = 3;
    public static int floodlights = 2;
    public static int windLevel = 3;
    public static int pitchType = 4;
    public static int refereeType = 5;
    public static final int[] timelineValues = new int[60];
    public static int pitchTop = 192;
    public static int scrollX;
    public static int scrollY;
    public static int targetX;
    public static int targetY;
    public static int cameraX;
    public static int cameraY;
    private static int[] awayKitColors;
    private static int totalGoals;
    private static byte[] goalRecords;
    public static byte[] teamData;
    public static byte[] kitData;
    public static String[] teamNames;
    public static byte[] playerData;
    private static byte[] kitColors;
    public static int maxSubstitutions;
    private static byte[] matchLengths;
    private static int matchDurationMillis;
    private static boolean allowExtraTime;
    private static boolean penaltyDecider;
    public static boolean playerIsHome;
    private static int scenarioIndex;
    private static int playerSide;
    public static int dialogPage;
    public static boolean hasIntro;
    private static final int[] scenarioSetup;
    private static final int[] teamTableIndex;
    private static final int[] scenarioGoals;
    private static int scenarioResult;
    private static final int[] rankThresholds;
    private static int scenarioRank;
    private static int[] bestRanks;

    /**
     * Scenario rows are 12 entries: teams at 0-1, kit choice at 2, goals at 3-4, start minute at
     * 5, stoppage or penalties taken at 6, sent-off player at 9, match length index at 10, weather
     * at 11.
     */
    private static void setupScenarioTeams() {
        int index = 12 * scenarioIndex;
        if (playerSide == 0) {
            teamIds[0] = scenarioSetup[index++];
            teamIds[1] = scenarioSetup[index++];
            playerIsHome = true;
        } else {
            teamIds[1] = scenarioSetup[index++];
            teamIds[0] = scenarioSetup[index++];
            playerIsHome = false;
        }
        // The scenario's first team always takes the kit given by kitChoice / 2 and the second
        // team kitChoice % 2, whichever side the player is on.
        kitChoice = scenarioSetup[index];
        for (int i = 0; i < 42; i++) {
            // 42 entries give 21 squad places per side.
            lineupOrder[i] = initialLineupOrder[i] = (byte) (i % 21);
        }
        for (int i = 0; i < benchSlots.length; i++) {
            benchSlots[i] = -1;
        }
        substitutionsLeft[0] = 3;
        substitutionLimit[0] = 3;
        substitutionsLeft[1] = 3;
        substitutionLimit[1] = 3;
        maxSubstitutions = 3;
        int setupIndex = 12 * (scenarioIndex + 1) - 2;
        // Converts the length in minutes from matchLengths into milliseconds.
        matchDurationMillis = matchLengths[scenarioSetup[setupIndex++]] * 60 * 1000;
        // Options still holding their "random" default get a random value
        if (floodlights == 2) {
            floodlights = randomRange(0, 1);
        }
        if (windLevel == 3) {
            windLevel = randomRange(0, 2);
        }
        weatherType = scenarioSetup[setupIndex];
        if (weatherType != 0 && floodlights == 2) {
            floodlights = 1;
        }
        if (pitchType == 4) {
            pitchType = randomRange(0, 3);
        }
        if (refereeType == 5) {
            refereeType = randomRange(0, 4);
        }
        if (playerSide == 0) {
            loadTeam(0, teamIds[0], kitChoice / 2);
            loadTeam(1, teamIds[1], kitChoice % 2);
        } else {
            loadTeam(0, teamIds[0], kitChoice % 2);
            loadTeam(1, teamIds[1], kitChoice / 2);
        }
        initMatchPlayers();
        // A positive entry refers to a home player, a negative one to an away player
        int sentOff;
        // The sign picks the side and the absolute value the player index, so player 0 cannot be
        // marked this way.
        if ((sentOff = scenarioSetup[12 * (scenarioIndex + 1) - 3]) != 0) {
            int side = sentOff > 0 ? 0 : 1;
            int player = sentOff > 0 ? sentOff : -sentOff;
            Match.teams[side].players[player].status = 1;
            Match.teams[side].players[player].cards = 2;
        }
    }

    private static void swapSides() {
        Match.kickoffSide = 1 - Match.kickoffSide;
        Match.home.facingUp = !Match.home.facingUp;
        Match.away.facingUp = !Match.away.facingUp;
    }

    private static boolean isGoldenGoalPeriod() {
        // Only scenarios of type 1024 and only the extra-time periods (3 and 4).
        if (scenarioGoals[3 * scenarioIndex] == 1024 && period > 2) {
            return true;
        }
        return false;
    }

    /**
     * The result is at most maxLength characters, with the last one replaced by a dot. For
     * example, "Wanderers" with 5 gives "Wand.". maxLength must be at least 1 when the text is
     * longer.
     */
    private static String truncate(String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        return new StringBuffer().append(text.substring(0, maxLength - 1)).append(".").toString();
    }

    private static void setupScenarioMatch() {
        // Index points at the starting home goals. Entries are read in row order up to the start
        // minute and then the value after it.
        int index = 12 * scenarioIndex + 3;
        int fixedStoppage = 0;
        if (playerSide == 0) {
            Match.home.goals = scenarioSetup[index++];
            Match.away.goals = scenarioSetup[index++];
        } else {
            Match.away.goals = scenarioSetup[index++];
            Match.home.goals = scenarioSetup[index++];
        }
        totalGoals = Match.home.goals + Match.away.goals;
        allowExtraTime = false;
        switch (scenarioGoals[3 * scenarioIndex]) {
            case 4:
                // Pre-fills the side byte of each starting goal record, home goals first. These
                // records keep whatever scorer byte they already hold.
                for (int i = 0; i < Match.home.goals + Match.away.goals; i++) {
                    goalRecords[i * 6] = (byte) (i < Match.home.goals ? 0 : 1);
                }
                break;
            case 8:
                penaltyDecider = true;
                break;
            case 256:
            case 1024:
                allowExtraTime = true;
                break;
            default:
                break;
        }
        int startMinute;
        // A start minute of 120 means the scenario begins in the penalty shootout
        if ((startMinute = scenarioSetup[index++]) == 120) {
            Match.inPlay = false;
            Match.shotCount = 0;
            period = 99;
            int penaltiesTaken;
            // The scoreline is replayed as alternating kicks, home on even indices and away on odd
            // ones, with each side's goals spent on its earliest kicks. For example, home 3, away
            // 2 and 6 taken gives home kicks 0, 2 and 4 scored, away kicks 1 and 3 scored, and
            // away kick 5 missed.
            if ((penaltiesTaken = scenarioSetup[index]) != 0) {
                int homeLeft = Match.home.goals;
                int awayLeft = Match.away.goals;
                Match.penaltyCount = penaltiesTaken;
                for (int i = 0; i < penaltiesTaken; i++) {
                    if (i % 2 == 0) {
                        if (homeLeft > 0) {
                            homeLeft--;
                            Match.penaltyScored[i] = true;
                        } else {
                            Match.penaltyScored[i] = false;
                        }
                    } else if (awayLeft > 0) {
                        awayLeft--;
                        Match.penaltyScored[i] = true;
                    } else {
                        Match.penaltyScored[i] = false;
                    }
                }
            } else {
                Match.penaltyCount = 0;
            }
            // After an odd number of kicks, the kickoff side and both teams' facing are flipped.
            if (penaltiesTaken % 2 != 0) {
                swapSides();
            }
            changeState(103936, 0, 0);
            positionBall(true, ballStartX, ballStartY, 0, -1);
            resetTeamPositions(true);
            GameApp.enterState(103936, 256);
        } else if (startMinute > 90) {
            if ((fixedStoppage = scenarioSetup[12 * scenarioIndex + 6]) != 0) {
                period = 2;
                startMinute -= 45;
            } else {
                period = 3;
                startMinute -= 90;
                if (startMinute >= 15) {
                    period++;
                    startMinute -= 15;
                    swapSides();
                }
            }
        } else if (startMinute >= 45) {
            period = 2;
            startMinute -= 45;
        }
        if (fixedStoppage != 0) {
            stoppageTime = fixedStoppage;
        } else {
            // The first half gets 2 to 3 minutes of stoppage and later periods 2 to 5, unless the
            // scenario fixes it.
            stoppageTime = randomRange(2, period == 1 ? 3 : 5);
        }
        // Halves last 45 minutes plus stoppage. Extra-time periods last a flat 15.
        periodLength = period <= 2 ? 45 + stoppageTime : 15;
        int sentOff;
        // Only the status is set here. setupScenarioTeams also gives this player two cards.
        if ((sentOff = scenarioSetup[12 * (scenarioIndex + 1) - 3]) != 0) {
            int side = sentOff > 0 ? 0 : 1;
            int player = sentOff > 0 ? sentOff : -sentOff;
            Match.teams[side].players[player].status = 1;
        }
        if (period == 99) {
            Match.startSetPiece(8, Match.kickoffSide, 103680, 256);
        } else if (scenarioIndex == 0) {
            swapSides();
            Player.focusPlayer = Match.away.players[6];
            Match.placePlayers();
            Match.startSetPiece(4, 1 - Match.kickoffSide, 119296, 10240);
            hasIntro = true;
            Match.refresh();
        } else if (scenarioIndex == 4) {
            Match.placePlayers();
            Player.focusPlayer = Match.home.players[6];
            Match.startSetPiece(4, 1 - Match.kickoffSide, 119296, randomRange(0, 1) == 0 ? 10240 : -10240);
            Match.phase = 4;
            Match.refresh();
        } else {
            Match.startSetPiece(2, Match.kickoffSide, 0, 0);
        }
        startMillis = System.currentTimeMillis();
        // The match clock runs compressed: matchDurationMillis of real time stands for 90 minutes
        // (5400 s). For example, a start minute of 60 becomes period 2 at minute 15, so
        // elapsedMillis is a sixth of the duration plus 1 ms, giving 900 s, shown as 15:00 and
        // then 60:00 after the 45 is added.
        elapsedMillis = matchDurationMillis * startMinute / 90 + 1;
        clockSeconds = (int) (5400L * elapsedMillis / matchDurationMillis);
        clockMinutes = clockSeconds / 60;
        clockSeconds %= 60;
        if (period == 2) {
            clockMinutes += 45;
        } else if (period == 4) {
            clockMinutes += 15;
        }
        startClock();
    }

    public static void evaluateResult() {
        // scenarioGoals rows are 3 entries: goal type, home target, away limit.
        int index = 3 * scenarioIndex;
        // scenarioResult: 1 means success, -1 means failure, 0 means undecided.
        int goalType = scenarioGoals[index++];
        int homeTarget = scenarioGoals[index++];
        int awayLimit = scenarioGoals[index];
        switch (goalType) {
            case 1:
            case 16:
                if (Match.home.goals > Match.away.goals) {
                    scenarioResult = 1;
                    return;
                }
                scenarioResult = 0;
                return;
            case 2:
                if (Match.away.goals >= awayLimit) {
                    scenarioResult = -1;
                    return;
                }
                if (Match.home.goals >= homeTarget) {
                    scenarioResult = 1;
                    return;
                }
                break;
            case 4:
                if (Match.home.goals <= Match.away.goals) {
                    scenarioResult = 0;
                    return;
                }
                // Counts home goals whose scorer byte equals homeTarget.
                if (countHomeGoals(homeTarget) >= 3) {
                    scenarioResult = 1;
                    return;
                }
                break;
            case 8:
                // Type 8 is decided only at period ends.
                return;
            case 512:
                if (Match.away.goals >= awayLimit) {
                    scenarioResult = -1;
                    return;
                }
                if (Match.home.goals >= homeTarget) {
                    scenarioResult = 1;
                    return;
                }
                break;
            case 1024:
                // Outside extra time this type is left undecided here.
                if (period != 3 && period != 4) {
                    break;
                }
                if (Match.home.goals > Match.away.goals) {
                    scenarioResult = 1;
                    return;
                }
                if (Match.home.goals < Match.away.goals) {
                    scenarioResult = -1;
                }
                break;
            default:
                break;
        }
    }

    public static void evaluatePeriodEnd() {
        int goalType = scenarioGoals[3 * scenarioIndex];
        if (period == 1) {
            if (goalType == 128) {
                int index = 3 * scenarioIndex + 1;
                int homeTarget = scenarioGoals[index++];
                int awayLimit;
                // An away limit of 0 demands both a home lead and at least one goal from the
                // target scorer by half time.
                if ((awayLimit = scenarioGoals[index]) == 0) {
                    if (Match.home.goals > Match.away.goals && countHomeGoals(homeTarget) > 0) {
                        scenarioResult = 1;
                        return;
                    }
                    scenarioResult = -1;
                    return;
                }
                if (Match.away.goals > awayLimit) {
                    scenarioResult = -1;
                    return;
                }
                if (Match.home.goals >= homeTarget) {
                    scenarioResult = 1;
                    return;
                }
            }
        } else if (period == 2) {
            if (goalType != 256 && goalType != 1024) {
                // Scenarios that cannot go to extra time fail if still undecided when the second
                // half ends.
                if (scenarioResult == 0) {
                    scenarioResult = -1;
                    return;
                }
            } else {
                if (Match.home.goals > Match.away.goals) {
                    scenarioResult = 1;
                    return;
                }
                if (Match.home.goals < Match.away.goals) {
                    scenarioResult = -1;
                    return;
                }
            }
        } else if (period == 3) {
            if (goalType == 256) {
                if (Match.home.goals > Match.away.goals) {
                    scenarioResult = 1;
                    return;
                }
                if (Match.home.goals < Match.away.goals) {
                    scenarioResult = -1;
                    return;
                }
            }
        } else if (period == 4) {
            if (goalType == 8) {
                if (Match.home.goals > Match.away.goals) {
                    scenarioResult = 1;
                    return;
                }
                if (Match.home.goals < Match.away.goals) {
                    scenarioResult = -1;
                    return;
                }
            } else if (goalType == 32 || goalType == 256 || goalType == 1024) {
                // In the second extra-time period, anything but a home lead fails these types, a
                // draw included.
                if (Match.home.goals > Match.away.goals) {
                    scenarioResult = 1;
                    return;
                }
                scenarioResult = -1;
                return;
            }
        } else if (period == 99 && (goalType == 16 || goalType == 8 || goalType == 64)) {
            if (Match.home.goals > Match.away.goals) {
                scenarioResult = 1;
                return;
            }
            scenarioResult = -1;
        }
    }

    /**
     * Goal records are 6 bytes each: byte 0 is the side (0 for home) and byte 1 the scorer. Only
     * records up to the current total goals are scanned.
     */
    private static int countHomeGoals(int scorer) {
        int count = 0;
        for (int i = 0; i < Match.home.goals + Match.away.goals; i++) {
            if (goalRecords[i * 6] == 0 && goalRecords[i * 6 + 1] == (byte) scorer) {
                count++;
            }
        }
        return count;
    }

    private static void resetBestRanks() {
        for (int i = 0; i < bestRanks.length; i++) {
            bestRanks[i] = 5;
        }
    }

    private static void updateScenarioRank() {
        int goalType = scenarioGoals[3 * scenarioIndex];
        int setupIndex = 12 * scenarioIndex;
        int thresholdIndex = 5 * scenarioIndex;
        int homeScored = Match.home.goals - scenarioSetup[setupIndex + 3];
        int awayScored = Match.away.goals - scenarioSetup[setupIndex + 4];
        // Extra-time clocks count from 0, so 90 is added to turn them into match minutes. This
        // changes clockMinutes itself.
        if (period >= 3) {
            clockMinutes += 90;
        }
        int startMinute = scenarioSetup[setupIndex + 5];
        // The start minute is capped at 90 so extra-time starts are measured from the end of
        // normal time.
        int minutesPlayed = clockMinutes - (startMinute > 90 ? 90 : startMinute);
        // For example, 9 kicks give 5 rounds and 10 kicks give 6.
        int penaltyRounds = (Match.penaltyCount + 2) / 2;
        // Rank 0 is the best, 4 the worst
        scenarioRank = 4;
        switch (goalType) {
            case 1:
            case 2:
                for (int i = 0; i < 5; i++) {
                    if (Match.home.goals - Match.away.goals >= rankThresholds[thresholdIndex + i]) {
                        scenarioRank = i;
                        break;
                    }
                }
                break;
            case 4:
            case 128:
                {
                    int goals = countHomeGoals(scenarioGoals[3 * scenarioIndex + 1]);
                    for (int i = 0; i < 5; i++) {
                        if (goals >= rankThresholds[thresholdIndex + i]) {
                            scenarioRank = i;
                            break;
                        }
                    }
                    break;
                }
            case 8:
                if (period == 4) {
                    scenarioRank = 0;
                    break;
                }
                if (period == 99) {
                    // The scan starts at 1 because rank 0 is reserved for winning in the second
                    // extra-time period.
                    for (int i = 1; i < 5; i++) {
                        if (penaltyRounds <= rankThresholds[thresholdIndex + i]) {
                            scenarioRank = i;
                            break;
                        }
                    }
                }
                break;
            case 16:
            case 64:
                for (int i = 0; i < 5; i++) {
                    if (penaltyRounds <= rankThresholds[thresholdIndex + i]) {
                        scenarioRank = i;
                        break;
                    }
                }
                break;
            case 32:
                // High nibble holds goals scored, low nibble goals conceded
                if (awayScored == 0) {
                    for (int i = 0; i < 3; i++) {
                        // For example, a threshold of 0x21 reaches that rank with a clean sheet
                        // and at least 2 goals. Ranks 3 and 4 instead allow at most the low-nibble
                        // number conceded.
                        if (homeScored << 4 >= (rankThresholds[thresholdIndex + i] & 0xf0)) {
                            scenarioRank = i;
                            break;
                        }
                    }
                    break;
                }
                for (int i = 3; i < 5; i++) {
                    if (awayScored <= (rankThresholds[thresholdIndex + i] & 0xf)) {
                        scenarioRank = i;
                        break;
                    }
                }
                break;
            case 256:
            case 1024:
                if (period == 2) {
                    scenarioRank = 0;
                    break;
                }
                if (period == 3) {
                    for (int i = 1; i < 4; i++) {
                        if (minutesPlayed <= rankThresholds[thresholdIndex + i]) {
                            scenarioRank = i;
                            break;
                        }
                    }
                    break;
                }
                scenarioRank = 4;
                break;
            case 512:
                for (int i = 0; i < 5; i++) {
                    if (homeScored >= rankThresholds[thresholdIndex + i]) {
                        scenarioRank = i;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        // A tie with the stored best also saves.
        if (scenarioRank <= bestRanks[scenarioIndex]) {
            bestRanks[scenarioIndex] = scenarioRank;
            saveGameRequested(true);
        }
    }

    private static void drawFormations() {
        GameApp.pitchScreen.sprites.drawFrame(graphics, 1, 0, 9, 57, 0, 0);
        setProjection(-11, 60, 112, 58);
        for (int i = 0; i < 11; i++) {
            Player player;
            if ((player = Match.teams[0].players[i]).status == 0) {
                // Pitch x is halved around -16 and both coordinates are scaled by 32 before
                // projection.
                projectPoint(1, -((-16 + (player.posX + 16) / 2) << 5), player.posY << 5);
                byte position;
                // Player data is 14 bytes per player and 294 per side. Byte 13 picks the marker
                // frame, capped at 34.
                byte frame = (position = playerData[i * 14 + 13]) > 33 ? (byte) 34 : position;
                GameApp.pitchScreen.sprites.drawSprite(graphics, 1 + frame, screenX - 3, screenY - 3, 0, 0, 0);
            }
        }
        setProjection(-11, 102, 112, 58);
        for (int i = 0; i < 11; i++) {
            Player player;
            if ((player = Match.teams[1].players[i]).status == 0) {
                projectPoint(0, -((-16 + (player.posX + 16) / 2) << 5), player.posY << 5);
                byte position;
                byte frame = (position = playerData[294 + i * 14 + 13]) > 33 ? (byte) 34 : position;
                GameApp.pitchScreen.sprites.drawSprite(graphics, 35 + frame, screenX - 3, screenY - 3, 0, 0, 0);
            }
        }
    }

    private static void drawResultDialog(boolean drawBackground) {
        GameApp screen = GameApp.dialogScreen;
        if (drawBackground) {
            drawDialogBackground(dialogX, dialogY);
        } else {
            GameApp.dialogScreen.sprites.drawFrame(graphics, 2, 0, 9, 57, 0, 0);
        }
        screen.setTextLine(dialogPage - 1, false);
        screen.sprites.drawTextBox(graphics, 58, 137, false, false, screen.textColor, 0);
        screen.tick();
        if (screen.finished) {
            Match.closeDialog(0);
            // Page 1 moves on to page 2. After any later page, an intro returns to page 1;
            // otherwise 0 closes the dialog.
            if (dialogPage == 1) {
                dialogPage++;
                return;
            }
            if (hasIntro) {
                dialogPage = 1;
                return;
            }
            dialogPage = 0;
        }
    }

    private static void loadTeam(int side, int teamId, int kit) {
        // Team table entries are 15 bytes starting at 208. Each holds a name offset (short)
        // followed by the name length.
        int offset = 208 + 15 * teamTableIndex[teamId];
        short nameOffset = readShort(teamData, offset);
        offset += 2;
        byte nameLength = teamData[offset];
        teamNames[side] = readString(nameOffset, nameLength);
        // Each kit byte holds the first kit's colour in the high nibble, the second kit's in the low one
        int kitOffset = 11 * teamId + 6;
        int packed = kitData[kitOffset++] & 0xff;
        int firstShirt = packed >> 4;
        int secondShirt = packed & 0xf;
        packed = kitData[kitOffset++] & 0xff;
        int firstShorts = packed >> 4;
        int secondShorts = packed & 0xf;
        packed = kitData[kitOffset++] & 0xff;
        int firstSocks = packed >> 4;
        int secondSocks = packed & 0xf;
        packed = kitData[kitOffset++] & 0xff;
        int firstTrim = packed >> 4;
        int secondTrim = packed & 0xf;
        if (side == 0) {
            homeRating = kitData[kitOffset];
            Match.home.setRating(homeRating);
        } else {
            awayRating = kitData[kitOffset];
            Match.away.setRating(awayRating);
        }
        if (kit == 0) {
            kitColors[side] = (byte) firstShirt;
            Hud.setSlotImage(side, 19, firstShirt, firstShorts, firstSocks, 19, 19, false, floodlights == 1, firstTrim, 0);
        } else {
            kitColors[side] = (byte) secondShirt;
            Hud.setSlotImage(side, 19, secondShirt, secondShorts, secondSocks, 19, 19, false, floodlights == 1, secondTrim, 0);
        }
        // Both shirt colours of the away team are kept, not just the one in use.
        if (side == 1) {
            awayKitColors[0] = (byte) firstShirt;
            awayKitColors[1] = (byte) secondShirt;
        }
        loadSquad(side, teamId);
        int variants = 0;
        byte[][] variantKeys = new byte[22][4];
        for (int i = 0; i < 11; i++) {
            int base = side * 294 + i * 14;
            int looks;
            // Looks byte: skin in bits 6-7, hair colour in bits 4-5, hair style in bits 2-3.
            byte hairStyle = (byte) ((looks = playerData[base + 9] & 0xff) >> 2 & 3);
            byte skin = (byte) ((looks >> 6 & 3) + 12);
            byte hair = (byte) ((looks >> 4 & 3) + 15);
            // Hair style 2 draws the hair in the skin colour.
            if (hairStyle == 2) {
                hair = skin;
            }
            // Flags are tested in priority order: 0x20, then 0x10, then 2, then 4, then a zero
            // first byte. Only the first match counts.
            int accessory = 0;
            if ((playerData[base + 6] & 0x20) != 0) {
                accessory = 5;
            } else if ((playerData[base + 6] & 0x10) != 0) {
                accessory = 4;
            } else if ((playerData[base + 6] & 2) != 0) {
                accessory = 3;
            } else if ((playerData[base + 6] & 4) != 0) {
                accessory = 2;
            } else if (playerData[base] == 0) {
                accessory = 1;
            }
            // The first player of each side also gets its own image in slot 2 + side.
            if (i == 0) {
                Hud.setSlotImage(2 + side, 6, 6, 6, 6, skin, hair, hairStyle == 1, floodlights == 1, firstTrim, accessory);
            }
            // Players sharing the same looks reuse an already built image slot
            boolean reused = false;
            // Image slots run from 6 + 22 * side, one per distinct combination of hair, skin,
            // accessory and hair style.
            for (int j = 1; j < variants; j++) {
                if (variantKeys[j][0] == hair && variantKeys[j][1] == skin && variantKeys[j][2] == accessory && variantKeys[j][3] == hairStyle) {
                    reused = true;
                    // Overwrites the looks byte with an image slot index, so the looks must be
                    // read from freshly loaded squad data.
                    playerData[base + 9] = (byte) (6 + 22 * side + j);
                    break;
                }
            }
            if (!reused) {
                variantKeys[variants][0] = hair;
                variantKeys[variants][1] = skin;
                variantKeys[variants][2] = (byte) accessory;
                variantKeys[variants][3] = hairStyle;
                boolean lit = floodlights == 1;
                if (kit == 0) {
                    Hud.setSlotImage(6 + 22 * side + variants, 19, firstShirt, firstShorts, firstSocks, skin, hair, hairStyle == 1, lit, firstTrim, accessory);
                } else {
                    Hud.setSlotImage(6 + 22 * side + variants, 19, secondShirt, secondShorts, secondSocks, skin, hair, hairStyle == 1, lit, secondTrim, accessory);
                }
                playerData[base + 9] = (byte) (6 + 22 * side + variants);
                variants++;
            }
        }
    }
}
