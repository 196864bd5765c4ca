import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {

    public static int          displayState = 0;
    private static Image       bufferImage;
    public static byte[]       resourceData;
    public static byte[]       tableData;
    public static byte[][][]   frameData;
    private static int[]       nextFixture  = new int[2];   // [0] followed team, [1] its next opponent
    public static Image        spriteImage;
    public static Image[]      images;
    public static int          menuX;
    public static int          menuY;
    public static int          menuWidth;
    public static int          menuHeight;
    public static int          menuSelection;
    public static int          menuTop;
    public static int          menuCount;
    private static boolean     soundEnabled;
    public static Player[]     sounds;
    public static int          currentSound;
    public static int          difficulty;
    private static byte[][]    teamStats;   // per team: [0] strength, [1] points, [2..4] wins/draws/losses, [5..6] goal difference, [7] goals
    /**
     * Holds two halves of 16 entries, selected by seasonCount % 2, plus the later stages reached
     * through roundOffsets.
     */
    private static short[]     bracket;
    private static byte[]      roundOffsets;
    private static short[]     groupOrder;
    private static short[]     leagueSlots;
    private static byte        playerGoals;
    private static byte        opponentGoals;
    private static int         round;
    private static int         playerTeam;
    private static short[]     results;     // per match: team a, team b, goals a, goals b
    private static int         resultCount;
    private static byte        playerResult;
    private static boolean     eliminated;
    private static int         teamCount;
    private static int         tournamentType;
    private static int         seasonCount;
    private static int         competitionMode;
    private static boolean     trackingMode;
    public static boolean      swapSides;
    private static byte[][]    fixtureRounds;

    private static void loadSounds()
    {
        // When sounds is already loaded, this returns before loadMenuMusic. Reloading music
        // released by releaseMenuMusic takes a direct call to loadMenuMusic.
        if (sounds != null) {
            return;
        }

        try{
            DataInputStream datainputstream = new DataInputStream("/s".getClass().getResourceAsStream("/s"));
            byte header[] = new byte[4];
            datainputstream.read(header);
            int count = readIntLE(header, 0);
            // The table holds count offsets, which give count - 1 sound lengths. So sounds[count -
            // 1] is never filled from this file.
            byte offsets[] = new byte[count * 4];
            datainputstream.readFully(offsets, 0, count * 4);
            int last = count - 1;
            sounds = new Player[last + 1];
            InputStream bytearrayinputstream = null;
            for(int i = 0; i < last; i++)
            {
                int size = readIntLE(offsets, (i + 1) * 4) - readIntLE(offsets, i * 4);
                byte data[] = new byte[size];
                datainputstream.read(data, 0, size);
                // Entries 0 to 4 are AMR, entry 5 is WAV and every later entry is MIDI. A failing
                // entry is left null and loading goes on.
                if(i < 5)
                {
                    try {
                        bytearrayinputstream = new ByteArrayInputStream(data);
                        sounds[i] = Manager.createPlayer(bytearrayinputstream, "audio/amr");
                        sounds[i].realize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                if(i < 6)
                {
                    try {
                        bytearrayinputstream = new ByteArrayInputStream(data);
                        sounds[i] = Manager.createPlayer(bytearrayinputstream, "audio/x-wav");
                        sounds[i].realize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                if(i >= -1)
                {
                    try {
                        bytearrayinputstream = new ByteArrayInputStream(data);
                        sounds[i] = Manager.createPlayer(bytearrayinputstream, "audio/midi");
                        sounds[i].realize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(bytearrayinputstream != null)
                {
                    bytearrayinputstream.close();
                    bytearrayinputstream = null;
                }
            }
            datainputstream.close();
        }
        catch(Exception exception)
        {
        }
        // This runs even when reading the sound file failed. It needs sounds allocated with at
        // least 13 slots.
        loadMenuMusic();
    }

    private static void loadMenuMusic()
    {
        if(sounds[12] != null)
            return;
        try
        {
            byte buffer[] = new byte[13000];
            readResource("/m5", buffer);
            InputStream bytearrayinputstream = new ByteArrayInputStream(buffer);
            sounds[12] = Manager.createPlayer(bytearrayinputstream, "audio/midi");
            sounds[12].realize();
            bytearrayinputstream.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static void releaseMenuMusic()
    {
        if(sounds[12] == null)
            return;
        try
        {
            sounds[12].stop();
            sounds[12].deallocate();
            sounds[12].close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Clearing the slot lets loadMenuMusic load the music again later.
        sounds[12] = null;
        System.gc();
    }

    public static void playSound(int index)
    {
        if(!soundEnabled)
            return;
        // A sound always starts when nothing else is playing. Otherwise it is held back while the
        // same sound plays, while 12 plays (for sound 9), while 1 to 5 play (for 6 to 8), and
        // while 3 to 5 play (for 1 and 2). Testing currentSound == -1 before indexing
        // sounds[currentSound] avoids reading index -1.
        if(index >= 0 && index < sounds.length)
        {
            // starts the sound unless a sound that takes priority over it is still playing
            if(sounds[index] != null && (currentSound != index && (index != 9 && index != 9 || currentSound != 12)
                    && (index != 7 && index != 6 && index != 8 || currentSound != 1 && currentSound != 2 && currentSound != 3 && currentSound != 5 && currentSound != 4)
                    && (index != 1 && index != 2 || currentSound != 3 && currentSound != 5 && currentSound != 4)
                    || currentSound == -1 || sounds[currentSound] == null || sounds[currentSound].getState() != 400))
            {
                try
                {
                    stopSound();
                    currentSound = index;
                    sounds[currentSound].setMediaTime(0L);
                    int j1 = 1;
                    // Sound 2 loops 255 times while a match is running, sound 0 plays three times,
                    // and every other sound plays once.
                    if(currentSound == 2 && Match.gameState != 0)
                        j1 = 255;
                    else
                    if(currentSound == 0)
                        j1 = 3;
                    sounds[index].setLoopCount(j1);
                    sounds[index].start();
                    Thread.sleep(10L);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void stopSound() throws Exception
    {
        if(currentSound != -1 && sounds != null && sounds[currentSound] != null)
        {
            // 400 and 300 are the Player STARTED and PREFETCHED states. After stop() the player is
            // PREFETCHED, so the next check deallocates it as well.
            if(sounds[currentSound].getState() == 400)
                sounds[currentSound].stop();
            if(sounds[currentSound].getState() == 300)
                sounds[currentSound].deallocate();
            currentSound = -1;
        }
    }

    public static int pickByDifficulty(int easy, int normal, int hard) {
        // Any value other than 0 or 1 picks the hard value.
        if (difficulty == 0) {
            return easy;
        } else if (difficulty == 1) {
            return normal;
        } else {
            return hard;
        }
    }

    // Plays the match between two teams and records it in the results table.
    // Returns 3 when team A wins, 2 on a draw and 1 when team B wins.
    private static byte evaluateMove(int parentA_index, int parentB_index) {
        // From round 19 in tournament type 4, team numbers are turned back into positions in
        // groupOrder. A number not found among the first 16 entries stays unchanged.
        if ((round > 18) && (tournamentType == 4)) {
            // translate team numbers back to their positions in the group order
            boolean searchA = true;
            boolean searchB = true;
            for (int i = 0; i < 16; i++) {
                if ((searchA) && (groupOrder[i] == parentA_index)) {
                    parentA_index = i;
                    searchA = false;
                }
                if ((searchB) && (groupOrder[i] == parentB_index)) {
                    parentB_index = i;
                    searchB = false;
                }
            }
        }
        if (((round > 14) && (tournamentType == 4) ? (int) groupOrder[parentA_index] : parentA_index) != playerTeam
                && ((round > 14) && (tournamentType == 4) ? (int) groupOrder[parentB_index] : parentB_index) != playerTeam) {
            // neither side is the player's team: the score is simulated from the team strengths
            int strength[] = new int[2];
            strength[0] = teamStats[parentA_index][0];
            strength[1] = teamStats[parentB_index][0];
            int average = (strength[0] + strength[1]) / 2;
            int dir2 = strength[0] >= strength[1] ? 0 : 1;   // index of the stronger side
            // For strengths 80 and 50, the average is 65 and the margin is 5. The stronger side
            // then scores 5 plus randomRange(-2, 2), never below 0.
            int margin = (strength[dir2] - average) / 3;
            if (margin == 0) {
                margin = 1;
            }
            int strongGoals = margin + randomRange(-2, 2);
            if (strongGoals < 0) {
                strongGoals = 0;
            }
            int weakGoals = randomRange(0, 2);
            // From round 3 on, a simulated draw is always broken in favour of the stronger side.
            if ((round > 2) && (weakGoals == strongGoals)) {
                strongGoals++;
            }
            int l = readShort(teamStats[parentA_index], 5);
            if (dir2 == 0) {
                l += strongGoals - weakGoals;
            } else {
                l += weakGoals - strongGoals;
            }
            // Goal difference is stored as 16 bits, high byte first, in [5] and [6]. For example,
            // -3 becomes 0xFF, 0xFD.
            teamStats[parentA_index][5] = (byte) ((l & 0xff00) >> 8);
            teamStats[parentA_index][6] = (byte) (l & 0xff);
            teamStats[parentA_index][7] += dir2 == 0 ? strongGoals : weakGoals;
            int i1 = readShort(teamStats[parentB_index], 5);
            if (dir2 == 0) {
                i1 += weakGoals - strongGoals;
            } else {
                i1 += strongGoals - weakGoals;
            }
            teamStats[parentB_index][5] = (byte) ((i1 & 0xff00) >> 8);
            teamStats[parentB_index][6] = (byte) (i1 & 0xff);
            teamStats[parentB_index][7] += dir2 == 0 ? weakGoals : strongGoals;
            // compares with the goals of the previously recorded match in this slot
            boolean flag2 = results[resultCount * 4 + 2] + results[resultCount * 4 + 3] > (byte) strongGoals + (byte) weakGoals ^ swapSides;
            results[resultCount * 4] = (short)(round > 14 && tournamentType == 4 ? (int) groupOrder[parentA_index] : parentA_index);
            results[resultCount * 4 + 1] = (short)(round > 14 && tournamentType == 4 ? (int) groupOrder[parentB_index] : parentB_index);
            results[resultCount * 4 + 2] = (short)(dir2 == 0 ? strongGoals : weakGoals);
            results[resultCount * 4 + 3] = (short)(dir2 == 0 ? weakGoals : strongGoals);
            // In tournament type 4 up to round 14, the caller moves resultCount itself.
            if ((tournamentType != 4) || (round > 14)) {
                resultCount++;
            }
            if ((competitionMode == 3) && (round >= 3) && (trackingMode)) {
                // two-legged tie: decided by the aggregate goal difference
                if (readShort(teamStats[parentA_index], 5) <= 0
                        && (readShort(teamStats[parentA_index], 5) != 0 || !flag2)) {
                    // Team A goes out on a negative aggregate, or on zero when flag2 is false.
                    // This branch never returns 2.
                    return 1;
                }
                return 3;
            }
            if (strongGoals > weakGoals) {
                return (byte) (dir2 == 0 ? 3 : 1);
            }
            if (strongGoals == weakGoals) {
                return 2;
            }
            return (byte) (dir2 == 0 ? 1 : 3);
        }

        // the player's team takes part: the score comes from the match that was played
        results[resultCount * 4] = (short)((round > 14) && (tournamentType == 4) ? (int) groupOrder[parentA_index] : parentA_index);
        results[resultCount * 4 + 1] = (short)((round > 14) && (tournamentType == 4) ? (int) groupOrder[parentB_index] : parentB_index);
        int k = readShort(teamStats[parentA_index], 5);
        if (((round > 14) && (tournamentType == 4) ? (int) groupOrder[parentA_index] : parentA_index) == playerTeam) {
            // Scores and goal difference come from Match.player and Match.opponent. The goal
            // column [7] uses the playerGoals and opponentGoals fields instead.
            results[resultCount * 4 + 2] = (short)(Match.player.goals);
            results[resultCount * 4 + 3] = (short)(Match.opponent.goals);
            k += Match.player.goals - Match.opponent.goals;
        } else {
            results[resultCount * 4 + 3] = (short)(Match.player.goals);
            results[resultCount * 4 + 2] = (short)(Match.opponent.goals);
            k += Match.opponent.goals - Match.player.goals;
        }
        teamStats[parentA_index][5] = (byte)((k & 0xff00) >> 8);
        teamStats[parentA_index][6] = (byte)(k & 0xff);
        teamStats[parentA_index][7] += ((round > 14) && (tournamentType == 4) ? (int) groupOrder[parentA_index] : parentA_index) == playerTeam ? playerGoals : opponentGoals;
        int i2 = readShort(teamStats[parentB_index], 5);
        if (((round > 14) && (tournamentType == 4) ? (int) groupOrder[parentA_index] : parentA_index) == playerTeam) {
            i2 += Match.opponent.goals - Match.player.goals;
        } else {
            i2 += Match.player.goals - Match.opponent.goals;
        }
        teamStats[parentB_index][5] = (byte)((i2 & 0xff00) >> 8);
        teamStats[parentB_index][6] = (byte)(i2 & 0xff);
        teamStats[parentB_index][7] += ((round > 14) && (tournamentType == 4) ? (int) groupOrder[parentA_index] : parentA_index) == playerTeam ? opponentGoals : playerGoals;
        if ((tournamentType != 4) || (round > 14)) {
            resultCount++;
        }
        if ((competitionMode == 3) && (round >= 3) && (trackingMode)) {
            // Here an aggregate of exactly zero counts as a win for team A.
            if (readShort(teamStats[parentA_index], 5) < 0) {
                return 1;
            } else {
                return 3;
            }
        } else {
            if (((round > 14) && (tournamentType == 4) ? (int) groupOrder[parentA_index] : parentA_index) == playerTeam) {
                return (byte)playerResult;
            } else {
                // playerResult is from the player's side. Subtracting from 4 swaps 3 and 1 and
                // leaves a draw at 2.
                return (byte)(4 - playerResult);
            }
        }
    }

    private static void computeMoves() {
        resultCount = 0;
        // Entries 0 to 63 cover 16 matches. A -1 marks an empty entry.
        for (int i = 0; i < 64; i++) {
            results[i] = -1;
        }
        if (round < 3) {
            // group stage: two matches per group of four
            for (int i = 0; i < teamCount / 4; i++) {
                // Group pairings over rounds 0, 1 and 2 are (0,1)(2,3), then (0,2)(1,3), then
                // (0,3)(1,2). This way each team meets every other team once.
                byte outcome = evaluateMove(i * 4, (i * 4) + round + 1);
                // Team A's outcome 3/2/1 increments [2] wins, [3] draws or [4] losses. Team B's
                // index 1 + outcome mirrors this, so a 3 counts as B's loss. An outcome of 0 would
                // instead hit goal-difference byte [5].
                teamStats[i * 4][5 - outcome]++;
                teamStats[(i * 4) + round + 1][1 + outcome]++;
                if (outcome == 3) {
                    teamStats[i * 4][1] += 3;
                } else if (outcome == 2) {
                    teamStats[i * 4][1]++;
                    teamStats[(i * 4) + round + 1][1]++;
                } else {
                    teamStats[(i * 4) + round + 1][1] += 3;
                }
                byte outcome2 = evaluateMove((i * 4) + (4 - round) / 2, (i * 4) + 3 - round / 2);
                teamStats[(i * 4) + (4 - round) / 2][5 - outcome2]++;
                teamStats[(i * 4) + 3 - round / 2][1 + outcome2]++;
                if (outcome2 == 3) {
                    teamStats[(i * 4) + (4 - round) / 2][1] += 3;
                } else if (outcome2 == 2) {
                    teamStats[(i * 4) + (4 - round) / 2][1]++;
                    teamStats[(i * 4) + 3 - round / 2][1]++;
                } else {
                    teamStats[(i * 4) + 3 - round / 2][1] += 3;
                }
            }
            if (((round == 2) && (competitionMode != 3)) || ((round == 0) && (competitionMode == 3) && (trackingMode))) {
                // groups are finished: rank each group by points, then goal difference
                for (int i = 0; i < teamCount / 4; i++) {
                    byte[] points = new byte[4];
                    short[] taCtr = new short[4];
                    for (int j = 0; j < 4; j++) {
                        points[j] = teamStats[(i * 4) + j][1];
                        taCtr[j] = readShort(teamStats[(i * 4) + j], 5);
                    }

                    byte[] order = {0, 1, 2, 3};
                    for (int i2 = 0; i2 < 4; i2++) {
                        for (int k2 = i2 + 1; k2 < 4; k2++) {
                            if ((points[i2] < points[k2])
                                || ((points[i2] == points[k2])
                                    && (taCtr[i2] < taCtr[k2]))) {
                                byte tmpPoints = points[i2];
                                points[i2] = points[k2];
                                points[k2] = tmpPoints;
                                byte tmpOrder = order[i2];
                                order[i2] = order[k2];
                                order[k2] = tmpOrder;
                                short tmpDiff = taCtr[i2];
                                taCtr[i2] = taCtr[k2];
                                taCtr[k2] = tmpDiff;
                            }
                        }
                    }

                    if (((i * 4) <= playerTeam) && (playerTeam <= (i * 4) + 3)) {
                        // on a full tie with second place the player's team moves up
                        if (order[3] + (i * 4) == playerTeam) {
                            if ((points[3] == points[1]) && (taCtr[3] == taCtr[1])) {
                                byte swap = order[3];
                                order[3] = order[1];
                                order[1] = swap;
                            }
                        } else if ((order[2] + (i * 4) == playerTeam) && (points[2] == points[1]) && (taCtr[2] == taCtr[1])) {
                            byte swap = order[2];
                            order[2] = order[1];
                            order[1] = swap;
                        }
                        // Only the top two of the player's group go through. This decides
                        // eliminated only for the group that holds playerTeam.
                        if (((order[0] + (i * 4)) != playerTeam) && ((order[1] + (i * 4)) != playerTeam)) {
                            eliminated = true;
                        } else {
                            eliminated = false;
                        }
                    }
                    // The group winner goes to the even slot and the runner-up to the odd one.
                    // These go into the 16-entry half of bracket chosen by the parity of
                    // seasonCount.
                    bracket[((seasonCount % 2) * 16) + (i * 2)] = (short) (order[0] + (i * 4));
                    bracket[((seasonCount % 2) * 16) + (i * 2) + 1] = (short) (order[1] + (i * 4));
                }

                // pair group winners with runners-up of other groups
                for (int i = 0; i < teamCount / 8; i++) {
                    // Slot i*2+1 (runner-up of group i) trades places with slot i*2 + teamCount/4,
                    // which is the winner slot of group i + teamCount/8. With 32 teams, slot 1
                    // swaps with slot 8, so slots 0 and 1 then hold the winners of groups 0 and 4,
                    // and slots 8 and 9 hold their runners-up.
                    short swap = bracket[((seasonCount % 2) * 16) + (i * 2) + 1];
                    bracket[((seasonCount % 2) * 16) + (i * 2) + 1] = bracket[((seasonCount % 2) * 16) + (i * 2) + (teamCount / 4)];
                    bracket[((seasonCount % 2) * 16) + (i * 2) + (teamCount / 4)] = swap;
                }
            }
        }
        else if (round < 7) {
            // knockout round: winners move to the next stage of the bracket
            eliminated = true;
            // There are 8, 4, 2 and then 1 matches for rounds 3 to 6. eliminated stays true unless
            // the followed team wins, including when it is not in the round at all.
            for (int i = 0; i < intPow(2, 6 - round); i++) {
                // Any outcome but 3, a draw included, sends team B through.
                if (evaluateMove(bracket[roundOffsets[round - 3] + i * 2], bracket[roundOffsets[round - 3] + i * 2 + 1]) == 3) {
                    bracket[roundOffsets[round - 2] + i] = bracket[roundOffsets[round - 3] + i * 2];
                    if (bracket[roundOffsets[round - 3] + i * 2] == nextFixture[0]) {
                        eliminated = false;
                    }
                } else {
                    bracket[roundOffsets[round - 2] + i] = bracket[roundOffsets[round - 3] + i * 2 + 1];
                    if (bracket[roundOffsets[round - 3] + i * 2 + 1] == nextFixture[0]) {
                        eliminated = false;
                    }
                }
            }
        }
    }

    private static void computeMovesLate() {
        resultCount = 0;
        if (round < 14) {
            // league rounds: every division plays the pairs scheduled for this round
            for (int i = 0; i < 112; i++) {
                results[i] = -1;
            }
            for (int j = 0; j < 8; j++) {
                for (int i1 = 0; i1 < 8; i1++) {
                    boolean advance = true;
                    // A pair (j, i1) plays in every division in the round that fixtureRounds marks
                    // as round + 1.
                    if (fixtureRounds[j][i1] == round + 1) {
                        for (int j1 = 0; j1 < 7; j1++) {
                            if ((leagueSlots[j + (j1 * 8)] != -1)
                                && (leagueSlots[i1 + (j1 * 8)] != -1)) {
                                boolean skipped = false;
                                // If the target entry already holds a match, the counter is bumped
                                // for this write only and restored below, so the earlier entry is
                                // kept.
                                if ((results[resultCount * 4] != -1)
                                    && (results[resultCount * 4 + 1] != -1)) {
                                    resultCount++;
                                    skipped = true;
                                }
                                byte outcome;
                                if ((outcome = evaluateMove(j + (j1 * 8),
                                        i1 + (j1 * 8))) > 0) {
                                    teamStats[j + (j1 * 8)][5 - outcome]++;
                                    teamStats[i1 + (j1 * 8)][1 + outcome]++;
                                    if (outcome == 3) {
                                        teamStats[j + (j1 * 8)][1] += 3;
                                    } else if (outcome == 2) {
                                        teamStats[j + (j1 * 8)][1]++;
                                        teamStats[i1 + (j1 * 8)][1]++;
                                    } else {
                                        teamStats[i1 + (j1 * 8)][1] += 3;
                                    }
                                }
                                if (skipped) {
                                    resultCount--;
                                }
                            } else {
                                // a pairing with an empty slot: record it without playing
                                if (j == 7) {
                                    // An empty slot takes the division's last entry (position 3).
                                    // Points of -1 mark the team in slot 7 as having no opponent
                                    // this round.
                                    results[4 * (3 + (j1 * 4))] = (short) (j + (j1 * 8));
                                    results[(4 * (3 + (j1 * 4))) + 1] = (short) (i1 + (j1 * 8));
                                    teamStats[j + (j1 * 8)][1] = -1;
                                } else if (i1 == 7) {
                                    results[4 * (3 + (j1 * 4))] = (short) (j + (j1 * 8));
                                    results[(4 * (3 + (j1 * 4))) + 1] = (short) (i1 + (j1 * 8));
                                    teamStats[i1 + (j1 * 8)][1] = -1;
                                }
                                advance = false;
                            }
                            // A division's matches for one round fill four consecutive entries:
                            // division j1 uses entries j1*4 to j1*4+3. For example, the third pair
                            // in division 2 lands in entry 10.
                            resultCount += 4;
                        }

                        // Each division advances resultCount by 4 for each of its 7 blocks, so the
                        // modulo brings back the pair's position within a division. The pair then
                        // moves on by one only if no empty slot was met.
                        resultCount %= 4;
                        if (advance) {
                            resultCount++;
                        }
                    }
                }
            }

        } else if (round < 18) {
            // group stage of the final tournament
            for (int i = 0; i < 4; i++) {
                // Rounds 15 to 17 repeat the three-round group pairing for four groups of four.
                // round - 15 plays the part of 0, 1 and 2.
                byte entry1 = evaluateMove(i * 4, (i * 4) + (round - 15) + 1);
                teamStats[i * 4][5 - entry1]++;
                teamStats[(i * 4) + (round - 15) + 1][1 + entry1]++;
                if (entry1 == 3) {
                    teamStats[i * 4][1] += 3;
                } else if (entry1 == 2) {
                    teamStats[i * 4][1]++;
                    teamStats[(i * 4) + (round - 15) + 1][1]++;
                } else {
                    teamStats[(i * 4) + (round - 15) + 1][1] += 3;
                }
                byte entry2 = evaluateMove((i * 4) + (4 - (round - 15)) / 2, (i * 4) + 3 - (round - 15) / 2);
                teamStats[(i * 4) + (4 - (round - 15)) / 2][5 - entry2]++;
                teamStats[(i * 4) + 3 - (round - 15) / 2][1 + entry2]++;
                if (entry2 == 3) {
                    teamStats[(i * 4) + (4 - (round - 15)) / 2][1] += 3;
                } else if (entry2 == 2) {
                    teamStats[(i * 4) + (4 - (round - 15)) / 2][1]++;
                    teamStats[(i * 4) + 3 - (round - 15) / 2][1]++;
                } else {
                    teamStats[(i * 4) + 3 - (round - 15) / 2][1] += 3;
                }
            }

        } else if (round < 22) {
            // knockout round of the final tournament
            eliminated = true;
            // Rounds 18 to 21 have 8, 4, 2 and then 1 matches.
            for (int i = 0; i < intPow(2, 21 - round); i++) {
                if (evaluateMove(bracket[roundOffsets[round - 18] + i * 2], bracket[roundOffsets[round - 18] + i * 2 + 1]) == 3) {
                    bracket[roundOffsets[round - 17] + i] = bracket[roundOffsets[round - 18] + i * 2];
                    if (bracket[roundOffsets[round - 18] + i * 2] == nextFixture[0]) {
                        eliminated = false;
                    }
                } else {
                    bracket[roundOffsets[round - 17] + i] = bracket[roundOffsets[round - 18] + i * 2 + 1];
                    if (bracket[roundOffsets[round - 18] + i * 2 + 1] == nextFixture[0]) {
                        eliminated = false;
                    }
                }
            }
        }
    }

    // lists the pairings of the coming round and finds the followed team's opponent
    private static void findTargetPair() {
        resultCount = 0;
        for (int i = 0; i < 64; i++) {
            results[i] = -1;
        }
        if (round < 3) {
            for (int i = 0; i < (teamCount >> 2); i++) {
                results[resultCount * 4] = (short) (i * 4);
                results[resultCount * 4 + 1] = (short) ((i * 4) + round + 1);
                resultCount++;
                results[resultCount * 4] = (short) (i * 4 + (4 - round) / 2);
                results[resultCount * 4 + 1] = (short) ((i * 4) + 3 - round / 2);
                resultCount++;
            }
            for (int i = 0; i < (teamCount >> 1); i++) {
                // The order of the pair sets swapSides: listed first gives !trackingMode, listed
                // second gives trackingMode. If the followed team is not found, nextFixture[1] and
                // swapSides keep their old values.
                if (results[i << 2] == nextFixture[0]) {
                    nextFixture[1] = results[(i << 2) + 1];
                    swapSides = !trackingMode;
                    return;
                }
                if (results[(i << 2) + 1] == nextFixture[0]) {
                    nextFixture[1] = results[i << 2];
                    swapSides = trackingMode;
                    return;
                }
            }
        } else if (round < 7) {
            // Unlike the group stage, this loop does not stop at the followed team, because every
            // knockout pair has to be listed.
            for (int i = 0; i < intPow(2, 6 - round); i++) {
                results[resultCount * 4] = bracket[roundOffsets[round - 3] + i * 2];
                results[resultCount * 4 + 1] = bracket[roundOffsets[round - 3] + i * 2 + 1];
                if (results[resultCount * 4] == nextFixture[0]) {
                    nextFixture[1] = results[resultCount * 4 + 1];
                    swapSides = !trackingMode;
                } else if (results[resultCount * 4 + 1] == nextFixture[0]) {
                    nextFixture[1] = results[resultCount * 4];
                    swapSides = trackingMode;
                }
                resultCount++;
            }
        }
    }

}
