/*
 * Runs one play session of a side-scrolling runner as a four-state machine driven from outside:
 * update advances a frame, handleInput, keyReleased and the pointer methods react to input, and
 * paint draws the current state. The world is a Vector of 30-pixel Platform columns, fixed slot
 * arrays for obstacles and enemies, and a single boss. Each time the scroll offset reaches 30, the
 * first column is dropped, every stored x shifts left by 30 and one new column is generated, so
 * platforms keeps its length. Nearly all game state is static, so the constructor and the restart
 * path reset it field by field. GameRes resources, loaded by update in state 0, must be present
 * before buildBackground can draw.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements GameListener
{
	private static int topSpace = 0;
	private static int leftGap = 0;
	/**
	 * Frame counter for the background. update halves it into leftGap, so the background moves one
	 * pixel every two frames.
	 */
	private static int backgroundTicks = 0;
	private Canvas canvas;
	/**
	 * 0 shows the loading screen, 1 runs the game, 2 shows the game-over dialog with final and top
	 * score, and 3 shows the pause dialog. update, handleInput, paint and the pointer methods all
	 * switch on it.
	 */
	private int state;
	private static int topGap;
	/**
	 * Pixels the first column has scrolled past its slot, from 0 to 29. Every drawn world x
	 * subtracts it, and reaching 30 triggers the column shift in update.
	 */
	private static int scrollOffset = 0;
	/**
	 * Column list of the scrolling ground, leftmost first. Each column is 30 px wide, and the row
	 * index times 30 minus scrollOffset gives its screen x.
	 */
	private static Vector platforms = new Vector();
	/**
	 * Ten slots of {type, x, y}, where type -9999 marks a free slot. x is measured from the left
	 * edge of platforms element 0, so it drops by 30 whenever that column is removed. Types 0 to 2
	 * are props over gaps, while 10 to 19 and 20 to 29 select frames of the two obstacle sprites.
	 */
	private static int[][] obstacles = new int[10][3];
	/**
	 * Five slots of {type, x, y} laid out like obstacles. Only types 3 and 4 are drawn and tested
	 * for collisions.
	 */
	private static int[][] enemies = new int[5][3];
	private static Platform temp;
	private static Platform column = new Platform();
	private static Platform nearColumn = new Platform();
	private int segmentLength = 0;
	private int segmentHeight = 0;
	/**
	 * Set when the current segment has no columns left. The next column step then rolls a new
	 * segment before building its column.
	 */
	private static boolean newSegment = true;
	private static int topMargin = 20;
	/**
	 * 0 for a gap and 1 for ground. It toggles on each new segment, so starting at 1 makes the
	 * first generated segment a gap.
	 */
	private static int segmentMode = 1;
	private static boolean gameOver = false;
	private static boolean bossHit = false;
	private static int segmentStyle = 0;
	private static int tick = 0;
	/**
	 * Jump power while the jump input is held. It is reset to 20 on each press and raised by
	 * update up to 50.
	 */
	private static int maxJump = 20;
	private static int speedupCounter = 0;
	private boolean jumping = false;
	/**
	 * Static and never reset by the constructor or a restart, so it carries over between runs.
	 */
	private static int topScore = 0;
	private static int[] availableSpeeds = { 8, 10, 15 };
	private static int runSpeed = 6;
	/**
	 * Index of the availableSpeeds entry that the next speedup applies. runSpeed starts at 6,
	 * below every entry, and enemy collisions step the index back.
	 */
	private static int speedIndex = 0;
	private static boolean bonusShown = false;
	private static int bonusFrame = 0;
	private static int bonusX = 0;
	private static int bonusY = 0;
	private static StringBuffer scoreString = new StringBuffer();
	private static StringBuffer pointsText = new StringBuffer();
	private static int score = 0;
	private static int stompCount = 0;
	/**
	 * score plus 100 per stomp, computed when the run ends.
	 */
	private static int finalScore = 0;
	/**
	 * Number of columns scrolled between speedups.
	 */
	private static int speedupInterval = 20;
	private static boolean powerup_exist = false;
	private static int powerup_left = 30;
	private static int powerup_top = 40;
	private static int powerup_frame = 0;
	/**
	 * Allows a new boss to be placed. bossLeft is a world x like obstacle x, bossJumpY is the
	 * ground top the boss lands on, and bossEntry is both its landing phase and its sprite frame.
	 */
	private static boolean bossReady = true;
	private static int bossColumns = 0;
	private static int bossEntry = 0;
	private static int bossLeft = -20;
	private static int bossTop = -20;
	private static int bossJumpY = 0;
	/**
	 * Shortest ground segment. It is raised to 14 when speedIndex reaches 2 and put back to 10 on
	 * an enemy collision.
	 */
	private static int minSegmentLength = 10;
	private static int gcCounter = 0;

	/**
	 * Resets every static field the run depends on, because static values outlive a previous
	 * GameScreen. It then builds the flat start with resetGame and leaves state 0, so the first
	 * update loads resources. topScore is kept.
	 */
	GameScreen(final Canvas canvas, final int mode) {
		DebugLog.enter("> GameScreen.GameScreen()");
		this.canvas = canvas;
		// newSegment true makes the first scrolled column roll a fresh segment, so any
		// segmentLength left from an earlier run is overwritten before it is used.
		newSegment = true;
		gameOver = false;
		bossHit = false;
		segmentMode = 1;
		score = 0;
		stompCount = 0;
		scrollOffset = 0;
		minSegmentLength = 10;
		bossLeft = -20;
		bossTop = -40;
		bossHit = false;
		bossReady = true;
		speedupInterval = 20;
		speedupCounter = 0;
		speedIndex = 0;
		runSpeed = 6;
		topGap = ScreenSize.height - 150 - topMargin;
		leftGap = 0;
		backgroundTicks = 0;
		pointsText.setLength(0);
		pointsText.append("0x");
		resetGame();
		state = 0;
		DebugLog.exit("< GameScreen.GameScreen()");
	}

	public final void update(final long time) {
		switch (state) {

		// Loads resources and starts the music. It then switches to running and falls through into
		// case 2, so this first frame is also repainted.
		case 0: {
			GameRes.loadGameResources();
			Game.soundPlayer.stop();
			Game.soundPlayer.setActive(true);
			if (Settings.soundOn) {
				Game.soundPlayer.play(Game.gameMusic, -1);
			}
			// Puts the player on top of the height-7 starting ground built by resetGame, whose top
			// is at height - 210.
			Player.setPosition(30, ScreenSize.height - 210 - GameRes.playerHeight);
			buildBackground();
			state = 1;
		}
		case 2: {
			canvas.repaint();
			canvas.serviceRepaints();
			break;
		}
		case 3:
        {
            canvas.repaint();
            canvas.serviceRepaints();
            break;
        }
		case 1:
        {
            if (!gameOver) {
                // The background stops while gameOver is set.
                leftGap = ++backgroundTicks >> 1;
                if (GameRes.backgroundWidth - leftGap < 0) {
                    // Wraps the background offset. For example, with a backgroundWidth of 240, a
                    // backgroundTicks of 482 gives a leftGap of 241, so backgroundTicks becomes 1.
                    // The next frame then draws from offset 1, and the second copy drawn in
                    // drawWorld covers the seam.
                    backgroundTicks = Math.abs(GameRes.backgroundWidth - leftGap);
                }
            }
            // tick is reset on every frame, so maxJump grows by 2 per held frame: from 20 it
            // reaches the cap of 50 after 15 frames.
            if (jumping) {
                if (++tick == 1) {
                    tick = 0;
                    maxJump += 2;
                    if (maxJump > 50) {
                        maxJump = 50;
                    }
                }
                Player.setJumpPower(maxJump);
            }
            // Wall test on column 3. If that column is solid, the player is past
            // GameRes.nextColumnX on screen and the player's y is below the column's top, the
            // player crashes into its side.
            nearColumn = (Platform) platforms.elementAt(3);
            if (nearColumn.getMode() != 0) {
                final int frontX = Player.getX();
                final int frontY = Player.getY();
                if (frontX > GameRes.nextColumnX - scrollOffset && frontY > ScreenSize.height - nearColumn.getHeight() * 30) {
                    Player.setRunning(false);
                    Player.crash();
                    gameOver = true;
                }
            }
            Player.update();
            boolean overHole;
            // Which column counts as under the player depends on the scroll. Once the current
            // column has moved more than 4 px, column 3 is checked instead of column 2, and a gap
            // there makes the player drop.
            if (scrollOffset > 4) {
                overHole = (((Platform) platforms.elementAt(3)).getMode() == 0);
            }
            else {
                overHole = (((Platform) platforms.elementAt(2)).getMode() == 0);
            }
            if (overHole) {
                Player.dropDown();
            }
            final int playerX = Player.getX();
            final int playerY = Player.getY();
            // An enemy is touched when the player's x plus half the run speed lies within the
            // enemy's 30-px span. Being lower than the enemy's y slows the player and being higher
            // stomps it. At an equal y neither happens.
            for (int i = 0; i < 5; ++i) {
                if (enemies[i][0] != -9999) {
                    if (enemies[i][0] == 3 || enemies[i][0] == 4) {
                        if (playerX + (runSpeed >> 1) >= enemies[i][1] && playerX + (runSpeed >> 1) <= enemies[i][1] + 30) {
                            // running into an enemy slows the player down
                            if (playerY > enemies[i][2]) {
                                // Example: at index 2 running 15, a hit gives index 1 and runSpeed
                                // 10. At index 0 the speed falls back to the starting 6.
                                speedupCounter = 0;
                                if (--speedIndex < 0) {
                                    speedIndex = 0;
                                    runSpeed = 6;
                                }
                                else {
                                    runSpeed = availableSpeeds[speedIndex];
                                }
                                minSegmentLength = 10;
                            }
                            // landing on an enemy from above counts as a stomp
                            if (playerY < enemies[i][2]) {
                                // bonusShown guards against the same stomp scoring on every frame
                                // while the bonus sprite is still showing.
                                if (!bonusShown) {
                                    ++stompCount;
                                    pointsText.setLength(0);
                                    pointsText.append(Integer.toString(stompCount));
                                    pointsText.append("x");
                                    bonusFrame = Util.random(3);
                                }
                                bonusShown = true;
                                bonusX = enemies[i][1];
                                bonusY = playerY;
                            }
                        }
                    }
                }
            }
            // After a crash the run ends only once the player has fallen below the screen, while a
            // boss hit ends it at once. Both set finalScore to distance plus 100 per stomp: 57
            // columns and 3 stomps give 357.
            if (gameOver && Player.getY() > ScreenSize.height) {
                if ((finalScore = score + stompCount * 100) > topScore) {
                    topScore = finalScore;
                }
                state = 2;
            }
            if (bossHit) {
                if ((finalScore = score + stompCount * 100) > topScore) {
                    topScore = finalScore;
                }
                state = 2;
            }
            // A powerup enters at the right edge when Util.random(200) returns 50. It then cycles
            // frames 0 to 8 and moves 6 px per frame until it is left of -30.
            if (!powerup_exist) {
                if (Util.random(200) == 50) {
                    powerup_left = ScreenSize.width;
                    powerup_top = Util.random(60);
                    powerup_exist = true;
                }
            }
            if (powerup_exist) {
                if (++powerup_frame > 8) {
                    powerup_frame = 0;
                }
                powerup_left -= 6;
                if (powerup_left < -30) {
                    powerup_exist = false;
                }
            }
            // the boss falls from the top until it lands on its segment
            if (bossLeft < ScreenSize.width) {
                bossTop += 10;
                // A boss that falls past the bottom of the screen frees the slot for the next boss
                // placement.
                if (bossTop > ScreenSize.height) {
                    bossReady = true;
                }
                // On the frame the boss bottom reaches bossJumpY, the 10 px step is undone and
                // both entry phases run, leaving bossEntry at 2 and the bottom 3 px below
                // bossJumpY. Each later fall is undone the same way, so the boss stays put.
                if (bossTop + GameRes.bossHeight >= bossJumpY) {
                    bossTop -= 10;
                    if (bossEntry == 0) {
                        bossTop += 3;
                        bossEntry = 1;
                    }
                    if (bossEntry == 1) {
                        bossTop = bossJumpY - GameRes.bossHeight + 3;
                        bossEntry = 2;
                    }
                }
            }
            if (bonusShown) {
                // The stomp bonus drifts down 3 px per frame and disappears below height - 120.
                bonusY += 3;
                if (bonusY > ScreenSize.height - 120) {
                    bonusShown = false;
                }
            }
            // bossColumns counts the columns left before the boss reaches the player. Overlap is
            // only tested while it is between 1 and 4.
            if (bossColumns < 5 && bossColumns > 0) {
                // back is the player's x minus its width. A hit needs the player lower than
                // bossTop and overlapping the span from bossLeft - 2 * runSpeed + 5 to bossLeft +
                // bossWidth - 10.
                final int back = Player.getX() - GameRes.playerWidth;
                final int left = Player.getX();
                final int top = Player.getY();
                if (top > bossTop && left > bossLeft - (runSpeed << 1) + 5 && back < bossLeft + GameRes.bossWidth - 10) {
                    bossHit = true;
                }
            }
            // Landing uses column 2. A falling player snaps onto a solid column once its bottom is
            // at least 30 px past that column's top. Over a gap column, which is built with height
            // 0, the run ends once the player's bottom passes that column's top.
            final int mode = (nearColumn = (Platform) platforms.elementAt(2)).getMode();
            if (Player.isFalling()) {
                if (mode != 0 && nearColumn.getTop() <= Player.getY() + GameRes.playerHeight - 30) {
                    Player.setPosition(30, nearColumn.getTop() - GameRes.playerHeight);
                    // Image indexes above 2 belong to styled segments (offset 3 or 6), and landing
                    // on one sets running false instead of true.
                    if (nearColumn.getImageIndex() > 2) {
                        Player.setRunning(false);
                    }
                    else {
                        Player.setRunning(true);
                    }
                }
                if (mode == 0 && nearColumn.getTop() < Player.getY() + GameRes.playerHeight) {
                    Player.crash();
                    gameOver = true;
                }
            }
            if (!gameOver) {
                // At 30 the offset resets to 0 rather than keeping the remainder. At speed 8, one
                // column takes four frames: 8, 16, 24, then 32 becomes 0.
                scrollOffset += runSpeed;
                if (scrollOffset >= 30) {
                    scrollOffset = 0;
                    // Removing column 0 here and appending one column below keeps platforms at
                    // GameRes.columnCount elements. drawWorld and the fixed indexes 2 and 3 rely
                    // on that length.
                    platforms.removeElementAt(0);
                    // score counts columns scrolled and is shown with an "m" suffix.
                    score++;
                    scoreString.setLength(0);
                    scoreString.append(Integer.toString(score));
                    scoreString.append("m");
                    // The && stops the counter unless Player.getState() is 1. From the start,
                    // successive speedups give 8, then 10 (with minSegmentLength raised to 14),
                    // then 15 from then on.
                    if (Player.getState() == 1 && ++speedupCounter % speedupInterval == 0) {
                        runSpeed = availableSpeeds[speedIndex];
                        if (++speedIndex > 2) {
                            speedIndex = 2;
                        }
                        if (speedIndex == 2) {
                            minSegmentLength = 14;
                        }
                    }
                    if (bonusShown) {
                        bonusX -= 30;
                        if (bonusX < -30) {
                            bonusShown = false;
                        }
                    }
                    // The boss, the bonus and every slot move 30 px left with the removed column.
                    // bossColumns keeps tracking bossLeft / 30, and slots that pass -60 are freed.
                    bossLeft -= 30;
                    bossColumns--;
                    if (bossLeft < -30) {
                        bossReady = true;
                    }
                    for (int j = 0; j < 10; ++j) {
                        obstacles[j][1] -= 30;
                        if (obstacles[j][1] < -60) {
                            obstacles[j][0] = -9999;
                        }
                        if (j < 5) {
                            enemies[j][1] -= 30;
                            if (enemies[j][1] < -60) {
                                enemies[j][0] = -9999;
                            }
                        }
                    }
                    boolean segmentStarted = false;
                    // The segment is rolled before its first column is built. At that point
                    // platforms.size() is one less than columnCount, so size() * 30 is the world x
                    // of the column about to be appended.
                    if (newSegment) {
                        // segments alternate between gaps (mode 0) and ground (mode 1)
                        if (segmentMode == 0) {
                            segmentMode = 1;
                        }
                        else {
                            segmentMode = 0;
                        }
                        if (segmentMode == 0) {
                            // Gaps are 4 + Util.random(3) columns long. Ground is minSegmentLength
                            // + Util.random(5) columns at height 7 + Util.random(2).
                            segmentLength = 4 + Util.random(3);
                            segmentHeight = 0;
                        }
                        if (segmentMode == 1) {
                            segmentLength = minSegmentLength + Util.random(5);
                            segmentHeight = 7 + Util.random(2);
                            // segmentStyle offsets the image index of every column in the segment:
                            // 0 for plain ground, 3 for the alternative style, and 6 is chosen
                            // later for the next segment.
                            segmentStyle = Util.random(2) == 0 ? 0 : 3;
                            if (segmentStyle == 0) {
                                // A Util.random(2) roll chooses between placing the boss, if
                                // bossReady, and trying an enemy. Example: with size 7 and a
                                // random result of 3, bossLeft = 210 + 150 = 360 and bossColumns =
                                // 12.
                                final int placement = Util.random(2) == 0 ? 0 : 1;
                                if (placement == 0) {
                                    final int segmentX = platforms.size() * 30;
                                    final int length = segmentLength;
                                    final int groundY = ScreenSize.height - segmentHeight * 30;
                                    if (bossReady) {
                                        bossEntry = 0;
                                        bossJumpY = groundY;
                                        bossTop = -20;
                                        bossLeft = segmentX + (2 + Util.random(length - 4)) * 30;
                                        bossColumns = bossLeft / 30;
                                        bossReady = false;
                                    }
                                }
                                if (placement == 1) {
                                    spawnEnemy(segmentStyle, segmentLength, segmentHeight);
                                }
                            }
                            if (segmentStyle != 0) {
                                spawnEnemy(segmentStyle, segmentLength, segmentHeight);
                            }
                            final int style = segmentStyle;
                            final int length = segmentLength;
                            final int height = segmentHeight;
                            // Number of obstacles to place: 2, or 3 on long segments (style 3
                            // longer than 10, style 0 longer than 14). The count tests run in the
                            // order 1, 2, 3, so each pass places at most one obstacle, in the slot
                            // just found free. If slot reaches 10 first, the remaining obstacles
                            // are skipped.
                            int count = 2;
                            int slot = 0;
                            if (style == 3 && length > 10) {
                                count = 3;
                            }
                            if (style == 0 && length > 14) {
                                count = 3;
                            }
                            // Style 0 obstacles (types 10 to 12) sit 60 px below the segment top.
                            // With a count of 3 the first goes in the middle, then one at the
                            // third column and one ending two columns before the segment's end.
                            // Example: size 7, length 16 and width 20 give a middle x of 210 +
                            // (480 - 20) / 2 = 440.
                            if (style == 0) {
                                while (count != 0 && slot < 10) {
                                    if (obstacles[slot][0] == -9999) {
                                        if (count == 1) {
                                            obstacles[slot][0] = 10 + Util.random(3);
                                            obstacles[slot][1] = (platforms.size() + length - 2) * 30 - GameRes.obstacleWidth;
                                            obstacles[slot][2] = ScreenSize.height - (height - 2) * 30;
                                            --count;
                                            ++slot;
                                        }
                                        if (count == 2) {
                                            obstacles[slot][0] = 10 + Util.random(3);
                                            obstacles[slot][1] = (platforms.size() + 2) * 30;
                                            obstacles[slot][2] = ScreenSize.height - (height - 2) * 30;
                                            --count;
                                            ++slot;
                                        }
                                        if (count == 3) {
                                            obstacles[slot][0] = 10 + Util.random(3);
                                            obstacles[slot][1] = platforms.size() * 30 + (length * 30 - GameRes.obstacleWidth >> 1);
                                            obstacles[slot][2] = ScreenSize.height - (height - 2) * 30;
                                            --count;
                                            ++slot;
                                        }
                                    }
                                    else {
                                        ++slot;
                                    }
                                }
                            }
                            // Style 3 uses the second sprite (types 20 to 22), 165 px below the
                            // segment top. One obstacle sits 5 px into the second column and one
                            // ends 5 px before the last column's left edge.
                            if (style == 3) {
                                while (count != 0 && slot < 10) {
                                    if (obstacles[slot][0] == -9999) {
                                        if (count == 1) {
                                            obstacles[slot][0] = 20 + Util.random(3);
                                            obstacles[slot][1] = (platforms.size() + length - 1) * 30 - GameRes.obstacleWidth - 5;
                                            obstacles[slot][2] = ScreenSize.height - (height - 4) * 30 + 45;
                                            --count;
                                            ++slot;
                                        }
                                        if (count == 2) {
                                            obstacles[slot][0] = 20 + Util.random(3);
                                            obstacles[slot][1] = (platforms.size() + 1) * 30 + 5;
                                            obstacles[slot][2] = ScreenSize.height - (height - 4) * 30 + 45;
                                            --count;
                                            ++slot;
                                        }
                                        if (count == 3) {
                                            obstacles[slot][0] = 20 + Util.random(3);
                                            obstacles[slot][1] = platforms.size() * 30 - 5 + (length * 30 - GameRes.altObstacleWidth >> 1);
                                            obstacles[slot][2] = ScreenSize.height - (height - 4) * 30 + 45;
                                            --count;
                                            ++slot;
                                        }
                                    }
                                    else {
                                        ++slot;
                                    }
                                }
                            }
                        }
                        // This reroll runs after the boss, enemy and obstacles were placed for
                        // style 0 and before any column is built. The columns of this segment
                        // therefore take the rerolled offset of 0 or 6. It also runs when a gap
                        // starts while the style is 0.
                        if (segmentStyle == 0) {
                            segmentStyle = Util.random(2) == 0 ? 0 : 6;
                        }
                        newSegment = false;
                        segmentStarted = true;
                    }
                    // A new gap gets one prop in the first free slot at a fixed y of 500. Types 0
                    // to 2 are centred over the gap using their image width.
                    if (segmentMode == 0 && segmentStarted) {
                        for (int slot = 0; slot < 10; ++slot) {
                            if (obstacles[slot][0] == -9999) {
                                obstacles[slot][0] = Util.random(4);
                                if (obstacles[slot][0] == 0) {
                                    obstacles[slot][1] = platforms.size() * 30 + (segmentLength * 30 - GameRes.propWidth >> 1);
                                }
                                if (obstacles[slot][0] == 1) {
                                    obstacles[slot][1] = platforms.size() * 30 + (segmentLength * 30 - GameRes.altPropWidth >> 1);
                                }
                                if (obstacles[slot][0] == 2) {
                                    obstacles[slot][1] = platforms.size() * 30 + (segmentLength * 30 - GameRes.propWidth >> 1);
                                }
                                obstacles[slot][2] = 500;
                                break;
                            }
                        }
                    }
                    temp = new Platform();
                    if (segmentStarted) {
                        // The fourth value is 0 for the first column of a segment, 2 for the last
                        // and 1 for the middle columns, plus segmentStyle.
                        temp.set(segmentHeight, segmentMode, ScreenSize.height - segmentHeight * 30, 0 + segmentStyle);
                    }
                    // segmentLength counts the columns still to build, so 1 marks the last one. A
                    // one-column segment gets the end image.
                    if (segmentLength == 1) {
                        temp.set(segmentHeight, segmentMode, ScreenSize.height - segmentHeight * 30, 2 + segmentStyle);
                    }
                    if (segmentLength != 1 && !segmentStarted) {
                        temp.set(segmentHeight, segmentMode, ScreenSize.height - segmentHeight * 30, 1 + segmentStyle);
                    }
                    platforms.addElement(temp);
                    segmentLength--;
                    if (segmentLength == 0) {
                        newSegment = true;
                    }
                }
            }
            // System.gc runs once every 101 running frames.
            ++gcCounter;
            if (gcCounter > 100) {
                System.gc();
                gcCounter = 0;
            }
            canvas.repaint();
            canvas.serviceRepaints();
            break;
        }
		}
	}

	/**
	 * Acts on the current Input flags. State 0 ignores input.
	 */
	public final void handleInput() {
		switch (state) {

		case 0: {
			return;
		}
		case 3:
        {
            // Left soft resumes play. Right soft frees game resources and replaces this screen
            // with a new MenuScreen, clearing ScreenManager.game.
            if (Input.leftSoft) {
                state = 1;
            }
            if (Input.rightSoft) {
                GameRes.releaseGameResources();
                GameRes.menuImage = Util.loadImage("/s.png");
                ScreenManager.current = ScreenManager.menu = new MenuScreen(this.canvas);
                ScreenManager.game = null;
                this.canvas.repaint();
                this.canvas.serviceRepaints();
            }
            return;
        }
		case 2: {
			// Fire or right soft restarts with the same resets as the constructor. Because
			// resources are already loaded, the background is rebuilt here and play resumes
			// directly in state 1.
			if (Input.fire || Input.rightSoft) {
				for (int i = 0; i < 10; ++i) {
					obstacles[i][0] = -9999;
					if (i < 5) {
						enemies[i][0] = -9999;
					}
				}
				resetGame();
				buildBackground();
				bossLeft = -20;
				bossTop = -40;
				bossHit = false;
				bossReady = true;
				newSegment = true;
				gameOver = false;
				bossHit = false;
				segmentMode = 1;
				score = 0;
				stompCount = 0;
				scrollOffset = 0;
				minSegmentLength = 10;
				speedupInterval = 20;
				speedupCounter = 0;
				speedIndex = 0;
				runSpeed = 6;
				topGap = ScreenSize.height - 150 - topMargin;
				leftGap = 0;
				backgroundTicks = 0;
				pointsText.setLength(0);
				pointsText.append("0x");
				state = 1;
			}
			// Left soft returns to the menu. The name entry is shown and topScore submitted only
			// when Game.highscores accepts it as a high score; otherwise Game.onGameFinished runs.
			if (Input.leftSoft) {
				GameRes.releaseGameResources();
				GameRes.menuImage = Util.loadImage("/s.png");
				ScreenManager.current = ScreenManager.menu = new MenuScreen(this.canvas);
				ScreenManager.game = null;
				Game.nameEntry.setVisible(false);
				if (Game.highscores.isHighScore(topScore)) {
					Game.nameEntry.setVisible(true);
					Game.highscores.submit(topScore);
				}
				else {
					Game.onGameFinished();
				}
				this.canvas.repaint();
				this.canvas.serviceRepaints();
			}
			return;
		}
		case 1: {
			// Any input while Player.getState() is 1 starts a held jump at power 20, which update
			// raises until keyReleased clears jumping. Fire then performs the jump.
			if (Player.getState() == 1) {
				this.jumping = true;
				maxJump = 20;
				Player.setJumpPower(20);
			}
			if (Input.fire) {
				Player.jump();
			}
			if (Input.rightSoft) {
				state = 3;
			}
			break;
		}
		}
	}

	public final void keyReleased() {
		switch (state) {

		case 0: {
			return;
		}
		case 1: {
			// Ends the held jump, which stops update from raising maxJump.
			jumping = false;
			break;
		}
		}
	}

	/**
	 * In states 2 and 3 update only repaints, so the world is drawn frozen beneath the dialog.
	 */
	public final void paint(final Graphics graphics) {
		switch (state) {

		case 0: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
			GameRes.drawLoading(graphics);
			return;
		}
		case 1: {
			drawWorld(graphics);
			return;
		}
		case 2: {
			drawWorld(graphics);
			GameRes.drawDialog(graphics);
			GameRes.drawLabel(7, GameRes.dialogX + 10, GameRes.dialogY + GameRes.dialogHeight - GameRes.labelHeight - 20, graphics);
			GameRes.drawLabel(11, GameRes.dialogX - 10 + GameRes.dialogWidth - GameRes.labelWidth, GameRes.dialogY + GameRes.dialogHeight - GameRes.labelHeight - 20,
					graphics);
			graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			// The final score is drawn first and the top score one scoreLineHeight lower, each
			// with its icon frame beside it.
			drawScoreText(String.valueOf(finalScore), GameRes.dialogY + 30 + 5, graphics);
			drawScoreText(String.valueOf(topScore), GameRes.dialogY + 30 + GameRes.scoreLineHeight + 5, graphics);
			graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			GameRes.scoreIconSprite.setFrame(0);
			GameRes.scoreIconSprite.setPosition(GameRes.dialogX + 40, GameRes.dialogY + 30);
			GameRes.scoreIconSprite.paint(graphics);
			GameRes.scoreIconSprite.setFrame(1);
			GameRes.scoreIconSprite.setPosition(GameRes.dialogX + 40, GameRes.dialogY + GameRes.scoreLineHeight + 30);
			GameRes.scoreIconSprite.paint(graphics);
			System.gc();
			break;
		}
		case 3:
        {
            drawWorld(graphics);
            GameRes.drawDialog(graphics);
            GameRes.drawLabel(5, GameRes.dialogX + 10, GameRes.dialogY + GameRes.dialogHeight - GameRes.labelHeight - 20, graphics);
            GameRes.drawLabel(7, GameRes.dialogX - 10 + GameRes.dialogWidth - GameRes.labelWidth, GameRes.dialogY + GameRes.dialogHeight - GameRes.labelHeight - 20, graphics);
            // Label 3 is centred on the whole screen rather than in the dialog.
            GameRes.drawLabel(3, ScreenSize.width - GameRes.labelWidth >> 1, ScreenSize.height - GameRes.labelHeight >> 1, graphics);
            break;
        }
		}
	}

	/**
	 * Draws back to front: tile layer, lower-half fill, background, powerup, bonus, ground
	 * columns, player, obstacles, enemies, boss, then the HUD, so later items cover earlier ones.
	 * World x values have scrollOffset subtracted here.
	 */
	private void drawWorld(final Graphics graphics) {
		if (GameRes.tileLayerImage != null) {
			graphics.drawImage(GameRes.tileLayerImage, 0, 0, 0);
		}
		graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		graphics.setColor(21879);
		graphics.fillRect(0, ScreenSize.height >> 1, ScreenSize.width, ScreenSize.height >> 1);
		if (GameRes.backgroundImage != null) {
			// Two copies side by side cover the width while leftGap runs from 0 to
			// backgroundWidth.
			graphics.drawImage(GameRes.backgroundImage, -leftGap, GameRes.backgroundTop, 0);
			graphics.drawImage(GameRes.backgroundImage, GameRes.backgroundWidth - leftGap, GameRes.backgroundTop, 0);
		}
		if (powerup_exist && GameRes.powerupSprite != null) {
			graphics.setClip(powerup_left, powerup_top, GameRes.powerupWidth, GameRes.powerupHeight);
			GameRes.powerupSprite.setFrame(powerup_frame);
			GameRes.powerupSprite.setPosition(powerup_left, powerup_top);
			GameRes.powerupSprite.paint(graphics);
		}
		graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		if (bonusShown) {
			if (GameRes.bonusSprite != null) {
				GameRes.bonusSprite.setFrame(bonusFrame);
				GameRes.bonusSprite.setPosition(bonusX - scrollOffset, bonusY);
				GameRes.bonusSprite.paint(graphics);
			}
		}
		// Columns are drawn at i * 30 - scrollOffset. The loop stops at the first column whose
		// image is not loaded, and gap columns draw nothing.
		for (int i = 0; i < GameRes.columnCount; ++i) {
			column = (Platform) platforms.elementAt(i);
			if (GameRes.platformImages[column.getImageIndex()] == null) {
				break;
			}
			if (column.getMode() != 0) {
				// The clip limits each column image to its 30-px width and to half the screen
				// height below its top.
				graphics.setClip(i * 30 - scrollOffset, ScreenSize.height - column.getHeight() * 30, 30, ScreenSize.height >> 1);
				graphics.drawImage(GameRes.platformImages[column.getImageIndex()], i * 30 - scrollOffset, ScreenSize.height - column.getHeight() * 30, 0);
			}
		}
		Player.paint(0, graphics);
		// Obstacles are clipped to the lower half of the screen.
		graphics.setClip(0, ScreenSize.height >> 1, ScreenSize.width, ScreenSize.height >> 1);
		for (int j = 0; j < 10; ++j) {
			if (obstacles[j][0] != -9999) {
				if (obstacles[j][0] == 0 && GameRes.propImage != null) {
					graphics.drawImage(GameRes.propImage, obstacles[j][1] - scrollOffset, obstacles[j][2], 0);
				}
				if (obstacles[j][0] == 1 && GameRes.altPropImage != null) {
					graphics.drawImage(GameRes.altPropImage, obstacles[j][1] - scrollOffset, obstacles[j][2], 0);
				}
				if (obstacles[j][0] == 2) {
					if (GameRes.propTopImage != null) {
						// Type 2 is the plain prop with a top piece drawn 12 px right of it and 3
						// px higher.
						graphics.drawImage(GameRes.propTopImage, obstacles[j][1] - scrollOffset + 12,
								obstacles[j][2] - 3, 0);
					}
					if (GameRes.propImage != null) {
						graphics.drawImage(GameRes.propImage, obstacles[j][1] - scrollOffset,
								obstacles[j][2], 0);
					}
				}
				if (obstacles[j][0] > 9 && obstacles[j][0] < 20 && GameRes.obstacleSprite != null) {
					GameRes.obstacleSprite.setFrame(obstacles[j][0] - 10);
					GameRes.obstacleSprite.setPosition(obstacles[j][1] - scrollOffset, obstacles[j][2]);
					GameRes.obstacleSprite.paint(graphics);
				}
				if (obstacles[j][0] > 19 && obstacles[j][0] < 30 && GameRes.altObstacleSprite != null) {
					GameRes.altObstacleSprite.setFrame(obstacles[j][0] - 20);
					GameRes.altObstacleSprite.setPosition(obstacles[j][1] - scrollOffset, obstacles[j][2]);
					GameRes.altObstacleSprite.paint(graphics);
				}
			}
		}
		if (GameRes.rocketSprite != null && GameRes.manSprite != null) {
			for (int k = 0; k < 5; ++k) {
				// An enemy is drawn only once its screen x is within the width, and the clip is
				// narrowed to its sprite's size.
				if (enemies[k][1] - scrollOffset <= ScreenSize.width) {
					graphics.setClip(enemies[k][1] - scrollOffset, enemies[k][2], 60, 60);
					if (enemies[k][0] == 3) {
						graphics.setClip(enemies[k][1] - scrollOffset, enemies[k][2], GameRes.rocketWidth,
								GameRes.rocketHeight);
						GameRes.rocketSprite.setFrame(0);
						GameRes.rocketSprite.setPosition(enemies[k][1] - scrollOffset, enemies[k][2]);
						GameRes.rocketSprite.paint(graphics);
					}
					if (enemies[k][0] == 4) {
						graphics.setClip(enemies[k][1] - scrollOffset, enemies[k][2], GameRes.manWidth,
								GameRes.manHeight);
						GameRes.manSprite.setFrame(0);
						GameRes.manSprite.setPosition(enemies[k][1] - scrollOffset, enemies[k][2]);
						GameRes.manSprite.paint(graphics);
					}
				}
			}
		}
		if (GameRes.bossSprite != null) {
			graphics.setClip(bossLeft - scrollOffset, bossTop, GameRes.bossWidth, GameRes.bossHeight);
			GameRes.bossSprite.setFrame(bossEntry);
			GameRes.bossSprite.setPosition(bossLeft - scrollOffset, bossTop);
			GameRes.bossSprite.paint(graphics);
		}
		if (GameRes.fontImage0 != null) {
			GameRes.selectFont(0);
			graphics.setColor(16777215);
			// The distance text shakes by Util.randomOffset(2) while running and holds still after
			// a crash.
			if (gameOver) {
				GameRes.drawString(scoreString.toString(), 10, 10, 0, graphics);
			}
			else {
				GameRes.drawString(scoreString.toString(), 10 + Util.randomOffset(2), 10 + Util.randomOffset(2), 0, graphics);
			}
		}
		if (GameRes.fontImage1 != null) {
			GameRes.selectFont(1);
			final String text = pointsText.toString();
			// Right-aligned 10 px from the edge: width - 10 - length * charWidth.
			final int x = ScreenSize.width - 10 - text.length() * GameRes.charWidth;
			graphics.setColor(16776960);
			GameRes.drawString(text, x, 10, 0, graphics);
		}
		GameRes.drawPauseButton(graphics);
	}

	/**
	 * Places text so that it ends 40 px before the dialog's right edge, using font 2. Nothing is
	 * drawn if that font image is missing.
	 */
	private static void drawScoreText(final String text, final int y, final Graphics graphics) {
		if (GameRes.fontImage2 == null) {
			return;
		}
		GameRes.selectFont(2);
		final int x = GameRes.dialogX - text.length() * GameRes.charWidth - 40 + GameRes.dialogWidth;
		graphics.setColor(16711680);
		GameRes.drawString(text, x, y, 0, graphics);
	}

	/**
	 * Spawns an enemy about 40 percent of the time, 2 or more columns into the new segment. length
	 * must be greater than 4 for Util.random. Only styles 0 and 3 produce an enemy, and if no slot
	 * is free nothing is spawned.
	 */
	private static void spawnEnemy(final int style, final int length, final int height) {
		// Both rolls are taken even when no enemy is placed. Style 0 gives type 4, 3 px above the
		// row over the ground top; style 3 gives type 3 on that row.
		final boolean spawn = Util.random(10) > 5;
		final int offset = Util.random(length - 4) + 2;
		if (spawn) {
			for (int i = 0; i < 5; ++i) {
				if (enemies[i][0] == -9999) {
					if (style == 0) {
						enemies[i][0] = 4;
						enemies[i][1] = (platforms.size() + offset) * 30;
						enemies[i][2] = ScreenSize.height - (height + 1) * 30 - 3;
					}
					if (style == 3) {
						enemies[i][0] = 3;
						enemies[i][1] = (platforms.size() + offset) * 30;
						enemies[i][2] = ScreenSize.height - (height + 1) * 30;
					}
					break;
				}
			}
		}
	}

	/**
	 * Paints onto GameRes.tileLayerImage, so it needs loaded resources and a mutable image. It
	 * first fills a grid of frame 21 tiles, columnCount wide and 12 high, then adds 15 +
	 * Util.random(10) tiles of frame 20 + Util.random(4) at random cells of a 12 by 12 grid.
	 */
	private static void buildBackground() {
		final Graphics graphics = GameRes.tileLayerImage.getGraphics();
		for (int i = 0; i < GameRes.columnCount; ++i) {
			int j = 0;
			while (j < 12) {
				GameRes.tileSprite.setFrame(21);
				GameRes.tileSprite.setPosition(i * 30, j * 30);
				GameRes.tileSprite.paint(graphics);
				++j;
			}
		}
		int count = 15 + Util.random(10);
		while (count > 0) {
			GameRes.tileSprite.setFrame(20 + Util.random(4));
			GameRes.tileSprite.setPosition(30 * Util.random(12), 30 * Util.random(12));
			GameRes.tileSprite.paint(graphics);
			--count;
		}
	}

	/**
	 * Rebuilds a flat starting run of height 7 across the whole screen, with three preset
	 * obstacles and the player standing on it, and no boss on its way.
	 */
	private static void resetGame() {
		// Freeing every slot removes obstacles and enemies left from an earlier run. bossColumns 0
		// switches off the boss collision test.
		platforms.setSize(0);
		bossColumns = 0;
		for (int i = 0; i < 10; ++i) {
			obstacles[i][0] = -9999;
			if (i < 5) {
				enemies[i][0] = -9999;
			}
		}
		// Column tops are at ScreenSize.height - 210, which is height 7 times 30. Image index 0
		// marks the first column, 2 the last and 1 the rest.
		for (int j = 0; j < GameRes.columnCount; ++j) {
			temp = new Platform();
			if (j == 0) {
				temp.set(7, 1, ScreenSize.height - 210, 0);
			}
			else if (j == GameRes.columnCount - 1) {
				temp.set(7, 1, ScreenSize.height - 210, 2);
			}
			else {
				temp.set(7, 1, ScreenSize.height - 210, 1);
			}
			platforms.addElement(temp);
		}
		// Three starting obstacles at x 270, 150 and 30, each 60 px below the ground top, using
		// obstacle sprite frames 0, 0 and 1.
		obstacles[0][0] = 10;
		obstacles[0][1] = 270;
		obstacles[0][2] = ScreenSize.height - 150;
		obstacles[1][0] = 10;
		obstacles[1][1] = 150;
		obstacles[1][2] = ScreenSize.height - 150;
		obstacles[2][0] = 11;
		obstacles[2][1] = 30;
		obstacles[2][2] = ScreenSize.height - 150;
		Player.setPosition(30, ScreenSize.height - 210 - GameRes.playerHeight);
	}

	/**
	 * In the dialogs, a hit on a button sets the matching soft-key flag for a single handleInput
	 * call. state is read again afterwards, so a tap that resumes from pause also reaches the
	 * running branch in the same call.
	 */
	public final void pointerPressed(final int x, final int y) {
		if (state == 2 || state == 3) {
			if (GameRes.isLeftButtonHit(x, y)) {
				Input.leftSoft = true;
				this.handleInput();
				Input.leftSoft = false;
			}
			if (GameRes.isRightButtonHit(x, y)) {
				Input.rightSoft = true;
				this.handleInput();
				Input.rightSoft = false;
			}
		}
		if (state == 1) {
			// the bottom right corner pauses the game
			if (y > ScreenSize.height - (GameRes.pauseButtonHeight << 1) && x > ScreenSize.width - (GameRes.pauseButtonWidth << 1)) {
				state = 3;
				return;
			}
			// Elsewhere a tap acts as fire, but only while Player.getState() is 1. Fire stays set
			// until pointerReleased.
			if (Player.getState() == 1) {
				Input.fire = true;
				jumping = true;
				this.handleInput();
			}
		}
	}

	public final void pointerReleased(final int x) {
		// Ends the held jump and clears fire.
		if (state == 1) {
			jumping = false;
			Input.fire = false;
		}
	}
}
