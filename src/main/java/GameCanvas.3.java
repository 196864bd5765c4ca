import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

   public static long frameTime = 0L;
   private static int roundCount = 0;


   public static int animFrame4 = 0;
   public static boolean active = true;
   private static Graphics screenGraphics;
   public static String[] strings;
   public static byte[][] tileData;
   public static int[][] cupPixels;
   public static int[] tileCounts;
   public static int[] cupBits;
   public static GameApp activeSprite;
   public static int[][] colorTables;
   public static int imageWidth;
   public static int imageHeight;
   public static short[][] shortTables;
   public static int cursorX4;

   private static byte[] blockSixData;
   private static byte[] blockSevenData;
   public static int currentScreen;
   private static GameApp otherSprite;

   private static int[] currentIds = new int[2];

   public static int screenState = 1;

    private static boolean buffersReady;
    private static Hud assets;
   public static Graphics backBuffer;
    private static Image cursorImage;
    private static Image bgImage;
    private static Image panelImage;
    private static Image boxImage;
    private static Image buttonImage4;
    private static Image barBackground;
    private static Image flagImage;
    private static Image imageCursor;
    private static Image arrowIcon;
    private static Image hudImage;
    private static Image bubbleImage;
    private static Image arrowImage;
    private static Image overlayImage;
    private static Image frameImage;
    public static Image offscreenImage;
   public static Graphics backBuffer2;
   public static Graphics auxGraphics;
   public static int lastSelection = 0;
   public static boolean canScroll = true;

    private static boolean isDirty = false;
    private static StringBuffer textBuffer = new StringBuffer();
   public static byte[] byteBuffer;
    private static int scrollTextY = 0;
    private static int clipWidth;
    private static int scrollOffset;
   public static byte[][][] levelData2;
   public static int bannerHeight;
   public static int fieldIndex = 0;
   public static int playerTwoSel = 0;
    private static boolean selectionChanged = false;

    private static int loadedOffsetX;
    private static int loadedOffsetY;


   public static byte[] audioBuffer;
   public static Image eventTick;
   public static Image logoImage;
    public static int actionMode = 3;
    public static int cameraMode = 2;
   public static int colorC = 3;
   public static int colorD = 4;

   public static int countLimit = 5;
   public static int counterA;
   public static int direction;
   public static int limitA;
   public static int itemCount2;
   public static long deadline = 0L;
   public static boolean alarmOn = false;

   public static int bottomY;
   public static int itemTotal;
   public static byte[] charWidths;
   public static byte[] charHeights;
   public static int coinCount;
   public static int bonus;
    private static short[] paletteShorts;


   public static int animId;
   public static int flagBits;
   public static int highlight;
   public static int screenMode;
   public static byte[] dataTypeTwo;
   public static byte[] dataTypeThree;
    private static String[] unitNames;
    private static String[] playerNames;
    private static byte[] timeTable;
    private static byte[] offsetTable;
   public static short[] pathLengths;
    private static short[] cardTypes;
    private static int boardMode;








   public static int bonus3;
    public static boolean autoMode;
    private static final int[] itemIndices;


   private static void showSpriteAt(int x, int y) {
      int spriteIndex = x;
      // The sprite is rebuilt only when the requested index changes. Its kind is index + 24 and
      // its text is string 553 + index.
      if (activeSprite == null || activeSprite.kind != spriteIndex + 24) {
         activeSprite = new GameApp();
         activeSprite.kind = spriteIndex + 24;
         activeSprite.hud = new Hud();
         activeSprite.hud.id = spriteIndex + 24;
         activeSprite.hud.setText(strings[553 + spriteIndex]);
      }

      if (y == 0) {
         activeSprite.setState(1, false);
         activeSprite.resetFrame();
      } else {
         activeSprite.setState(0, true);
      }

      activeSprite.hud.draw(screenGraphics, 88, 84, false, false, activeSprite.frameIndex, y);
   }

   private static Image loadImage(String path, int palette) throws Exception {
      return loadImageData(path, palette, false);
   }

   // Reads a run-length coded, paletted image; "cup" images only keep their palettes and raw data.
   private static Image loadImageData(String path, int palette, boolean chunked) throws Exception {
      DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
      // The header is little-endian: 8 bytes skipped, then width and height as 16-bit values, then
      // 10 more bytes skipped before the palette block.
      stream.skipBytes(8);
      int width = readUnsignedLe16(stream);
      int height = readUnsignedLe16(stream);
      stream.skipBytes(10);
      int rows = height;
      // Chunked loading decodes in horizontal strips of at most 4800 pixels to keep the int buffer
      // small. For example, width 176 gives 27 rows, so each strip holds 4752 pixels.
      if (chunked && width * rows > 4800) {
         rows = 4800 / width;
      }

      int chunkSize = rows * width;
      int[] pixels = new int[chunkSize];
      Image image = null;
      if (chunked) {
         image = Image.createImage(width, height);
      }

      int paletteCount = stream.readUnsignedByte();
      int colorCount = stream.readUnsignedByte();
      // shift becomes the number of bits needed for a colour index and mask becomes that many low
      // bits. For example, 16 colours give shift 4 and mask 15, and a single colour gives shift 0
      // and mask 0.
      int bits = colorCount - 1;
      int mask = 1;
      int shift = 0;
      while (bits != 0) {
         bits >>= 1;
         mask <<= 1;
         shift++;
      }
      mask--;

      // In screen state 5 the existing tables are overwritten in place, so they must already hold
      // at least paletteCount rows of colorCount entries.
      if (screenState != 5) {
         colorTables = new int[paletteCount][];
      }

      // A 13-character path with "cup" at 1..3 has a digit at 4 counted from '1', so "1" maps to
      // slot 0. Its palettes are stored flattened as paletteIndex * colorCount + colorIndex.
      if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
         int cup = path.charAt(4) - '1';
         cupPixels[cup] = new int[paletteCount * colorCount];
         tileCounts[cup] = colorCount;
      }

      for (int paletteIndex = 0; paletteIndex < paletteCount; ++paletteIndex) {
         if (screenState != 5) {
            colorTables[paletteIndex] = new int[colorCount];
         }

         for (int colorIndex = 0; colorIndex < colorCount; ++colorIndex) {
            int color;
            // Any colour whose top (alpha) byte is zero becomes 0, so every fully transparent
            // entry is stored the same way.
            if (((color = readIntLe(stream)) & ~0xffffff) == 0) {
               color = 0;
            }

            colorTables[paletteIndex][colorIndex] = color;
            if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
               cupPixels[path.charAt(4) - '1'][paletteIndex * colorCount + colorIndex] = color;
            }
         }
      }

      int format = readUnsignedLe16(stream);
      int dataLength = readUnsignedLe16(stream);
      // Cup images keep their index bits and raw compressed bytes and return null. imageWidth and
      // imageHeight are not updated for them.
      if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
         int cup = path.charAt(4) - '1';
         cupBits[cup] = shift;
         tileData[cup] = new byte[dataLength];
         stream.readFully(tileData[cup]);
         stream.close();
         return null;
      }

      int pos = 0;
      int total = width * height;
      int stripY = 0;
      if (chunked) {
         // In format 25840 each byte holds a colour index in its low shift bits and a run in the
         // rest, and writes run + 1 pixels. For example, with shift 4, byte 0x35 gives colour 5
         // for 4 pixels.
         if (format == 25840) {
            while (pos < total) {
               int value = stream.readUnsignedByte() & 255;
               int color = colorTables[palette][value & mask];
               int run = value >> shift;
               while (run-- >= 0) {
                  // A strip is drawn when its buffer fills or the last pixel is written, and
                  // stripY moves down by rows each time. Chunked loading decodes only format
                  // 25840.
                  int slot = pos % chunkSize;
                  pixels[slot] = color;
                  pos++;
                  if (slot == chunkSize - 1 || pos == total) {
                     Image strip = Image.createRGBImage(pixels, width, rows, true);
                     image.getGraphics().drawImage(strip, 0, stripY, 0);
                     stripY += rows;
                  }
               }
            }
         }
      } else if (format == 25840) {
         while (pos < total) {
            int value = stream.readUnsignedByte() & 255;
            int color = colorTables[palette][value & mask];
            int run = value >> shift;
            while (run-- >= 0) {
               pixels[pos++] = color;
            }
         }
      } else if (format == 10225) {
         // A byte above 127 repeats the next byte's colour (byte - 128) times, so 0x85 0x02 gives
         // 5 pixels of colour 2. A smaller byte is itself one colour index.
         while (pos < total) {
            int value;
            if ((value = stream.readUnsignedByte() & 255) > 127) {
               int colorIndex = stream.readUnsignedByte() & 255;
               int color = colorTables[palette][colorIndex];
               int run = value - 128;
               while (run-- > 0) {
                  pixels[pos++] = color;
               }
            } else {
               pixels[pos++] = colorTables[palette][value];
            }
         }
      } else if (format == 22258) {
         // A byte above 127 is followed by (byte - 128) literal colour indices. A smaller byte
         // repeats the next index that many times. A count of 0 or 128 still consumes its byte but
         // writes nothing.
         while (pos < total) {
            int value;
            if ((value = stream.readUnsignedByte() & 255) > 127) {
               value -= 128;
               while (value-- > 0) {
                  pixels[pos++] = colorTables[palette][stream.readUnsignedByte() & 255];
               }
            } else {
               int color = colorTables[palette][stream.readUnsignedByte() & 255];
               while (value-- > 0) {
                  pixels[pos++] = color;
               }
            }
         }
      }

      // Only screen states 5 and 6 keep the colour tables after the load.
      if (screenState != 5 && screenState != 6) {
         colorTables = null;
      }

      stream.close();
      imageWidth = width;
      imageHeight = height;
      if (!chunked) {
         image = Image.createRGBImage(pixels, width, height, true);
      }

      System.gc();
      return image;
   }

   private static void loadStringTable() throws Exception {
      DataInputStream stream;
      // The "/o" resource starts with a section count and 4-byte index. The string block follows
      // directly, with its own count, a skipped index and that many UTF strings.
      int indexSize = (stream = new DataInputStream("/o".getClass().getResourceAsStream("/o"))).readUnsignedShort() * 4;
      stream.skipBytes(indexSize);
      int count = stream.readUnsignedShort();
      stream.skipBytes(count * 4);
      strings = null;
      strings = new String[count];

      int i;
      for(i = 0; i < count; ++i) {
         strings[i] = stream.readUTF();
      }

      stream.close();

      for(i = 0; i < 14; ++i) {
         String text = strings[72 + i];

         for(int pos = 0; pos < text.length(); ++pos) {
            // In strings 72..85, an apostrophe is doubled when it follows a space, precedes a
            // space, '!', ',' or '.', ends the text, or starts it without a second apostrophe. A
            // one-character text is caught by the end test before charAt(pos + 1) is reached.
            if (text.charAt(pos) == 39 && (pos > 1 && text.charAt(pos - 1) == 32 || pos < text.length() - 1 && (text.charAt(pos + 1) == 32 || text.charAt(pos + 1) == 33 || text.charAt(pos + 1) == 44 || text.charAt(pos + 1) == 46) || pos == text.length() - 1 || pos == 0 && text.charAt(pos + 1) != 39)) {
               StringBuffer buffer = new StringBuffer();
               String head = text.substring(0, pos);
               String tail = text.substring(pos + 1, text.length());
               buffer.append(head);
               buffer.append("''");
               buffer.append(tail);
               text = buffer.toString();
               // Skips the inserted apostrophe so it is not examined again.
               ++pos;
            }
         }

         strings[72 + i] = text;
      }

   }

   private static void loadLevelData(int level) throws Exception {
      DataInputStream stream = new DataInputStream("/o".getClass().getResourceAsStream("/o"));
      int firstCount = stream.readUnsignedShort();
      byte[] firstIndex = new byte[firstCount * 4];
      stream.readFully(firstIndex);
      // Skips the first section by its first index entry, then reads the second section's index of
      // end offsets.
      stream.skipBytes(readInt(firstIndex, 0));
      int secondCount = stream.readUnsignedShort();
      byte[] secondIndex = new byte[secondCount * 4];
      stream.readFully(secondIndex);
      int start;
      if (level > 0) {
         start = readInt(secondIndex, (level - 1) * 4);
         stream.skipBytes(start);
      } else {
         start = 0;
      }

      stream.skip(12L);
      // Entry level spans from the previous end offset to its own, minus a 12-byte header. For
      // example, ends 100 and 250 give level 1 a buffer of 250 - 12 - 100 = 138 bytes.
      audioBuffer = new byte[readInt(secondIndex, level * 4) - 12 - start];
      stream.readFully(audioBuffer);
      loadedOffsetX = 2127;
      loadedOffsetY = 915;
      stream.close();
   }

   private static void initCharacter(int id) {
      if (Hud.huds == null) {
         Hud.huds = new Hud[26];
      }

      Hud.huds[id] = new Hud();
      Hud.huds[id].id = id;
      // These string indices belong to ids 1, 3, 7, 9, 10, 15, 18, 19, 21 and 22. Their huds are
      // created empty here and get their text or are cleared during the loading steps.
      if (493 + id != 496 && 493 + id != 494 && 493 + id != 514 && 493 + id != 515 && 493 + id != 503 && 493 + id != 508 && 493 + id != 511 && 493 + id != 512 && 493 + id != 502 && 493 + id != 500) {
         Hud.huds[id].setText(strings[493 + id]);
         // Ids 23..25 fill slots 0..2. Width is 6/5 of stats[0] and height is the extra part, so
         // stats[0] 10 gives width 12 and height 2.
         if (id >= 23) {
            charWidths[id - 26 + 3] = (byte)(Hud.huds[id].stats[0] * 6 / 5);
            charHeights[id - 26 + 3] = (byte)(charWidths[id - 26 + 3] - Hud.huds[id].stats[0]);
         }
      }

   }

   private static void resetSprites() {
      // Slot 2 comes from id 25, so with a width of 12 the banner is (12 + 2) * 3 + 6 = 48.
      bannerHeight = (charWidths[2] + 2) * 3 + 6;

      for(int i = 0; i < GameApp.spriteCount; ++i) {
         GameApp.sprites[i].hud = Hud.huds[GameApp.sprites[i].kind];
         if (GameApp.sprites[i].kind != 3 && GameApp.sprites[i].kind != 1 && GameApp.sprites[i].kind != 21 && GameApp.sprites[i].kind != 22 && GameApp.sprites[i].kind != 10 && GameApp.sprites[i].kind != 15 && GameApp.sprites[i].kind != 17 && GameApp.sprites[i].kind != 18 && GameApp.sprites[i].kind != 19 && GameApp.sprites[i].kind != 9 && GameApp.sprites[i].kind != 7) {
            GameApp.sprites[i].setState(GameApp.sprites[i].animId, true);
         }
      }

   }

   private static void readDataBlock(byte[] data, int block) {
      // The data starts with a count n and n 16-bit offsets, so block 0 begins at 2 + 2n. Block b
      // begins there plus offset entry b - 1.
      int offset = 2 + readShort(data, 0) * 2;
      if (block != 0) {
         offset += readShort(data, 2 + (block - 1) * 2);
      }

      if (block == 0) {
         // Counts and lengths here are signed bytes, so each must stay at or below 127. Block
         // numbers above 8 read nothing.
         byte groupCount = data[offset++];
         levelData2 = new byte[groupCount][][];

         for(int i = 0; i < groupCount; ++i) {
            byte entryCount = data[offset++];
            levelData2[i] = new byte[entryCount][];

            for(int j = 0; j < entryCount; ++j) {
               levelData2[i][j] = new byte[8];
               System.arraycopy(data, offset, levelData2[i][j], 0, 8);
               offset += 8;
            }
         }
      } else if (block == 1) {
         byte tableCount = data[offset++];
         shortTables = new short[tableCount][];

         for(int i = 0; i < tableCount; ++i) {
            short length = readShort(data, offset);
            offset += 2;
            shortTables[i] = new short[length];

            for(int j = 0; j < length; ++j) {
               shortTables[i][j] = readShort(data, offset);
               offset += 2;
            }
         }
      } else if (block >= 2 && block <= 7) {
         byte length = data[offset++];
         byte[] bytes = new byte[length];
         System.arraycopy(data, offset, bytes, 0, length);
         if (block == 2) {
            dataTypeTwo = bytes;
         } else if (block == 3) {
            dataTypeThree = bytes;
         } else if (block == 4) {
            timeTable = bytes;
         } else if (block == 5) {
            offsetTable = bytes;
         } else if (block == 6) {
            blockSixData = bytes;
         } else if (block == 7) {
            blockSevenData = bytes;
         }
      } else if (block == 8) {
         byte count = data[offset++];
         pathLengths = new short[count];

         for(int i = 0; i < count; ++i) {
            pathLengths[i] = readShort(data, offset);
            offset += 2;
         }
      }

   }

    private static void updateScene2() {
        try {
            GameCanvas.resetKeys();
            // Each odd animFrame4 value runs one loading step. Other values only collect garbage
            // and pause 10 ms. Any exception is printed and swallowed, so a failed step leaves its
            // fields as they were.
            switch (animFrame4) {
                case 11:
                    ++roundCount;
                    Slot.counter = 0;
                    GameCanvas.deadline = 0L;
                    GameCanvas.alarmOn = false;
                    canScroll = false;


                    // 3 marks colorC as unset, and a new value is picked once. It later selects
                    // strings 521+colorC and 524+colorC and the level data.
                    if (colorC == 3) {
                        colorC = randomRange(0, 2);
                    }

                    if (screenMode == 2) {
                        actionMode = 0;
                    } else if (actionMode == 3) {
                        if (roundCount < 4) {
                            actionMode = 0;
                        } else {
                            int roll;
                            actionMode = (roll = randomRange(0, 9)) == 1 ? 1 : (roll % 5 == 0 ? 2 : 0);
                        }

                        if (actionMode == 0) {
                            countLimit = 0;
                        } else if (actionMode == 1) {
                            countLimit = 4;
                        } else {
                            countLimit = 5;
                        }
                    }

                    // This also runs when actionMode was preset but countLimit still holds its
                    // initial 5.
                    if (countLimit == 5) {
                        countLimit = randomRange(0, 1) == 0 ? 0 : randomRange(0, 4);
                    }

                    buildIcons();
                    if (autoMode) {
                        playerNames[0] = unitNames[itemIndices[currentIds[0]]];
                        playerNames[1] = unitNames[itemIndices[currentIds[1]]];
                    } else if (boardMode == 0) {
                        playerNames[0] = unitNames[currentIds[0]];
                        playerNames[1] = unitNames[currentIds[1]];
                    } else {
                        playerNames[0] = unitNames[cardTypes[currentIds[0]]];
                        playerNames[1] = unitNames[cardTypes[currentIds[1]]];
                    }

                    coinCount = randomRange(1, 5);
                    bonus = actionMode == 0 ? randomRange(20, 30) : (actionMode == 1 ? randomRange(0, 5) : randomRange(6, 19));

                    // Names are cleared only after playerNames has copied its two references
                    // above, so this loop must stay after that block.
                    for (int i = 0; i < unitNames.length; i++) {
                        unitNames[i] = null;
                    }

                    releaseResources();
                    if (Hud.huds[9] != null) {
                        Hud.huds[9].clear();
                    }

                    if (Hud.huds[7] != null) {
                        Hud.huds[7].clear();
                    }

                    resetBottom();
                    initParticles();
                    if (Hud.subAssets != null) {
                        Hud.subAssets.clear();
                        Hud.tables = null;
                    }

                    Hud.subAssets.setText(GameCanvas.strings[493]);
                    break;
                case 13:
                    createBuffer();
                    break;
                case 15:
                    logoImage = Image.createImage(strings[521 + colorC]);
                    break;
                case 17:
                    Hud.huds[10].setText(GameCanvas.strings[503]);
                    direction = randomRange(0, 9) < 5 ? -1 : 1;
                    itemCount2 = randomRange(40, 60);
                    limitA = direction == -1 ? 2 : itemCount2;
                    break;
                case 19:
                    eventTick = loadImage(GameCanvas.strings[524 + colorC], actionMode);
                    break;
                case 21:
                    loadLevelData(colorC);
                    break;
                case 23:
                    Hud.huds[18].setText(GameCanvas.strings[511]);
                    Hud.huds[19].setText(GameCanvas.strings[512]);
                    Hud.huds[1].setText(GameCanvas.strings[494]);
                    if (colorD == 4) {
                        colorD = randomRange(0, 3);
                    }

                    Hud.huds[3].setText(strings[496]);
                    GameApp.buttonA.setState(1, true);
                    GameApp.buttonB.setState(0, true);
                    Hud.huds[21].setText(GameCanvas.strings[514]);
                    Hud.huds[22].setText(GameCanvas.strings[515]);
                    if (colorC == 0) {
                        Hud.huds[15].setText(GameCanvas.strings[508]);
                        GameApp.board.flagBits = 687;
                        GameApp.board.highlight = 575;
                    } else {
                        Hud.huds[15].setText(GameCanvas.strings[519]);
                        GameApp.board.flagBits = 0;
                        GameApp.board.highlight = 846;
                    }

                    GameApp.board.animId = 0;

                    for (int i = 0; i < GameApp.spriteCount; ++i) {
                        // These kinds are the ones resetSprites leaves alone. Their huds get their
                        // text just above, so their animation starts only here.
                        if (GameApp.sprites[i].kind == 3 || GameApp.sprites[i].kind == 1
                                || GameApp.sprites[i].kind == 21 || GameApp.sprites[i].kind == 22
                                || GameApp.sprites[i].kind == 15 || GameApp.sprites[i].kind == 17
                                || GameApp.sprites[i].kind == 18 || GameApp.sprites[i].kind == 19) {
                            GameApp.sprites[i].setState(GameApp.sprites[i].animId, true);
                        }
                    }
                    break;
                case 25:
                    if (null == assets) {
                        assets = new Hud();
                    }
                    assets.id = 50;
                    assets.setText(GameCanvas.strings[539]);

                    break;
                case 27:
                    paletteShorts = new short[2580];
                    Hud.huds[1].reset();
                    // countLimit, chosen in step 11, indexes hud 2's frame sets, so this step must
                    // come after it.
                    Hud.frames[101] = Hud.huds[2].frameSets[countLimit][0];

                    break;
                case 29:
                    if (screenMode == 0 || screenMode == 3 || screenMode == 6) {
                        loadIndexedImage("/t");
                        buildSprites();
                    }
                    break;
                case 31:
                    hudImage = loadImage(GameCanvas.strings[529], 0);
                    break;
                case 33:
                    flagImage = loadImage(GameCanvas.strings[540], 0);
                    imageCursor = mirrorImage(loadImage(GameCanvas.strings[543], 0));
                    break;
                case 35:
                case 41:
                    break;
                case 37:
                    arrowIcon = loadImage(GameCanvas.strings[542], 0);
                    // imageWidth and imageHeight hold the size of the last non-cup image, so they
                    // are read right after that load.
                    clipWidth = imageWidth;
                    scrollOffset = imageHeight;
                    break;
                case 39:
                    bubbleImage = mirrorImage(loadImage(GameCanvas.strings[528], 0));
                    break;
                case 45:
                    arrowImage = loadImage(GameCanvas.strings[544], 0);
                    break;
                case 47:
                    buttonImage4 = Image.createImage(30, 22);
                    backBuffer = buttonImage4.getGraphics();
                    backBuffer.setClip(0, 0, 30, 22);
                    backBuffer.setColor(0);
                    backBuffer.fillRect(0, 0, 30, 22);
                    barBackground = Image.createImage(64, 5);
                    backBuffer2 = barBackground.getGraphics();
                    backBuffer2.setColor(0);
                    backBuffer2.fillRect(0, 0, 64, 5);
                    break;
                case 49:
                    fieldIndex = GameState.player.position;
                    playerTwoSel = GameState.opponent.position;
                    GameState.player.setPosition(fieldIndex);
                    GameState.opponent.setPosition(playerTwoSel);
                    if (bonus3 <= 1 && lastSelection < 1) {
                        GameState.nextState = 2;
                        screenMode = 6;
                        GameState.level = bonus3;
                    }

                    setScreenState(10);
                    // The screen state changes first, then animFrame4 is set to 38.
                    animFrame4 = 38;
                    break;
                default:
                    System.gc();
                    Thread.sleep(10L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Cuts one of the three frames laid side by side, chosen at random.
    private static Image mirrorImage(Image source) {
        Image frame = Image.createImage(source.getWidth() / 3, source.getHeight());
        Graphics graphics = frame.getGraphics();
        // Frame k is drawn at x = -k * frame width, with anchor 20 (TOP | LEFT), so only that
        // third shows.
        graphics.drawImage(source, randomRange(0, 2) * -frame.getWidth(), 0, 20);
        return frame;
    }

    private static int readUnsignedLe16(DataInputStream stream) throws Exception {
        // Reads low byte first, so bytes 0x34 0x12 give 0x1234.
        return (stream.readByte() & 0xff) | (stream.readByte() & 0xff) << 8;
    }

    private static int readIntLe(DataInputStream stream) throws Exception {
        return (stream.readByte() & 0xff) | (stream.readByte() & 0xff) << 8
                | (stream.readByte() & 0xff) << 16 | (stream.readByte() & 0xff) << 24;
    }

    private static int wrapIndex(int index, int count) {
        // Gives a wrapped result for index from -count upward, for example -1 with count 5 gives
        // 4. count must not be zero.
        return (index + count) % count;
    }

    // Moves the index back or forward when one of the two keys is pressed, wrapping around count.
    private static int cycleSelection(int prevKey, int nextKey, int index, int count, boolean markChanged) {
        if (isKeyPressed(prevKey) || isKeyPressed(nextKey)) {
            int moved;
            // When both keys are down, prevKey wins. selectionChanged is only ever set here, never
            // cleared.
            if (isKeyPressed(prevKey)) {
                index--;
                moved = index;
            } else {
                index++;
                moved = index;
            }
            index = wrapIndex(moved, count);
            selectionChanged = markChanged ? true : selectionChanged;
        }
        return index;
    }

    // Scrolls the text upward and restarts it from the bottom once it has left the box.
    private static void drawScrollingText(String text) {
        // The full 176x220 clip lets the box be drawn before the text is clipped to its inner
        // area.
        screenGraphics.setClip(0, 0, 176, 220);
        if (currentScreen != 113) {
            fillBox(5, 50, 160, 110, 4, 7104883);
            drawBox(5, 50, 160, 110, 4, 13816534, true);
        }
        screenGraphics.setClip(5, 60, 160, 88);
        screenGraphics.setColor(16777215);
        int lines = drawWrappedText(text, currentScreen != 121 ? 88 : 18, scrollTextY, 12, currentScreen != 121 ? 2 : 1, 0, -1, false, true);
        // Text rises 2 pixels per call at 12 pixels per line and restarts at 164 once its bottom
        // passes 44. With 3 lines, that happens when scrollTextY drops below 8.
        scrollTextY -= 2;
        if (scrollTextY + lines * 12 < 44) {
            scrollTextY = 164;
        }
    }
}
