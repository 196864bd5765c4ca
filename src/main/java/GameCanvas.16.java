import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int animFrame4 = 0;

    public static short[][] shortTables;

    private static int cursorRow2;

    private static int colStart;

    private static int currentCol; // 当前使用到的最左列号
    private static int colEnd; // 当前使用到的最右列号

    private static Image boardImage;


    public static byte[] byteArrayA;

    public static byte[][][] levelData2;

    private static int heldValue;


    private static int[] currentIds = new int[2];


    public static int cellSize;
    public static int cursorStep;


    public static int moveIndex;

    public static int barHeight;

    public static int hintCount;

    public static byte[] packedData;

    /**
     * 每格数据：[i][0]=-1代表无牌，否则为 packedData 中对应的值；
     * [i][1] 与 [i][5]~[i][6]（两个byte表示一个数字）用作排序依据
     */
    private static byte[][] boardCells;
    private static short[] codesA;

    private static byte[] offsetTable; // codesA 中各轮的起始偏移

    private static short[] codesB;

    private static short[] cardTypes; // 每个位置上的牌，-1表示没有牌

    private static byte[] flagBuffer;

    private static short[] codesC;

    private static short[] codesD;

    private static short[] codesE;

    private static int stage;

    private static int homeIndex;

    private static short[] matchPositions;

    private static int moveCount;

    private static boolean autoSave2;

    private static int cellCount;

    private static boolean isSecondaryView;

    private static int bonusTicks;

    private static int hardMode;

    private static int stageIndex;

    private static boolean canAdvance;

    public static boolean firstTurn;

    private static byte[][] board;

    private static void buildMoves() {
        moveCount = 0;
        for (int i = 0; i < cellCount * 2; i++) {
            matchPositions[i] = -1;
        }

        int temp2;
        if (stage < 14) {
            int temp = 0;
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    temp2 = 1;
                    if (board[i][j] == (stage + 1)) {
                        for (int k1 = 0; k1 < 7; k1++) {
                            // Each board entry equal to stage+1 gives a pair (i,j), repeated in
                            // all seven row groups at offset k1*8. A pair with both positions
                            // filled, or any pair once temp is 3, goes to slot temp; otherwise it
                            // goes to slot 3 of that group.
                            if ((cardTypes[i + k1 * 8] != -1 && cardTypes[j + k1 * 8] != -1) || temp == 3) {
                                boolean shifted = false;

                                // 该槽已被占用时暂时写入下一组
                                if ((matchPositions[4 * (temp + k1 * 4)] != -1) && (matchPositions[4 * (temp + k1 * 4) + 1] != -1)) {
                                    shifted = true;
                                    temp++;
                                }
                                matchPositions[4 * (temp + k1 * 4)] = (short) (i + k1 * 8);
                                matchPositions[4 * (temp + k1 * 4) + 1] = (short) (j + k1 * 8);

                                // Pair n of group k1 starts at (n + k1*4)*4, and only two of its
                                // four shorts are used, so groups 0..6 reach index 112. Only the
                                // first cellCount*2 entries are cleared above.
                                if (matchPositions[(temp + k1 * 4) * 4] == currentIds[0]) {
                                    // When the tracked position currentIds[0] appears,
                                    // currentIds[1] takes the other side of the pair. firstTurn
                                    // records whether the tracked position came first.
                                    currentIds[1] = matchPositions[(temp + k1 * 4) * 4 + 1];
                                    firstTurn = true;
                                } else if (matchPositions[(temp + k1 * 4) * 4 + 1] == currentIds[0]) {
                                    currentIds[1] = matchPositions[(temp + k1 * 4) * 4];
                                    firstTurn = false;
                                }

                                // The shift is undone, so the next row group writes to the
                                // unshifted slot again.
                                if (shifted) {
                                    temp--;
                                }
                            } else {
                                matchPositions[4 * (3 + k1 * 4)] = (short) (i + k1 * 8);
                                matchPositions[4 * (3 + k1 * 4) + 1] = (short) (j + k1 * 8);

                                if (matchPositions[(3 + k1 * 4) * 4] == currentIds[0]) {
                                    currentIds[1] = matchPositions[(3 + k1 * 4) * 4 + 1];
                                    firstTurn = true;
                                } else if (matchPositions[(3 + k1 * 4) * 4 + 1] == currentIds[0]) {
                                    currentIds[1] = matchPositions[(3 + k1 * 4) * 4];
                                    firstTurn = false;
                                }

                                temp2 = 0;
                            }
                        }
                        // temp moves to the next slot only when every row group had both cards. A
                        // pair with a gap keeps the slot for the next pair.
                        if (temp2 == 1) {
                            temp++;
                        }
                    }
                }
            }
        } else if (stage == 14) {
            for (int i = 0; i < cellCount * 2; i++) {
                matchPositions[i] = -1;
            }

            for (int i = 0; i < 7; i++) {
                byte[] level = new byte[8];
                short[] c_key = new short[8];
                byte[] level_opt = {0, 1, 2, 3, 4, 5, 6, 7};

                for (int j = 0; j < 8; j++) {
                    level[j] = boardCells[i * 8 + j][1];
                    c_key[j] = readShort(boardCells[i * 8 + j], 5);
                }

                for (int j = 0; j < 8; j++) {
                    for (int k1 = j + 1; k1 < 8; k1++) {
                        // This exchange sort orders cells by descending cell[1], with ties going
                        // to the larger two-byte key. level_opt follows every swap, so
                        // level_opt[0] and [1] are the row offsets of the top two. Full ties keep
                        // no fixed order, hence the home fix below.
                        if (level[j] < level[k1] || (level[j] == level[k1] && c_key[j] < c_key[k1])) {
                            byte swap5 = (byte) level[j];
                            level[j] = (byte) level[k1];
                            level[k1] = (byte) swap5;
                            swap5 = (byte) level_opt[j];
                            level_opt[j] = (byte) level_opt[k1];
                            level_opt[k1] = (byte) swap5;
                            short swap6 = (short) c_key[j];
                            c_key[j] = (short) c_key[k1];
                            c_key[k1] = (short) swap6;
                        }
                    }
                }

                if (i * 8 <= homeIndex && homeIndex <= i * 8 + 7) {
                    // When home is fully tied with rank 1, it is moved up to rank 1, so a tie
                    // never drops it. autoSave2 is true only when this row's home cell is outside
                    // the top two.
                    if (level_opt[3] + i * 8 == homeIndex) {
                        if (level[3] == level[1] && c_key[3] == c_key[1]) {
                            byte swapIndex = (byte) level_opt[3];
                            level_opt[3] = (byte) level_opt[1];
                            level_opt[1] = (byte) swapIndex;
                        }
                    } else if (level_opt[2] + i * 8 == homeIndex && level[2] == level[1] && c_key[2] == c_key[1]) {
                        byte swapIndex = (byte) level_opt[2];
                        level_opt[2] = (byte) level_opt[1];
                        level_opt[1] = (byte) swapIndex;
                    }

                    if (level_opt[0] + i * 8 == homeIndex || level_opt[1] + i * 8 == homeIndex) {
                        autoSave2 = false;
                    } else {
                        autoSave2 = true;
                    }
                }

                codesB[i * 2] = (short) (level_opt[0] + i * 8);
                codesB[i * 2 + 1] = (short) (level_opt[1] + i * 8);
            }

            // Positions 56 and 57 are the two extra cells past the 7x8 board, and they always take
            // part.
            codesB[14] = (short) (7 * 8);
            codesB[15] = (short) (7 * 8 + 1);

            for (int i = 0; i < 4; i++) {
                short swap6 = (short) codesB[i * 2];
                // This swaps 0↔9, 2↔11, 4↔13 and 6↔15. The groups of four then read
                // {r4b,r0b,r5b,r1b}, {r6b,r2b,57,r3b}, {r4a,r0a,r5a,r1a} and {r6a,r2a,56,r3a}, so
                // no group holds both picks of one row, and 56 and 57 land in different groups.
                codesB[i * 2] = (short) codesB[i * 2 + 8 + 1];
                codesB[i * 2 + 8 + 1] = (short) swap6;
            }

            for (int i = 0; i < boardCells.length; i++) {
                for (int j = 0; j < 8; j++) {
                    boardCells[i][j] = 0;
                }
            }

            for (int i = 0; i < codesA.length; i++) {
                codesA[i] = -1;
            }

            // boardCells[i][0] gets the packedData value of the card at position codesB[i], or -1
            // if that position is empty.
            for (int i = 0; i < 16; i++) {
                if (cardTypes[codesB[i]] == -1) {
                    boardCells[i][0] = -1;
                } else {
                    boardCells[i][0] = packedData[cardTypes[codesB[i]]];
                }
            }

        } else if (stage > 14 && stage < 18) {
            for (int i = 0; i < 4; i++) {
                matchPositions[moveCount * 4] = codesB[i * 4];
                // The offset s = stage - 15 pairs the four codesB entries of each group in turn:
                // s=0 gives (0,1)(2,3), s=1 gives (0,2)(1,3), and s=2 gives (0,3)(1,2). After
                // stages 15 to 17, every entry has met the other three once.
                matchPositions[moveCount * 4 + 1] = codesB[i * 4 + (stage - 15) + 1];
                moveCount++;
                matchPositions[moveCount * 4] = codesB[i * 4 + (4 - (stage - 15)) / 2];
                matchPositions[moveCount * 4 + 1] = codesB[i * 4 + 3 - (stage - 15) / 2];
                moveCount++;
            }

            for (int j = 0; j < 8; j++) {
                if ((matchPositions[(j << 2)] == currentIds[0])) {
                    currentIds[1] = matchPositions[(j << 2) + 1];
                    // firstTurn is true when the tracked position is first and canAdvance is
                    // false, or second and canAdvance is true. Each position appears in at most
                    // one pair per stage, so the first match ends the search.
                    firstTurn = !canAdvance;
                    return;
                } else if ((matchPositions[(j << 2) + 1] == currentIds[0])) {
                    currentIds[1] = matchPositions[(j << 2)];
                    firstTurn = canAdvance;
                    return;
                }
            }
        } else if (stage == 18) {
            for (int i = 0; i < 4; i++) {
                byte[] level = new byte[4];
                short[] c_key = new short[4];
                byte[] level_opt = {0, 1, 2, 3};

                for (int j = 0; j < 4; j++) {
                    // Here boardCells is indexed by the 16 codesB slots filled at stage 14, not by
                    // board position.
                    level[j] = (byte) (boardCells[i * 4 + j][1]);
                    c_key[j] = (short) readShort(boardCells[i * 4 + j], 5);
                }

                for (int j = 0; j < 4; j++) {
                    for (int k = j + 1; k < 4; k++) {
                        if (level[j] < level[k] || (level[j] == level[k] && c_key[j] < c_key[k])) {
                            byte swap5 = (byte) level[j];
                            level[j] = (byte) level[k];
                            level[k] = (byte) swap5;
                            byte swap = (byte) level_opt[j];
                            level_opt[j] = (byte) level_opt[k];
                            level_opt[k] = (byte) swap;
                            short swap6 = (short) c_key[j];
                            c_key[j] = (short) c_key[k];
                            c_key[k] = (short) swap6;
                        }
                    }
                }

                for (int j = 0; j < 4; j++) {
                    // The loop over j only tests whether home is in this group; the tie fix and
                    // autoSave2 then follow.
                    if (codesB[i * 4 + j] == homeIndex) {
                        if (codesB[level_opt[3] + i * 4] == homeIndex) {
                            if (level[3] == level[1] && c_key[3] == c_key[1]) {
                                byte swapIndex = (byte) level_opt[3];
                                level_opt[3] = (byte) level_opt[1];
                                level_opt[1] = (byte) swapIndex;
                            }
                        } else if (codesB[level_opt[2] + i * 4] == homeIndex && level[2] == level[1] && c_key[2] == c_key[1]) {
                            byte swapIndex = (byte) level_opt[2];
                            level_opt[2] = (byte) level_opt[1];
                            level_opt[1] = (byte) swapIndex;
                        }

                        if (codesB[level_opt[0] + i * 4] == homeIndex || codesB[level_opt[1] + i * 4] == homeIndex) {
                            autoSave2 = false;
                        } else {
                            autoSave2 = true;
                        }
                    }
                }

                // The two winners of each group fill one half of codesA, at base 0 or 16 according
                // to hardMode % 2.
                codesA[(hardMode % 2) * 16 + i * 2] = codesB[level_opt[0] + i * 4];
                codesA[(hardMode % 2) * 16 + i * 2 + 1] = codesB[level_opt[1] + i * 4];
            }

            for (int i = 0; i < 2; i++) {
                short temp3 = codesA[(hardMode % 2) * 16 + i * 2 + 1];
                // These two swaps reorder the half as g0 first, g2 first, g1 first, g3 first, g0
                // second, g2 second, g1 second, g3 second. Each consecutive pair therefore joins
                // two different groups.
                codesA[(hardMode % 2) * 16 + i * 2 + 1] = codesA[(hardMode % 2) * 16 + i * 2 + 4];
                codesA[(hardMode % 2) * 16 + i * 2 + 4] = temp3;

            }
        } else if (stage < 22) {
            // The pair count halves each stage: stage 19 gives 2^2 = 4, stage 20 gives 2, and
            // stage 21 gives 1. offsetTable[stage-18] is where that round starts in codesA.
            for (int i = 0; i < intPow(2, 21 - stage); i++) {
                matchPositions[moveCount * 4] = codesA[offsetTable[stage - 18] + i * 2];
                matchPositions[moveCount * 4 + 1] = codesA[offsetTable[stage - 18] + i * 2 + 1];
                if (matchPositions[moveCount * 4] == currentIds[0]) {
                    currentIds[1] = matchPositions[moveCount * 4 + 1];
                    firstTurn = !canAdvance;
                } else if (matchPositions[moveCount * 4 + 1] == currentIds[0]) {
                    currentIds[1] = matchPositions[moveCount * 4];
                    firstTurn = canAdvance;
                }
                moveCount++;
            }
        }


    }


    /**
     * Returns 1 for a power of 0 or less. There is no overflow check.
     */
    private static int intPow(int base, int power) {
        int temp = 1;

        for (int i = 0; i < power; i++) {
            temp *= base;
        }

        return temp;
    }


    /**
     * Returns to stage 0 and clears the same state that stage 14 clears: the first eight bytes of
     * each cell, and codesA set to -1.
     */
    private static void resetState() {
        stage = 0;
        for (int i = 0; i < boardCells.length; i++) {
            for (int j = 0; j < 8; j++) {
                boardCells[i][j] = 0;
            }
        }

        for (int i = 0; i < codesA.length; i++) {
            codesA[i] = -1;
        }
    }

    private static void swapCells(short from, short to) {
        short temp = cardTypes[to];

        if (isSecondaryView) {
            // Swapping two empty positions changes nothing. Otherwise homeIndex follows the card
            // that moved.
            if (cardTypes[to] == -1 && cardTypes[from] == -1) {
                return;
            }
            cardTypes[to] = cardTypes[from];
            cardTypes[from] = (short) temp;
            if (cardTypes[from] != -1) {
                boardCells[from][0] = packedData[cardTypes[from]];
            }

            if (homeIndex == from || homeIndex == to) {
                homeIndex = homeIndex == from ? to : from;
            }
        } else {
            // In this branch, from is a card value, not a position. It is removed wherever it
            // lies, and placing it on an occupied cell overwrites that card and lowers bonusTicks.
            // A card placed on an empty cell without coming from the board raises bonusTicks.
            for (int i = 0; i < cellCount; i++) {
                if (cardTypes[i] == from) {
                    cardTypes[i] = -1;
                    temp = 0; // 置为非 -1，下面不再增加 bonusTicks
                    if (i == homeIndex) {
                        homeIndex = to;
                    }
                    if (cardTypes[to] != -1) {
                        bonusTicks--;
                    }
                }
            }
            cardTypes[to] = from;

            // Once bonusTicks reaches 0, the cell just placed becomes home.
            if (bonusTicks == 0) {
                homeIndex = to;
            }
            if (temp == -1) {
                bonusTicks++;
            }
        }


        if (cardTypes[to] != -1) {
            boardCells[to][0] = packedData[cardTypes[to]];
        }

        // Any held value is dropped after every swap.
        heldValue = -1;
    }

    private static void initBoard(boolean restore, int size) {
        int cardCount = 0;
        if (restore || size != 32) {
            if (!restore && size == 56) {
                int temp2;

                cardTypes = new short[size + 2];

                for (int i = 0; i < size + 2; i++) {
                    cardTypes[i] = -1;
                }
                cardCount = 2;
                for (int i = 0; i < size + 2; i++) {
                    // Every position is filled except column 7 of rows 1 to 6 (15, 23 ... 55).
                    // Position 7, 56 and 57 are filled, giving 8 + 6*7 + 2 = 52 cards.
                    if ((i + 1) / 8 == 1 || (i + 1) % 8 != 0) {
                        // When keyCodeMap holds -1, the same position is retried with the next
                        // index. The index starts at 2 and wraps from 52 back to 0.
                        if ((temp2 = keyCodeMap[cardCount]) == -1) {
                            i--;
                        } else {
                            cardTypes[i] = (short) temp2;
                        }

                        cardCount++;
                        if (cardCount >= 52) {
                            cardCount -= 52;
                        }
                    } else {
                        cardTypes[i] = -1;
                    }
                }

                for (int i = 0; i < cardTypes.length; i++) {
                    // The position holding shortTables[cursorRow2][colStart] becomes both the
                    // tracked position and home. If that card appears twice, the later position
                    // wins.
                    if (cardTypes[i] == shortTables[cursorRow2][colStart]) {
                        currentIds[0] = i;
                        homeIndex = i;
                    }
                }

                // A home in slot 56 or 57 skips the earlier rounds. Two distinct positions are
                // drawn per row, and play resumes at stage 15 with the layout stage 14 would
                // build.
                if (homeIndex == 7 * 8 || homeIndex == (7 * 8 + 1)) {
                    for (int i = 0; i < 7; i++) {
                        boolean flag = true;
                        // Row 0 draws from 0..7 because all eight of its cells hold cards. Rows 1
                        // to 6 draw 0..6 plus 8*i, which leaves out the empty column 7.
                        codesB[i * 2] = (short) (i == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * i);
                        codesB[i * 2 + 1] = (short) (i == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * i);

                        if (codesB[i * 2] == codesB[i * 2 + 1]) {
                            flag = false;
                        }

                        // This works as an if: on equal picks, i steps back so the same row is
                        // drawn again.
                        while (!flag) {
                            i--;
                            break;
                        }
                    }

                    codesB[14] = (short) (7 * 8);
                    codesB[15] = (short) (7 * 8 + 1);

                    stage = 15;

                    for (int i = 0; i < 4; i++) {
                        short swap6 = (short) codesB[i * 2];
                        codesB[i * 2] = codesB[i * 2 + 8 + 1];
                        codesB[i * 2 + 8 + 1] = (short) swap6;
                    }

                    for (int i = 0; i < boardCells.length; i++) {
                        for (int j = 0; j < 8; j++) {
                            boardCells[i][j] = 0;
                        }
                    }

                    for (int i = 0; i < codesA.length; i++) {
                        codesA[i] = -1;
                    }

                    for (int i = 0; i < 16; i++) {
                        if (cardTypes[codesB[i]] == -1) {
                            boardCells[i][0] = -1;
                        } else {
                            boardCells[i][0] = packedData[cardTypes[codesB[i]]];
                        }
                    }
                }
            } else if (stageIndex == 5) {
                int temp2 = 0;
                short temp3 = -1;

                for (int i = 0; i < size; i++) {
                    if (cardTypes[i] == -1) {
                        // temp2 walks 64 entries at row (temp2/8)%4, column currentCol +
                        // (temp2/32)*8 + temp2%8. For example, temp2 = 37 gives row 0, column
                        // currentCol+13. Values already placed and -1 are skipped, wrapping at 64,
                        // and temp2 carries over between empty positions.
                        temp3 = shortTables[(temp2 / 8) % 4][currentCol + ((temp2 / 8) / 4) * 8 + ((temp2) % 8)];

                        while (true) {
                            // 开始循环判断与已有的重复
                            boolean flag = true;
                            for (int j = 0; j < size; j++) {
                                if (cardTypes[j] == temp3 || temp3 == -1) {
                                    temp2++;
                                    temp2 %= 8 * 8;
                                    temp3 = shortTables[(temp2 / 8) % 4][currentCol + ((temp2 / 8) / 4) * 8
                                            + ((temp2) % 8)];
                                    flag = false;
                                    break;
                                }
                            }

                            if (flag) {
                                cardTypes[i] = (short) temp3;
                                break;
                            }
                        }
                    }
                }

                if (bonusTicks == 0) {
                    homeIndex = randomRange(0, size - 1);
                }

            } else {
                int temp3;
                int temp2;
                short temp = -1;

                if (size == 56) {
                    temp3 = size + 2;
                } else {
                    temp3 = size;
                }

                for (int i = 0; i < temp3; i++) {
                    if (cardTypes[i] == -1) {
                        // For size 56, the empty column-7 positions of rows 1 to 6 stay -1; only
                        // the other empty positions are filled.
                        if (!(size == 56 && (i + 1) / 8 != 1 && (i + 1) % 8 == 0)) {
                        } else {
                            cardTypes[i] = -1;
                            continue;
                        }
                    } else {
                        continue;
                    }

                    temp2 = 0;
                    for (int j = currentCol; j < colEnd; j++) {
                        for (int k1 = 0; k1 < 4; k1++) {
                            if (shortTables[k1][j] != -1) {
                                temp2++;
                            }
                        }
                    }

                    if (stageIndex > 5) {
                        temp2 += 8;
                    }

                    cardCount = randomRange(0, temp2 - 1);
                    // cardCount is split over four rows of width colEnd-currentCol+1. With
                    // currentCol=0 and colEnd=12 the width is 13, so cardCount 27 reads row 2,
                    // column 1.
                    temp = (short) shortTables[cardCount / (colEnd - currentCol + 1)][currentCol
                            + (cardCount % (colEnd - currentCol + 1))];

                    while (true) {
                        // 开始循环判断与已有的重复
                        boolean flag = true;
                        for (int j = 0; j < (size == 56 ? size + 2 : size); j++) {
                            if (cardTypes[j] == temp || temp == -1) {
                                cardCount++;
                                // A duplicate or -1 entry moves the draw on to the next entry,
                                // wrapping over all four rows of the range.
                                cardCount %= ((colEnd - currentCol + 1) * 4);
                                temp = (short) shortTables[cardCount / (colEnd - currentCol + 1)][currentCol
                                        + (cardCount % (colEnd - currentCol + 1))];
                                flag = false;
                                break;
                            }
                        }

                        if (flag) {
                            cardTypes[i] = (short) temp;
                            break;
                        }
                    }
                }

                // bonusTicks still holds its value from before this call; it is reset to cellCount
                // at the end.
                if (bonusTicks == 0) {
                    if (stageIndex > 5) {
                        cardCount = randomRange(0, size + 1);
                        // Rerolls so home is never an empty column-7 position of rows 1 and up.
                        // Row 0, 56 and 57 remain possible.
                        while (cardCount / 8 != 0 && cardCount % 8 == 7) {
                            cardCount = randomRange(0, size + 1);
                        }
                        homeIndex = cardCount;
                    } else {
                        homeIndex = randomRange(0, size - 1);
                    }
                }

                if (homeIndex == 7 * 8 || homeIndex == (7 * 8 + 1)) {
                    for (int i = 0; i < 7; i++) {
                        boolean flag = true;
                        codesB[i * 2] = (short) (i == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * i);
                        codesB[i * 2 + 1] = (short) (i == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * i);

                        if (codesB[i * 2] == codesB[i * 2 + 1]) {
                            flag = false;
                        }

                        while (!flag) {
                            i--;
                            break;
                        }
                    }

                    codesB[14] = (short) (7 * 8);
                    codesB[15] = (short) (7 * 8 + 1);

                    stage = 15;

                    for (int i = 0; i < 4; i++) {
                        short swap4 = (short) codesB[i * 2];
                        codesB[i * 2] = codesB[i * 2 + 8 + 1];
                        codesB[i * 2 + 8 + 1] = (short) swap4;
                    }

                    for (int i = 0; i < boardCells.length; i++) {
                        for (int j = 0; j < 8; j++) {
                            boardCells[i][j] = 0;
                        }
                    }

                    for (int i = 0; i < codesA.length; i++) {
                        codesA[i] = -1;
                    }

                    for (int i = 0; i < 16; i++) {
                        if (cardTypes[codesB[i]] == -1) {
                            boardCells[i][0] = -1;
                        } else {
                            boardCells[i][0] = packedData[cardTypes[codesB[i]]];
                        }
                    }
                }
            }
        } else {
            // In this layout each position holds the card with its own number. cardTypes must
            // already have at least 32 entries.
            for (int i = 0; i < size; i++) {
                cardTypes[i] = (short) i;
            }
            homeIndex = currentIds[0] = shortTables[cursorRow2][colStart];
        }

        // loadUnitFlags runs only when home is a board position, not slot 56 or 57.
        if (homeIndex == 56 || homeIndex == 57) {
        } else {
            loadUnitFlags();
        }

        loadLongNames();

        bonusTicks = cellCount;
    }

    private static void clearBuffers() {
        for (int i = 0; i < codesC.length; i++) {
            codesC[i] = (short) 0;
        }

        for (int i = 0; i < codesD.length; i++) {
            codesD[i] = (short) 0;
        }

        for (int i = 0; i < codesE.length; i++) {
            codesE[i] = (short) 0;
        }

        for (int i = 0; i < flagBuffer.length; i++) {
            flagBuffer[i] = (byte) 0;
        }
    }

}
